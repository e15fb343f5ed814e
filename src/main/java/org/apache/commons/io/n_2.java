package org.apache.commons.io;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

/**
 * Maps a File to its last-modified time through FileUtils.lastModified, and lets any IOException
 * propagate unwrapped.
 */
public final class n_2 implements IOFunction {

    /**
     * The composition overloads are chosen by parameter type, because Function and IOFunction
     * differ in whether the other step may throw IOException.
     */
    @Override
    public IOConsumer andThen(Consumer consumer) {
        return org.apache.commons.io.function.j0_2.a(this, consumer);
    }

    @Override
    public final Object apply(final Object f) throws IOException {
        // The long result is boxed as a Long. An argument that is not a File fails the cast.
        return FileUtils.lastModified((File) f);
    }

    @Override
    public Function asFunction() {
        return org.apache.commons.io.function.j0_2.e(this);
    }

    @Override
    public IOFunction compose(Function function) {
        return org.apache.commons.io.function.j0_2.f(this, function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return org.apache.commons.io.function.j0_2.b(this, consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return org.apache.commons.io.function.j0_2.g(this, function);
    }

    @Override
    public IOFunction andThen(Function function) {
        return org.apache.commons.io.function.j0_2.c(this, function);
    }

    @Override
    public IOSupplier compose(Supplier supplier) {
        return org.apache.commons.io.function.j0_2.h(this, supplier);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return org.apache.commons.io.function.j0_2.d(this, function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return org.apache.commons.io.function.j0_2.i(this, supplier);
    }
}
