/*
 * Holds the mutable magic number that LengthPrefixedWriter writes before each message.
 */
package io.protocol;

public final class Header {
    public static int magicNumber = 1663676756;
}
