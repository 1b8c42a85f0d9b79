/*
 * Immutable event whose only content is a type code, such as no-register or permission-denied.
 */
package com.rennovex.andisplay.events;

public class GeneralEvent {
    public static final int TYPE_NO_REGISTER = 1;
    public static final int TYPE_PERMISSION_DENIED = 2;
    public final int mType;

    public GeneralEvent(int type) {
        mType = type;
    }

}
