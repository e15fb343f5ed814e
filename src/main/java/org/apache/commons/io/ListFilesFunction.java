/*
 * Fixes two filters at construction and, on each apply, lists files under the given directory
 * through FileUtils.listFiles, returning a new collection each call. Because the filters are final
 * fields, one instance can be reused for many roots. Composition overrides only forward to
 * IOFunction defaults.
 */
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
 * Adapts FileUtils.listFiles, with two captured filters, to an IOFunction of File. Both filters are
 * passed to every call in the same order.
 */
public final class ListFilesFunction implements IOFunction {

    /**
     * Selects which files are put in the result.
     */
    public final IOFileFilter fileFilter;
    /**
     * Selects which subdirectories the search enters.
     */
    public final IOFileFilter dirFilter;

    public ListFilesFunction(final IOFileFilter fileFilter, final IOFileFilter dirFilter) {
        this.fileFilter = fileFilter;
        this.dirFilter = dirFilter;
    }

    /**
     * The composition overloads are chosen by parameter type, because Function and IOFunction
     * differ in whether the other step may throw IOException.
     */
    @Override
    public IOConsumer andThen(Consumer consumer) {
        // The consumer receives the collection that apply returns.
        return IOFunction.super.andThen(consumer);
    }

    @Override
    public final Object apply(final Object file) {
        // An argument that is not a File fails the cast before FileUtils.listFiles runs.
        return FileUtils.listFiles((File) file, fileFilter, dirFilter);
    }

    @Override
    public Function asFunction() {
        return IOFunction.super.asFunction();
    }

    @Override
    public IOFunction compose(Function function) {
        // The given function runs first and must return a File for the cast in apply.
        return IOFunction.super.compose(function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return IOFunction.super.andThen(consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return IOFunction.super.compose(function);
    }

    @Override
    public IOFunction andThen(Function function) {
        // andThen maps the collection of files to the next function's result.
        return IOFunction.super.andThen(function);
    }

    @Override
    public IOSupplier compose(Supplier supplier) {
        // Yields an IOSupplier whose get obtains the directory from the supplier, then lists it.
        return IOFunction.super.compose(supplier);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return IOFunction.super.andThen(function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        // The same, but the supplier may throw IOException.
        return IOFunction.super.compose(supplier);
    }
}
