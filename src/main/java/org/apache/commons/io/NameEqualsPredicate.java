/*
 * Apart from the expected string it holds no state; test compares with String.equals, so File.txt
 * and file.txt do not match and nothing is trimmed.
 */
package org.apache.commons.io;

import java.util.function.Predicate;

/**
 * Matches only names exactly equal to the expected string, so case matters.
 */
public final class NameEqualsPredicate implements Predicate {

    /**
     * Set once at construction and compared on every test.
     */
    public final String expected;

    public NameEqualsPredicate(final String expected) {
        this.expected = expected;
    }

    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        // negate accepts every name that differs, null included.
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        // or accepts a name if this or the other predicate matches, checking this one first.
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(final Object name) {
        // A null name gives false. A null expected string would throw NullPointerException here,
        // and a non-String argument fails the cast.
        return expected.equals((String) name);
    }
}
