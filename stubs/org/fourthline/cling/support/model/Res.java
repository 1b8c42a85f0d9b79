/*
 * Stand-in for cling's Res (cling is served by no registry): one resource of a DIDL object, its
 * URI with protocol info, size, duration ("H:MM:SS") and resolution.
 */
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class Res {

    private final ProtocolInfo protocolInfo;
    private final Long size;
    private final String value;
    private String duration;
    private String resolution;

    public Res(MimeType mimeType, Long size, String value) {
        this.protocolInfo = new ProtocolInfo(mimeType);
        this.size = size;
        this.value = value;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
