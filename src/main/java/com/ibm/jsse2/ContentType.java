package com.ibm.jsse2;

/*
 * The record content types.
 */
enum ContentType {
    HANDSHAKE((byte)22),
    APPLICATION_DATA((byte)23);

    final byte id;

    ContentType(byte id) {
        this.id = id;
    }
}
