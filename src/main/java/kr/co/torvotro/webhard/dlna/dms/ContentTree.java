/*
 * Keeps one static, process-wide map from object id to ContentNode. getNewRootNode resets it and
 * must run before nodes are added, because it clears all earlier entries.
 */
package kr.co.torvotro.webhard.dlna.dms;

import org.fourthline.cling.support.model.container.Container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects the local ContentDirectory serves, by id. It is filled on a worker thread while
 * browse and HTTP requests read it.
 */
public class ContentTree {

    /** Object id of a ContentDirectory root in UPnP. */
    public static final String ROOT_ID = "0";

    /**
     * ConcurrentHashMap accepts no null keys or values, so addNode throws on either, and getNode
     * checks for a null id first.
     */
    private static Map<String, ContentNode> contentMap = new ConcurrentHashMap<String, ContentNode>();

    /**
     * Empties the tree and puts in a new, empty root container, which it returns.
     */
    public static ContentNode getNewRootNode() {
        Container root = new Container();
        root.setId(ROOT_ID);
        // Parent id "-1" marks the root as having no parent.
        root.setParentID("-1");
        root.setTitle("TorvoTro");
        root.setCreator("TorvoTro");
        root.setRestricted(true);
        root.setChildCount(0);

        ContentNode rootNode = new ContentNode(ROOT_ID, root);
        // clear and put are two steps, so a reader in between can find no root.
        contentMap.clear();
        contentMap.put(ROOT_ID, rootNode);
        return rootNode;
    }

    public static void addNode(String id, ContentNode node) {
        contentMap.put(id, node);
    }

    /**
     * The node with this id, or null.
     */
    public static ContentNode getNode(String id) {
        return id == null ? null : contentMap.get(id);
    }
}
