/*
 * Stand-in for the maker's X.509 certificate implementation: the members the
 * debug logger calls, handing on to the JDK's sun.security.x509.X509CertImpl.
 */
package com.ibm.security.x509;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public class X509CertImpl {
    private final sun.security.x509.X509CertImpl cert;

    private X509CertImpl(sun.security.x509.X509CertImpl cert) {
        this.cert = cert;
    }

    public static X509CertImpl toImpl(X509Certificate cert) throws CertificateException {
        return new X509CertImpl(sun.security.x509.X509CertImpl.toImpl(cert));
    }

    // The named attribute; the certificate's info comes as an X509CertInfo.
    public Object get(String name) throws CertificateException {
        Object value = cert.get(name);
        if (value instanceof sun.security.x509.X509CertInfo) {
            return new X509CertInfo((sun.security.x509.X509CertInfo)value);
        }
        return value;
    }

    public int getVersion() {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    public X500Principal getIssuerX500Principal() {
        return cert.getIssuerX500Principal();
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public X500Principal getSubjectX500Principal() {
        return cert.getSubjectX500Principal();
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }
}
