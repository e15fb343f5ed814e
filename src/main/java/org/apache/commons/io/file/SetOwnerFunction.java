/*
 * Adapts Files.setOwner to a two-argument I/O function. apply casts its arguments to a Path and a
 * UserPrincipal and changes the owner. A file system without owner support raises
 * UnsupportedOperationException.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserPrincipal;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class SetOwnerFunction implements IOBiFunction {

    /**
     * after receives the path that apply returns, so chained steps act on the same file.
     */
    @Override
    public IOBiFunction andThen(IOFunction after) {
        return IOBiFunction.super.andThen(after);
    }

    /**
     * Sets the file owner and returns the path. An owner that is not a UserPrincipal fails the
     * cast before any I/O.
     */
    @Override
    public final Object apply(Object path, Object owner) throws IOException {
        return Files.setOwner((Path) path, (UserPrincipal) owner);
    }

    @Override
    public BiFunction asBiFunction() {
        return IOBiFunction.super.asBiFunction();
    }
}
