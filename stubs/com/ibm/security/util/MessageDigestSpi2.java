/*
 * Stand-in for the maker's digest interface: a digest that can take a
 * secret key's bytes without exporting them.
 */
package com.ibm.security.util;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

public interface MessageDigestSpi2 {
    void engineUpdate(SecretKey key) throws InvalidKeyException;
}
