/*
 * A lazy comparison of two files by modification time; get declares FileNotFoundException, so a
 * missing file comes out of get as a checked exception rather than a wrapped one.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds two files for FileUtils.isFileOlder, and the order matters. Nothing runs until get() is called.
 */
public final class FileOlderThanFileSupplier implements IOSupplier {

    /**
     * first is the file tested and second the reference it must be older than; reversing them
     * reverses the question.
     */
    public final File first;
    public final File second;

    public FileOlderThanFileSupplier(File first, File second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() throws FileNotFoundException {
        return FileUtils.isFileOlder(first, second);
    }
}
