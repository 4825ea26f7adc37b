package com.ibm.jsse2;

import java.util.List;

import javax.net.ssl.SNIServerName;

/*
 * The server side's handshake state.
 */
final class ServerHandshakeContext extends HandshakeContext {
    List<SNIServerName> serverNames = List.of();
    // Whether a server name that cannot be served ends the handshake.
    boolean strictSni;

    ServerHandshakeContext(TlsContext conContext) {
        super(conContext);
    }
}
