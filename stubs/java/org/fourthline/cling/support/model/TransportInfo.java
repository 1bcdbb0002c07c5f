// Stand-in for Cling's TransportInfo (Cling is not served by Maven Central): the answer to GetTransportInfo.
package org.fourthline.cling.support.model;

/**
 * Holds only the state; Cling's also carries status and speed.
 */
public class TransportInfo {
    private final TransportState currentTransportState;

    public TransportInfo(TransportState currentTransportState) {
        this.currentTransportState = currentTransportState;
    }

    public TransportState getCurrentTransportState() {
        return currentTransportState;
    }
}
