/*
 * Collects one handshake message in memory through big-endian integer and length-prefixed vector
 * writers. flush copies the bytes to the wrapped stream, then empties the buffer so the next
 * message starts fresh.
 */
package com.ibm.jsse2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * Buffers a handshake message until flush() hands it to the stream below.
 */
final class HandshakeOutputStream extends ByteArrayOutputStream {
    private final OutputStream out;

    HandshakeOutputStream(OutputStream out) {
        this.out = out;
    }

    void putInt8(int i) {
        write(i);
    }

    void putInt16(int i) {
        write(i >>> 8);
        write(i);
    }

    /**
     * write(int) keeps only the low eight bits, so 0x012345 goes out as 01, 23, 45.
     */
    void putInt24(int i) {
        write(i >>> 16);
        putInt16(i);
    }

    void putBytes8(byte[] bytes) {
        putInt8(bytes.length);
        writeBytes(bytes);
    }

    void putBytes16(byte[] bytes) {
        putInt16(bytes.length);
        writeBytes(bytes);
    }

    @Override
    public void flush() throws IOException {
        writeTo(out);
        reset();
        out.flush();
    }
}
