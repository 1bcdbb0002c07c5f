/*
 * Holds either a Container or an Item under an id. The constructor used decides the kind, and
 * isItem tells the two apart by whether item is set.
 */
package kr.co.torvotro.webhard.dlna.dms;

import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * An entry of the local content tree: a container, or an item with the path of its file.
 */
public class ContentNode {

    private String id;
    private Container container;
    private Item item;
    private String fullPath;

    public ContentNode(String id, Container container) {
        this.id = id;
        this.container = container;
    }

    public ContentNode(String id, Item item, String fullPath) {
        this.id = id;
        this.item = item;
        this.fullPath = fullPath;
    }

    public Container getContainer() {
        return container;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Absolute path of the item's file; null for a container.
     */
    public String getFullPath() {
        return fullPath;
    }

    /**
     * A node built with a null item counts as a container.
     */
    public boolean isItem() {
        return item != null;
    }
}
