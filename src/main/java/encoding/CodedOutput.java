/*
 * Defines a small writer contract for length-prefixed output. StreamOutput is the one
 * implementation: it encodes each length with the varint loop and passes bytes straight through to
 * its stream.
 */
package encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encoded output: lengths as unsigned base-128 varints (seven bits a byte, low group first, high bit
 * set on every byte but the last), raw bytes as they are.
 */
public abstract class CodedOutput {
    public abstract void writeLength(int length) throws IOException;

    public abstract void writeBytes(byte[] bytes, int offset, int length) throws IOException;

    public abstract void flush() throws IOException;

    /**
     * Writes straight to an OutputStream; flush flushes that stream. The stream is never closed here.
     */
    public static final class StreamOutput extends CodedOutput {
        private final OutputStream out;

        public StreamOutput(OutputStream out) {
            this.out = out;
        }

        // The value is taken as unsigned 32 bits, so 1 to 5 bytes are written; 300 gives AC 02.
        @Override
        public void writeLength(int length) throws IOException {
            // Runs while bits remain above the low seven: 127 writes 7F, while 128 writes 80 01.
            while ((length & ~0x7f) != 0) {
                out.write((length & 0x7f) | 0x80);
                // The unsigned shift makes a negative value end after five bytes: -1 writes FF FF
                // FF FF 0F.
                length >>>= 7;
            }
            out.write(length);
        }

        @Override
        public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
            out.write(bytes, offset, length);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }
    }
}
