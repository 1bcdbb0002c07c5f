// Stand-in for the OneStore in-app payment SDK's response (com.skplanet.dodo): not served.
// Written from this project's calls.
package com.skplanet.dodo;

public class IapResponse {

    private final String mContent;

    public IapResponse(String content) {
        mContent = content;
    }

    public String getContentToString() {
        return mContent;
    }
}
