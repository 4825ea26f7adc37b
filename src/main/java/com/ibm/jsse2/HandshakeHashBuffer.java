/*
 * Collects handshake message bytes for transcript hashing. Bytes first go raw into a
 * DeferredBuffer until initHashEngine picks a HashEngine from the ProtocolVersion and replays
 * those bytes into it. Callers can also queue byte arrays in pendingData and release them into the
 * engine in FIFO order, either all at once through flushPending and the flushAndUpdate methods or
 * one at a time through feedOneNext and advanceOne, which share the delivered flag. Each
 * HashEngine keeps a running hash, plus a raw byte copy where needed, so digests can be taken
 * mid-stream. copy works only before initHashEngine, and reset returns the object to that state.
 */
package com.ibm.jsse2;

import com.ibm.security.util.MessageDigestSpi2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;

import javax.crypto.SecretKey;

final class HandshakeHashBuffer {
    /**
     * Starts as a DeferredBuffer that only records bytes; initHashEngine replaces it once, and
     * reset puts a fresh DeferredBuffer back.
     */
    private HashEngine hashEngine = new DeferredBuffer();

    /**
     * Queued private copies of message bytes that have not yet reached hashEngine, consumed from
     * the head in arrival order.
     */
    private LinkedList<byte[]> pendingData = new LinkedList<>();

    /**
     * True when feedOneNext has already hashed the head entry, so the next advanceOne must not
     * hash another one.
     */
    private boolean delivered = false;

    /**
     * Must run while hashEngine is still a DeferredBuffer; a second call without reset throws
     * IllegalStateException.
     */
    void initHashEngine(ProtocolVersion version,
            HandshakeParameters params) {
        if (!(hashEngine instanceof DeferredBuffer)) {
            throw new IllegalStateException(strings[1]);
        }

        // The old buffer is kept so its bytes can be replayed after the field is overwritten
        // below.
        DeferredBuffer deferred = (DeferredBuffer)hashEngine;
        if (version.usesSingleHash()) {
            hashEngine = new SingleDigest(params);
        } else if (version.usesBufferedHash()) {
            hashEngine = new OptionalBufferDigest(params);
        } else if (version.usesDualHash()) {
            hashEngine = new DualDigest(params);
        } else {
            hashEngine = new FinishedDigest(params);
        }

        // Replaying the buffered bytes makes the new engine's state as if it had seen every byte
        // from the start; pendingData is left untouched.
        byte[] buf = deferred.buffer.toByteArray();

        if (buf.length != 0) {
            hashEngine.update(buf, 0, buf.length);
        }
    }

    /**
     * Allowed only before initHashEngine, because the DeferredBuffer bytes can be duplicated while
     * a live digest state cannot.
     */
    HandshakeHashBuffer copy() {
        if (hashEngine instanceof DeferredBuffer) {
            HandshakeHashBuffer newBuffer = new HandshakeHashBuffer();
            newBuffer.hashEngine = ((DeferredBuffer)hashEngine).copy();
            // The new list holds the same byte array references, so the queued entries themselves
            // are not duplicated.
            newBuffer.pendingData = new LinkedList<>(pendingData);
            newBuffer.delivered = delivered;
            return newBuffer;
        } else {
            throw new IllegalStateException(strings[0]);
        }
    }

    // deferred buffer methods

    void queueCopy(byte[] bytes) {
        // Copies the array so later changes by the caller do not alter what gets hashed.
        pendingData.add(Arrays.copyOf(bytes, bytes.length));
    }

    /**
     * Copies length bytes starting at the buffer's position and leaves its position as it was on
     * both paths.
     */
    void queueBufferSlice(ByteBuffer buffer, int length) {

        // A heap buffer is read through its backing array, so the array offset must be added to
        // the position.
        if (buffer.hasArray()) {
            int offset = buffer.position() + buffer.arrayOffset();
            pendingData.add(Arrays.copyOfRange(buffer.array(), offset,
                    offset + length));
        } else {
            // A buffer with no backing array has to be read with get, which moves the position;
            // the position is restored afterwards.
            int position = buffer.position();
            byte[] bytes = new byte[length];
            buffer.get(bytes);
            buffer.position(position);
            pendingData.add(Arrays.copyOf(bytes, bytes.length));
        }
    }

