/*
 * Frames serialized messages for a stream. Each write emits a length, a four-byte magic header and
 * then the message bytes, and then flushes. Subclasses decide how close behaves.
 */
package io.protocol;

import encoding.CodedOutput;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class LengthPrefixedWriter<T> implements Closeable {
    public final CodedOutput output;

    public LengthPrefixedWriter(CodedOutput.StreamOutput outputStream) {
        this.output = outputStream;
    }

    public final void writeMessage(payload.SerializedMessage message) {
        try {
            byte[] data = message.toByteArray();
            int magic = Header.magicNumber;
            // The magic number as four big-endian bytes
            byte[] header = {(byte) (magic >> 24 & 0xff), (byte) (magic >> 16 & 0xff), (byte) (magic >> 8 & 0xff),
                    (byte) (magic & 0xff)};
            // Payloads over 5242880 bytes (5 MiB) are rejected before anything is written, so no
            // partial frame reaches the output.
            if (data.length > 5242880) {
                throw new IOException("Byte array length exceed! Required: <5242880, but got:" + data.length);
            }
            // The length also counts the header, so a 100-byte message is written with length 104.
            output.writeLength(data.length + 4);
            output.writeBytes(header, 0, 4);
            output.writeBytes(data, 0, data.length);
            output.flush();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
