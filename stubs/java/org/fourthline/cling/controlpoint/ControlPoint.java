// Stand-in for Cling's ControlPoint (Cling is not served by Maven Central). It runs each action callback on
// a worker thread against the service's own answer (see Service.execute). search() sends nothing: devices
// reach the registry when a run adds them, as a device appearing on the LAN would.
package org.fourthline.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.fourthline.cling.registry.Registry;

public class ControlPoint {
    private final Registry registry;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public void search() {
    }

    public Future execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return executor.submit(callback);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
