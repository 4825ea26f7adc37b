/*
 * Tests the handshake transcript buffer. Bytes given before the hash engine is chosen are still
 * hashed once it is, and queued messages are fed one at a time. The engine may be chosen only
 * once, TLS 1.3 hides the raw bytes, and reset starts a new transcript. Expected digests come from
 * sha256 over the same parts, so a wrong order or a byte hashed twice would change the result.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.MessageDigest;
import java.util.Set;

import org.junit.jupiter.api.Test;

class HandshakeHashBufferTest {
    /**
     * SHA-256 with no extensions enabled; every test uses these parameters.
     */
    private static final HandshakeParameters SHA256 =
            new HandshakeParameters(HashAlg.SHA256, Set.of());
    private final byte[] a = {1, 2, 3};
    private final byte[] b = {4, 5};
    private final byte[] c = {6};

    /**
     * Hashes the parts in order, which gives the same digest as hashing their concatenation.
     */
    private static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            md.update(part);
        }
        return md.digest();
    }

    @Test
    void hashesBytesBeforeAndAfterTheVersionIsKnown() throws Exception {
        HandshakeHashBuffer hash = new HandshakeHashBuffer();
        // a arrives before the engine exists, yet the digest covers a then b, and peekHash returns
        // all five raw bytes.
        hash.flushAndUpdate(a);
        hash.initHashEngine(ProtocolVersion.TLS12, SHA256);
        hash.flushAndUpdate(b);
        assertArrayEquals(sha256(a, b), hash.digest());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, hash.peekHash());
    }

    @Test
    void tls13HidesTheBytes() {
        HandshakeHashBuffer hash = new HandshakeHashBuffer();
        hash.initHashEngine(ProtocolVersion.TLS13, SHA256);
        // Under TLS 1.3 the raw transcript can't be read back.
        assertThrows(UnsupportedOperationException.class, hash::peekHash);
    }

    @Test
    void engineIsChosenOnce() {
        HandshakeHashBuffer hash = new HandshakeHashBuffer();
        hash.initHashEngine(ProtocolVersion.TLS12, SHA256);
        // Once an engine is set, choosing it again throws, and so does copy.
        assertThrows(IllegalStateException.class,
                () -> hash.initHashEngine(ProtocolVersion.TLS12, SHA256));
        assertThrows(IllegalStateException.class, hash::copy);
    }

    @Test
    void queuedMessagesAreHashedOnceInOrder() throws Exception {
        HandshakeHashBuffer hash = new HandshakeHashBuffer();
        hash.initHashEngine(ProtocolVersion.TLS12, SHA256);
        // After two feedOneNext and two advanceOne calls, only a and b are in the digest. c stays
        // queued until flushPending adds it.
        hash.queueCopy(a);
        hash.queueCopy(b);
        hash.queueCopy(c);
        hash.feedOneNext();
        hash.feedOneNext();
        hash.advanceOne();
        hash.advanceOne();
        assertArrayEquals(sha256(a, b), hash.digest());
        hash.flushPending();
        assertArrayEquals(sha256(a, b, c), hash.digest());
    }

    @Test
    void resetStartsOver() throws Exception {
        HandshakeHashBuffer hash = new HandshakeHashBuffer();
        hash.initHashEngine(ProtocolVersion.TLS12, SHA256);
        hash.flushAndUpdate(a);
        // After reset, a is forgotten, and b, given before the engine is chosen again, is the
        // whole transcript.
        hash.reset();
        hash.flushAndUpdate(b);
        hash.initHashEngine(ProtocolVersion.TLS12, SHA256);
        assertArrayEquals(sha256(b), hash.digest());
    }
}
