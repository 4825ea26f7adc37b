package com.ibm.jsse2;

/*
 * A key or key exchange value that a handshake context holds.
 */
interface HandshakeCredentials {
}
