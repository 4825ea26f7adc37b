/*
 * Wraps a Signature so that, when built with the algorithm name held in strings[18], signed or
 * verified data is fed into two message digests instead of the signature. At sign or verify time
 * the two digests are joined into one 36-byte hash, which becomes the signature's input. For any
 * other name, every update, sign and verify call passes straight to the signature. Callers must
 * call an init method, then the update methods, then sign or verify. The tls10 flag, the two
 * digests and digestsReset are shared by all of these steps.
 */
package com.ibm.jsse2;

import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import jdk.internal.access.SharedSecrets;

final class TlsSignatureWrapper {

    /**
     * Receives every updated byte in dual-digest mode and fills bytes 0 to 15 of the joined hash;
     * it stays null in the other mode unless setDigests supplies it.
     */
    private MessageDigest md5Digest;

    /**
     * Receives the same bytes as md5Digest and fills bytes 16 to 35 of the joined hash.
     */
    private MessageDigest sha1Digest;

    /**
     * Every update, init, sign and verify path branches on this flag.
     */
    boolean tls10 = false;

    /**
     * True when neither digest has taken data since its last reset or finish, so resetDigests can
     * skip the reset; updates clear it, and finishing or resetting sets it.
     */
    private boolean digestsReset;

    private Signature signature;

    /**
     * Gets the signature from ECUtil, and for the one matching name turns on dual-digest mode with
     * two fresh digests from ECUtil.
     */
    TlsSignatureWrapper(String algorithm) throws NoSuchAlgorithmException {
        signature = ECUtil.getSignature(algorithm);
        if (algorithm.equals(strings[18])) {
            tls10 = true;
            md5Digest = ECUtil.getDefaultDigest();
            sha1Digest = ECUtil.getAlternateDigest();
            digestsReset = true;
        }
    }

    /**
     * Leaves digestsReset unchanged, so a later init resets the new digests only if updates ran
     * since the last finish.
     */
    void setDigests(MessageDigest md5, MessageDigest sha1) {
        md5Digest = md5;
        sha1Digest = sha1;
    }

    /**
     * Each init calls this so that input left over from an unfinished operation is not mixed into
     * the next hash.
     */
    private void resetDigests() {
        if (digestsReset == false) {
            md5Digest.reset();
            sha1Digest.reset();
            digestsReset = true;
        }
    }

    void initVerify(PublicKey publicKey) throws InvalidKeyException {
        if (tls10) {
            resetDigests();
        }
        signature.initVerify(publicKey);
        // Logs only when both the global switch and this category are on.
        if (SSLLogger.isOn) {
            if (SSLLogger.isOn(strings[17])) {
                SSLLogger.finest(strings[15] +
                                 publicKey.getAlgorithm() + strings[16] +
                                 signature.getProvider());
            }
        }
    }

    void initVerifyWithParams(PublicKey publicKey,
            AlgorithmParameterSpec params)
            throws ProviderException, InvalidAlgorithmParameterException,
            InvalidKeyException {
        if (tls10) {
            resetDigests();
        }
        // Goes through the shared-secrets access so that parameters can be given at init; unlike
        // initVerify, it logs nothing.
        SharedSecrets.getJavaSecuritySignatureAccess().initVerify(signature,
                publicKey, params);
    }

    void initSign(PrivateKey privateKey)
            throws InvalidKeyException {
        // Rejects a null key before any digest reset, so the wrapper's state is unchanged.
        if (privateKey == null) {
            throw new InvalidKeyException(strings[3]);
        }
        if (tls10) {
            resetDigests();
        }
        try {
            signature.initSign(privateKey);
            if (SSLLogger.isOn) {
                if (SSLLogger.isOn(strings[5])) {
                    SSLLogger.finest(strings[6] +
                                     privateKey.getAlgorithm() + strings[1] +
                                     signature.getProvider());
                }
            }
        } catch (ProviderException ex) {
            // Rethrows with the algorithm and provider name added, keeping the original exception
            // as the cause.
            throw new ProviderException((strings[0] +
                                         signature.getAlgorithm() + strings[4] +
                                         signature.getProvider().getName() + strings[2]),
                                        ex);
        }
    }

