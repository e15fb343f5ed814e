package org.apache.commons.io;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.d2_2;

/**
 * Holds two files for FileUtils.b, and the order matters. Nothing runs until get() is called.
 */
public final class t_2 implements IOSupplier {

    public final File a;
    public final File b;

    public t_2(File first, File second) {
        this.a = first;
        this.b = second;
    }

    @Override
    public Supplier asSupplier() {
        return d2_2.a(this);
    }

    @Override
    public final Object get() {
        return FileUtils.b(a, b);
    }
}
