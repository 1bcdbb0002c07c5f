// Stand-in for Cling's Protocol (Cling is not served by Maven Central): the first field of a protocolInfo.
package org.fourthline.cling.support.model;

/**
 * Only HTTP_GET; Cling's also has ALL, RTSP and others.
 */
public enum Protocol {
    HTTP_GET("http-get");

    private final String protocolString;

    Protocol(String protocolString) {
        this.protocolString = protocolString;
    }

    @Override
    public String toString() {
        return protocolString;
    }
}
