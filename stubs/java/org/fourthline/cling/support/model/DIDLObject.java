// Stand-in for Cling's DIDLObject (Cling is not served by Maven Central): a DIDL-Lite object with id,
// parent, title, creator, class, resources and properties.
package org.fourthline.cling.support.model;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DIDLObject {
    protected String id;
    protected String parentID;
    protected String title;
    protected String creator;
    protected boolean restricted = true;
    protected String clazz;
    protected List<Res> resources = new CopyOnWriteArrayList<Res>();
    protected List<Property> properties = new CopyOnWriteArrayList<Property>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /** The upnp:class, e.g. "object.item.videoItem". */
    public String getClazz() {
        // A plain string here; Cling's getClazz returns a DIDLObject.Class whose getValue() gives
        // this string.
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }

    public void addResource(Res res) {
        resources.add(res);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void addProperty(Property property) {
        if (property != null) properties.add(property);
    }

    public void addProperties(Property[] props) {
        for (Property p : props) addProperty(p);
    }

    /** The value of the first property with this descriptor name, or null. */
    public Object getFirstPropertyValue(String descriptorName) {
        // Matches by descriptor name; Cling's getFirstPropertyValue takes a property class
        // instead, such as DIDLObject.Property.UPNP.ALBUM_ART_URI.class.
        for (Property p : properties) {
            if (p.getDescriptorName().equals(descriptorName)) return p.getValue();
        }
        return null;
    }

    /** A DIDL-Lite element beside the title: its descriptor name is the element's local name. */
    public abstract static class Property<V> {
        private final String descriptorName;
        private final V value;

        protected Property(String descriptorName, V value) {
            this.descriptorName = descriptorName;
            this.value = value;
        }

        public String getDescriptorName() {
            return descriptorName;
        }

        public V getValue() {
            return value;
        }

        public static class UPNP {
            public static class ALBUM_ART_URI extends Property<URI> {
                public ALBUM_ART_URI(URI value) {
                    super("albumArtURI", value);
                }
            }
        }

        public static class DC {
            public static class DESCRIPTION extends Property<String> {
                public DESCRIPTION(String value) {
                    super("description", value);
                }
            }
        }
    }
}
