/*
 * Stand-in for the maker's EC parameter helpers: the curve OID from the JDK's
 * "EC" AlgorithmParameters, and the point codec of sun.security.util.ECUtil.
 */
package com.ibm.security.ec;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public final class ECParameters {

    private ECParameters() {}

    // The OID of the named curve, or null if the parameters name none.
    public static String getCurveName(ECParameterSpec spec) {
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
            params.init(spec);
            return params.getParameterSpec(ECGenParameterSpec.class).getName();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static ECPoint decodePoint(byte[] data, EllipticCurve curve) throws IOException {
        return sun.security.util.ECUtil.decodePoint(data, curve);
    }

    public static byte[] encodePoint(ECPoint point, EllipticCurve curve) {
        return sun.security.util.ECUtil.encodePoint(point, curve);
    }
}
