package com.ibm.jsse2;

/*
 * The digests that hash the handshake and drive the TLS 1.2 PRF.
 */
enum HashAlg {
    SHA256("SHA-256", 32, 64),
    SHA384("SHA-384", 48, 128);

    final String name;
    final int length;
    final int blockSize;

    HashAlg(String name, int length, int blockSize) {
        this.name = name;
        this.length = length;
        this.blockSize = blockSize;
    }
}
