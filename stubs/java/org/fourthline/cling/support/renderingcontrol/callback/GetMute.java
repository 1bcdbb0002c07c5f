// Stand-in for Cling's GetMute callback (Cling is not served by Maven Central): hands on the Master mute state.
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetMute extends ActionCallback {

    public GetMute(Service service) {
        super(new ActionInvocation(service.getAction("GetMute")));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, Boolean.TRUE.equals(invocation.getOutput("CurrentMute")));
    }

    public abstract void received(ActionInvocation invocation, boolean currentMute);
}