    /**
     * Queues everything between position and limit, again without consuming the buffer.
     */
    void queueBuffer(ByteBuffer buffer) {
        queueBufferSlice(buffer, buffer.remaining());
    }

    /**
     * push adds at the head, so this entry is hashed before every entry that was already queued.
     */
    void pushData(byte[] bytes) {
        pendingData.push(Arrays.copyOf(bytes, bytes.length));
    }

    /**
     * Removes the tail entry, the one queued most recently by queueCopy or queueBuffer; throws
     * NoSuchElementException when the queue is empty.
     */
    byte[] popData() {
        return pendingData.removeLast();
    }

    /**
     * Flushing first keeps the order: every queued entry is hashed before these bytes.
     */
    void flushAndUpdate(byte[] bytes) {
        flushPending();
        hashEngine.update(bytes, 0, bytes.length);
    }

    void flushAndUpdateRange(byte[] buffer, int offset, int length) {
        flushPending();
        hashEngine.update(buffer, offset, length);
    }

    /**
     * Hashes the bytes between position and limit after the queue, without moving the buffer's
     * position.
     */
    void flushAndUpdateBuffer(ByteBuffer buffer) {
        flushPending();

        if (buffer.hasArray()) {
            hashEngine.update(buffer.array(), buffer.position() + buffer.arrayOffset(),
                    buffer.remaining());
        } else {
            int position = buffer.position();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            buffer.position(position);
            hashEngine.update(bytes, 0, bytes.length);
        }
    }

    /**
     * Hashes at most one queued entry early. Repeated calls do nothing until advanceOne or
     * flushPending clears delivered.
     */
    void feedOneNext() {
        if (delivered) {
            return;
        }

        if (pendingData.size() != 0) {
            byte[] data = pendingData.remove();
            hashEngine.update(data, 0, data.length);
            delivered = true;
        }
    }

    /**
     * Consumes exactly one queued entry per call. If feedOneNext already hashed it, this only
     * clears the flag. Example with queue [A, B]: feedOneNext hashes A, advanceOne clears the
     * flag, and the next advanceOne hashes B.
     */
    void advanceOne() {
        if (delivered) {
            delivered = false;
            return;
        }

        if (pendingData.size() != 0) {
            byte[] data = pendingData.remove();
            hashEngine.update(data, 0, data.length);
        }
    }

    /**
     * Drains the whole queue in FIFO order; an empty queue only resets the flag.
     */
    void flushPending() {
        while (pendingData.size() != 0) {
            byte[] data = pendingData.remove();
            hashEngine.update(data, 0, data.length);
        }
        // Cleared so a later feedOneNext can deliver the next entry.
        delivered = false;
    }

    // hash retrieval/reset methods

    byte[] digest() {
        // Throws IllegalStateException before initHashEngine, because DeferredBuffer.digest always
        // throws.
        return hashEngine.digest();
    }

    void reset() {
        hashEngine = new DeferredBuffer();
        pendingData = new LinkedList<>();
        delivered = false;
    }

    /**
     * Returns the raw bytes hashed so far where the engine keeps them. Before init that is the
     * DeferredBuffer contents; a SingleDigest throws UnsupportedOperationException.
     */
    byte[] peekHash() {
        return hashEngine.snapshot();
    }

    /**
     * Works only after init chose DualDigest; any other engine causes a ClassCastException.
     */
    byte[] computeFinished(String label) {
        return ((DualDigest)hashEngine).digestFor(label);
    }

    /**
     * Works only when init chose FinishedDigest, the fallback branch, because of the cast.
     */
    byte[] computeFinishedMac(String label, SecretKey key) {
        return ((FinishedDigest)hashEngine).computeFinishedMac(label, key);
    }

    /**
     * Same precondition as computeFinishedMac: hashEngine must be a FinishedDigest.
     */
    byte[] computeVerifyData(boolean forClient, SecretKey key) {
        return ((FinishedDigest)hashEngine).computeVerifyData(forClient, key);
    }

    // utility methods

    public boolean isNotHelloRequest(byte msgType) {
        // Returns false only for the HELLO_REQUEST type id and true for every other byte.
        return msgType != HandshakeType.HELLO_REQUEST.id;
    }

