package com.ibm.jsse2;

import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import sun.security.internal.spec.TlsMasterSecretParameterSpec;

/*
 * The key exchanges, and the master secret that each derives.
 */
enum KeyExchange {
    K_KRB5;

    /**
     * Returns the key exchange for the version, or null where the version
     * has none (TLS 1.3).
     */
    static KeyExchange of(KeyExchange keyExchange, ProtocolVersion version) {
        return version == ProtocolVersion.TLS13 ? null : keyExchange;
    }

    /**
     * Returns the derivation of the master secret from the premaster secret
     * in the context's credentials.
     */
    KeyDerivation createKeyDerivation(HandshakeContext context) {
        return (algorithm, params) -> {
            SecretKey premaster = null;
            for (HandshakeCredentials credentials : context.extensions) {
                if (credentials instanceof KeyHolders.KeyHolder) {
                    premaster = ((KeyHolders.KeyHolder)credentials).premasterSecret;
                }
            }
            ProtocolVersion version = context.negotiatedVersion;
            HashAlg prf = context.handshakeParameters.hashAlg;
            boolean tls12 = version == ProtocolVersion.TLS12;
            try {
                KeyGenerator generator = ECUtil.getKeyGenerator(
                        tls12 ? "SunTls12MasterSecret" : "SunTlsMasterSecret");
                generator.init(new TlsMasterSecretParameterSpec(premaster,
                        version.id >>> 8, version.id & 0xFF,
                        context.clientRandom.randomBytes, context.serverRandom.randomBytes,
                        tls12 ? prf.name : null, tls12 ? prf.length : 0, tls12 ? prf.blockSize : 0));
                return generator.generateKey();
            } catch (GeneralSecurityException e) {
                throw context.conContext.fatal(Alert.INTERNAL_ERROR, e);
            }
        };
    }
}
