package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * Consumes the body of a handshake message.
 */
interface HandshakeConsumer {
    void consume(HandshakeContext context, ByteBuffer message) throws IOException;
}
