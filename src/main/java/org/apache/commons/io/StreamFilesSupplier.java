/*
 * Captures a listing request and runs FileUtils.streamFiles on get, returning a new stream each
 * time, so one instance can list the same directory repeatedly.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds the directory, recursion flag and extensions for streamFiles. Nothing runs until get(),
 * and every call runs it again.
 */
public final class StreamFilesSupplier implements IOSupplier {

    public final File directory;
    /**
     * Chooses whether subdirectories are searched too.
     */
    public final boolean recursive;
    /**
     * The array is held by reference, so changes the caller makes to it after construction show up
     * in later get calls.
     */
    public final String[] extensions;

    public StreamFilesSupplier(File directory, boolean recursive, String[] extensions) {
        this.directory = directory;
        this.recursive = recursive;
        this.extensions = extensions;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() throws IOException {
        // All three captured values are passed unchanged on every call.
        return FileUtils.streamFiles(directory, recursive, extensions);
    }
}
