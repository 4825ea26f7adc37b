/*
 * Maps each signature scheme's two-byte wire id to a JCA signature algorithm, the key algorithm it
 * needs and, for the RSA-PSS schemes, their parameters. fromId turns a peer's id into a scheme,
 * and createSignature prepares a verifier for a received signature. select walks a local
 * preference list and returns the first scheme that matches the signing key, passes the
 * constraints and has a signer that initializes. Schemes that carry a PSSParameterSpec initialize
 * their signer and verifier with those parameters; the others pass none.
 */
package com.ibm.jsse2;

import java.security.AlgorithmConstraints;
import java.security.CryptoPrimitive;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.AbstractMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/*
 * The TLS 1.2 signature schemes.
 */
enum SignatureScheme {
    /**
     * Ids are distinct, so fromId finds the same scheme whatever the declaration order.
     */
    ECDSA_SECP256R1_SHA256(0x0403, "ecdsa_secp256r1_sha256", "SHA256withECDSA", "EC", null),
    ECDSA_SECP384R1_SHA384(0x0503, "ecdsa_secp384r1_sha384", "SHA384withECDSA", "EC", null),
    ECDSA_SECP521R1_SHA512(0x0603, "ecdsa_secp521r1_sha512", "SHA512withECDSA", "EC", null),
    /**
     * The salt length equals the digest's output size: 32 bytes for SHA-256, 48 for SHA-384 and 64
     * for SHA-512.
     */
    RSA_PSS_RSAE_SHA256(0x0804, "rsa_pss_rsae_sha256", "RSASSA-PSS", "RSA", pss("SHA-256", 32)),
    RSA_PSS_RSAE_SHA384(0x0805, "rsa_pss_rsae_sha384", "RSASSA-PSS", "RSA", pss("SHA-384", 48)),
    RSA_PSS_RSAE_SHA512(0x0806, "rsa_pss_rsae_sha512", "RSASSA-PSS", "RSA", pss("SHA-512", 64)),
    RSA_PKCS1_SHA256(0x0401, "rsa_pkcs1_sha256", "SHA256withRSA", "RSA", null),
    RSA_PKCS1_SHA384(0x0501, "rsa_pkcs1_sha384", "SHA384withRSA", "RSA", null),
    RSA_PKCS1_SHA512(0x0601, "rsa_pkcs1_sha512", "SHA512withRSA", "RSA", null);

    final int id;
    final String name;
    private final String algorithm;
    private final String keyAlgorithm;
    /**
     * Null for every non-PSS scheme; createSignature and select both branch on it to choose
     * between plain and parameterized initialization.
     */
    private final AlgorithmParameterSpec params;

    SignatureScheme(int id, String name, String algorithm, String keyAlgorithm,
            AlgorithmParameterSpec params) {
        this.id = id;
        this.name = name;
        this.algorithm = algorithm;
        this.keyAlgorithm = keyAlgorithm;
        this.params = params;
    }

    /**
     * The message digest and the MGF1 digest are the same, and the trailer field is 1.
     */
    private static PSSParameterSpec pss(String digest, int saltLength) {
        return new PSSParameterSpec(digest, "MGF1", new MGF1ParameterSpec(digest), saltLength, 1);
    }

    /**
     * Searches linearly over all constants and returns null for an id that no scheme has, so
     * callers must handle an unknown peer id.
     */
    static SignatureScheme fromId(int id) {
        for (SignatureScheme scheme : values()) {
            if (scheme.id == id) {
                return scheme;
            }
        }
        return null;
    }

    /**
     * The scheme travels as a two-byte id, which the signed ServerKeyExchange test reads back with
     * readUInt16.
     */
    static int getEncodedLength() {
        return 2;
    }

    /**
     * Returns a signature of this scheme, ready to verify with the key.
     */
    TlsSignatureWrapper createSignature(PublicKey key) throws NoSuchAlgorithmException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        TlsSignatureWrapper verifier = new TlsSignatureWrapper(algorithm);
        if (params != null) {
            verifier.initVerifyWithParams(key, params);
        } else {
            verifier.initVerify(key);
        }
        return verifier;
    }

    /**
     * Returns the first local scheme that the constraints permit and that
     * the signing key can sign with, with its signature ready to sign; or
     * null if there is none.
     */
    static Map.Entry<SignatureScheme, TlsSignatureWrapper> select(
            AlgorithmConstraints constraints, List<SignatureScheme> localSchemes,
            Authentication.SignatureAlgorithmsExtension possession, ProtocolVersion version) {
        // For versions that don't use signature schemes, the answer is null, the same as finding
        // no usable scheme.
        if (!version.usesSignatureScheme()) {
            return null;
        }
        // This key signs; its algorithm name, for example EC or RSA, is compared with each
        // scheme's keyAlgorithm.
        PrivateKey key = possession.publicKey;
        // The caller's list order decides the choice. For example, with an EC key and the list
        // [RSA_PKCS1_SHA256, ECDSA_SECP256R1_SHA256], the first entry is skipped for its key
        // algorithm and the second is taken.
        for (SignatureScheme scheme : localSchemes) {
            // The constraints are asked only about the algorithm name for the SIGNATURE primitive;
            // no parameters are passed.
            if (!scheme.keyAlgorithm.equals(key.getAlgorithm()) || !constraints.permits(
                    EnumSet.of(CryptoPrimitive.SIGNATURE), scheme.algorithm, null)) {
                continue;
            }
            // If a provider refuses the key or the parameters, only this scheme is dropped, and
            // the loop moves on to the next one.
            try {
                TlsSignatureWrapper signer = new TlsSignatureWrapper(scheme.algorithm);
                if (scheme.params != null) {
                    signer.initSignWithParams(key, scheme.params, null);
                } else {
                    signer.initSign(key);
                }
                // The signer is already initialized with the key, so the caller only feeds data
                // and signs.
                return new AbstractMap.SimpleImmutableEntry<>(scheme, signer);
            } catch (GeneralSecurityException | ProviderException e) {
                // try the next scheme
            }
        }
        // Reached when no scheme fits the key, is permitted and initializes, including when the
        // list is empty.
        return null;
    }
}
