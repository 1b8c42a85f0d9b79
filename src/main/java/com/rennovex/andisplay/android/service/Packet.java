/*
 * Base for packets that serialize themselves into a raw byte frame.
 */
package com.rennovex.andisplay.android.service;

public abstract class Packet {
    abstract byte[] toBytes();
}
