package com.ibm.jsse2;

import java.util.stream.Collectors;

/*
 * Formatting helpers of the handshake messages.
 */
final class Utilities {

    private Utilities() {}

    /**
     * Indents each line of a hex dump.
     */
    static String toHexString(String dump, String indent) {
        return dump.lines().map(line -> indent + line).collect(Collectors.joining("\n"));
    }
}
