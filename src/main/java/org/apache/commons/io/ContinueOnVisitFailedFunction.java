/*
 * Stateless: every apply returns the same constant, so a walk that asks it on a visit failure
 * keeps going and the IOException is dropped.
 */
package org.apache.commons.io;

import java.nio.file.FileVisitResult;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 * A two-argument IO function taking a Path and an IOException that always answers CONTINUE.
 */
public final class ContinueOnVisitFailedFunction implements IOBiFunction {

    @Override
    public IOBiFunction andThen(IOFunction function) {
        // andThen hands CONTINUE to the given function, whose result replaces it.
        return IOBiFunction.super.andThen(function);
    }

    @Override
    public final Object apply(final Object path, final Object e) {
        // Both arguments are ignored: a failure to visit a path never stops the walk.
        return FileVisitResult.CONTINUE;
    }

    @Override
    public BiFunction asBiFunction() {
        // asBiFunction gives a plain BiFunction; this apply throws nothing, so the conversion
        // changes no outcome.
        return IOBiFunction.super.asBiFunction();
    }
}
