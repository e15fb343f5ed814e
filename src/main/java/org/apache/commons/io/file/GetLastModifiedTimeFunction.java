/*
 * Adapts Files.getLastModifiedTime to a two-argument I/O function that takes a Path and a
 * LinkOption array and returns the file's FileTime. A missing file raises an IOException.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class GetLastModifiedTimeFunction implements IOBiFunction {

    @Override
    public IOBiFunction andThen(IOFunction after) {
        return IOBiFunction.super.andThen(after);
    }

    /**
     * Options must arrive as a LinkOption array, which may be empty. NOFOLLOW_LINKS reads the
     * link's own time instead of its target's.
     */
    @Override
    public final Object apply(Object path, Object options) throws IOException {
        return Files.getLastModifiedTime((Path) path, (LinkOption[]) options);
    }

    /**
     * Plain BiFunction view from the interface default, for use where checked exceptions are not
     * allowed.
     */
    @Override
    public BiFunction asBiFunction() {
        return IOBiFunction.super.asBiFunction();
    }
}
