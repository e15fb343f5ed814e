package org.apache.commons.io;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

/**
 * Adapts FileUtils.k to a two-argument IO function taking a Path and an IOException.
 */
public final class m_2 implements IOBiFunction {

    @Override
    public IOBiFunction andThen(IOFunction function) {
        return org.apache.commons.io.function.o_2.a(this, function);
    }

    @Override
    public final Object apply(final Object path, final Object e) {
        // Both casts fail at once on other types; the argument order must stay path first,
        // exception second.
        return FileUtils.k((Path) path, (IOException) e);
    }

    @Override
    public BiFunction asBiFunction() {
        return org.apache.commons.io.function.o_2.b(this);
    }
}
