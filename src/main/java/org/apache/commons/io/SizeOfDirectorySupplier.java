/*
 * Lazily totals a directory's size through FileUtils.sizeOfDirectory and returns it boxed as a
 * Long; the total is worked out again at each get, so later changes to the directory show up.
 */
package org.apache.commons.io;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds the file for FileUtils.sizeOfDirectory. Nothing runs until get() is called.
 */
public final class SizeOfDirectorySupplier implements IOSupplier {

    public final File file;

    public SizeOfDirectorySupplier(File file) {
        this.file = file;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() {
        // Each get() repeats the call; no result is cached.
        return FileUtils.sizeOfDirectory(file);
    }
}
