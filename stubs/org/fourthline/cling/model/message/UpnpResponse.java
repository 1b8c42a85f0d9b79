/*
 * Stand-in for cling's UpnpResponse (cling is served by no registry): the status of a failed
 * action call.
 */
package org.fourthline.cling.model.message;

public class UpnpResponse {

    private final int statusCode;
    private final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}
