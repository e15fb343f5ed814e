/*
 * test looks the code up in the file system's illegal code points with Arrays.binarySearch, which
 * gives a correct answer only when that array is sorted ascending; a non-negative index means
 * found.
 */
package org.apache.commons.io;

import java.util.Arrays;
import java.util.function.IntPredicate;

/**
 * Binds the file system so that single character codes can be tested as an IntPredicate for being
 * illegal in its file names.
 */
public final class IllegalFileNameCharPredicate implements IntPredicate {

    /**
     * The array is fetched from this file system on every test call.
     */
    public final FileSystem fileSystem;

    public IllegalFileNameCharPredicate(final FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    /**
     * and, negate and or follow the standard defaults; and and or stop at the first result that
     * decides the outcome.
     */
    public IntPredicate and(IntPredicate predicate) {
        return IntPredicate.super.and(predicate);
    }

    public IntPredicate negate() {
        return IntPredicate.super.negate();
    }

    public IntPredicate or(IntPredicate predicate) {
        return IntPredicate.super.or(predicate);
    }

    @Override
    public final boolean test(final int c) {
        // For example, if the array were {0, 34, 42}, test(42) finds index 2 and returns true,
        // while test(43) gets a negative insertion point and returns false.
        return Arrays.binarySearch(fileSystem.getIllegalFileNameCodePoints(), c) >= 0;
    }
}
