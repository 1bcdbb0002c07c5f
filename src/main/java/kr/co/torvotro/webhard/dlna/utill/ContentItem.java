/*
 * Wraps either a container or an item from a Browse result together with the service that returned
 * it. The list can then show its title, ask for its id or duration, and browse a container again
 * on the same service.
 */
package kr.co.torvotro.webhard.dlna.utill;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * One row of a browse result: a container or an item, with the ContentDirectory service it came
 * from, so a container can be browsed further.
 */
public class ContentItem {

    private Container container;
    private Item item;
    private Service service;

    /**
     * Each constructor sets only one of container and item, and isContainer tells which one by
     * checking the container field.
     */
    public ContentItem(Container container, Service service) {
        this.container = container;
        this.service = service;
    }

    public ContentItem(Item item, Service service) {
        this.item = item;
        this.service = service;
    }

    public Container getContainer() {
        return container;
    }

    public Item getItem() {
        return item;
    }

    public Service getService() {
        return service;
    }

    public boolean isContainer() {
        return container != null;
    }

    private DIDLObject getObject() {
        return isContainer() ? container : item;
    }

    /**
     * DIDL-Lite id of the object.
     */
    public String getId() {
        return getObject().getId();
    }

    /**
     * Duration of the item's first resource, or null for a container or an item without one.
     */
    public String getDuration() {
        if (item == null) return null;
        // Only the first resource is read, so the duration is whatever text that resource reports.
        Res res = item.getFirstResource();
        return res == null ? null : res.getDuration();
    }

    @Override
    public String toString() {
        return getObject().getTitle();
    }
}
