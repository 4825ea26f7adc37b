package com.ibm.jsse2;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/*
 * Derives a key of the handshake.
 */
interface KeyDerivation {
    SecretKey deriveKey(String algorithm, AlgorithmParameterSpec params) throws IOException;
}
