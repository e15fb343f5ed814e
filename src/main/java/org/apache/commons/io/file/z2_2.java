package org.apache.commons.io.file;

import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

/**
 * Holds link options, delete options and a path, so PathUtils.c can run later on the POSIX
 * attributes given to apply.
 */
public final class z2_2 implements IOFunction {

    public final LinkOption[] a;
    public final DeleteOption[] b;
    public final Path c;

    /**
     * The arrays are kept as given, not copied, so later changes by the caller are seen by apply.
     */
    public z2_2(LinkOption[] linkOptions, DeleteOption[] deleteOptions, Path p) {
        this.a = linkOptions;
        this.b = deleteOptions;
        this.c = p;
    }

    /**
     * The argument must be PosixFileAttributes. Because apply declares no IOException, PathUtils.c
     * can only fail here with unchecked exceptions.
     */
    @Override
    public final Object apply(Object attributes) {
        return PathUtils.c(this.a, this.b, this.c, (PosixFileAttributes) attributes);
    }

    @Override
    public IOConsumer andThen(Consumer after) {
        return org.apache.commons.io.function.j0_2.a(this, after);
    }

    @Override
    public Function asFunction() {
        return org.apache.commons.io.function.j0_2.e(this);
    }

    @Override
    public IOFunction compose(Function before) {
        return org.apache.commons.io.function.j0_2.f(this, before);
    }

    @Override
    public IOConsumer andThen(IOConsumer after) {
        return org.apache.commons.io.function.j0_2.b(this, after);
    }

    @Override
    public IOFunction compose(IOFunction before) {
        return org.apache.commons.io.function.j0_2.g(this, before);
    }

    @Override
    public IOFunction andThen(Function after) {
        return org.apache.commons.io.function.j0_2.c(this, after);
    }

    @Override
    public IOSupplier compose(Supplier before) {
        return org.apache.commons.io.function.j0_2.h(this, before);
    }

    @Override
    public IOFunction andThen(IOFunction after) {
        return org.apache.commons.io.function.j0_2.d(this, after);
    }

    @Override
    public IOSupplier compose(IOSupplier before) {
        return org.apache.commons.io.function.j0_2.i(this, before);
    }
}
