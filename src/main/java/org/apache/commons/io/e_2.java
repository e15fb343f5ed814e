package org.apache.commons.io;

import j$.util.function.IntPredicate$_CC;

import java.util.function.IntPredicate;

/**
 * Binds the file system so that FileSystem.b can test single character codes as an IntPredicate.
 */
public final class e_2 implements IntPredicate {

    public final FileSystem a;

    public e_2(final FileSystem fileSystem) {
        this.a = fileSystem;
    }

    /**
     * and, negate and or follow the standard defaults; and and or stop at the first result that
     * decides the outcome.
     */
    public IntPredicate and(IntPredicate predicate) {
        return IntPredicate$_CC.$default$and(this, predicate);
    }

    public IntPredicate negate() {
        return IntPredicate$_CC.$default$negate(this);
    }

    public IntPredicate or(IntPredicate predicate) {
        return IntPredicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(final int c) {
        return FileSystem.b(a, c);
    }
}
