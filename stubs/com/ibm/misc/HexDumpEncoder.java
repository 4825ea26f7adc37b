/*
 * Stand-in for the maker's hex dump encoder: hands on to the JDK's
 * sun.security.util.HexDumpEncoder.
 */
package com.ibm.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class HexDumpEncoder {
    private final sun.security.util.HexDumpEncoder encoder = new sun.security.util.HexDumpEncoder();

    public void encodeBuffer(InputStream in, OutputStream out) throws IOException {
        encoder.encodeBuffer(in, out);
    }

    public void encodeBuffer(ByteBuffer in, OutputStream out) throws IOException {
        encoder.encodeBuffer(in, out);
    }

    public String encodeBuffer(byte[] in) {
        return encoder.encodeBuffer(in);
    }
}
