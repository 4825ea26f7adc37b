/*
 * Picks a key material generator by protocol version and runs it once over the master secret, both
 * hello randoms and the suite's sizes. The result is a KeyDerivation that hands out each named key
 * from that single output. TLS 1.0 and 1.1 share one generator, and only TLS 1.2 adds the
 * handshake digest as its PRF.
 */
package com.ibm.jsse2;

import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import sun.security.internal.spec.TlsKeyMaterialParameterSpec;
import sun.security.internal.spec.TlsKeyMaterialSpec;

/*
 * Derives the key material of a connection from its master secret.
 */
enum KeyDerivationProvider {
    TLS10("SunTlsKeyMaterial"),
    TLS12("SunTls12KeyMaterial");

    private final String generator;

    KeyDerivationProvider(String generator) {
        this.generator = generator;
    }

    /**
     * Returns the derivation for the version, or null for SSL 3.0 and TLS 1.3.
     */
    static KeyDerivationProvider of(ProtocolVersion version) {
        // Switching on a null version throws NullPointerException. SSL 3.0 and TLS 1.3 return
        // null, which callers must check before use.
        switch (version) {
            case TLS10:
            case TLS11:
                return TLS10;
            case TLS12:
                return TLS12;
            default:
                return null;
        }
    }

    /**
     * Derives the key material; the derivation gives each key by name
     * (clientMacKey, serverMacKey, clientWriteKey, serverWriteKey,
     * clientWriteIv, serverWriteIv).
     */
    KeyDerivation createKeyDerivation(HandshakeContext context, SecretKey masterSecret)
            throws SSLException {
        ProtocolVersion version = context.negotiatedVersion;
        CipherSuite suite = context.cipherSuite;
        HashAlg prf = context.handshakeParameters.hashAlg;
        boolean tls12 = this == TLS12;
        TlsKeyMaterialSpec keys;
        try {
            KeyGenerator kg = ECUtil.getKeyGenerator(generator);
            // The version id splits into major and minor bytes, so 0x0303 gives 3 and 3. For TLS
            // 1.2 with SHA256 the PRF arguments are "SHA-256", 32 and 64; earlier versions pass
            // null and zeros.
            kg.init(new TlsKeyMaterialParameterSpec(masterSecret,
                    version.id >>> 8, version.id & 0xFF,
                    context.clientRandom.randomBytes, context.serverRandom.randomBytes,
                    suite.cipher, suite.keySize, 0, suite.ivSize, suite.macSize,
                    tls12 ? prf.name : null, tls12 ? prf.length : 0, tls12 ? prf.blockSize : 0));
            keys = (TlsKeyMaterialSpec)kg.generateKey();
        } catch (GeneralSecurityException e) {
            // A generator failure becomes the connection's fatal INTERNAL_ERROR and is thrown, so
            // no half-built derivation is returned.
            throw context.conContext.fatal(Alert.INTERNAL_ERROR, e);
        }
        // The lambda only reads the material generated above and ignores params. Both IVs are
        // wrapped as SecretKeySpec so that every name returns a SecretKey, and an unknown name
        // throws SSLException.
        return (algorithm, params) -> {
            switch (algorithm) {
                case "clientMacKey":
                    return keys.getClientMacKey();
                case "serverMacKey":
                    return keys.getServerMacKey();
                case "clientWriteKey":
                    return keys.getClientCipherKey();
                case "serverWriteKey":
                    return keys.getServerCipherKey();
                case "clientWriteIv":
                    return new SecretKeySpec(keys.getClientIv().getIV(), "TlsIv");
                case "serverWriteIv":
                    return new SecretKeySpec(keys.getServerIv().getIV(), "TlsIv");
                default:
                    throw new SSLException("No key material named " + algorithm);
            }
        };
    }
}
