/*
 * Checks that NonClosingWriter frames each message as a varint length, four fixed bytes and the
 * message bytes, rejects a message over 5 MiB before writing anything, and leaves the underlying
 * stream open on close. Messages are given as lambdas that return their bytes.
 */
package io.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import encoding.CodedOutput;
import org.junit.Test;

public class NonClosingWriterTest {
    /**
     * JUnit builds a new test instance for each method, so each test starts with an empty sink and
     * its own writer.
     */
    private final ByteArrayOutputStream sink = new ByteArrayOutputStream();
    private final NonClosingWriter<encoding.Message> writer =
            new NonClosingWriter<>(new CodedOutput.StreamOutput(sink));

    @Test
    public void writesLengthMagicAndBytes() {
        byte[] data = new byte[300];
        // The last body byte is set to 7 so the test can check that the body ends the output.
        data[299] = 7;
        writer.writeMessage(() -> data);

        byte[] out = sink.toByteArray();
        // 304 as a varint is B0 02; then 6329B154, then the message.
        assertEquals(2 + 4 + 300, out.length);
        assertArrayEquals(new byte[] {(byte) 0xB0, 0x02, 0x63, 0x29, (byte) 0xB1, 0x54},
                Arrays.copyOf(out, 6));
        assertEquals(7, out[out.length - 1]);
    }

    @Test
    public void oversizedMessageWritesNothing() {
        try {
            // 5 * 1024 * 1024 + 1 is 5242881 bytes, one past 5 MiB; the empty sink afterwards
            // shows the size check runs before any byte is written.
            writer.writeMessage(() -> new byte[5 * 1024 * 1024 + 1]);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(0, sink.size());
        }
    }

    @Test
    public void closeLeavesStreamOpen() {
        boolean[] closed = {false};
        ByteArrayOutputStream stream = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        NonClosingWriter<encoding.Message> w = new NonClosingWriter<>(new CodedOutput.StreamOutput(stream));
        // Writing after close() still works, and the stream's own close is never called.
        w.close();
        w.writeMessage(() -> new byte[] {1});
        assertFalse(closed[0]);
        // A 1-byte body gives a length of 5, one varint byte, so 1 + 4 + 1 = 6 bytes.
        assertEquals(1 + 4 + 1, stream.size());
    }
}
