/*
 * Captures a file and a fixed Instant; since the Instant does not move, only the file's
 * modification time can make successive get results differ.
 */
package org.apache.commons.io;

import java.io.File;
import java.time.Instant;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds the file and instant for FileUtils.isFileNewer. The work is deferred until get() and repeated on
 * every call.
 */
public final class FileNewerThanInstantSupplier implements IOSupplier {

    public final File file;
    public final Instant instant;

    public FileNewerThanInstantSupplier(File file, Instant instant) {
        this.file = file;
        this.instant = instant;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() {
        // The boolean result is boxed to fit the Object return type of get.
        return FileUtils.isFileNewer(file, instant);
    }
}
