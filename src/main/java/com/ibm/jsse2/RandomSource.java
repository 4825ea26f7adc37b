package com.ibm.jsse2;

import java.security.SecureRandom;

/*
 * The source of randomness of a handshake.
 */
final class RandomSource {
    private final SecureRandom random = new SecureRandom();

    SecureRandom secureRandom() {
        return random;
    }
}
