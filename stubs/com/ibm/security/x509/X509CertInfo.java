/*
 * Stand-in for the maker's X.509 certificate info: get(name), handing on to
 * the JDK's sun.security.x509.X509CertInfo.
 */
package com.ibm.security.x509;

import java.io.IOException;
import java.security.cert.CertificateException;

public class X509CertInfo {
    private final sun.security.x509.X509CertInfo info;

    X509CertInfo(sun.security.x509.X509CertInfo info) {
        this.info = info;
    }

    // The named attribute; the extensions come as CertificateExtensions.
    public Object get(String name) throws CertificateException, IOException {
        Object value = info.get(name);
        if (value instanceof sun.security.x509.CertificateExtensions) {
            return new CertificateExtensions((sun.security.x509.CertificateExtensions)value);
        }
        return value;
    }
}
