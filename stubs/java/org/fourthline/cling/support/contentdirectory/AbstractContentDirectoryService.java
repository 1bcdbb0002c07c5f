// Stand-in for Cling's AbstractContentDirectoryService (Cling is not served by Maven Central): answers a
// "Browse" invocation with the subclass's browse() and sets Result, NumberReturned, TotalMatches, UpdateID.
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.SortCriterion;

public abstract class AbstractContentDirectoryService implements ActionExecutor {

    public abstract BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter,
                                        long firstResult, long maxResults, SortCriterion[] orderby)
            throws ContentDirectoryException;

    public void execute(ActionInvocation inv) throws ActionException {
        // Only Browse is served and the SortCriteria input is never read; Cling's service also
        // answers Search, GetSystemUpdateID and the capability queries, and parses the sort order.
        if (!"Browse".equals(inv.getAction().getName())) throw new ActionException(401, "Invalid Action");
        BrowseResult result = browse((String) inv.getInput("ObjectID"), (BrowseFlag) inv.getInput("BrowseFlag"),
                (String) inv.getInput("Filter"), ((Number) inv.getInput("StartingIndex")).longValue(),
                ((Number) inv.getInput("RequestedCount")).longValue(), new SortCriterion[0]);
        inv.setOutput("Result", result.getResult());
        inv.setOutput("NumberReturned", result.getCount());
        inv.setOutput("TotalMatches", result.getTotalMatches());
        inv.setOutput("UpdateID", 0L);
    }
}
