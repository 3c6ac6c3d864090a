/*
 * Outcomes UblTransport reports from its handler thread: onComplete or onResult when an exchange
 * ends, onError with code 1, 2 or 3 when it fails.
 */
package com.belralor.protocol;

public interface TransportCallback {
    void onResult();

    void onError(int errorCode);

    void onComplete();

}
