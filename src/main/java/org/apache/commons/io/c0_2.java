package org.apache.commons.io;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.d2_2;

/**
 * Holds the file for FileUtils.r. Nothing runs until get() is called.
 */
public final class c0_2 implements IOSupplier {

    public final File a;

    public c0_2(File file) {
        this.a = file;
    }

    @Override
    public Supplier asSupplier() {
        return d2_2.a(this);
    }

    @Override
    public final Object get() {
        // Each get() repeats the call; no result is cached.
        return FileUtils.r(a);
    }
}
