/*
 * Stand-in for cling's MusicTrack (cling is served by no registry): an item of upnp:class
 * object.item.audioItem.musicTrack with its album and artist.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;

public class MusicTrack extends Item {

    private final String album;
    private final PersonWithRole artist;

    public MusicTrack(String id, String parentID, String title, String creator, String album,
                      PersonWithRole artist, Res... resources) {
        super(id, parentID, title, creator, "object.item.audioItem.musicTrack", resources);
        this.album = album;
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public PersonWithRole getFirstArtist() {
        return artist;
    }
}
