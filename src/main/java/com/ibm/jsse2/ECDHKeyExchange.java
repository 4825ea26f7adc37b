package com.ibm.jsse2;

import java.security.interfaces.ECPublicKey;

/*
 * The ECDHE values that a handshake context holds.
 */
final class ECDHKeyExchange {

    private ECDHKeyExchange() {}

    // The ephemeral key that the ServerKeyExchange carries.
    static final class ECDHServerParams implements HandshakeCredentials {
        final ECPublicKey publicKey;

        ECDHServerParams(ECPublicKey publicKey) {
            this.publicKey = publicKey;
        }
    }

    // The peer's ephemeral key, as a ServerKeyExchange gave it.
    static final class ECDHKeyAgreement implements HandshakeCredentials {
        final ECPublicKey publicKey;
        final SupportedGroups.NamedGroup namedGroup;

        ECDHKeyAgreement(ECPublicKey publicKey, SupportedGroups.NamedGroup namedGroup) {
            this.publicKey = publicKey;
            this.namedGroup = namedGroup;
        }
    }
}
