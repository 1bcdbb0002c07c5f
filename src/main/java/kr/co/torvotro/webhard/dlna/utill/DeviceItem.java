/*
 * Holds a discovered UPnP device for display in a list, with optional labels that are used only
 * when the device has no friendly name.
 */
package kr.co.torvotro.webhard.dlna.utill;

import org.fourthline.cling.model.meta.Device;

/**
 * A device in the server or renderer list. Two items are equal when their devices have the same
 * UDN, whatever labels they were built with, so a fresh item finds its entry in a list.
 */
public class DeviceItem {

    private Device device;
    private String[] label;

    public DeviceItem(Device device, String... label) {
        this.device = device;
        this.label = label;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceItem)) return false;
        // Only the UDN is compared, and hashCode uses the same value, so equals and hashCode agree
        // for lookups in lists and hash sets.
        return device.getIdentity().getUdn().equals(((DeviceItem) o).device.getIdentity().getUdn());
    }

    @Override
    public int hashCode() {
        return device.getIdentity().getUdn().hashCode();
    }

    /**
     * The device's friendly name, e.g. "TorvoTro (Pixel 7)", whatever labels were given.
     */
    @Override
    public String toString() {
        if (device.getDetails() != null && device.getDetails().getFriendlyName() != null) {
            return device.getDetails().getFriendlyName();
        }
        // The fallbacks, in order, are the first label and then Cling's display string for the
        // device.
        return label != null && label.length > 0 ? label[0] : device.getDisplayString();
    }
}
