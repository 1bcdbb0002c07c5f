// Stand-in for Cling's Device (Cling is not served by Maven Central): a UPnP device with its services, equal by UDN.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;

/**
 * Keeps a device's identity, type, details and services, and points each service back to this
 * device; a null service array becomes an empty one, and equality and hash go by UDN alone.
 */
public abstract class Device {
    private final DeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final Service[] services;

    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service[] services) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.services = services != null ? services : new Service[0];
        for (Service s : this.services) {
            s.setDevice(this);
        }
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Service[] getServices() {
        return services;
    }

    /** The first service of the given namespace and type, whatever its version; null if none. */
    public Service findService(ServiceType serviceType) {
        for (Service s : services) {
            if (s.getServiceType().implementsVersion(serviceType)) return s;
        }
        return null;
    }

    /** Maker and model, as a device list shows them. */
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        if (details.getManufacturerDetails() != null && details.getManufacturerDetails().getManufacturer() != null) {
            sb.append(details.getManufacturerDetails().getManufacturer());
        }
        if (details.getModelDetails() != null && details.getModelDetails().getModelName() != null) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(details.getModelDetails().getModelName());
        }
        return sb.length() > 0 ? sb.toString() : details.getFriendlyName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.getUdn().equals(((Device) o).identity.getUdn());
    }

    @Override
    public int hashCode() {
        return identity.getUdn().hashCode();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity.getUdn() + " " + type;
    }
}
