/*
 * Converts an Instant to a FileTime in one static call, for setting file timestamps from java.time
 * values.
 */
package org.apache.commons.io.file;

import java.nio.file.attribute.FileTime;
import java.time.Instant;

public final class InstantFileTime {
    // Builds the FileTime straight from the Instant.
    public static FileTime of(final Instant instant) {
        // The FileTime stands for the same instant, with no rounding here.
        return FileTime.from(instant);
    }
}
