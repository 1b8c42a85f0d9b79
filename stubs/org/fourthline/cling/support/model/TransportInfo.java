/*
 * Stand-in for cling's TransportInfo (cling is served by no registry): an AVTransport's state.
 */
package org.fourthline.cling.support.model;

public class TransportInfo {

    private final TransportState currentTransportState;

    public TransportInfo(TransportState currentTransportState) {
        this.currentTransportState = currentTransportState;
    }

    public TransportState getCurrentTransportState() {
        return currentTransportState;
    }
}
