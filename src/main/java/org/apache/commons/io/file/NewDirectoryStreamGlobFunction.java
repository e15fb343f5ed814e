/*
 * Adapts the glob form of Files.newDirectoryStream to a two-argument I/O function that takes a
 * Path and a pattern String. An invalid pattern raises PatternSyntaxException, and entries come
 * back in no set order.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class NewDirectoryStreamGlobFunction implements IOBiFunction {

    @Override
    public IOBiFunction andThen(IOFunction after) {
        return IOBiFunction.super.andThen(after);
    }

    /**
     * The glob matches entry names only. The returned stream keeps the directory open, so the
     * caller must close it.
     */
    @Override
    public final Object apply(Object path, Object glob) throws IOException {
        return Files.newDirectoryStream((Path) path, (String) glob);
    }

    @Override
    public BiFunction asBiFunction() {
        return IOBiFunction.super.asBiFunction();
    }
}
