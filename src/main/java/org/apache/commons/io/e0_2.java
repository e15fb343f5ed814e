package org.apache.commons.io;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

/**
 * Adapts FileUtils.d, with two captured file filters, to an IOFunction of File. Both filters are
 * passed to every call in the same order.
 */
public final class e0_2 implements IOFunction {

    public final IOFileFilter a;
    public final IOFileFilter b;

    public e0_2(final IOFileFilter f1, final IOFileFilter f2) {
        this.a = f1;
        this.b = f2;
    }

    /**
     * The composition overloads are chosen by parameter type, because Function and IOFunction
     * differ in whether the other step may throw IOException.
     */
    @Override
    public IOConsumer andThen(Consumer consumer) {
        return org.apache.commons.io.function.j0_2.a(this, consumer);
    }

    @Override
    public final Object apply(final Object file) {
        // An argument that is not a File fails the cast before FileUtils.d runs.
        return FileUtils.d(a, b, (File) file);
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
