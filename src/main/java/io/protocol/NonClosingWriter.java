/*
 * Length-prefixed writer bound to Message types. Closing it is allowed at any time and does
 * nothing to the stream.
 */
package io.protocol;

import encoding.CodedOutput;
import encoding.Message;

public final class NonClosingWriter<T extends Message> extends LengthPrefixedWriter<T> {
    // Leaves the underlying output open.
    @Override
    public final void close() {
    }

    public NonClosingWriter(CodedOutput.StreamOutput outputStream) {
        super(outputStream);
    }
}
