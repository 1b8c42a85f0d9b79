/*
 * Stand-in for cling's TransportState (cling is served by no registry): an AVTransport's states.
 */
package org.fourthline.cling.support.model;

public enum TransportState {
    STOPPED, PLAYING, PAUSED_PLAYBACK, NO_MEDIA_PRESENT
}
