// Stand-in for Cling's UDAServiceType (Cling is not served by Maven Central): a service type in the "schemas-upnp-org" namespace.
package org.fourthline.cling.model.types;

public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        this(type, 1);
    }

    public UDAServiceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
