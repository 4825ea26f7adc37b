package com.ibm.jsse2;

import javax.net.ssl.SSLException;
import javax.security.auth.Subject;

/*
 * The connection that a handshake runs on: its Subject, its version, and
 * the fatal alerts that end it.
 */
final class TlsContext {
    Subject securityContext;
    ProtocolVersion protocolVersion;

    SSLException fatal(Alert alert, String reason) {
        return fatal(alert, reason, null);
    }

    SSLException fatal(Alert alert, Throwable cause) {
        return fatal(alert, cause.getMessage(), cause);
    }

    /**
     * Returns the exception to throw for a fatal alert, naming the alert.
     */
    SSLException fatal(Alert alert, String reason, Throwable cause) {
        return new SSLException(alert + ": " + reason, cause);
    }
}
