/*
 * Defers a newer-than check: construction only captures the arguments, and each get reads the
 * file's current modification time, so the answer can change between calls if the file is written.
 */
package org.apache.commons.io;

import java.io.File;
import java.time.chrono.ChronoZonedDateTime;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds the file and zoned date-time for FileUtils.isFileNewer. The date-time is fixed at construction and
 * not read again at get().
 */
public final class FileNewerThanDateTimeSupplier implements IOSupplier {

    /**
     * Neither field is checked for null here, so a bad value shows up only when get runs.
     */
    public final File file;
    public final ChronoZonedDateTime chronoZonedDateTime;

    public FileNewerThanDateTimeSupplier(File file, ChronoZonedDateTime chronoZonedDateTime) {
        this.file = file;
        this.chronoZonedDateTime = chronoZonedDateTime;
    }

    @Override
    public Supplier asSupplier() {
        // asSupplier exposes get to APIs that take a plain Supplier.
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() {
        // Each get() repeats the call with the same captured values.
        return FileUtils.isFileNewer(file, chronoZonedDateTime);
    }
}
