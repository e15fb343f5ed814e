package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Path;
import java.util.function.BiPredicate;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;

/**
 * Adapts a four-argument call to f_2.a. Arguments are cast by position, so a value of the wrong
 * type throws ClassCastException.
 */
public final class v0_2 implements IOQuadFunction {

    @Override
    public IOQuadFunction andThen(IOFunction after) {
        return org.apache.commons.io.function.x0_2.a(this, after);
    }

    @Override
    public final Object apply(Object start, Object maxDepth, Object matcher, Object options) throws IOException {
        return f_2.a((Path) start, (Integer) maxDepth, (BiPredicate) matcher, (FileVisitOption[]) options);
    }
}
