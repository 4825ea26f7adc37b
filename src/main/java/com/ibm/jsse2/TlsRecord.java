package com.ibm.jsse2;

import java.nio.ByteBuffer;

/*
 * One record as it goes on the wire: header and fragment.
 */
final class TlsRecord {
    final ByteBuffer bytes;

    TlsRecord(ByteBuffer bytes) {
        this.bytes = bytes;
    }
}
