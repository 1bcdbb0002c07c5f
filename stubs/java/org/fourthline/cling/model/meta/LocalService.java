// Stand-in for Cling's LocalService (Cling is not served by Maven Central): a service whose implementation
// lives in this process. The implementation answers the invocation itself (no annotation binding).
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceType;

public class LocalService extends Service {
    private final ActionExecutor implementation;

    public LocalService(ServiceType serviceType, ActionExecutor implementation) {
        super(serviceType);
        this.implementation = implementation;
    }

    @Override
    public void execute(ActionInvocation invocation) throws ActionException {
        implementation.execute(invocation);
    }
}
