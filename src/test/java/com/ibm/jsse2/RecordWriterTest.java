/*
 * Tests RecordWriter's static helpers and PlaintextRecordWriter. The helpers rewrite an
 * SSLv2-format ClientHello into a TLS handshake message and gather one record spread over several
 * buffers. The writer splits application data into records no larger than its max fragment size,
 * closes each transport it replaces, and closes its own transport only once.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class RecordWriterTest {

    /**
     * Drains what remains of the buffer, which leaves its position at the limit.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    @Test
    void convertsSSLv2ClientHello() {
        byte[] challenge = new byte[16];
        for (int i = 0; i < challenge.length; i++) {
            challenge[i] = (byte)(i + 1);
        }
        // The 36 bytes are a 2-byte header whose low byte is 34, followed by 34 body bytes: 11
        // bytes before the first cipher spec, then three 3-byte cipher specs and a 16-byte
        // challenge.
        ByteBuffer v2 = ByteBuffer.allocate(36);
        v2.put(new byte[] {(byte)0x80, 34, 1, 3, 1, 0, 9, 0, 0, 0, 16})
                .put(new byte[] {0, 0, 0x2F, 7, 0, (byte)0xC0, 0, 0, 0x35})
                .put(challenge).flip();

        // The expected output has a 4-byte header giving body length 43 (47 - 4). The challenge
        // fills the last 16 of 32 random bytes, after 16 zero bytes. Of the three specs, only
        // those beginning with a zero byte survive as the two-byte suites 0x002F and 0x0035.
        ByteBuffer expected = ByteBuffer.allocate(47);
        expected.put(new byte[] {1, 0, 0, 43, 3, 1}).put(new byte[16]).put(challenge)
                .put(new byte[] {0, 0, 4, 0, 0x2F, 0, 0x35, 1, 0});
        assertArrayEquals(expected.array(), bytes(RecordWriter.wrapHandshakeRecord(v2)));
        // The conversion consumes the whole input.
        assertFalse(v2.hasRemaining());

        // Index 6 holds the low byte of the cipher spec length, 9. With 8 the message is rejected.
        // rewind is needed because the first call left the buffer fully read.
        v2.put(6, (byte)8);
        v2.rewind();
        assertThrows(IllegalArgumentException.class, () -> RecordWriter.wrapHandshakeRecord(v2));
    }

    @Test
    void gathersOneRecordFromScatteredBuffers() {
        // The 5-byte header ends in length 4, so the record is 9 bytes spread across three
        // buffers; the trailing 99 is left unread.
        ByteBuffer[] srcs = {
            ByteBuffer.wrap(new byte[] {22, 3}),
            ByteBuffer.wrap(new byte[] {3, 0, 4, 10}),
            ByteBuffer.wrap(new byte[] {11, 12, 13, 99})
        };
        assertArrayEquals(new byte[] {22, 3, 3, 0, 4, 10, 11, 12, 13},
                RecordWriter.gatherRecordBytes(srcs, 0, 3, 5).array());
        assertEquals(1, srcs[2].remaining());

        // The header promises 4 body bytes but only one follows.
        ByteBuffer[] shortRecord = {ByteBuffer.wrap(new byte[] {22, 3, 3, 0, 4, 10})};
        assertThrows(BufferUnderflowException.class,
                () -> RecordWriter.gatherRecordBytes(shortRecord, 0, 1, 5));
    }

    @Test
    void writerFramesByMaxFragmentSizeAndOwnsItsTransport() throws Exception {
        AtomicInteger firstClosed = new AtomicInteger();
        AtomicInteger secondClosed = new AtomicInteger();
        // The first transport has no channel and counts how often it is closed.
        PlaintextRecordWriter writer = new PlaintextRecordWriter(new TlsContext(),
                new TransportLayer.TransportConnection(null, firstClosed::incrementAndGet));
        // A max fragment of 4 splits the 3 + 7 = 10 bytes into records of 4, 4 and 2. The first
        // record takes 1, 2, 3 from one buffer and 4 from the next, and the last holds 9 and 10.
        // Each record starts with type 23, version bytes 3,1 and a 2-byte length.
        writer.setMaxFragmentSize(4);
        TlsRecord[] records = writer.encodeRecords(new ByteBuffer[] {
            ByteBuffer.wrap(new byte[] {1, 2, 3}), ByteBuffer.wrap(new byte[] {4, 5, 6, 7, 8, 9, 10})
        }, 0, 2);
        assertEquals(3, records.length);
        assertArrayEquals(new byte[] {23, 3, 1, 0, 4, 1, 2, 3, 4}, bytes(records[0].bytes));
        assertArrayEquals(new byte[] {23, 3, 1, 0, 2, 9, 10}, bytes(records[2].bytes));

        // Replacing the transport closes the old one once. Closing the writer twice closes the new
        // transport only once.
        writer.setTransport(new TransportLayer.TransportConnection(() -> true,
                secondClosed::incrementAndGet));
        assertEquals(1, firstClosed.get());
        writer.close();
        writer.close();
        assertEquals(1, secondClosed.get());
    }
}
