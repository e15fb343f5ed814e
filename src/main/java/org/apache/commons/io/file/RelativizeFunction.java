/*
 * Maps each path to its form relative to a fixed base, for use in stream map steps. Composition
 * goes through the Function defaults.
 */
package org.apache.commons.io.file;

import java.nio.file.Path;
import java.util.function.Function;

public final class RelativizeFunction implements Function {

    public final Path base;

    public RelativizeFunction(Path base) {
        this.base = base;
    }

    @Override
    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    /**
     * Gives the path relative to the base; for example, base /a and path /a/b/c give b/c. Mixing
     * absolute and relative paths throws IllegalArgumentException.
     */
    @Override
    public final Object apply(Object path) {
        // A path outside the base gains .. segments; for example, base /a/b and path /a/c give
        // ../c.
        return this.base.relativize((Path) path);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
