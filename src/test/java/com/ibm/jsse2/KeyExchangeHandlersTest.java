/*
 * Tests the client key exchange round for a Kerberos-key exchange. The producer runs on shc and
 * writes to the shared wire, and the consumer runs on chc. After one round, both sessions must
 * hold the same master key and principals, and derive the same write keys. fill gives shc a
 * Subject with the client principal and the service key, plus an SNI name, and gives chc the
 * service key through an ExtensionData. Other tests vary SNI strictness, the presence of the
 * service key, one message byte and the negotiated version.
 */
package com.ibm.jsse2;

import static com.ibm.jsse2.Handshakes.assertAlert;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SNIHostName;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeyExchangeHandlersTest {
    private final Handshakes h = new Handshakes();
    private final KerberosPrincipal client = new KerberosPrincipal("alice@EXAMPLE.COM");
    private final KerberosKey serviceKey = key("host/server.example.com@EXAMPLE.COM");

    /**
     * Key bytes are 16 copies of the principal name's length; the key type and version number are
     * fixed.
     */
    private static KerberosKey key(String principal) {
        byte[] bytes = new byte[16];
        Arrays.fill(bytes, (byte)principal.length());
        return new KerberosKey(new KerberosPrincipal(principal), bytes, 17, 1);
    }

    @BeforeEach
    void fill() {
        // This Subject becomes the security context of shc's connection.
        Subject subject = new Subject();
        subject.getPrincipals().add(client);
        subject.getPrivateCredentials().add(serviceKey);
        h.shc.conContext.securityContext = subject;
        h.shc.serverNames = List.of(new SNIHostName("server.example.com"));
        h.shc.session = new HandshakeSession("server.example.com");
        h.chc.session = new HandshakeSession("client.example.com");
        h.chc.extensions.add(new Extensions.ExtensionData(serviceKey));
    }

    /**
     * Returns the body after the 4-byte handshake header. toByteArray returns everything written
     * to wire so far, so this reads the whole stream.
     */
    private ByteBuffer produce() throws IOException {
        KeyExchangeHandlers.clientKeyExchangeProducer.produce(h.shc, null);
        byte[] message = h.wire.toByteArray();
        assertEquals(HandshakeType.CLIENT_KEY_EXCHANGE.id, message[0]);
        return ByteBuffer.wrap(message, 4, message.length - 4);
    }

    @Test
    void bothSidesHoldTheSameKeys() throws Exception {
        KeyExchangeHandlers.clientKeyExchangeConsumer.consume(h.chc, produce());

        // Master keys are compared by their encodings. On both sides, firstKey is the client
        // principal and secondKey is the service principal.
        assertArrayEquals(h.shc.session.masterKey.getEncoded(), h.chc.session.masterKey.getEncoded());
        assertEquals(client, h.chc.session.firstKey);
        assertEquals(client, h.shc.session.firstKey);
        assertEquals(serviceKey.getPrincipal(), h.chc.session.secondKey);
        assertEquals(serviceKey.getPrincipal(), h.shc.session.secondKey);
        // Equal keys for the same label show that both sides set up key derivation from the same
        // secret.
        assertArrayEquals(h.shc.keyDerivation.deriveKey("clientWriteKey", null).getEncoded(),
                h.chc.keyDerivation.deriveKey("clientWriteKey", null).getEncoded());
    }

    @Test
    void unknownSniHostFailsWhenStrictElseFallsBackToPeerHost() throws Exception {
        // The SNI name differs from the service key's host. With strict SNI the producer throws;
        // without it, the producer carries on with the session's peer host, which the key serves.
        h.shc.serverNames = List.of(new SNIHostName("other.example.com"));
        h.shc.strictSni = true;
        assertThrows(IOException.class,
                () -> KeyExchangeHandlers.clientKeyExchangeProducer.produce(h.shc, null));

        h.shc.strictSni = false;
        KeyExchangeHandlers.clientKeyExchangeConsumer.consume(h.chc, produce());
        assertArrayEquals(h.shc.session.masterKey.getEncoded(), h.chc.session.masterKey.getEncoded());
    }

    @Test
    void consumerNeedsTheServiceKey() throws Exception {
        ByteBuffer message = produce();
        // Removing the ExtensionData leaves the consumer without the service key.
        h.chc.extensions.clear();
        assertAlert(Alert.ILLEGAL_PARAMETER,
                () -> KeyExchangeHandlers.clientKeyExchangeConsumer.consume(h.chc, message));
    }

    @Test
    void tamperedSecretGivesAnotherMasterSecret() throws Exception {
        ByteBuffer message = produce();
        // Flips the lowest bit of the last body byte. The consumer does not throw, but it derives
        // a different master key, so the tampering shows up as a mismatch.
        int last = message.limit() - 1;
        message.put(last, (byte)(message.get(last) ^ 1));
        KeyExchangeHandlers.clientKeyExchangeConsumer.consume(h.chc, message);
        assertFalse(Arrays.equals(h.shc.session.masterKey.getEncoded(),
                h.chc.session.masterKey.getEncoded()));
    }

    @Test
    void secretLedByTheNegotiatedVersionIsKept() throws Exception {
        // Both sides have TLS 1.1 negotiated while their connections stay at TLS 1.2, and the
        // master keys must still agree.
        h.shc.negotiatedVersion = ProtocolVersion.TLS11;
        h.chc.negotiatedVersion = ProtocolVersion.TLS11;
        KeyExchangeHandlers.clientKeyExchangeConsumer.consume(h.chc, produce());
        assertArrayEquals(h.shc.session.masterKey.getEncoded(), h.chc.session.masterKey.getEncoded());
    }

    @Test
    void tls13HasNoSuchKeyExchange() {
        // With TLS 1.3 negotiated, the producer refuses to build this message.
        h.shc.negotiatedVersion = ProtocolVersion.TLS13;
        assertAlert(Alert.INTERNAL_ERROR,
                () -> KeyExchangeHandlers.clientKeyExchangeProducer.produce(h.shc, null));
    }
}
