/*
 * Holds what a handshake settles for its session: the peer host fixed at construction, the
 * extended master secret flag, the two Kerberos principals and the master secret. The setters
 * overwrite without any check.
 */
package com.ibm.jsse2;

import javax.crypto.SecretKey;
import javax.security.auth.kerberos.KerberosPrincipal;

/*
 * What a session keeps of its handshake.
 */
final class HandshakeSession {
    boolean extendedMasterSecret;
    private final String peerHost;

    // The client's and the service's principals.
    KerberosPrincipal firstKey;
    KerberosPrincipal secondKey;
    SecretKey masterKey;

    HandshakeSession(String peerHost) {
        this.peerHost = peerHost;
    }

    String getPeerHost() {
        return peerHost;
    }

    void setFirstKey(KerberosPrincipal principal) {
        firstKey = principal;
    }

    void setSecondKey(KerberosPrincipal principal) {
        secondKey = principal;
    }

    void setMasterKey(SecretKey key) {
        masterKey = key;
    }
}
