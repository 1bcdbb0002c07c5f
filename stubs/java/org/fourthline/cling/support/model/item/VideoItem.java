// Stand-in for Cling's VideoItem (Cling is not served by Maven Central): an item of class object.item.videoItem.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

public class VideoItem extends Item {

    public VideoItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, "object.item.videoItem", resources);
    }

    public VideoItem setDescription(String description) {
        // Appends each call; Cling's replaces the earlier description.
        addProperty(new Property.DC.DESCRIPTION(description));
        return this;
    }
}
