/*
 * Adapts Files.createDirectory to a two-argument I/O function. apply casts its arguments to a Path
 * and a FileAttribute array, and creates the directory with those attributes. The composition
 * methods forward to the IOBiFunction defaults.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class CreateDirectoryFunction implements IOBiFunction {
    /**
     * Creates only the last name element and returns the path. A missing parent raises an
     * IOException, and an existing entry raises FileAlreadyExistsException.
     */
    @Override
    public final Object apply(Object path, Object attributes) throws IOException {
        return Files.createDirectory((Path) path, (FileAttribute[]) attributes);
    }

    @Override
    public IOBiFunction andThen(IOFunction after) {
        return IOBiFunction.super.andThen(after);
    }

    /**
     * Gives a plain BiFunction view from the interface default, for callers such as stream steps
     * that cannot take a checked IOException.
     */
    @Override
    public BiFunction asBiFunction() {
        return IOBiFunction.super.asBiFunction();
    }
}
