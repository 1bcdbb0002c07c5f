// Stand-in for Cling's GetTransportInfo callback (Cling is not served by Maven Central): hands the answer on as a TransportInfo.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

public abstract class GetTransportInfo extends ActionCallback {

    public GetTransportInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetTransportInfo")));
        getActionInvocation().setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only the state reaches TransportInfo; Cling also passes status and speed from the output
        // map.
        received(invocation, new TransportInfo(TransportState.valueOf(String.valueOf(invocation.getOutput("CurrentTransportState")))));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
