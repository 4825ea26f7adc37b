package com.ibm.jsse2;

import javax.crypto.SecretKey;

/*
 * Secrets that a handshake context holds.
 */
final class KeyHolders {

    private KeyHolders() {}

    // The premaster secret.
    static final class KeyHolder implements HandshakeCredentials {
        final SecretKey premasterSecret;

        KeyHolder(SecretKey premasterSecret) {
            this.premasterSecret = premasterSecret;
        }
    }
}
