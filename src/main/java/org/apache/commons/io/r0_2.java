package org.apache.commons.io;

import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.output.ThresholdingOutputStream;

/**
 * Passes each ThresholdingOutputStream to IOUtils.c. accept declares no IOException here.
 */
public final class r0_2 implements IOConsumer {

    @Override
    public final void accept(Object thresholdingOutputStream) {
        // An argument of another type fails the cast before IOUtils.c runs.
        IOUtils.c((ThresholdingOutputStream) thresholdingOutputStream);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return org.apache.commons.io.function.z_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.z_2.b(this);
    }
}
