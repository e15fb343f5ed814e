/*
 * Wraps one InputStream so it can be called through IOTriFunction; each apply moves the shared
 * stream forward, so the order of calls matters, and the stream is never closed here.
 */
package org.apache.commons.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Exposes InputStream.read(byte[], int, int) as a three-argument function of buffer, offset and
 * length.
 */
public final class InputStreamReadFunction implements IOTriFunction {

    /**
     * The caller keeps ownership; apply reads from wherever earlier reads left the stream.
     */
    public final InputStream stream;

    public InputStreamReadFunction(final InputStream stream) {
        this.stream = stream;
    }

    @Override
    public IOTriFunction andThen(IOFunction function) {
        // andThen maps the count that read returns, including -1 at end of stream.
        return IOTriFunction.super.andThen(function);
    }

    @Override
    public final Object apply(final Object buffer, final Object start, final Object length) throws IOException {
        // Returns the count of bytes read, or -1 at end of stream. A null offset or length fails
        // on unboxing.
        return stream.read((byte[]) buffer, ((Integer) start).intValue(), ((Integer) length).intValue());
    }
}
