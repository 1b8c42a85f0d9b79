package com.rennovex.andisplay.android.service;

/**
 * Pairs one request with its response. retries starts at 0 and is visible only inside this
 * package.
 */
public class Exchange {
    public RequestPacket request;
    public ResponsePacket response;
    int retries = 0;
}
