package com.ibm.jsse2;

/*
 * The extended master secret settings, read once from the JDK's properties.
 */
final class HandshakeConfig {
    static boolean emsRequired =
            PropertyUtil.getBoolean("jdk.tls.useExtendedMasterSecret", true);
    static boolean emsFallbackAllowed =
            PropertyUtil.getBoolean("jdk.tls.allowLegacyMasterSecret", true);
    static boolean renegotiationAllowed =
            PropertyUtil.getBoolean("jdk.tls.allowLegacyResumption", true);

    private HandshakeConfig() {}
}
