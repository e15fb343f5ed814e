/*
 * A lazy two-file comparison: get returns the boolean from FileUtils.isFileNewer boxed as an
 * Object, worked out again on each call.
 */
package org.apache.commons.io;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds both files for FileUtils.isFileNewer, in constructor order. Nothing runs until get() is called.
 */
public final class FileNewerThanFileSupplier implements IOSupplier {

    /**
     * file1 is the file tested and file2 the reference it must be newer than, so swapping them
     * changes the answer.
     */
    public final File file1;
    public final File file2;

    public FileNewerThanFileSupplier(File file1, File file2) {
        this.file1 = file1;
        this.file2 = file2;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() {
        return FileUtils.isFileNewer(file1, file2);
    }
}