    /**
     * update feeds bytes, digest returns the hash of everything fed so far without ending the
     * stream, and snapshot returns the raw bytes fed so far where the engine keeps them.
     */
    interface HashEngine {
        void update(byte[] buffer, int offset, int length);
        byte[] digest();
        byte[] snapshot();
    }

    /**
     * Holds raw bytes only; it cannot produce a digest until they are replayed into a real engine.
     */
    private static final class DeferredBuffer implements HashEngine {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        private static final String[] strings = {
            decode("", 8, 91, 67, 23, 66),
            decode("", 8, 91, 67, 23, 66)
        };

        @Override
        public void update(byte[] buf, int offset, int len) {
            buffer.write(buf, offset, len);
        }

        @Override
        public byte[] digest() {
            throw new IllegalStateException(strings[1]);
        }

        @Override
        public byte[] snapshot() {
            return buffer.toByteArray();
        }

        /**
         * writeTo copies the accumulated bytes into the new instance's own stream, so the two
         * buffers grow independently afterwards.
         */
        DeferredBuffer copy() {
            DeferredBuffer copy = new DeferredBuffer();
            try {
                buffer.writeTo(copy.buffer);
                return copy;
            } catch (IOException e) {
                throw new RuntimeException(strings[0]);
            }
        }
    }

    /**
     * Wraps one digest chosen by name from params.hashAlg. It keeps no raw bytes of its own, so
     * snapshot is unsupported.
     */
    static final class SingleDigest implements HashEngine {
        private final HashEngine engine;

        SingleDigest(HandshakeParameters params) {
            MessageDigest digest = ECUtil.getDigest(params.hashAlg.name);

            // A Cloneable digest can be hashed incrementally and cloned for each mid-stream
            // result; otherwise every byte is kept and rehashed on each digest call.
            if (digest instanceof Cloneable) {
                engine = new CloneableDigest(digest);
            } else {
                engine = new BufferedDigest(digest);
            }
        }

        @Override
        public void update(byte[] buf, int offset, int len) {
            engine.update(buf, offset, len);
        }

        @Override
        public byte[] digest() {
            return engine.digest();
        }

        @Override
        public byte[] snapshot() {
            throw new UnsupportedOperationException(text);
        }

        private static final String text = decode("", 33, 75, 118, 91, 53);
    }

    /**
     * Like SingleDigest, but it also keeps raw bytes whenever the wrapped engine cannot return
     * them itself.
     */
    static final class OptionalBufferDigest implements HashEngine {
        private final HashEngine engine;
        private final ByteArrayOutputStream buffer;

        OptionalBufferDigest(HandshakeParameters params) {
            MessageDigest digest = ECUtil.getDigest(params.hashAlg.name);

            // CloneableDigest.snapshot throws, so this branch adds a side buffer; BufferedDigest
            // already keeps the bytes, so its branch needs none.
            if (digest instanceof Cloneable) {
                engine = new CloneableDigest(digest);
                buffer = new ByteArrayOutputStream();
            } else {
                engine = new BufferedDigest(digest);
                buffer = null;
            }
        }

        @Override
        public void update(byte[] buf, int offset, int len) {
            engine.update(buf, offset, len);
            if (buffer != null) {
                buffer.write(buf, offset, len);
            }
        }

        @Override
        public byte[] digest() {
            return engine.digest();

        }

        /**
         * Takes the side buffer when it exists, otherwise the BufferedDigest's own copy.
         */
        @Override
        public byte[] snapshot() {
            return buffer != null ? buffer.toByteArray() : engine.snapshot();
        }
    }

    /**
     * Runs two digests over the same bytes, named md5Engine and sha1Engine, and joins their
     * outputs.
     */
    static final class DualDigest implements HashEngine {
        private final HashEngine md5Engine;
        private final HashEngine sha1Engine;
        private final ByteArrayOutputStream buffer;

        private static final String[] strings = {
            decode("", 3, 24, 64, 87, 14),
            decode("", 3, 24, 64, 87, 14),
            decode("", 3, 24, 64, 87, 14)
        };

