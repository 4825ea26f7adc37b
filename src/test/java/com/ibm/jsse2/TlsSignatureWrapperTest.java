/*
 * Tests TlsSignatureWrapper with sign-then-verify round trips for ECDSA on secp256r1, RSASSA-PSS
 * with explicit parameters, and NONEwithRSA in tls10 mode with MD5 and SHA-1 digests. Each round
 * trip gives the signer and the verifier the same six bytes through the shared update helper, then
 * checks the result of verify or verifyRange. The ECDSA test also checks that altered data is
 * rejected and that a null private key is refused. The last two tests place the signature inside a
 * larger array to check that verifyRange honours its offset and length.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.junit.jupiter.api.Test;

class TlsSignatureWrapperTest {
    private final byte[] data = {1, 2, 3, 4, 5, 6};

    /**
     * Feeds data through all three update methods in order: byte 0 through updateByte, bytes 1–2
     * through updateBytes, and bytes 3–5 through updateBytesRange. data must therefore hold at
     * least six bytes.
     */
    private static void update(TlsSignatureWrapper signature, byte[] data) throws Exception {
        signature.updateByte(data[0]);
        signature.updateBytes(new byte[] {data[1], data[2]});
        signature.updateBytesRange(data, 3, 3);
    }

    @Test
    void ecdsaSignsAndVerifies() throws Exception {
        KeyPairGenerator generator = ECUtil.getKeyPairGenerator("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();

        TlsSignatureWrapper signer = new TlsSignatureWrapper("SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        update(signer, data);
        byte[] signature = signer.sign();

        TlsSignatureWrapper verifier = new TlsSignatureWrapper("SHA256withECDSA");
        verifier.initVerify(pair.getPublic());
        update(verifier, data);
        assertTrue(verifier.verify(signature));

        // Starts a second verification whose input differs from the signed bytes only in the last
        // byte (7 instead of 6), so verify must return false.
        verifier.initVerify(pair.getPublic());
        update(verifier, new byte[] {1, 2, 3, 4, 5, 7});
        assertFalse(verifier.verify(signature));

        // Initialising for signing with a null private key must fail with InvalidKeyException.
        assertThrows(InvalidKeyException.class, () -> signer.initSign(null));
    }

    @Test
    void pssSignsAndVerifiesWithParameters() throws Exception {
        KeyPairGenerator generator = ECUtil.getKeyPairGenerator("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The PSS parameters are a SHA-256 digest, MGF1 with SHA-256, a 32-byte salt and trailer
        // field 1. The same object goes to both the signer and the verifier, so their settings
        // match.
        PSSParameterSpec params = new PSSParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, 32, 1);

        TlsSignatureWrapper signer = new TlsSignatureWrapper("RSASSA-PSS");
        signer.initSignWithParams(pair.getPrivate(), params, null);
        update(signer, data);
        byte[] signature = signer.sign();

        // Copies the signature to offset 1 with one spare byte on each side. A 2048-bit RSA
        // signature of 256 bytes sits in a 258-byte array, and verifyRange must read only bytes 1
        // to 256.
        byte[] framed = new byte[signature.length + 2];
        System.arraycopy(signature, 0, framed, 1, signature.length);
        TlsSignatureWrapper verifier = new TlsSignatureWrapper("RSASSA-PSS");
        verifier.initVerifyWithParams(pair.getPublic(), params);
        update(verifier, data);
        assertTrue(verifier.verifyRange(framed, 1, signature.length));
    }

    @Test
    void tls10VerifiesARangeOverItsDigests() throws Exception {
        KeyPairGenerator generator = ECUtil.getKeyPairGenerator("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        TlsSignatureWrapper signer = new TlsSignatureWrapper("NONEwithRSA");
        // The verifier below gets the same tls10 flag and fresh MD5 and SHA-1 digests before
        // initialisation, so both sides run in the same mode.
        signer.tls10 = true;
        signer.setDigests(MessageDigest.getInstance("MD5"), MessageDigest.getInstance("SHA-1"));
        signer.initSign(pair.getPrivate());
        update(signer, data);
        byte[] signature = signer.sign();

        byte[] framed = new byte[signature.length + 2];
        System.arraycopy(signature, 0, framed, 1, signature.length);
        TlsSignatureWrapper verifier = new TlsSignatureWrapper("NONEwithRSA");
        verifier.tls10 = true;
        verifier.setDigests(MessageDigest.getInstance("MD5"), MessageDigest.getInstance("SHA-1"));
        verifier.initVerify(pair.getPublic());
        update(verifier, data);
        assertTrue(verifier.verifyRange(framed, 1, signature.length));
    }
}
