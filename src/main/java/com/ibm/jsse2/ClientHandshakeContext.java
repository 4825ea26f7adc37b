package com.ibm.jsse2;

/*
 * The client side's handshake state.
 */
final class ClientHandshakeContext extends HandshakeContext {
    // The version the client offered, as on the wire.
    int rawVersion;

    ClientHandshakeContext(TlsContext conContext) {
        super(conContext);
    }
}
