/*
 * Tests that SSLLogger starts switched off and prints nothing to System.out, and that formatArgs
 * concatenates plain values and key-value entries, showing byte arrays in StringFlags' hex form.
 */
package com.ibm.jsse2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SSLLoggerTest {

    @Test
    void loadsOffAndWritesNothing() {
        // System.out is swapped for a capture stream and restored in finally, even if an assertion
        // fails.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try {
            assertFalse(SSLLogger.isOn);
            assertFalse(SSLLogger.isOn("ssl"));
            SSLLogger.fine("message", "value");
        } finally {
            System.setOut(out);
        }
        assertEquals(0, captured.size());
    }

    @Test
    void formatArgsJoinsEachByItsKind() {
        byte[] value = {0x0A, (byte)0xFF};
        // No separator is added between the parts, and the byte array is rendered as upper-case
        // hex, 0AFF.
        assertEquals("plain42key" + StringFlags.toHex(value),
                SSLLogger.formatArgs("plain", 42, Map.entry("key", value)));
    }
}
