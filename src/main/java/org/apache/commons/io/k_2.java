package org.apache.commons.io;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.d2_2;

/**
 * Holds both files for FileUtils.a, in constructor order. Nothing runs until get() is called.
 */
public final class k_2 implements IOSupplier {

    public final File a;
    public final File b;

    public k_2(File file1, File file2) {
        this.a = file1;
        this.b = file2;
    }

    @Override
    public Supplier asSupplier() {
        return d2_2.a(this);
    }

    @Override
    public final Object get() {
        return FileUtils.a(a, b);
    }
}
