/*
 * Stand-in for cling's DIDLObject (cling is served by no registry): a DIDL-Lite object with its
 * id, parent id, title, creator, upnp:class, resources and properties.
 */
package org.fourthline.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the upnp:class as a plain String, unlike cling, whose getClazz returns a DIDLObject.Class
 * that holds it.
 */
public abstract class DIDLObject {

    private final String id;
    private final String parentID;
    private final String title;
    private final String creator;
    private final String clazz;
    private final List<Res> resources;
    private final List<Property> properties = new ArrayList<Property>();

    protected DIDLObject(String id, String parentID, String title, String creator, String clazz, Res... resources) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
        this.resources = new ArrayList<Res>(Arrays.asList(resources));
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    /** The upnp:class, e.g. "object.item.videoItem". */
    public String getClazz() {
        return clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void addProperties(Property[] added) {
        properties.addAll(Arrays.asList(added));
    }

    /** A named metadata value; getName() is its DIDL-Lite element, e.g. "upnp:albumArtURI". */
    public static abstract class Property<V> {

        private final String name;
        private final V value;

        protected Property(String name, V value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public V getValue() {
            return value;
        }

        public static abstract class UPNP {

            public static class ALBUM_ART_URI extends Property<URI> {
                public ALBUM_ART_URI(URI value) {
                    super("upnp:albumArtURI", value);
                }
            }
        }
    }
}
