/*
 * Tests the handlers of the extension keyed CH_EXTENDED_MASTER_SECRET on a Handshakes pair. The
 * client producer writes an empty body and records the extension, and the server consumer accepts
 * that body. The consumers refuse non-empty bodies, absences and unrequested replies with specific
 * alerts. Some tests switch off the static HandshakeConfig.emsFallbackAllowed, so restoreConfig
 * sets it back to true after each test.
 */
package com.ibm.jsse2;

import static com.ibm.jsse2.Handshakes.assertAlert;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExtensionHandlersTest {
    private final Handshakes h = new Handshakes();
    /**
     * A zero-length body, the only kind the consumer accepts.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    @AfterEach
    void restoreConfig() {
        HandshakeConfig.emsFallbackAllowed = true;
    }

    @Test
    void clientProducerToServerConsumer() throws Exception {
        // An empty array means the extension is sent with no data, unlike null, which leaves it
        // out. As a side effect, the producer records the extension in the client's map.
        byte[] body = ExtensionHandlers.clientProducer.produce(h.chc, null);
        assertArrayEquals(new byte[0], body);
        assertTrue(h.chc.extensionMap.containsKey(HandshakeExtension.CH_EXTENDED_MASTER_SECRET));

        // The server reads the same body and marks the extension as seen in its own map.
        ExtensionHandlers.clientConsumer.consume(h.shc, null, ByteBuffer.wrap(body));
        assertTrue(h.shc.extensionMap.containsKey(HandshakeExtension.CH_EXTENDED_MASTER_SECRET));
    }

    @Test
    void producerSkipsWhenNotEnabledOrSSL30() throws Exception {
        // Null is returned twice: first because SSL 3.0 is in use, then under TLS 1.2 because the
        // parameters enable no extensions.
        h.chc.conContext.protocolVersion = ProtocolVersion.SSL30;
        assertNull(ExtensionHandlers.clientProducer.produce(h.chc, null));
        h.chc.conContext.protocolVersion = ProtocolVersion.TLS12;
        h.chc.handshakeParameters = new HandshakeParameters(HashAlg.SHA256, Set.of());
        assertNull(ExtensionHandlers.clientProducer.produce(h.chc, null));
    }

    @Test
    void nonEmptyBodyIsRefused() {
        // A single zero byte is enough to make the body unacceptable.
        assertAlert(Alert.UNEXPECTED_MESSAGE, () -> ExtensionHandlers.clientConsumer.consume(
                h.shc, null, ByteBuffer.wrap(new byte[] {0})));
    }

    @Test
    void resumedSessionWithoutItFallsBackToFullHandshake() throws Exception {
        // The new session is not marked as using the extension. Receiving the extension then ends
        // the resumption: resuming turns false and the session is dropped.
        h.shc.resuming = true;
        h.shc.session = new HandshakeSession("peer");
        ExtensionHandlers.clientConsumer.consume(h.shc, null, EMPTY);
        assertFalse(h.shc.resuming);
        assertNull(h.shc.session);
    }

    @Test
    void absenceConsumersRefuse() {
        // With fallback disallowed, a missing extension is fatal on both sides.
        HandshakeConfig.emsFallbackAllowed = false;
        assertAlert(Alert.HANDSHAKE_FAILURE,
                () -> ExtensionHandlers.absenceConsumer.consume(h.shc, null));
        assertAlert(Alert.HANDSHAKE_FAILURE,
                () -> ExtensionHandlers.serverAbsenceConsumer.consume(h.chc, null));

        // With fallback allowed, a missing extension still fails when resuming a session that used
        // it; the loop sets that up on both contexts.
        HandshakeConfig.emsFallbackAllowed = true;
        for (HandshakeContext context : new HandshakeContext[] {h.chc, h.shc}) {
            context.resuming = true;
            context.session = new HandshakeSession("peer");
            context.session.extendedMasterSecret = true;
        }
        assertAlert(Alert.HANDSHAKE_FAILURE,
                () -> ExtensionHandlers.absenceConsumer.consume(h.shc, null));
        assertAlert(Alert.HANDSHAKE_FAILURE,
                () -> ExtensionHandlers.serverAbsenceConsumer.consume(h.chc, null));
    }

    @Test
    void clientRefusesExtensionItDidNotAskFor() {
        // The client context never produced the extension here, so a server reply carrying it is
        // refused.
        assertAlert(Alert.UNSUPPORTED_EXTENSION,
                () -> ExtensionHandlers.serverConsumer.consume(h.chc, null, EMPTY));
    }
}