        DualDigest(HandshakeParameters params) {
            boolean needBuffer = false;

            MessageDigest md5 = ECUtil.getDigest(strings[1]);
            MessageDigest sha1 = ECUtil.getDigest(strings[2]);

            if (md5 instanceof Cloneable) {
                md5Engine = new CloneableDigest(md5);
            } else {
                md5Engine = new BufferedDigest(md5);
                needBuffer = true;
            }

            if (sha1 instanceof Cloneable) {
                sha1Engine = new CloneableDigest(sha1);
            } else {
                sha1Engine = new BufferedDigest(sha1);
                needBuffer = true;
            }

            // The side buffer is kept only when both engines are CloneableDigest; if either is a
            // BufferedDigest, snapshot can read that engine's bytes instead.
            if (needBuffer) {
                buffer = null;
            } else {
                buffer = new ByteArrayOutputStream();
            }
        }

        @Override
        public void update(byte[] buf, int offset, int len) {
            md5Engine.update(buf, offset, len);
            sha1Engine.update(buf, offset, len);
            if (buffer != null) {
                buffer.write(buf, offset, len);
            }
        }

        /**
         * Produces 36 bytes: 16 from md5Engine at offsets 0 to 15, then 20 from sha1Engine at
         * offsets 16 to 35.
         */
        @Override
        public byte[] digest() {
            byte[] digest = new byte[36];
            System.arraycopy(md5Engine.digest(), 0, digest, 0, 16);
            System.arraycopy(sha1Engine.digest(), 0, digest, 16, 20);
            return digest;
        }

        /**
         * A label equal to strings[0], ignoring case, gives the joined 36-byte result; any other
         * label gives only the sha1Engine digest.
         */
        byte[] digestFor(String label) {
            if (strings[0].equalsIgnoreCase(label)) {
                return digest();
            } else {
                return sha1Engine.digest();
            }
        }

        @Override
        public byte[] snapshot() {
            if (buffer != null) {
                return buffer.toByteArray();
            }

            // Reached only when at least one engine is a BufferedDigest, so the chosen engine's
            // snapshot returns bytes and does not throw.
            if (md5Engine instanceof BufferedDigest) {
                return md5Engine.snapshot();
            } else {
                return sha1Engine.snapshot();
            }
        }
    }

    /**
     * Keeps a running md5Engine and sha1Engine hash like DualDigest. It also computes keyed
     * results by copying the current states and applying an inner pad and an outer pad around the
     * SecretKey.
     */
    static final class FinishedDigest implements HashEngine {

        static final byte[] md5InnerPad;
        static final byte[] md5OuterPad;
        static final byte[] sha1InnerPad;
        static final byte[] sha1OuterPad;

        private static final byte[] clientSenderLabel;
        private static final byte[] serverSenderLabel;

        private static final String[] strings;

        static {
            strings = new String[] {
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71),
                decode("", 94, 17, 22, 11, 71)
            };

            // Each pad is a fresh array of one repeated byte, 48 long for the md5 side and 40 long
            // for the sha1 side.
            md5InnerPad = padOf(0x36, 48);
            md5OuterPad = padOf(0x5C, 48);

            sha1InnerPad = padOf(0x36, 40);
            sha1OuterPad = padOf(0x5C, 40);

            clientSenderLabel = new byte[]{};
            serverSenderLabel = new byte[]{};
        }

        /**
         * The templates are handed to CloneableDigest without a copy, so they hold the live
         * running state that md5Copy and sha1Copy clone.
         */
        private final MessageDigest md5Template = ECUtil.getDigest(strings[1]);
        private final MessageDigest sha1Template = ECUtil.getDigest(strings[0]);

        private final HashEngine md5Engine;
        private final HashEngine sha1Engine;

        private final ByteArrayOutputStream buffer;

        /**
         * Same engine and side-buffer rule as DualDigest: the raw buffer exists only when both
         * digests are cloneable.
         */
        FinishedDigest(HandshakeParameters params) {
            boolean needBuffer = false;

            if (md5Template instanceof Cloneable) {
                md5Engine = new CloneableDigest(md5Template);
            } else {
                md5Engine = new BufferedDigest(md5Template);
                needBuffer = true;
            }

            if (sha1Template instanceof Cloneable) {
                sha1Engine = new CloneableDigest(sha1Template);
            } else {
                sha1Engine = new BufferedDigest(sha1Template);
                needBuffer = true;
            }

            if (needBuffer) {
                buffer = null;
            } else {
                buffer = new ByteArrayOutputStream();
            }
        }

