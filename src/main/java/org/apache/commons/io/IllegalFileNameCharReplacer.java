/*
 * applyAsInt uses the same binary search over the file system's illegal code points, and returns
 * the replacement char widened to int when the code is found, otherwise the code unchanged.
 */
package org.apache.commons.io;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

/**
 * Binds the file system and replacement so that each illegal character code of the file system is
 * replaced, as an IntUnaryOperator over single character codes.
 */
public final class IllegalFileNameCharReplacer implements IntUnaryOperator {

    public final FileSystem fileSystem;
    /**
     * Fixed per instance and applied to every illegal code.
     */
    public final char replacement;

    public IllegalFileNameCharReplacer(final FileSystem fileSystem, final char replacement) {
        this.fileSystem = fileSystem;
        this.replacement = replacement;
    }

    /**
     * Standard default composition: this operator runs first and its result is fed to the given
     * one.
     */
    public IntUnaryOperator andThen(IntUnaryOperator operator) {
        // For example, a.andThen(b).applyAsInt(c) equals b.applyAsInt(a.applyAsInt(c)).
        return IntUnaryOperator.super.andThen(operator);
    }

    @Override
    public final int applyAsInt(final int c) {
        // Example: with illegal codes {34, 42} and replacement '_' (95), applyAsInt(42) gives 95
        // while applyAsInt(65) gives 65.
        return Arrays.binarySearch(fileSystem.getIllegalFileNameCodePoints(), c) >= 0 ? replacement : c;
    }

    /**
     * Standard default composition: the given operator runs first and its result is fed to this
     * one.
     */
    public IntUnaryOperator compose(IntUnaryOperator operator) {
        // For example, a.compose(b).applyAsInt(c) equals a.applyAsInt(b.applyAsInt(c)).
        return IntUnaryOperator.super.compose(operator);
    }
}
