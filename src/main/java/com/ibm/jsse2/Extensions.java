package com.ibm.jsse2;

import javax.security.auth.kerberos.KerberosKey;

/*
 * Values that the caller hands a handshake context.
 */
final class Extensions {

    private Extensions() {}

    // The service's own Kerberos key, that opens a client key exchange.
    static final class ExtensionData implements HandshakeCredentials {
        final KerberosKey payload;

        ExtensionData(KerberosKey payload) {
            this.payload = payload;
        }
    }
}
