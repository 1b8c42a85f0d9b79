/*
 * Builds one DIDL-Lite XML string by appending to a single StringBuilder: the item element with
 * its id and parent, then title, creator, class and description, then album and first artist for a
 * music track, then each extra property and each resource. Every value passes through escape, and
 * element and attribute leave out null values, so a missing field writes no empty tag.
 */
package com.rennovex.andisplay.upnp;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;

/**
 * Writes an item as DIDL-Lite, the metadata a renderer takes with its media URI.
 */
public class DidlHelper {

    public static String createMetadata(Item item) {
        StringBuilder xml = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        // restricted is always 1; a null id or parent ID is written as an empty attribute, since
        // escape maps null to the empty string.
        xml.append("<item id=\"").append(escape(item.getId())).append("\" parentID=\"")
                .append(escape(item.getParentID())).append("\" restricted=\"1\">");
        element(xml, "dc:title", item.getTitle());
        element(xml, "dc:creator", item.getCreator());
        element(xml, "upnp:class", item.getClazz());
        element(xml, "dc:description", item.getDescription());
        // Album and artist are written only for MusicTrack items, and only the first artist, with
        // its role as an attribute.
        if (item instanceof MusicTrack) {
            MusicTrack track = (MusicTrack) item;
            element(xml, "upnp:album", track.getAlbum());
            if (track.getFirstArtist() != null) {
                xml.append("<upnp:artist role=\"").append(escape(track.getFirstArtist().getRole())).append("\">")
                        .append(escape(track.getFirstArtist().getName())).append("</upnp:artist>");
            }
        }
        for (DIDLObject.Property property : item.getProperties()) {
            element(xml, property.getName(), String.valueOf(property.getValue()));
        }
        // One res element per resource; size, duration and resolution appear only when set, and
        // the resource URI is the element's text.
        for (Res res : item.getResources()) {
            xml.append("<res protocolInfo=\"").append(escape(res.getProtocolInfo().toString())).append('"');
            attribute(xml, "size", res.getSize());
            attribute(xml, "duration", res.getDuration());
            attribute(xml, "resolution", res.getResolution());
            xml.append('>').append(escape(res.getValue())).append("</res>");
        }
        return xml.append("</item></DIDL-Lite>").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    private static void attribute(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
        }
    }

    /**
     * Ampersands are replaced first so that the entities added by the later replacements are not
     * escaped again: "a<b" becomes "a&lt;b", whereas escaping & last would give "a&amp;lt;b".
     */
    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
