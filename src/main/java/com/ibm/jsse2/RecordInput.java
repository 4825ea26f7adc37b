package com.ibm.jsse2;

import java.nio.ByteBuffer;

/*
 * Reads the integers and vectors of a record's body.
 */
interface RecordInput {

    static int readUInt8(ByteBuffer m) {
        return m.get() & 0xFF;
    }

    static int readUInt16(ByteBuffer m) {
        return (readUInt8(m) << 8) | readUInt8(m);
    }

    // A vector with a 1-byte length.
    static byte[] readVector(ByteBuffer m) {
        byte[] bytes = new byte[readUInt8(m)];
        m.get(bytes);
        return bytes;
    }

    // The last field: a vector with a 2-byte length.
    static byte[] readRemaining(ByteBuffer m) {
        byte[] bytes = new byte[readUInt16(m)];
        m.get(bytes);
        return bytes;
    }
}
