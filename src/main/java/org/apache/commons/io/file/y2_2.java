package org.apache.commons.io.file;

import j$.util.function.Predicate$_CC;

import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * Path predicate that passes its filter and each tested path to PathUtils.a. Arguments that are
 * not paths fail the cast.
 */
public final class y2_2 implements Predicate {

    public final PathFilter a;

    public y2_2(final PathFilter filter) {
        this.a = filter;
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

    @Override
    public final boolean test(final Object path) {
        return PathUtils.a(this.a, (Path) path);
    }
}
