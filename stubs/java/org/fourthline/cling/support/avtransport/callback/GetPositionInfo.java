// Stand-in for Cling's GetPositionInfo callback (Cling is not served by Maven Central): hands the answer on as a PositionInfo.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetPositionInfo")));
        getActionInvocation().setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only TrackDuration and RelTime reach PositionInfo; Cling builds it from the whole output
        // map.
        received(invocation, new PositionInfo(String.valueOf(invocation.getOutput("TrackDuration")),
                String.valueOf(invocation.getOutput("RelTime"))));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
