/*
 * Adapts Files.isSameFile to a two-argument I/O function. The Boolean result is returned as
 * Object, so callers must cast it back. Paths from different providers give false, and a missing
 * file raises IOException.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class IsSameFileFunction implements IOBiFunction {
    @Override
    public IOBiFunction andThen(IOFunction after) {
        return IOBiFunction.super.andThen(after);
    }

    /**
     * True when both paths locate the same file. Equal paths give true without I/O; otherwise both
     * files may be accessed.
     */
    @Override
    public final Object apply(Object path, Object path2) throws IOException {
        return Files.isSameFile((Path) path, (Path) path2);
    }

    @Override
    public BiFunction asBiFunction() {
        return IOBiFunction.super.asBiFunction();
    }
}
