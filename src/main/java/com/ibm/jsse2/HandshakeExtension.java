package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * The handshake extensions, per the message that carries them.
 */
enum HandshakeExtension {
    CH_EXTENDED_MASTER_SECRET(23, "extended_master_secret"),
    SH_EXTENDED_MASTER_SECRET(23, "extended_master_secret");

    final int id;
    final String name;

    HandshakeExtension(int id, String name) {
        this.id = id;
        this.name = name;
    }

    interface ExtensionConsumer {
        void consume(HandshakeContext context,
                HandshakeType.HandshakeMessage message,
                ByteBuffer buffer) throws IOException;
    }

    // What a context records of an extension it produced or consumed.
    interface ExtensionSpec {
    }
}
