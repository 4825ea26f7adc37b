package com.ibm.jsse2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import javax.crypto.BadPaddingException;

import com.ibm.jsse2.TransportLayer.TransportConnection;

/**
 * Common state and helpers for handling TLS records.
 */

abstract class RecordWriter implements RecordInput, Closeable {

    TransportConnection transport;
    RecordState sessionState;
    final TlsContext context;
    private static final String unsupportedMessage;

    boolean closed;
    ProtocolVersion protocolVersion;
    int maxFragmentSize;

    static {
        // The string is stored XOR-encoded with a five-byte repeating key.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0: key = 108; break;
                case 1: key = 104; break;
                case 2: key = 76; break;
                case 3: key = 117; break;
                default: key = 110; break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        unsupportedMessage = new String(chars).intern();
    }

    RecordWriter(TlsContext context, TransportConnection transport) {
        this.transport = transport;
        this.protocolVersion = ProtocolVersion.TLS10;
        this.context = context;
        closed = false;
        maxFragmentSize = 16384;
    }

    /**
     * Sets the protocol version.
     */
    void setProtocolVersion(ProtocolVersion version) {
        protocolVersion = version;
    }

    /**
     * Returns whether this has been closed.
     */
    synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Reports the state of the transport's channel, or false if there is none.
     */
    boolean isReadable() {
        if (transport.channel != null) {
            return transport.channel.isReadable();
        }
        return false;
    }

    /**
     * Always false here.
     */
    boolean isHandshaking() {
        return false;
    }

    /**
     * Marks this as closed and releases the transport, once.
     */
    @Override
    public synchronized void close() throws IOException {
        if (!closed) {
            closed = true;
            transport.dispose();
        }
    }

    /**
     * Converts the given buffers into records.
     */
    abstract TlsRecord[] encodeRecords(ByteBuffer[] srcs, int srcsOffset,
            int srcsLengths)throws IOException, BadPaddingException;

    /**
     * Not supported here.
     */
    int getPacketLength(int appLength) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the maximum fragment size.
     */
    void setMaxFragmentSize(int len) {
        maxFragmentSize = len;
    }

