package org.apache.commons.io;

import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.d2_2;

/**
 * Calls IOUtils.a again on every get(); nothing is cached.
 */
public final class q0_2 implements IOSupplier {

    @Override
    public Supplier asSupplier() {
        return d2_2.a(this);
    }

    @Override
    public final Object get() {
        return IOUtils.a();
    }
}
