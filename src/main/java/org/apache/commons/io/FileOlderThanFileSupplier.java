package org.apache.commons.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds two files for FileUtils.isFileOlder, and the order matters. Nothing runs until get() is called.
 */
public final class FileOlderThanFileSupplier implements IOSupplier {

    public final File a;
    public final File b;

    public FileOlderThanFileSupplier(File first, File second) {
        this.a = first;
        this.b = second;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() throws FileNotFoundException {
        return FileUtils.isFileOlder(a, b);
    }
}