    void initSignWithRandom(PrivateKey privateKey, SecureRandom secureRandom)
            throws InvalidKeyException {
        if (privateKey == null) {
            throw new InvalidKeyException(strings[10]);
        }
        if (tls10) {
            resetDigests();
        }
        try {
            signature.initSign(privateKey, secureRandom);
            if (SSLLogger.isOn) {
                if (SSLLogger.isOn(strings[13])) {
                    SSLLogger.finest(strings[8] +
                                     privateKey.getAlgorithm() + strings[11] +
                                     signature.getProvider());
                }
            }
        } catch (ProviderException ex) {
            throw new ProviderException((strings[7] +
                                         signature.getAlgorithm() + strings[12] +
                                         signature.getProvider().getName() + strings[9]),
                                        ex);
        }
    }

    void initSignWithParams(PrivateKey privateKey, AlgorithmParameterSpec params, SecureRandom secureRandom)
            throws ProviderException, InvalidAlgorithmParameterException,
            InvalidKeyException {
        if (privateKey == null) {
            throw new InvalidKeyException(strings[14]);
        }
        if (tls10) {
            resetDigests();
        }
        SharedSecrets.getJavaSecuritySignatureAccess().initSign(signature,
                privateKey, params, secureRandom);
    }

    void updateByte(byte input) throws SignatureException {
        // In dual-digest mode the byte goes to both digests and never to the signature.
        if (tls10) {
            digestsReset = false;
            md5Digest.update(input);
            sha1Digest.update(input);
        } else {
            signature.update(input);
        }
    }

    void updateBytes(byte[] inBytes) throws SignatureException {
        // Covers the whole array, so a null array fails here on length.
        updateBytesRange(inBytes, 0, inBytes.length);
    }

    void updateBytesRange(byte[] inBytes, int off, int len) throws SignatureException {
        if (tls10) {
            digestsReset = false;
            md5Digest.update(inBytes, off, len);
            sha1Digest.update(inBytes, off, len);
        } else {
            signature.update(inBytes, off, len);
        }
    }

    // Concatenates the 16-byte and 20-byte digests into one 36-byte hash.
    private byte[] finishDigests() throws DigestException {
        if (tls10) {
            // For example, 16 bytes are written at offset 0 and 20 at offset 16, giving 36 bytes;
            // the digest calls also reset both digests.
            byte[] hash = new byte[36];
            md5Digest.digest(hash, 0, 16);
            sha1Digest.digest(hash, 16, 20);
            digestsReset = true;
            return hash;
        } else {
            return null;
        }
    }

    byte[] sign() throws SignatureException {
        if (tls10) {
            try {
                byte[] hash = finishDigests();
                // The joined hash is the signature's only input, because the updates never reached
                // it.
                signature.update(hash);
            } catch (GeneralSecurityException ex) {
                // A DigestException from finishing is wrapped as a SignatureException, with that
                // exception as its cause.
                throw (SignatureException) (new SignatureException().initCause(ex));
            }
        }
        return signature.sign();
    }

    boolean verify(byte[] sigBytes) throws SignatureException {
        if (tls10) {
            try {
                byte[] hash = finishDigests();
                signature.update(hash);
            } catch (GeneralSecurityException ex) {
                throw (SignatureException) (new SignatureException().initCause(ex));
            }
        }
        // Checks the whole sigBytes array as the signature.
        return signature.verify(sigBytes, 0, sigBytes.length);
    }

    boolean verifyRange(byte[] bytes, int bytesOffset, int bytesLength) throws SignatureException {
        if (tls10) {
            // Copies the range first, for example offset 4 and length 10 copy bytes 4 to 13, and
            // then verifies the copy through the digest path.
            return verify(Arrays.copyOfRange(bytes, bytesOffset, bytesOffset + bytesLength));
        }
        return signature.verify(bytes, bytesOffset, bytesLength);
    }

    Signature getSignature() {
        // Gives callers direct access, so their updates skip the digest routing.
        return signature;
    }

    Provider getProvider() {
        return signature.getProvider();
    }

    void setParameter(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        signature.setParameter(params);
    }

    /**
     * Filled once by the static initializer; each index is tied to one fixed message or name used
     * above.
     */
    private static final String[] strings;

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[19];
        // Each entry is decoded into the same index it came from.
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    private static String decode(String encoded) {
        char[] value = encoded.toCharArray();
        for (int i = 0; i < value.length; i++) {
            int key;
            // The key cycles through five values by position; for example, character 7 has 7 % 5 =
            // 2 and is XORed with 33.
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 125;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        // Interning returns the canonical instance, so equal decoded texts share one String.
        return new String(value).intern();
    }
}
