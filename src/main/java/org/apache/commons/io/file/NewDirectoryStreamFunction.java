/*
 * Adapts Files.newDirectoryStream to a one-argument I/O function. apply casts its argument to Path
 * and opens an unfiltered DirectoryStream. The andThen, compose and asFunction overrides forward
 * to the IOFunction defaults, so this step can sit inside a pipeline. Whoever ends up with the
 * stream, the direct caller or a later stage, is responsible for closing it.
 */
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
 * Every composition method uses the IOFunction default, with this instance as one stage. Only apply
 * touches the file system.
 */
public final class NewDirectoryStreamFunction implements IOFunction {
    /**
     * The consumer receives the open stream. If the consumer does not close it, the directory
     * handle stays open after the call.
     */
    @Override
    public IOConsumer andThen(Consumer after) {
        return IOFunction.super.andThen(after);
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
        return IOFunction.super.asFunction();
    }

    @Override
    public IOFunction compose(Function before) {
        return IOFunction.super.compose(before);
    }

    @Override
    public IOConsumer andThen(IOConsumer after) {
        return IOFunction.super.andThen(after);
    }

    @Override
    public IOFunction compose(IOFunction before) {
        return IOFunction.super.compose(before);
    }

    @Override
    public IOFunction andThen(Function after) {
        return IOFunction.super.andThen(after);
    }

    /**
     * The supplier runs first, so the path is computed only when the resulting IOSupplier is
     * called.
     */
    @Override
    public IOSupplier compose(Supplier before) {
        return IOFunction.super.compose(before);
    }

    @Override
    public IOFunction andThen(IOFunction after) {
        return IOFunction.super.andThen(after);
    }

    @Override
    public IOSupplier compose(IOSupplier before) {
        return IOFunction.super.compose(before);
    }
}
