/*
 * A stateless supplier with no normal return; the exception message names the missing argument so
 * the failure points at it.
 */
package org.apache.commons.io;

import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Throws NullPointerException("input") on every get(), standing in for a missing input.
 */
public final class MissingInputSupplier implements IOSupplier {

    @Override
    public Supplier asSupplier() {
        // asSupplier's get throws as well, since this get never returns.
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() {
        throw new NullPointerException("input");
    }
}
