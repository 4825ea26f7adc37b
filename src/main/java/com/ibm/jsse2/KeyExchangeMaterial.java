package com.ibm.jsse2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;

/*
 * The body of a Kerberos client key exchange: the client's principal name
 * (an 8-bit vector), then a 48-byte premaster secret led by the version and
 * sealed with AES/GCM under the service's Kerberos key (a 16-bit vector of
 * the 12-byte IV and the sealed bytes).
 */
final class KeyExchangeMaterial {
    private static final String SEAL = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final KerberosPrincipal client;
    private final KerberosPrincipal service;
    private final byte[] clientName;
    private final byte[] sealed;
    private final byte[] secret;

    /**
     * Makes a fresh premaster secret for the host, sealed under the key that
     * the Subject holds for the host's service principal (host/NAME@REALM).
     */
    KeyExchangeMaterial(String host, Subject subject, ProtocolVersion version,
            SecureRandom random) throws IOException {
        KerberosKey serviceKey = null;
        for (KerberosKey key : subject.getPrivateCredentials(KerberosKey.class)) {
            if (key.getPrincipal().getName().startsWith("host/" + host + "@")) {
                serviceKey = key;
                break;
            }
        }
        Iterator<KerberosPrincipal> principals =
                subject.getPrincipals(KerberosPrincipal.class).iterator();
        if (serviceKey == null || !principals.hasNext()) {
            throw new IOException("No Kerberos credentials for " + host);
        }
        client = principals.next();
        service = serviceKey.getPrincipal();
        clientName = client.getName().getBytes(StandardCharsets.UTF_8);

        secret = new byte[48];
        random.nextBytes(secret);
        secret[0] = (byte)(version.id >>> 8);
        secret[1] = (byte)version.id;

        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            Cipher cipher = ECUtil.getCipher(SEAL);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(serviceKey.getEncoded(), "AES"),
                    new GCMParameterSpec(TAG_BITS, iv));
            byte[] out = cipher.doFinal(secret);
            sealed = Arrays.copyOf(iv, IV_LENGTH + out.length);
            System.arraycopy(out, 0, sealed, IV_LENGTH, out.length);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the message and opens its secret with the service's key. A secret
     * that does not open, or leads with neither the client's offered version
     * nor the negotiated one (which the sealing side writes), gives a random
     * one instead, so that the failure shows only in the Finished messages
     * (RFC 5246 7.4.7.1). The receiving side's Subject is not needed: the
     * service's key comes with the call.
     */
    KeyExchangeMaterial(ProtocolVersion version, ProtocolVersion clientVersion,
            SecureRandom random, ByteBuffer message, Subject subject,
            KerberosKey serviceKey) {
        clientName = RecordInput.readVector(message);
        sealed = RecordInput.readRemaining(message);
        client = new KerberosPrincipal(new String(clientName, StandardCharsets.UTF_8));
        service = serviceKey.getPrincipal();

        byte[] opened = null;
        try {
            Cipher cipher = ECUtil.getCipher(SEAL);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(serviceKey.getEncoded(), "AES"),
                    new GCMParameterSpec(TAG_BITS, sealed, 0, IV_LENGTH));
            opened = cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // replaced below
        }
        int lead = opened == null || opened.length != 48 ? -1
                : (opened[0] & 0xFF) << 8 | opened[1] & 0xFF;
        if (lead != version.id && (clientVersion == null || lead != clientVersion.id)) {
            opened = new byte[48];
            random.nextBytes(opened);
            opened[0] = (byte)(version.id >>> 8);
            opened[1] = (byte)version.id;
        }
        secret = opened;
    }

    KerberosPrincipal firstKey() {
        return client;
    }

    KerberosPrincipal secondKey() {
        return service;
    }

    byte[] getSecret() {
        return secret.clone();
    }

    int length() {
        return 1 + clientName.length + 2 + sealed.length;
    }

    void write(HandshakeOutputStream os) throws IOException {
        os.putBytes8(clientName);
        os.putBytes16(sealed);
    }

    @Override
    public String toString() {
        return "client: " + client + ", service: " + service
                + ", sealed secret: " + StringFlags.toHex(sealed);
    }
}
