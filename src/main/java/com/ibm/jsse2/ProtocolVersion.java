package com.ibm.jsse2;

/*
 * The protocol versions, by their wire id, and the rules that differ
 * between them.
 */
enum ProtocolVersion {
    SSL30(0x0300),
    TLS10(0x0301),
    TLS11(0x0302),
    TLS12(0x0303),
    TLS13(0x0304);

    final int id;

    ProtocolVersion(int id) {
        this.id = id;
    }

    /**
     * Returns the version of the wire id, or null if there is none.
     */
    static ProtocolVersion of(int id) {
        for (ProtocolVersion version : values()) {
            if (version.id == id) {
                return version;
            }
        }
        return null;
    }

    // TLS 1.3 hashes the handshake with one digest and never shows the bytes.
    boolean usesSingleHash() {
        return this == TLS13;
    }

    // TLS 1.2 hashes with one digest and keeps the bytes for signing.
    boolean usesBufferedHash() {
        return this == TLS12;
    }

    // TLS 1.0 and 1.1 hash with MD5 and SHA-1 together.
    boolean usesDualHash() {
        return this == TLS10 || this == TLS11;
    }

    boolean usesSignatureScheme() {
        return id >= TLS12.id;
    }

    boolean supportsExtendedMasterSecret() {
        return id >= TLS10.id && id <= TLS12.id;
    }
}
