package org.apache.commons.io;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Tests each IOCase against the captured name through IOCase.a.
 */
public final class k0_2 implements Predicate {

    public final String a;

    public k0_2(String name) {
        this.a = name;
    }

    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object ioCase) {
        // An argument that is not an IOCase fails the cast; a null passes the cast and goes to
        // IOCase.a as null.
        return IOCase.a(a, (IOCase) ioCase);
    }
}
