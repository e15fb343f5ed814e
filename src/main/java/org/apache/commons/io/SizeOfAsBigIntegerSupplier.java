/*
 * Computes the size of the captured file or directory as a BigInteger at get time, so the figure
 * reflects the file system then, not at construction.
 */
package org.apache.commons.io;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds the file for FileUtils.sizeOfAsBigInteger. Nothing runs until get() is called.
 */
public final class SizeOfAsBigIntegerSupplier implements IOSupplier {

    public final File file;

    public SizeOfAsBigIntegerSupplier(File file) {
        this.file = file;
    }

    @Override
    public Supplier asSupplier() {
        // asSupplier exposes get as a plain Supplier.
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() {
        // Each get() repeats the call; no result is cached.
        return FileUtils.sizeOfAsBigInteger(file);
    }
}
