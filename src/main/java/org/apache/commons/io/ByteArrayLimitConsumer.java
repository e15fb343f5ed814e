/*
 * A stateless IOConsumer that never returns normally: every accept throws, whatever it is given.
 */
package org.apache.commons.io;

import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Rejects each ThresholdingOutputStream that reached its threshold with IllegalArgumentException.
 * accept declares no IOException here.
 */
public final class ByteArrayLimitConsumer implements IOConsumer {

    @Override
    public final void accept(Object thresholdingOutputStream) {
        // The stream itself is not used; more than Integer.MAX_VALUE bytes cannot fit an array.
        throw new IllegalArgumentException(
                String.format("Cannot read more than %,d into a byte array", Integer.MAX_VALUE));
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // andThen never reaches the given consumer, because this accept always throws first.
        return IOConsumer.super.andThen(consumer);
    }

    @Override
    public Consumer asConsumer() {
        // asConsumer exposes accept as a plain Consumer, which still throws on every call.
        return IOConsumer.super.asConsumer();
    }
}
