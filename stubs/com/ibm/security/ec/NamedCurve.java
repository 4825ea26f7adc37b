/*
 * Stand-in for the maker's named curve table: the parameters of a curve by
 * name or OID, from the JDK's "EC" AlgorithmParameters.
 */
package com.ibm.security.ec;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

public final class NamedCurve {

    private NamedCurve() {}

    // The curve's parameters, or null if the name is not a known curve.
    public static ECParameterSpec getECParameterSpec(String name) {
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
            params.init(new ECGenParameterSpec(name));
            return params.getParameterSpec(ECParameterSpec.class);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
