// Stand-in for Cling's BrowseResult (Cling is not served by Maven Central): DIDL-Lite result with returned and total counts.
package org.fourthline.cling.support.model;

public class BrowseResult {
    private final String result;
    private final long count;
    private final long totalMatches;

    public BrowseResult(String result, long count, long totalMatches) {
        this.result = result;
        this.count = count;
        this.totalMatches = totalMatches;
    }

    public String getResult() {
        return result;
    }

    /**
     * Returns a plain long; Cling's returns UnsignedIntegerFourBytes.
     */
    public long getCount() {
        return count;
    }

    public long getTotalMatches() {
        return totalMatches;
    }
}
