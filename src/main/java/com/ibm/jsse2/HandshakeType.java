package com.ibm.jsse2;

import java.io.IOException;

/*
 * The handshake message types, and the message that each handler writes.
 */
enum HandshakeType {
    HELLO_REQUEST((byte)0),
    SERVER_KEY_EXCHANGE((byte)12),
    CLIENT_KEY_EXCHANGE((byte)16);

    final byte id;

    HandshakeType(byte id) {
        this.id = id;
    }

    abstract static class HandshakeMessage {

        HandshakeMessage(HandshakeContext context) {
            // blank
        }

        abstract HandshakeType getType();

        // The length of the body.
        abstract int getLength();

        // Writes the body.
        abstract void write(HandshakeOutputStream os) throws IOException;

        /**
         * Writes the whole message: type, 3-byte length, then the body.
         */
        void send(HandshakeOutputStream os) throws IOException {
            os.putInt8(getType().id);
            os.putInt24(getLength());
            write(os);
        }
    }
}
