package com.ibm.jsse2;

import java.security.PrivateKey;
import java.security.PublicKey;

/*
 * The keys that sign and verify a ServerKeyExchange.
 */
final class Authentication {

    private Authentication() {}

    // The key this side signs with.
    static final class SignatureAlgorithmsExtension implements HandshakeCredentials {
        final PrivateKey publicKey;

        SignatureAlgorithmsExtension(PrivateKey publicKey) {
            this.publicKey = publicKey;
        }
    }

    // The peer's key, that its signature is verified with.
    static final class SignatureSchemesExtension implements HandshakeCredentials {
        final PublicKey publicKey;

        SignatureSchemesExtension(PublicKey publicKey) {
            this.publicKey = publicKey;
        }
    }
}
