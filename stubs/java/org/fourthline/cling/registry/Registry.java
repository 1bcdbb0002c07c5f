// Stand-in for Cling's Registry (Cling is not served by Maven Central): keeps the known devices, local and
// remote, and tells its listeners when one is added or removed. A device already known by UDN is ignored.
package org.fourthline.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

public class Registry {
    private final List<Device> devices = new CopyOnWriteArrayList<Device>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public Collection<Device> getDevices() {
        return new ArrayList<Device>(devices);
    }

    public synchronized void addDevice(LocalDevice device) {
        if (devices.contains(device)) return;
        devices.add(device);
        // Listeners are called on this thread while the lock is held; Cling hands each notice to
        // its listener executor instead.
        for (RegistryListener l : listeners) l.localDeviceAdded(this, device);
    }

    /** What discovery does when a device answers on the LAN. */
    public synchronized void addDevice(RemoteDevice device) {
        if (devices.contains(device)) return;
        for (RegistryListener l : listeners) l.remoteDeviceDiscoveryStarted(this, device);
        devices.add(device);
        for (RegistryListener l : listeners) l.remoteDeviceAdded(this, device);
    }

    public synchronized boolean removeDevice(LocalDevice device) {
        if (!devices.remove(device)) return false;
        for (RegistryListener l : listeners) l.localDeviceRemoved(this, device);
        return true;
    }

    public synchronized boolean removeDevice(RemoteDevice device) {
        if (!devices.remove(device)) return false;
        for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, device);
        return true;
    }
}
