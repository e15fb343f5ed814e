package org.apache.commons.io.file;

import j$.time.Instant;
import j$.time.TimeConversions;

import java.nio.file.attribute.FileTime;

public final class z1_2 {
    // Converts the desugared Instant to a platform Instant before building the FileTime.
    public static FileTime a(final Instant instant) {
        // The FileTime stands for the same instant, with no rounding here.
        return FileTime.from(TimeConversions.convert(instant));
    }
}
