/*
 * Exposes Files.find as a four-argument I/O function that returns a lazily filled stream of
 * matching paths. The caller must close that stream to release the directories it holds open.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiPredicate;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;

/**
 * Adapts a four-argument call to Files.find. Arguments are cast by position, so a value of the wrong
 * type throws ClassCastException.
 */
public final class FindFunction implements IOQuadFunction {

    @Override
    public IOQuadFunction andThen(IOFunction after) {
        return IOQuadFunction.super.andThen(after);
    }

    @Override
    public final Object apply(Object start, Object maxDepth, Object matcher, Object options) throws IOException {
        // maxDepth is unboxed from Integer, so a null depth throws NullPointerException. A depth
        // of 0 tests only start itself.
        return Files.find((Path) start, (Integer) maxDepth, (BiPredicate) matcher, (FileVisitOption[]) options);
    }
}
