package com.ibm.jsse2;

import java.io.IOException;

/*
 * Produces a handshake message or extension; returns the extension body,
 * or null where it writes a message itself or produces nothing.
 */
interface HandshakeProducer {
    byte[] produce(HandshakeContext context,
            HandshakeType.HandshakeMessage message) throws IOException;
}
