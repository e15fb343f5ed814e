/*
 * A stateless IOConsumer: each accept casts to File and registers it with
 * FileUtils.forceDeleteOnExit, so the deletions pile up until the JVM shuts down.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Schedules each File for deletion when the JVM exits, and a directory together with its contents.
 */
public final class ForceDeleteOnExitConsumer implements IOConsumer {

    @Override
    public final void accept(Object file) throws IOException {
        // Nothing is deleted now. An IOException from scheduling propagates.
        FileUtils.forceDeleteOnExit((File) file);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // andThen runs the next consumer right after scheduling, while the file is still in place.
        return IOConsumer.super.andThen(consumer);
    }

    @Override
    public Consumer asConsumer() {
        return IOConsumer.super.asConsumer();
    }
}
