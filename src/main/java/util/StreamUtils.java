package util;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.io.Streams;

/**
 * Stream helpers for the key parsers.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Reads until len bytes are in buf or the stream ends, and returns how many were read. A short
     * read is not an error: the rest of buf keeps its old contents.
     */
    public static int readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        return Streams.readFully(in, buf, off, len);
    }
}
