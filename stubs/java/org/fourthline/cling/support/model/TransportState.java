// Stand-in for Cling's TransportState (Cling is not served by Maven Central): AVTransport's CurrentTransportState.
package org.fourthline.cling.support.model;

/**
 * Cling's also has RECORDING, PAUSED_RECORDING and CUSTOM.
 */
public enum TransportState {
    STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, NO_MEDIA_PRESENT
}
