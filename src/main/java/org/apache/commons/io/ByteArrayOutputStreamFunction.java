/*
 * An IOFunction that ignores its argument and always hands back the one byte-array stream given at
 * construction, so every caller gets the same in-memory buffer. Because that stream is shared,
 * anything written through any returned reference lands in one buffer. The composition overrides
 * only call the interface defaults and add no behaviour of their own.
 */
package org.apache.commons.io;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream;

/**
 * Binds one UnsynchronizedByteArrayOutputStream and returns it for each ThresholdingOutputStream
 * passed in.
 */
public final class ByteArrayOutputStreamFunction implements IOFunction {

    /**
     * Owned by the creator; this function never closes or resets it.
     */
    public final UnsynchronizedByteArrayOutputStream stream;

    public ByteArrayOutputStreamFunction(UnsynchronizedByteArrayOutputStream stream) {
        this.stream = stream;
    }

    /**
     * The composition overloads are chosen by parameter type, because Function and IOFunction
     * differ in whether the other step may throw IOException.
     */
    @Override
    public IOConsumer andThen(Consumer consumer) {
        // The resulting IOConsumer passes its input through apply, so the consumer always receives
        // the bound stream.
        return IOFunction.super.andThen(consumer);
    }

    @Override
    public final Object apply(Object thresholdingOutputStream) {
        // The same captured stream is returned by every call; the argument is not used.
        return stream;
    }

    @Override
    public Function asFunction() {
        return IOFunction.super.asFunction();
    }

    @Override
    public IOFunction compose(Function function) {
        // compose runs the given function first, but its result is thrown away because apply
        // ignores its argument; that step still runs for its side effects and exceptions.
        return IOFunction.super.compose(function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // The IO consumer also receives the bound stream, and may throw IOException.
        return IOFunction.super.andThen(consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return IOFunction.super.compose(function);
    }

    @Override
    public IOFunction andThen(Function function) {
        // andThen hands the bound stream to the next function and returns that function's result.
        return IOFunction.super.andThen(function);
    }

    @Override
    public IOSupplier compose(Supplier supplier) {
        // Yields an IOSupplier whose get calls the supplier, then returns the bound stream
        // regardless of what it supplied.
        return IOFunction.super.compose(supplier);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return IOFunction.super.andThen(function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        // The same as the Supplier overload, except that the supplier may throw IOException.
        return IOFunction.super.compose(supplier);
    }
}