        @Override
        public void update(byte[] buf, int offset, int len) {
            md5Engine.update(buf, offset, len);
            sha1Engine.update(buf, offset, len);

            if (buffer != null) {
                buffer.write(buf, offset, len);
            }
        }

        @Override
        public byte[] digest() {
            byte[] digest = new byte[36];
            System.arraycopy(md5Engine.digest(), 0, digest, 0, 16);
            System.arraycopy(sha1Engine.digest(), 0, digest, 16, 20);
            return digest;
        }

        @Override
        public byte[] snapshot() {
            if (buffer != null) {
                return buffer.toByteArray();
            }

            if (md5Engine instanceof BufferedDigest) {
                return md5Engine.snapshot();
            } else {
                return sha1Engine.snapshot();
            }
        }

        /**
         * Works on copies, so the running transcript hashes stay untouched and can keep receiving
         * bytes. The side-specific sender label goes in before the keyed steps.
         */
        byte[] computeVerifyData(boolean forClient, SecretKey key) {
            MessageDigest md5 = md5Copy();
            MessageDigest sha1 = sha1Copy();

            if (forClient) {
                md5.update(clientSenderLabel);
                sha1.update(clientSenderLabel);
            } else {
                md5.update(serverSenderLabel);
                sha1.update(serverSenderLabel);
            }

            updateWithSecret(md5, md5InnerPad, md5OuterPad, key);
            updateWithSecret(sha1, sha1InnerPad, sha1OuterPad, key);

            // Joins the two finished hashes the same way as digest(): 16 bytes, then 20 bytes.
            byte[] digest = new byte[36];
            System.arraycopy(md5.digest(), 0, digest, 0, 16);
            System.arraycopy(sha1.digest(), 0, digest, 16, 20);
            return digest;
        }

        /**
         * A label equal to strings[8], ignoring case, gives both keyed hashes joined into 36
         * bytes; any other label gives only the keyed sha1 result.
         */
        byte[] computeFinishedMac(String label, SecretKey key) {
            if (strings[8].equalsIgnoreCase(label)) {
                MessageDigest md5 = md5Copy();
                MessageDigest sha1 = sha1Copy();

                updateWithSecret(md5, md5InnerPad, md5OuterPad, key);
                updateWithSecret(sha1, sha1InnerPad, sha1OuterPad, key);

                byte[] digest = new byte[36];
                System.arraycopy(md5.digest(), 0, digest, 0, 16);
                System.arraycopy(sha1.digest(), 0, digest, 16, 20);
                return digest;
            } else {
                MessageDigest sha1 = sha1Copy();
                updateWithSecret(sha1, sha1InnerPad, sha1OuterPad, key);
                return sha1.digest();
            }
        }

        private static byte[] padOf(int pad, int len) {
            byte[] bytes = new byte[len];
            Arrays.fill(bytes, (byte)pad);
            return bytes;
        }

        /**
         * Returns a separate MessageDigest holding the current md5 state: a clone of the live
         * template, or a fresh digest fed all the bytes the BufferedDigest has kept.
         */
        private MessageDigest md5Copy() {
            if (md5Template instanceof Cloneable) {
                try {
                    return (MessageDigest)md5Template.clone();
                } catch (CloneNotSupportedException cnse) {
                    throw new RuntimeException(strings[6]);
                }
            } else {
                MessageDigest md5 = ECUtil.getDigest(strings[7]);
                md5.update(md5Engine.snapshot());
                return md5;
            }
        }

        /**
         * The sha1 counterpart of md5Copy, with the same two paths.
         */
        private MessageDigest sha1Copy() {
            if (sha1Template instanceof Cloneable) {
                try {
                    return (MessageDigest)sha1Template.clone();
                } catch (CloneNotSupportedException cnse) {
                    throw new RuntimeException(strings[2]);
                }
            } else {
                MessageDigest sha1 = ECUtil.getDigest(strings[3]);
                sha1.update(sha1Engine.snapshot());
                return sha1;
            }
        }

