/*
 * Checks that the ECUtil getters return working primitives, and that a provider named in the
 * ProviderConfig property is the one used. Also checks that the curve-name and point-encoding
 * helpers round-trip on secp256r1, and that an RSA key's bit length is read back correctly. The
 * provider setting is a JVM-wide system property, so it is removed after each test.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ECUtilTest {

    /**
     * Without this, the NoSuchProvider value left by configuredProviderIsUsed would make the
     * getters throw in every later test.
     */
    @AfterEach
    void clearProvider() {
        System.clearProperty(ProviderConfig.PROPERTY);
    }

    @Test
    void gettersGiveWorkingPrimitivesByName() throws Exception {
        // Each check looks at a property of the result rather than only its presence: AES uses
        // 16-byte blocks, the generated AES key is 16 bytes, and HmacSHA256 and SHA-256 both give
        // 32 bytes.
        assertEquals(16, ECUtil.getCipher("AES/GCM/NoPadding").getBlockSize());
        assertEquals("SHA256withECDSA", ECUtil.getSignature("SHA256withECDSA").getAlgorithm());
        assertEquals(16, ECUtil.getKeyGenerator("AES").generateKey().getEncoded().length);
        assertEquals("ECDH", ECUtil.getKeyAgreement("ECDH").getAlgorithm());
        assertEquals(32, ECUtil.getMac("HmacSHA256").getMacLength());
        assertEquals("EC", ECUtil.getKeyFactory("EC").getAlgorithm());
        assertEquals("EC", ECUtil.getAlgorithmParameters("EC").getAlgorithm());
        assertEquals(32, ECUtil.getDigest("SHA-256").getDigestLength());
    }

    @Test
    void configuredProviderIsUsed() throws Exception {
        System.setProperty(ProviderConfig.PROPERTY, "SunEC");
        assertEquals("SunEC", ECUtil.getKeyPairGenerator("EC").getProvider().getName());
        // An unknown provider surfaces as an unchecked exception from the getter.
        System.setProperty(ProviderConfig.PROPERTY, "NoSuchProvider");
        assertThrows(RuntimeException.class, () -> ECUtil.getKeyPairGenerator("EC"));
    }

    @Test
    void curveHelpersAgree() throws Exception {
        ECParameterSpec spec = ECUtil.getNamedCurveSpec("secp256r1");
        // getCurveName gives the curve's OID rather than its common name; NamedGroup.fromSpec
        // compares against the same OID.
        assertEquals("1.2.840.10045.3.1.7", ECUtil.getCurveName(spec));

        KeyPairGenerator generator = ECUtil.getKeyPairGenerator("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        ECPoint w = ((ECPublicKey)generator.generateKeyPair().getPublic()).getW();
        // Encoding a generated public point and then decoding it on the same curve must give back
        // an equal ECPoint.
        byte[] encoded = ECUtil.encodeECPoint(w, spec.getCurve());
        assertEquals(w, ECUtil.decodeECPoint(encoded, spec.getCurve()));
    }

    @Test
    void rsaKeyBitLength() throws Exception {
        KeyPairGenerator generator = ECUtil.getKeyPairGenerator("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // 2048 is the modulus size the generator was initialized with.
        assertEquals(2048, ECUtil.getKeyBitLength(pair.getPublic()));
    }
}
