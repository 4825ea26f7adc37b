/*
 * Gathers the remaining bytes of the given buffers into one array, which consumes them. It then
 * cuts that array into plaintext records, each with a five-byte header (application data type,
 * two-byte version, two-byte length) and the fragment.
 */
package com.ibm.jsse2;

import java.nio.ByteBuffer;

import com.ibm.jsse2.TransportLayer.TransportConnection;

/*
 * Frames application data into plaintext records of at most maxFragmentSize.
 */
final class PlaintextRecordWriter extends RecordWriter {

    PlaintextRecordWriter(TlsContext context, TransportConnection transport) {
        super(context, transport);
    }

    @Override
    TlsRecord[] encodeRecords(ByteBuffer[] srcs, int srcsOffset, int srcsLength) {
        int total = 0;
        for (int i = srcsOffset; i < srcsOffset + srcsLength; i++) {
            total += srcs[i].remaining();
        }
        byte[] data = new byte[total];
        for (int i = srcsOffset, pos = 0; i < srcsOffset + srcsLength; i++) {
            int len = srcs[i].remaining();
            srcs[i].get(data, pos, len);
            pos += len;
        }

        // Ceiling division: with maxFragmentSize 16384, 40000 bytes give three records of 16384,
        // 16384 and 7232 bytes, and zero bytes give an empty array.
        TlsRecord[] records = new TlsRecord[(total + maxFragmentSize - 1) / maxFragmentSize];
        for (int n = 0; n < records.length; n++) {
            int offset = n * maxFragmentSize;
            int len = Math.min(maxFragmentSize, total - offset);
            ByteBuffer record = ByteBuffer.allocate(5 + len);
            record.put(ContentType.APPLICATION_DATA.id)
                    .putShort((short)protocolVersion.id)
                    .putShort((short)len)
                    .put(data, offset, len)
                    .flip();
            records[n] = new TlsRecord(record);
        }
        return records;
    }
}
