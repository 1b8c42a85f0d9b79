/*
 * Stand-in for org.seamless.util.MimeType (seamless, the utility library under cling), which no
 * registry serves. Only the members that the app calls: a MIME type as its type and subtype.
 */
package org.seamless.util;

public class MimeType {

    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
