// Stand-in for Cling's ActionCallback (Cling is not served by Maven Central): runs one action on its
// service and reports success, or failure with a UPnP error response.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    public void run() {
        try {
            // Every action runs directly on its service object, on the calling thread; for remote
            // services the real callback sends the action over the network through the control
            // point.
            actionInvocation.getAction().getService().execute(actionInvocation);
        } catch (ActionException e) {
            failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"),
                    "Error: " + e.getMessage() + " (" + e.getErrorCode() + ")");
            return;
        } catch (RuntimeException e) {
            failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"), "Error: " + e);
            return;
        }
        success(actionInvocation);
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
