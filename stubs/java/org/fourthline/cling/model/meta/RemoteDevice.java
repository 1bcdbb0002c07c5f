// Stand-in for Cling's RemoteDevice (Cling is not served by Maven Central): a device on the LAN. Its
// RemoteServices answer for it (see RemoteService), so a run can put a renderer in the registry.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;

public class RemoteDevice extends Device {

    public RemoteDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, RemoteService... services) {
        super(identity, type, details, services);
    }
}
