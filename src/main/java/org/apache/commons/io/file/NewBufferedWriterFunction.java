/*
 * Adapts Files.newBufferedWriter to a two-argument I/O function that opens a path for writing with
 * the given OpenOption array and returns the writer. The caller owns the writer and must close it,
 * which flushes the buffer and releases the file.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class NewBufferedWriterFunction implements IOBiFunction {

    @Override
    public IOBiFunction andThen(IOFunction after) {
        return IOBiFunction.super.andThen(after);
    }

    /**
     * An empty options array creates the file or truncates it. Text is encoded as UTF-8 and
     * buffered until flushed or closed.
     */
    @Override
    public final Object apply(Object path, Object options) throws IOException {
        return Files.newBufferedWriter((Path) path, (OpenOption[]) options);
    }

    @Override
    public BiFunction asBiFunction() {
        return IOBiFunction.super.asBiFunction();
    }
}
