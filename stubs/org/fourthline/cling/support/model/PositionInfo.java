/*
 * Stand-in for cling's PositionInfo (cling is served by no registry): an AVTransport's track
 * duration and position, each "H:MM:SS".
 */
package org.fourthline.cling.support.model;

public class PositionInfo {

    private final String trackDuration;
    private final String relTime;

    public PositionInfo(String trackDuration, String relTime) {
        this.trackDuration = trackDuration;
        this.relTime = relTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getRelTime() {
        return relTime;
    }
}
