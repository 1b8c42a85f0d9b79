/*
 * Stand-in for cling's Item (cling is served by no registry): a DIDL-Lite item, with its
 * description.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

public class Item extends DIDLObject {

    private String description;

    public Item(String id, String parentID, String title, String creator, String clazz, Res... resources) {
        super(id, parentID, title, creator, clazz, resources);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
