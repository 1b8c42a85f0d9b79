/*
 * Stand-in for cling's ImageItem (cling is served by no registry): an item of upnp:class
 * object.item.imageItem.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

public class ImageItem extends Item {

    public ImageItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, "object.item.imageItem", resources);
    }
}
