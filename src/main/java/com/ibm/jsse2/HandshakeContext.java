package com.ibm.jsse2;

import java.security.AlgorithmConstraints;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import sun.security.util.DisabledAlgorithmConstraints;

/*
 * The state of one handshake: the library's caller fills it, and the
 * handlers read and add to it.
 */
abstract class HandshakeContext {
    final TlsContext conContext;
    HandshakeParameters handshakeParameters;

    // The session being negotiated, and the one being resumed, if any.
    HandshakeSession parameters;
    HandshakeSession session;
    boolean resuming;

    final Map<HandshakeExtension, HandshakeExtension.ExtensionSpec> extensionMap =
            new EnumMap<>(HandshakeExtension.class);
    final List<HandshakeCredentials> extensions = new ArrayList<>();

    ProtocolVersion negotiatedVersion;
    CipherSuite cipherSuite;
    RandomCookie clientRandom;
    RandomCookie serverRandom;
    final RandomSource randomSource = new RandomSource();
    KeyDerivation keyDerivation;
    HandshakeOutputStream output;

    AlgorithmConstraints algorithmConstraints = new DisabledAlgorithmConstraints(
            DisabledAlgorithmConstraints.PROPERTY_TLS_DISABLED_ALGS);
    List<SignatureScheme> localSchemes = List.of(SignatureScheme.values());

    HandshakeContext(TlsContext conContext) {
        this.conContext = conContext;
    }
}
