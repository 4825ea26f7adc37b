/*
 * Pairs each cipher suite with its key exchange and the byte sizes that KeyDerivationProvider
 * passes to the key material generator. For 3DES that is a 24-byte key, an 8-byte IV and a 20-byte
 * MAC key.
 */
package com.ibm.jsse2;

/*
 * The cipher suites whose keys the library derives.
 */
enum CipherSuite {
    TLS_KRB5_WITH_3DES_EDE_CBC_SHA(KeyExchange.K_KRB5, "DESede", 24, 8, 20);

    final KeyExchange keyExchange;
    final String cipher;
    final int keySize;
    final int ivSize;
    final int macSize;

    CipherSuite(KeyExchange keyExchange, String cipher, int keySize, int ivSize, int macSize) {
        this.keyExchange = keyExchange;
        this.cipher = cipher;
        this.keySize = keySize;
        this.ivSize = ivSize;
        this.macSize = macSize;
    }
}
