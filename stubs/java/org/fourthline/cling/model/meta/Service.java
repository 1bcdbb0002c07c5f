// Stand-in for Cling's Service (Cling is not served by Maven Central): a service of a device; any action name may be asked for.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceType;

public abstract class Service {
    private final ServiceType serviceType;
    private Device device;

    protected Service(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Any name gets a new Action; Cling gives null for an undeclared action.
     */
    public Action getAction(String name) {
        return new Action(name, this);
    }

    /** Runs the invocation and fills its outputs; the stand-in's control point calls this. */
    public abstract void execute(ActionInvocation invocation) throws ActionException;
}
