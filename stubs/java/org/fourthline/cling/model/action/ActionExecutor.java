// Stand-in for Cling's ActionExecutor (Cling is not served by Maven Central): what answers an action of a local service.
package org.fourthline.cling.model.action;

public interface ActionExecutor {
    void execute(ActionInvocation invocation) throws ActionException;
}
