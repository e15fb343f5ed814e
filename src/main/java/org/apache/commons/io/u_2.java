package org.apache.commons.io;

import j$.time.chrono.ChronoZonedDateTime;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.d2_2;

/**
 * Holds the file and zoned date-time for FileUtils.e. The date-time is fixed at construction and
 * not read again at get().
 */
public final class u_2 implements IOSupplier {

    public final File a;
    public final ChronoZonedDateTime b;

    public u_2(File file, ChronoZonedDateTime chronoZonedDateTime) {
        this.a = file;
        this.b = chronoZonedDateTime;
    }

    @Override
    public Supplier asSupplier() {
        return d2_2.a(this);
    }

    @Override
    public final Object get() {
        // Each get() repeats the call with the same captured values.
        return FileUtils.e(a, b);
    }
}
