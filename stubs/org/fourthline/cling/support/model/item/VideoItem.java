/*
 * Stand-in for cling's VideoItem (cling is served by no registry): an item of upnp:class
 * object.item.videoItem.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

public class VideoItem extends Item {

    public VideoItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, "object.item.videoItem", resources);
    }
}
