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

    public final File a;
    public final boolean b;
    public final String[] c;

    public StreamFilesSupplier(File directory, boolean recursive, String[] extensions) {
        this.a = directory;
        this.b = recursive;
        this.c = extensions;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() throws IOException {
        // All three captured values are passed unchanged on every call.
        return FileUtils.streamFiles(a, b, c);
    }
}
