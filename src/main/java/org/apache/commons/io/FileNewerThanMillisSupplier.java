/*
 * Captures a file and a fixed millisecond timestamp, and boxes the boolean from
 * FileUtils.isFileNewer as the Object result of get.
 */
package org.apache.commons.io;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds the file and the time in milliseconds for FileUtils.isFileNewer. The work is deferred until get() and repeated
 * on every call.
 */
public final class FileNewerThanMillisSupplier implements IOSupplier {

    public final File file;
    /**
     * Milliseconds since the epoch: for example 1000 means one second after it.
     */
    public final long timeMillis;

    public FileNewerThanMillisSupplier(File file, long timeMillis) {
        this.file = file;
        this.timeMillis = timeMillis;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() {
        return FileUtils.isFileNewer(file, timeMillis);
    }
}
