/*
 * Holds one URL and defers opening it to get; every get makes a new connection, so two calls yield
 * two independent streams.
 */
package org.apache.commons.io;

import java.io.IOException;
import java.net.URL;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;

/**
 * Opens a new stream from the URL on every get(). The caller owns each stream and must close it.
 */
public final class UrlStreamSupplier implements IOSupplier {

    public final URL url;

    public UrlStreamSupplier(URL url) {
        this.url = url;
    }

    @Override
    public Supplier asSupplier() {
        // asSupplier hands get to APIs that take a plain Supplier.
        return IOSupplier.super.asSupplier();
    }

    @Override
    public final Object get() throws IOException {
        // An IOException from opening the connection propagates to the caller.
        return url.openStream();
    }
}
