/*
 * Wraps one RandomAccessFile; each apply reads into the caller's buffer and returns the count as a
 * boxed Integer. The file pointer is shared, so successive calls continue where the last one
 * stopped.
 */
package org.apache.commons.io;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

/**
 * Exposes RandomAccessFile.read(byte[], int, int) as a three-argument function of buffer, offset
 * and length.
 */
public final class RandomAccessFileReadFunction implements IOTriFunction {

    /**
     * This class only reads; it never closes the file.
     */
    public final RandomAccessFile file;

    public RandomAccessFileReadFunction(final RandomAccessFile file) {
        this.file = file;
    }

    @Override
    public IOTriFunction andThen(IOFunction function) {
        // andThen maps the boxed count, -1 included.
        return IOTriFunction.super.andThen(function);
    }

    @Override
    public final Object apply(final Object buffer, final Object start, final Object length) throws IOException {
        // Reads from the current file pointer and moves it forward. Returns -1 at end of file; a
        // null offset or length fails on unboxing.
        return file.read((byte[]) buffer, ((Integer) start).intValue(), ((Integer) length).intValue());
    }
}
