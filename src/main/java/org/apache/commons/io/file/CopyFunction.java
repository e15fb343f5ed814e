/*
 * Adapts Files.copy to a three-argument I/O function taking a source Path, a target Path and a
 * CopyOption array as untyped arguments. Each argument is cast by position, so a wrong type throws
 * ClassCastException before any copying.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

public final class CopyFunction implements IOTriFunction {
    /**
     * Returns the target path. Without REPLACE_EXISTING, an existing target raises
     * FileAlreadyExistsException.
     */
    @Override
    public final Object apply(Object source, Object target, Object options) throws IOException {
        return Files.copy((Path) source, (Path) target, (CopyOption[]) options);
    }

    /**
     * Delegates to the interface default, which hands the copied target path to after.
     */
    @Override
    public IOTriFunction andThen(IOFunction after) {
        return IOTriFunction.super.andThen(after);
    }
}
