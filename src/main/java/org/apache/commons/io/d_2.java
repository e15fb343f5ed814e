package org.apache.commons.io;

import j$.util.function.IntUnaryOperator$_CC;

import java.util.function.IntUnaryOperator;

/**
 * Binds the file system and separator so that FileSystem.a can run as an IntUnaryOperator over
 * single character codes.
 */
public final class d_2 implements IntUnaryOperator {

    public final FileSystem a;
    public final char b;

    public d_2(final FileSystem fileSystem, final char separator) {
        this.a = fileSystem;
        this.b = separator;
    }

    /**
     * Standard default composition: this operator runs first and its result is fed to the given
     * one.
     */
    public IntUnaryOperator andThen(IntUnaryOperator operator) {
        return IntUnaryOperator$_CC.$default$andThen(this, operator);
    }

    @Override
    public final int applyAsInt(final int c) {
        return FileSystem.a(a, b, c);
    }

    /**
     * Standard default composition: the given operator runs first and its result is fed to this
     * one.
     */
    public IntUnaryOperator compose(IntUnaryOperator operator) {
        return IntUnaryOperator$_CC.$default$compose(this, operator);
    }
}
