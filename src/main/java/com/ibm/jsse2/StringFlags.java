package com.ibm.jsse2;

import java.util.HexFormat;

/*
 * Text helpers of the debug log.
 */
final class StringFlags {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private StringFlags() {}

    static String toHex(long value) {
        return Long.toHexString(value);
    }

    static String toHex(byte value) {
        return HEX.toHexDigits(value);
    }

    static String toHex(byte[] bytes) {
        return HEX.formatHex(bytes);
    }

    /**
     * Escapes the control characters, other than line breaks and tabs,
     * so that a log line cannot hide or rewrite text.
     */
    static String escape(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t') {
                builder.append(String.format("\\u%04x", (int)c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
