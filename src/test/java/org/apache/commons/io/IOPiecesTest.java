/*
 * Exercises small function, supplier, consumer and predicate objects in org.apache.commons.io that
 * take fixed arguments in the constructor and the rest when applied. They read into a buffer at an
 * offset from a stream, a RandomAccessFile and a URL, close with or without rethrowing, replace or
 * detect characters that are illegal in file names on a given FileSystem, and match an IOCase by
 * name. Each test checks both the result and how the work was done, such as which buffer bytes
 * changed.
 */
package org.apache.commons.io;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the IOUtils, FileSystem and IOCase pieces of the root package. */
@SuppressWarnings("unchecked")
public class IOPiecesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsThroughStreamFileAndUrlPieces() throws IOException {
        byte[] buffer = new byte[4];
        // Reads 3 bytes into the buffer starting at index 1, so index 0 keeps its zero and the
        // buffer reads "\0abc".
        assertEquals(3, new InputStreamReadFunction(new ByteArrayInputStream("abc".getBytes(UTF_8))).apply(buffer, 1, 3));
        assertEquals("\0abc", new String(buffer, UTF_8));
        File file = tmp.newFile();
        Files.write(file.toPath(), "hello".getBytes(UTF_8));
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Two bytes at index 0 overwrite "\0a" with "he", leaving "hebc".
            assertEquals(2, new RandomAccessFileReadFunction(raf).apply(buffer, 0, 2));
            assertEquals("hebc", new String(buffer, UTF_8));
        }
        try (InputStream in = (InputStream) new UrlStreamSupplier(file.toURI().toURL()).get()) {
            assertEquals("hello", IOUtils.toString(in, UTF_8));
        }
        try {
            // Throws a NullPointerException whose message is "input".
            new MissingInputSupplier().get();
            fail();
        } catch (NullPointerException e) {
            assertEquals("input", e.getMessage());
        }
        UnsynchronizedByteArrayOutputStream out = UnsynchronizedByteArrayOutputStream.builder().get();
        // Hands back the stream it was built with, whatever argument it gets.
        assertSame(out, new ByteArrayOutputStreamFunction(out).apply(null));
        try {
            new ByteArrayLimitConsumer().accept(null);
            fail();
        } catch (IllegalArgumentException expected) {
            // the size limit of a byte array
        }
    }

    @Test
    public void closesLoudlyOrQuietly() throws IOException {
        AtomicInteger closed = new AtomicInteger();
        Closeable counting = closed::incrementAndGet;
        Closeable failing = () -> {
            throw new IOException("close");
        };
        new CloseConsumer().accept(counting);
        // counting is closed twice, once loudly and once quietly, and the quiet close of failing
        // swallows its IOException, so the count ends at 2.
        new CloseQuietlyConsumer().accept(counting);
        new CloseQuietlyConsumer().accept(failing);
        assertEquals(2, closed.get());
        try {
            // The loud close lets the IOException from failing reach the caller.
            new CloseConsumer().accept(failing);
            fail();
        } catch (IOException expected) {
            // IOUtils.close lets it through
        }
    }

    @Test
    public void replacesAndDetectsIllegalFileNameChars() {
        // On LINUX both '/' and '\0' are illegal, so each is mapped to '_' and the code points are
        // collected back into a string.
        StringBuilder legal = "a/b\0c".chars().map(new IllegalFileNameCharReplacer(FileSystem.LINUX, '_'))
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append);
        assertEquals("a_b_c", legal.toString());
        // ':' is illegal in a WINDOWS file name but allowed on LINUX.
        assertTrue("a:b".chars().anyMatch(new IllegalFileNameCharPredicate(FileSystem.WINDOWS)));
        assertFalse("a:b".chars().anyMatch(new IllegalFileNameCharPredicate(FileSystem.LINUX)));
    }

    @Test
    public void findsIOCaseByExactName() {
        // The name is compared case-sensitively: "Insensitive" finds INSENSITIVE and the
        // lower-case spelling finds nothing.
        assertEquals(Optional.of(IOCase.INSENSITIVE), Stream.of(IOCase.values()).filter(new IOCaseNamePredicate("Insensitive")).findFirst());
        assertFalse(Stream.of(IOCase.values()).anyMatch(new IOCaseNamePredicate("insensitive")));
    }
}
