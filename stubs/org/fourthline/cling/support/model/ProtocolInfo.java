/*
 * Stand-in for cling's ProtocolInfo (cling, the UPnP library, is served by no registry): the
 * http-get protocol info of a resource, "http-get:*:<content format>:*".
 */
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {

    private final MimeType contentFormat;

    public ProtocolInfo(MimeType contentFormat) {
        this.contentFormat = contentFormat;
    }

    public MimeType getContentFormatMimeType() {
        return contentFormat;
    }

    @Override
    public String toString() {
        return "http-get:*:" + contentFormat + ":*";
    }
}
