/*
 * Adapts Files.getOwner to a two-argument I/O function. apply casts its arguments to a Path and a
 * LinkOption array and reads the owner attribute. A file system without owner support raises
 * UnsupportedOperationException.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class GetOwnerFunction implements IOBiFunction {

    /**
     * after receives the UserPrincipal that apply returns.
     */
    @Override
    public IOBiFunction andThen(IOFunction after) {
        return IOBiFunction.super.andThen(after);
    }

    /**
     * Returns the owner as a UserPrincipal. With NOFOLLOW_LINKS, a symbolic link reports its own
     * owner rather than its target's.
     */
    @Override
    public final Object apply(Object path, Object options) throws IOException {
        return Files.getOwner((Path) path, (LinkOption[]) options);
    }

    @Override
    public BiFunction asBiFunction() {
        return IOBiFunction.super.asBiFunction();
    }
}
