// Plain stand-in for the WS ad SDK (com.gartetec.ads): callbacks of an ad load.
package com.gartetec.ads;

/** Receives the outcome of a WS ad load. */
public interface WSAdListener {

    void onReceived();

    void onFailedToReceive();
}
