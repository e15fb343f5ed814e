/*
 * Packages a recursive delete as a one-argument I/O function. The constructor captures link
 * options, delete options and a root directory. Each apply builds a fresh DeletingPathVisitor with
 * new long counters, walks the tree from that root through PathUtils.visitFileTree, and returns
 * the visitor's path counters. Because the counters are new on every call, repeated applies never
 * add to counts from an earlier run. Every composition method falls through to the IOFunction
 * defaults, with this instance as one stage.
 */
package org.apache.commons.io.file;

import java.io.IOException;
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
 * Holds link options, delete options and a path, so the directory can be deleted later, when apply
 * is given the POSIX attributes.
 */
public final class DeleteDirectoryFunction implements IOFunction {

    /**
     * Handed unchanged to each new DeletingPathVisitor and not read anywhere else in this class.
     */
    public final LinkOption[] linkOptions;
    /**
     * Passed to the visitor together with linkOptions on every apply.
     */
    public final DeleteOption[] deleteOptions;
    /**
     * Root of every walk, so each apply walks from this same directory.
     */
    public final Path directory;

    /**
     * The arrays are kept as given, not copied, so later changes by the caller are seen by apply.
     */
    public DeleteDirectoryFunction(LinkOption[] linkOptions, DeleteOption[] deleteOptions, Path directory) {
        this.linkOptions = linkOptions;
        this.deleteOptions = deleteOptions;
        this.directory = directory;
    }

    /**
     * The argument must be PosixFileAttributes, though it is not otherwise used. Deletes the tree
     * under the path and returns the counts; an IOException from the walk propagates.
     */
    @Override
    public final Object apply(Object attributes) throws IOException {
        final PosixFileAttributes posix = (PosixFileAttributes) attributes;
        // Creating a new visitor and counter set per call keeps each result to one walk. The
        // counters are read from the visitor only after visitFileTree has finished.
        return PathUtils.visitFileTree(new DeletingPathVisitor(Counters.longPathCounters(), this.linkOptions, this.deleteOptions), this.directory)
                .getPathCounters();
    }

    @Override
    public IOConsumer andThen(Consumer after) {
        return IOFunction.super.andThen(after);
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
