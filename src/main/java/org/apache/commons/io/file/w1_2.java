package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

/**
 * Every composition method passes this instance as the first stage to a j0_2 helper. Only apply
 * touches the file system.
 */
public final class w1_2 implements IOFunction {
    @Override
    public IOConsumer andThen(Consumer after) {
        return org.apache.commons.io.function.j0_2.a(this, after);
    }

    /**
     * Streams all entries of the directory without filtering. The stream keeps the directory open
     * until closed, and a path that is not a directory raises NotDirectoryException.
     */
    @Override
    public final Object apply(Object arg) throws IOException {
        return Files.newDirectoryStream((Path) arg);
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
