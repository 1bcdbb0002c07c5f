// Stand-in for Cling's UDADeviceType (Cling is not served by Maven Central): a device type in the "schemas-upnp-org" namespace.
package org.fourthline.cling.model.types;

public class UDADeviceType extends DeviceType {

    public UDADeviceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
