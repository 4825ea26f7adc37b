/*
 * Tests the ServerKeyExchange handlers for ECDHE on secp256r1. The producer runs on chc with the
 * ephemeral public key from an ECDHServerParams entry and writes the curve parameters and point.
 * When a SignatureAlgorithmsExtension supplies a private key, it also signs them. The signed form
 * is checked with a verifier built independently over both randoms and the params. The consumer
 * must refuse malformed parameters.
 */
package com.ibm.jsse2;

import static com.ibm.jsse2.Handshakes.assertAlert;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerKeyExchangeHandlersTest {
    private final Handshakes h = new Handshakes();
    private KeyPair ephemeral;
    private KeyPair signing;
    private byte[] point;

    /**
     * Fresh keys for every test: one pair supplies the ECDH point, and the other signs.
     */
    @BeforeEach
    void keys() throws Exception {
        KeyPairGenerator generator = ECUtil.getKeyPairGenerator("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        ephemeral = generator.generateKeyPair();
        signing = generator.generateKeyPair();
        ECPublicKey key = (ECPublicKey)ephemeral.getPublic();
        // The message must carry this encoding after its 1-byte length.
        point = ECUtil.encodeECPoint(key.getW(), key.getParams().getCurve());
        h.chc.extensions.add(new ECDHKeyExchange.ECDHServerParams(key));
    }

    // The message produced, without its 4-byte header.
    private byte[] produce() throws Exception {
        ServerKeyExchangeHandlers.producer.produce(h.chc, null);
        byte[] message = h.wire.toByteArray();
        assertEquals(HandshakeType.SERVER_KEY_EXCHANGE.id, message[0]);
        // Bytes 2 and 3 are the low part of the 3-byte handshake length, which must equal the body
        // size.
        assertEquals(message.length - 4, ((message[2] & 0xFF) << 8) | (message[3] & 0xFF));
        return Arrays.copyOfRange(message, 4, message.length);
    }

    @Test
    void unsignedMessage() throws Exception {
        // The unsigned body is curve type 3, the 2-byte id 23 (secp256r1 in NamedGroup), then the
        // point with its 1-byte length.
        byte[] params = ByteBuffer.allocate(4 + point.length)
                .put(new byte[] {3, 0, 23, (byte)point.length}).put(point).array();
        assertArrayEquals(params, produce());
    }

    @Test
    void signedMessageVerifies() throws Exception {
        h.chc.extensions.add(new Authentication.SignatureAlgorithmsExtension(signing.getPrivate()));
        // The signed body is the params, then the 2-byte scheme id, then the signature with a
        // 2-byte length.
        ByteBuffer body = ByteBuffer.wrap(produce());
        byte[] params = new byte[4 + point.length];
        body.get(params);
        assertEquals(SignatureScheme.ECDSA_SECP256R1_SHA256.id, RecordInput.readUInt16(body));
        byte[] signature = RecordInput.readRemaining(body);

        TlsSignatureWrapper verifier = SignatureScheme.ECDSA_SECP256R1_SHA256
                .createSignature(signing.getPublic());
        // The signed data is the client random, then the server random, then the params; a
        // different order would not verify.
        verifier.updateBytes(h.chc.clientRandom.randomBytes);
        verifier.updateBytes(h.chc.serverRandom.randomBytes);
        verifier.updateBytes(params);
        assertTrue(verifier.verify(signature));
    }

    @Test
    void consumerRefusesBadParameters() {
        byte[][] bad = {
            {1, 0, 23, 1, 4},         // explicit curve, not a named one
            {3, 0, 99, 1, 4},         // no such group
            {3, 0, 29, 1, 9},         // x25519: no OID
            {3, 0, 23, 0}             // empty point
        };
        // Each malformed body must give ILLEGAL_PARAMETER when consumed on shc, rather than
        // another alert.
        for (byte[] message : bad) {
            assertAlert(Alert.ILLEGAL_PARAMETER, () -> ServerKeyExchangeHandlers.consumer
                    .consume(h.shc, ByteBuffer.wrap(message)));
        }
    }
}
