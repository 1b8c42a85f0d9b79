package com.rennovex.andisplay.android.service;

/**
 * Pairs one request with its response. status starts at 0 (waiting), becomes 1 on a timeout and 2
 * once the response has come. It is visible only inside this package.
 */
public class Exchange {
    public RequestPacket request;
    public ResponsePacket response;
    int status = 0;
}
