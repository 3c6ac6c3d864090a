/*
 * Empty interface with no methods; UblTransport creates an anonymous instance of it and stores it
 * in UblProtocol.listener.
 */
package com.belralor.protocol;

public interface ProtocolListener {

}
