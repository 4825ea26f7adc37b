/*
 * Builds a client and a server handshake context, each on its own TlsContext, both set to TLS 1.2
 * with SHA-256 and every extension enabled. The two contexts share the client and server randoms
 * and one output stream. Because both write to the same ByteArrayOutputStream, a test reads
 * whatever a producer wrote from wire. assertAlert relies on the message form that
 * TlsContext.fatal builds, which begins with the alert and a colon.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.EnumSet;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.function.Executable;

// Fills a pair of handshake contexts for TLS 1.2 as a caller would.
final class Handshakes {
    final ClientHandshakeContext chc = new ClientHandshakeContext(new TlsContext());
    final ServerHandshakeContext shc = new ServerHandshakeContext(new TlsContext());
    final ByteArrayOutputStream wire = new ByteArrayOutputStream();

    Handshakes() {
        SecureRandom random = new SecureRandom();
        // Both sides get the same two randoms, so data derived from them, such as signed
        // parameters or derived keys, can match across the contexts.
        RandomCookie clientRandom = new RandomCookie(random);
        RandomCookie serverRandom = new RandomCookie(random);
        for (HandshakeContext context : new HandshakeContext[] {chc, shc}) {
            context.conContext.protocolVersion = ProtocolVersion.TLS12;
            context.negotiatedVersion = ProtocolVersion.TLS12;
            context.handshakeParameters = new HandshakeParameters(HashAlg.SHA256,
                    EnumSet.allOf(HandshakeExtension.class));
            // Both sides use the same suite; the key exchange tests pair it with Kerberos keys.
            context.cipherSuite = CipherSuite.TLS_KRB5_WITH_3DES_EDE_CBC_SHA;
            context.clientRandom = clientRandom;
            context.serverRandom = serverRandom;
            context.output = new HandshakeOutputStream(wire);
        }
        // Only the client context gets rawVersion, set to the TLS 1.2 id.
        chc.rawVersion = ProtocolVersion.TLS12.id;
    }

    static void assertAlert(Alert alert, Executable executable) {
        SSLException e = assertThrows(SSLException.class, executable);
        // The exception's message doubles as the failure text, so a wrong alert shows what was
        // actually thrown.
        assertTrue(e.getMessage().startsWith(alert + ":"), e.getMessage());
    }
}
