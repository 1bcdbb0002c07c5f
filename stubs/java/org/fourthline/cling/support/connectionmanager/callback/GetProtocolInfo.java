// Stand-in for Cling's GetProtocolInfo callback (Cling is not served by Maven Central): hands on the Sink and Source lists.
package org.fourthline.cling.support.connectionmanager.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.ProtocolInfos;

public abstract class GetProtocolInfo extends ActionCallback {

    public GetProtocolInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetProtocolInfo")));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Cling yields null for absent lists and routes parse errors to failure; this doesn't.
        received(invocation, new ProtocolInfos((String) invocation.getOutput("Sink")),
                new ProtocolInfos((String) invocation.getOutput("Source")));
    }

    public abstract void received(ActionInvocation invocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos);
}
