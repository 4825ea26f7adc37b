package com.ibm.jsse2;

/*
 * The protection state of a record direction; plaintext records have none.
 */
final class RecordState {
}
