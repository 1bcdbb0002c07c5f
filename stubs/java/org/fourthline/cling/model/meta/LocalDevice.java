// Stand-in for Cling's LocalDevice (Cling is not served by Maven Central): a device this process hosts.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;

public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService... services) {
        super(identity, type, details, services);
    }
}
