// Stand-in for Cling's UpnpResponse (Cling is not served by Maven Central): status of the response to an action.
package org.fourthline.cling.model.message;

public class UpnpResponse {
    private final int statusCode;
    private final String responseDetails;

    public UpnpResponse(int statusCode, String responseDetails) {
        this.statusCode = statusCode;
        this.responseDetails = responseDetails;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseDetails() {
        return responseDetails;
    }

    @Override
    public String toString() {
        return "(UpnpResponse) " + statusCode + " " + responseDetails;
    }
}
