/*
 * Stand-in for cling's TextItem (cling is served by no registry): an item of upnp:class
 * object.item.textItem.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

public class TextItem extends Item {

    public TextItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, "object.item.textItem", resources);
    }
}