        /**
         * Builds hash(key, outerPad, hash(state, key, innerPad)). The caller's final digest()
         * finishes the outer hash.
         */
        private static void updateWithSecret(MessageDigest hash, byte[] innerPad,
                byte[] outerPad, SecretKey key) {
            // Raw key bytes are used only when the key's format equals strings[9]; otherwise the
            // key goes in through updateWithKey.
            byte[] encoded = strings[9].equals(key.getFormat()) ?
                    key.getEncoded() : null;

            if (encoded != null) {
                hash.update(encoded);
            } else {
                updateWithKey(hash, key);
            }

            hash.update(innerPad);
            // digest() returns the inner hash and resets the MessageDigest, so the outer hash
            // below starts empty.
            byte[] tempHash = hash.digest();

            if (encoded != null) {
                hash.update(encoded);
            } else {
                updateWithKey(hash, key);
            }

            hash.update(outerPad);
            hash.update(tempHash);
        }

        /**
         * Only a MessageDigestSpi2 can absorb a key without exposing its bytes. Any other digest,
         * or a failure in engineUpdate, ends in a RuntimeException.
         */
        private static void updateWithKey(MessageDigest hash, SecretKey key) {
            try {
                if (hash instanceof MessageDigestSpi2) {
                    ((MessageDigestSpi2)hash).engineUpdate(key);
                } else {
                    throw new Exception(strings[5]);
                }
            } catch (Exception ex) {
                throw new RuntimeException(strings[4], ex);
            }
        }
    }

    /**
     * Keeps every byte and rehashes the whole buffer on each digest call, so the cost of a digest
     * grows with the amount of data fed.
     */
    static final class BufferedDigest implements HashEngine {
        private final MessageDigest hash;
        private final ByteArrayOutputStream buffer;

        BufferedDigest(MessageDigest hash) {
            buffer = new ByteArrayOutputStream();
            this.hash = hash;
        }

        @Override
        public void update(byte[] buf, int offset, int len) {
            buffer.write(buf, offset, len);
        }

        /**
         * The reset clears any earlier state before the full buffer is hashed in one call.
         */
        @Override
        public byte[] digest() {
            byte[] buf = buffer.toByteArray();
            hash.reset();
            return hash.digest(buf);
        }

        @Override
        public byte[] snapshot() {
            return buffer.toByteArray();
        }
    }

    /**
     * Feeds bytes straight into the digest and clones it for each result, so the running state
     * keeps going after a digest.
     */
    static final class CloneableDigest implements HashEngine {
        private final MessageDigest hash;

        CloneableDigest(MessageDigest hash) {
            this.hash = hash;
        }

        @Override
        public void update(byte[] buf, int offset, int len) {
            hash.update(buf, offset, len);
        }

        /**
         * digest() on the clone resets only the clone; if cloning fails, an empty array is
         * returned.
         */
        @Override
        public byte[] digest() {
            try {
                return ((MessageDigest)hash.clone()).digest();
            } catch (CloneNotSupportedException ex) {
                return new byte[0];
            }
        }

        @Override
        public byte[] snapshot() {
            throw new UnsupportedOperationException(text);
        }

        private static final String text = decode("", 56, 54, 52, 106, 114);
    }

    // String literals are stored XOR-masked with a five-value key that repeats per character
    private static String decode(String encoded, int key0, int key1, int key2,
            int key3, int key4) {
        char[] chars = encoded.toCharArray();
        // The mask for each character is chosen by index modulo 5; for example, index 7 gives 7 %
        // 5 = 2, so key2 is used.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = key0;
                    break;
                case 1:
                    mask = key1;
                    break;
                case 2:
                    mask = key2;
                    break;
                case 3:
                    mask = key3;
                    break;
                default:
                    mask = key4;
                    break;
            }
            chars[index] = (char)(chars[index] ^ mask);
        }
        // Interning means equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Holds the messages for the IllegalStateException thrown by initHashEngine and copy.
     */
    private static final String[] strings;

    static {
        String[] strings0 = new String[2];
        strings0[0] = decode("", 94, 103, 70, 96, 65);
        strings0[1] = decode("", 94, 103, 70, 96, 65);
        strings = strings0;
    }
}
