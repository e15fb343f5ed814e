/*
 * A stateless IOFunction around FileUtils.lastModified: apply takes a File and returns its
 * modification time as a boxed Long. Every composition override forwards to the IOFunction
 * default, so a chain keeps IOException checked until asFunction is used.
 */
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
public final class LastModifiedFunction implements IOFunction {

    /**
     * The composition overloads are chosen by parameter type, because Function and IOFunction
     * differ in whether the other step may throw IOException.
     */
    @Override
    public IOConsumer andThen(Consumer consumer) {
        // The consumer receives the boxed time.
        return IOFunction.super.andThen(consumer);
    }

    @Override
    public final Object apply(final Object f) throws IOException {
        // The long result is boxed as a Long. An argument that is not a File fails the cast.
        return FileUtils.lastModified((File) f);
    }

    @Override
    public Function asFunction() {
        // asFunction yields a plain Function; how an IOException is then reported is left to the
        // IOFunction default.
        return IOFunction.super.asFunction();
    }

    @Override
    public IOFunction compose(Function function) {
        // compose runs the given function first, so it must produce a File or apply fails the
        // cast.
        return IOFunction.super.compose(function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // The IO consumer also receives the Long and may itself throw IOException.
        return IOFunction.super.andThen(consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return IOFunction.super.compose(function);
    }

    @Override
    public IOFunction andThen(Function function) {
        // andThen receives the boxed Long, not a primitive long.
        return IOFunction.super.andThen(function);
    }

    @Override
    public IOSupplier compose(Supplier supplier) {
        // compose with a Supplier gives an IOSupplier whose get fetches the File and returns its
        // time.
        return IOFunction.super.compose(supplier);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return IOFunction.super.andThen(function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        // The same as the Supplier overload, but the supplier may throw IOException.
        return IOFunction.super.compose(supplier);
    }
}
