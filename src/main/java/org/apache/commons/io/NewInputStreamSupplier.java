/*
 * Opens a new InputStream on the captured file each time get runs, so each caller owns the stream
 * it gets.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Holds the file for Files.newInputStream. Nothing runs until get() is called.
 */
public final class NewInputStreamSupplier implements IOSupplier {

    public final File file;

    public NewInputStreamSupplier(File file) {
        this.file = file;
    }

    @Override
    public Supplier asSupplier() {
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() throws IOException {
        // Each get() repeats the call; no result is cached.
        return Files.newInputStream(file.toPath());
    }
}
