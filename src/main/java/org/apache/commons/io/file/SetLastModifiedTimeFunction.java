/*
 * Adapts Files.setLastModifiedTime to a two-argument I/O function that takes a Path and a
 * FileTime. Returning the path lets a following andThen stage keep working on the same file.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class SetLastModifiedTimeFunction implements IOBiFunction {

    @Override
    public IOBiFunction andThen(IOFunction after) {
        return IOBiFunction.super.andThen(after);
    }

    /**
     * Returns the path, and symbolic links are followed. A null time makes
     * Files.setLastModifiedTime throw NullPointerException.
     */
    @Override
    public final Object apply(Object path, Object time) throws IOException {
        // A missing file raises an IOException.
        return Files.setLastModifiedTime((Path) path, (FileTime) time);
    }

    @Override
    public BiFunction asBiFunction() {
        return IOBiFunction.super.asBiFunction();
    }
}
