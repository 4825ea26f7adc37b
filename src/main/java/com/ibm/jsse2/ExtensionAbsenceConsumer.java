package com.ibm.jsse2;

import java.io.IOException;

/*
 * Called when a handshake message lacks an extension.
 */
interface ExtensionAbsenceConsumer {
    void consume(HandshakeContext context,
            HandshakeType.HandshakeMessage message) throws IOException;
}
