package org.apache.commons.io.file;

import j$.util.function.Predicate$_CC;

import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * Path predicate holding a filter and a flag. Each tested path goes to PathUtils.b together with
 * both values.
 */
public final class v2_2 implements Predicate {

    public final PathFilter a;
    public final boolean b;

    public v2_2(final PathFilter filter, final boolean flag) {
        this.a = filter;
        this.b = flag;
    }

    public Predicate and(Predicate other) {
        return Predicate$_CC.$default$and(this, other);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate other) {
        return Predicate$_CC.$default$or(this, other);
    }

    /**
     * Anything other than a Path fails the cast with ClassCastException.
     */
    @Override
    public final boolean test(final Object path) {
        return PathUtils.b(this.a, this.b, (Path) path);
    }
}
