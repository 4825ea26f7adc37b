package com.ibm.jsse2;

import java.nio.ByteBuffer;

/*
 * Describes an extension's body for the debug log.
 */
interface ExtensionFormatter {
    String toString(ByteBuffer buffer);
}
