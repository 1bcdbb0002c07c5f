// Stand-in for Cling's Item (Cling is not served by Maven Central): a DIDL-Lite item.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

public class Item extends DIDLObject {

    public Item() {
        clazz = "object.item";
    }

    /**
     * Takes the class as a string; Cling's takes a DIDLObject.Class.
     */
    public Item(String id, String parentID, String title, String creator, String clazz, Res... resources) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
        for (Res r : resources) addResource(r);
    }
}
