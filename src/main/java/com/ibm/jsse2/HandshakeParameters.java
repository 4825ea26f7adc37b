package com.ibm.jsse2;

import java.util.Set;

/*
 * The handshake hash's digest and the extensions that are enabled.
 */
final class HandshakeParameters {
    final HashAlg hashAlg;
    private final Set<HandshakeExtension> enabled;

    HandshakeParameters(HashAlg hashAlg, Set<HandshakeExtension> enabled) {
        this.hashAlg = hashAlg;
        this.enabled = enabled;
    }

    boolean has(HandshakeExtension extension) {
        return enabled.contains(extension);
    }
}
