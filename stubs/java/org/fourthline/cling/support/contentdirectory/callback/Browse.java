// Stand-in for Cling's Browse callback (Cling is not served by Maven Central): browses one object and hands
// on the parsed DIDL-Lite result.
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;

public abstract class Browse extends ActionCallback {

    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    /**
     * Only this three-argument form exists and no SortCriteria input is set; Cling's Browse also
     * has a constructor taking a filter, first result, count and sort criteria.
     */
    public Browse(Service service, String objectID, BrowseFlag flag) {
        super(new ActionInvocation(service.getAction("Browse")));
        getActionInvocation().setInput("ObjectID", objectID);
        getActionInvocation().setInput("BrowseFlag", flag);
        getActionInvocation().setInput("Filter", "*");
        getActionInvocation().setInput("StartingIndex", 0L);
        getActionInvocation().setInput("RequestedCount", 0L);
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    @Override
    public void success(ActionInvocation invocation) {
        String result = (String) invocation.getOutput("Result");
        if (result == null || result.length() == 0) {
            received(invocation, new DIDLContent());
            updateStatus(Status.NO_CONTENT);
            return;
        }
        try {
            received(invocation, new DIDLParser().parse(result));
            updateStatus(Status.OK);
        } catch (Exception e) {
            failure(invocation, new UpnpResponse(500, "Internal Server Error"), "Can't parse DIDL XML response: " + e);
        }
    }

    public abstract void received(ActionInvocation invocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
