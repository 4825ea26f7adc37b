package com.ibm.jsse2;

/*
 * Whether a curve that no provider initializes falls back to the fixed
 * curve provider; off unless the caller turns it on.
 */
final class OptionFlags {
    static boolean enabled;

    private OptionFlags() {}
}
