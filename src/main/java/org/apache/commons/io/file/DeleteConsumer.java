/*
 * Adapts Files.delete to an I/O consumer. accept casts its argument to Path and removes that
 * single entry, so a directory must be emptied first. andThen and asConsumer use the interface
 * defaults.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

public final class DeleteConsumer implements IOConsumer {

    /**
     * A missing path raises NoSuchFileException, and a non-empty directory raises
     * DirectoryNotEmptyException.
     */
    @Override
    public final void accept(Object path) throws IOException {
        Files.delete((Path) path);
    }

    @Override
    public IOConsumer andThen(IOConsumer after) {
        return IOConsumer.super.andThen(after);
    }

    @Override
    public Consumer asConsumer() {
        return IOConsumer.super.asConsumer();
    }
}
