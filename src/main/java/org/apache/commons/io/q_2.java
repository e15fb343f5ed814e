package org.apache.commons.io;

import j$.time.Instant;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.d2_2;

/**
 * Holds the file and instant for FileUtils.o. The work is deferred until get() and repeated on
 * every call.
 */
public final class q_2 implements IOSupplier {

    public final File a;
    public final Instant b;

    public q_2(File file, Instant instant) {
        this.a = file;
        this.b = instant;
    }

    @Override
    public Supplier asSupplier() {
        return d2_2.a(this);
    }

    @Override
    public final Object get() {
        return FileUtils.o(a, b);
    }
}
