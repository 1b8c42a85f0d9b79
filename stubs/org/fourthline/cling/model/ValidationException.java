/*
 * Stand-in for cling's ValidationException (cling is served by no registry): a UPnP part could
 * not be set up.
 */
package org.fourthline.cling.model;

public class ValidationException extends Exception {

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
