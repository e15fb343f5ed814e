/*
 * test compares each IOCase's getName with the captured name using equals, so the match is exact
 * and case-sensitive.
 */
package org.apache.commons.io;

import java.util.function.Predicate;

/**
 * Tests whether each IOCase has the captured name.
 */
public final class IOCaseNamePredicate implements Predicate {

    /**
     * Fixed at construction; the same name is compared on every test.
     */
    public final String name;

    public IOCaseNamePredicate(String name) {
        this.name = name;
    }

    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        // negate matches every IOCase whose name differs.
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        // or tries this test first and asks the other predicate only when this one is false.
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object ioCase) {
        // An argument that is not an IOCase fails the cast; a null passes the cast and then
        // fails with NullPointerException.
        return ((IOCase) ioCase).getName().equals(name);
    }
}
