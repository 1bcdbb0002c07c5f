// Stand-in for Cling's Container (Cling is not served by Maven Central): a DIDL-Lite container with its
// child containers and items and a child count kept by the caller.
package org.fourthline.cling.support.model.container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.item.Item;

public class Container extends DIDLObject {
    protected Integer childCount;
    protected List<Container> containers = new CopyOnWriteArrayList<Container>();
    protected List<Item> items = new CopyOnWriteArrayList<Item>();

    public Container() {
        clazz = "object.container";
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public List<Container> getContainers() {
        return containers;
    }

    public Container addContainer(Container container) {
        containers.add(container);
        return this;
    }

    public List<Item> getItems() {
        return items;
    }

    public Container addItem(Item item) {
        items.add(item);
        return this;
    }
}
