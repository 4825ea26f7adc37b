/*
 * Lists the key exchange groups by TLS id and name, with a curve OID for the EC curves. Callers
 * can look a group up by wire id or by an EC parameter spec, and can check whether the crypto
 * factory can generate keys for it. EC groups are found by comparing the OID that ECUtil reports
 * for a spec. x25519 has no OID, so fromSpec never returns it, and isSupported probes it through
 * XDH instead of EC.
 */
package com.ibm.jsse2;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.NamedParameterSpec;

/*
 * The named groups of the key exchange.
 */
final class SupportedGroups {

    private SupportedGroups() {}

    enum NamedGroup {
        secp256r1(23, "secp256r1", "1.2.840.10045.3.1.7"),
        secp384r1(24, "secp384r1", "1.3.132.0.34"),
        secp521r1(25, "secp521r1", "1.3.132.0.35"),
        // not an EC curve: no OID
        x25519(29, "x25519", null);

        final int id;
        final String name;
        final String oid;

        NamedGroup(int id, String name, String oid) {
            this.id = id;
            this.name = name;
            this.oid = oid;
        }

        /**
         * Returns null for an id that no listed group has.
         */
        static NamedGroup fromId(int id) {
            for (NamedGroup group : values()) {
                if (group.id == id) {
                    return group;
                }
            }
            return null;
        }

        /**
         * Groups without an OID are skipped, so the spec of an unlisted curve gives null.
         */
        static NamedGroup fromSpec(ECParameterSpec params) {
            String oid = ECUtil.getCurveName(params);
            for (NamedGroup group : values()) {
                if (group.oid != null && group.oid.equals(oid)) {
                    return group;
                }
            }
            return null;
        }
    }

    static final class NamedGroupSpec {

        private NamedGroupSpec() {}

        /**
         * Whether the crypto factory can make key pairs of the group.
         */
        static boolean isSupported(NamedGroup group) {
            // EC groups are named by OID for ECGenParameterSpec; the others are named by their
            // group name for NamedParameterSpec.
            AlgorithmParameterSpec spec = group.oid != null
                    ? new ECGenParameterSpec(group.oid) : new NamedParameterSpec(group.name);
            try {
                // The generator is only initialized and no key pair is generated. A curve the
                // factory can't handle makes initialize throw, and the group then reads as
                // unsupported.
                ECUtil.getKeyPairGenerator(group.oid != null ? "EC" : "XDH").initialize(spec);
                return true;
            } catch (GeneralSecurityException e) {
                return false;
            }
        }
    }
}
