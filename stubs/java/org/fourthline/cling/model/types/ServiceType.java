// Stand-in for Cling's ServiceType (Cling is not served by Maven Central): namespace, type and version of a UPnP service.
package org.fourthline.cling.model.types;

public class ServiceType {
    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    /** True when namespace and type agree; any version of the service will do. */
    public boolean implementsVersion(ServiceType other) {
        // Cling also requires this service's version to be at least the asked one's.
        return other != null && namespace.equals(other.namespace) && type.equals(other.type);
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
