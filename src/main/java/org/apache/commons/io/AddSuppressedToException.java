/*
 * A stateful Consumer adapter: every accept adds to the same held exception, so one instance
 * gathers the failures of many calls in one place.
 */
package org.apache.commons.io;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Adds each IOException it receives to the held exception as suppressed, so several failures can
 * surface together.
 */
public final class AddSuppressedToException implements Consumer {

    /**
     * All accept calls share this exception, and its suppressed list keeps the order in which
     * accept was called.
     */
    public final Exception exception;

    public AddSuppressedToException(final Exception exception) {
        this.exception = exception;
    }

    @Override
    public final void accept(final Object e) {
        // An argument that is not an IOException fails the cast. Null, or the held exception
        // itself, makes addSuppressed throw.
        exception.addSuppressed((IOException) e);
    }

    /**
     * andThen runs this accept first, then the given consumer on the same argument.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