    /**
     * Not supported here.
     */
    void attachInput(InputStream is) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported here.
     */
    int available() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported here.
     */
    int read(ByteBuffer[] dsts, int dstsOffset, int dstsLength) throws IOException {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    /**
     * Not supported here.
     */
    void attachOutput(OutputStream os) {
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces the transport, releasing the previous one.
     */
    void setTransport(TransportConnection transport) {
        this.transport.dispose();
        this.transport = transport;
    }

    /**
     * Given the first record of an SSLv2-format client hello, reformat it to
     * SSLv3 format and return the client hello handshake message in a buffer.
     */
    static ByteBuffer wrapHandshakeRecord(ByteBuffer v2) {
        int pos = v2.position();
        int len1 = v2.get();
        len1 = ((len1 & 0x7F) << 8) | (v2.get() & 0x00FF);
        len1 += 2;                      // Get address in v2 of end of record
        if (len1 > v2.limit() - pos) {
            throw new BufferUnderflowException();
        }
        v2.position(pos + 3);           // Get what the version is
        byte major = v2.get();           // Get major version of client
        byte minor = v2.get();           // Get minor version of client
        int cipherSpecLength = ((v2.get() & 0x00FF) << 8) + (v2.get() & 0x00FF);
        int sessIDLengthv2 = ((v2.get() & 0x00FF) << 8) + (v2.get() & 0x00FF);
        int randomLengthv2 = ((v2.get() & 0x00FF) << 8) + (v2.get() & 0x00FF);
        if (cipherSpecLength % 3 != 0 || sessIDLengthv2 > 32
                || 11 + cipherSpecLength + sessIDLengthv2 + randomLengthv2 > len1) {
            throw new IllegalArgumentException("Malformed SSLv2 client hello");
        }
        // 48 bytes of headers and fixed fields, plus session ID and converted cipher suites
        byte[] r2 = new byte[ 48 + sessIDLengthv2 + (cipherSpecLength * 2 / 3) ];
        int offr2 = 0;
        r2[offr2++] = ContentType.HANDSHAKE.id;
        r2[offr2++] = major;          // Same protocol version as above
        r2[offr2++] = minor;
        offr2 += 2;                   // For length, which we figure out later
        r2[offr2++] = 0x01;           // Client hello type
        offr2 += 3;                   // For length of client hello, 3 bytes
        r2[offr2++] = major;          // Same protocol version as above
        r2[offr2++] = minor;
        int posn = pos + 9 + 2;       // Get to beginning of Random record
        posn += cipherSpecLength + sessIDLengthv2;
        if(randomLengthv2 < 32) {    // If shorter than 32 bytes, pad at front
            for(int i = 0; i < 32 - randomLengthv2; i++) {
                r2[offr2++] = 0;     // Pad front with 0's
            }
            v2.position(posn);
            v2.get(r2, offr2, randomLengthv2);
            offr2 += randomLengthv2;
        } else {
            v2.position(posn + randomLengthv2 - 32);
            v2.get(r2, offr2, 32);        // Keep the last 32 bytes
            offr2 += 32;
        }
        posn -= sessIDLengthv2;
        r2[offr2++] = (byte)(sessIDLengthv2 & 0xFF);
        v2.position(posn);
        v2.get(r2, offr2, sessIDLengthv2);
        offr2 += sessIDLengthv2;
        v2.position(posn - cipherSpecLength);
        int suitesLen = 0;
        posn = offr2;
        offr2 += 2;                   // Save spot for length
        for(int i=0; i<cipherSpecLength;) {
            if(v2.get() != 0) {     // Non-zero first byte: SSLv2-only cipher
                v2.get();           // Ignore cipher
                v2.get();
            } else {
                r2[offr2++] = v2.get();
                r2[offr2++] = v2.get();
            }
            i+= 3;
        }
        suitesLen = offr2 - (posn + 2);
        r2[posn++] = (byte)((suitesLen >>> 8) & 0xFF);
        r2[posn++] = (byte)(suitesLen & 0xFF);
        offr2 = posn + suitesLen;
        r2[offr2++] = 1;              // Always 1 compression algorithm
        r2[offr2++] = 0;              // Always the null algorithm
        int len2 = offr2 - 5;
        r2[3] = (byte)((len2 >>> 8) & 0xFF);      // Replace length of handshake rec.
        r2[4] = (byte)(len2 & 0xFF);
        len2 -= 4;
        r2[6] = (byte)((len2 >>> 16) & 0xFF);     // Replace length of client hello rec.
        r2[7] = (byte)((len2 >>> 8) & 0xFF);
        r2[8] = (byte)(len2 & 0xFF);
        v2.position(pos + len1);          // Move position to next hello record
        return ByteBuffer.wrap(r2,5,offr2-5);
    }

    /**
     * Gathers one complete record from the buffers into a contiguous
     * ByteBuffer, throwing BufferUnderflowException if not enough bytes are
     * available.
     */
    static ByteBuffer gatherRecordBytes(ByteBuffer[] srcs, int srcsOffset, int srcsLength, int headerLength) {

        boolean gotLength = false;
        int fragmentLength = -1;
        int index = srcsOffset;
        int headerIndex = 0;

        while(!gotLength && index<srcsOffset+srcsLength && headerIndex < headerLength) {
            for(int i=srcs[index].remaining(),j=srcs[index].position(), pos=0; pos < i && headerIndex < headerLength; headerIndex++,pos++) {
                byte b = srcs[index].get(j + pos);
                if(headerIndex == headerLength-2) {
                    fragmentLength = (b & 0x00FF) << 8;
                } else if(headerIndex == headerLength-1) {
                    fragmentLength |= (b & 0x00FF);
                    gotLength = true;
                    break;
                }
            }
            index++;
        }
        if(!gotLength) throw new BufferUnderflowException();

        int packetLength = fragmentLength + headerLength;

        int validBytes = 0;
        for(int i=srcsOffset; i<srcsOffset+srcsLength; i++) {
            validBytes += srcs[i].remaining();
            if(validBytes >= packetLength) break;
        }
        if(validBytes < packetLength) throw new BufferUnderflowException();

        byte[] packetBytes = new byte[packetLength];
        int pos = 0;
        int rem = packetLength;

        for(int i=srcsOffset; i<srcsOffset+srcsLength; i++) {
            if(srcs[i].hasRemaining()) {
                int writeMax = Math.min(rem,srcs[i].remaining());
                srcs[i].get(packetBytes,pos,writeMax);
                pos += writeMax;
                rem -= writeMax;
            }
            if(rem<=0) break;
        }
        return ByteBuffer.wrap(packetBytes);
    }
}
