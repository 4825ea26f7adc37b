package com.ibm.jsse2;

/*
 * The TLS alert descriptions that the handlers raise.
 */
enum Alert {
    UNEXPECTED_MESSAGE((byte)10),
    HANDSHAKE_FAILURE((byte)40),
    ILLEGAL_PARAMETER((byte)47),
    INSUFFICIENT_SECURITY((byte)71),
    INTERNAL_ERROR((byte)80),
    UNSUPPORTED_EXTENSION((byte)110);

    final byte id;

    Alert(byte id) {
        this.id = id;
    }
}
