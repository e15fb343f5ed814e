/*
 * Exercises small function, consumer and predicate objects in org.apache.commons.io.file that run
 * one file step when apply, accept or test is called, all inside a TemporaryFolder. One test
 * creates a folder, copies a file into it, reads its lines and deletes the copy; another writes a
 * modification time and reads it back. A third lists, globs, finds and relativizes paths and
 * checks path filters; the last deletes a folder tree and counts what went. Option and attribute
 * arrays are passed empty, so each step runs with its defaults.
 */
package org.apache.commons.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFileAttributes;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the deferred Files and PathUtils pieces of the file package. */
@SuppressWarnings("unchecked")
public class DeferredFileOpsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsCopiesReadsAndDeletes() throws IOException {
        Path root = tmp.getRoot().toPath();
        // With no attributes, the created folder's path is returned.
        Path dir = (Path) new CreateDirectoryFunction().apply(root.resolve("d"), new FileAttribute[0]);
        assertTrue(Files.isDirectory(dir));
        // Files.write ends each line with a separator, so reading the copy gives the same two
        // lines back.
        Path source = Files.write(root.resolve("a.txt"), Arrays.asList("one", "two"));
        Path copy = (Path) new CopyFunction().apply(source, dir.resolve("b.txt"), new CopyOption[0]);
        assertEquals(Arrays.asList("one", "two"), new ReadAllLinesFunction().apply(copy));
        new DeleteConsumer().accept(copy);
        assertFalse(Files.exists(copy));
    }

    @Test
    public void setsAndReadsLastModifiedTime() throws IOException {
        Path file = tmp.newFile().toPath();
        // A whole-second instant, so the value survives file systems with coarse timestamps.
        FileTime time = InstantFileTime.of(Instant.parse("2020-01-02T03:04:05Z"));
        new SetLastModifiedTimeFunction().apply(file, time);
        assertEquals(time, new GetLastModifiedTimeFunction().apply(file, new LinkOption[0]));
    }

    @Test
    public void listsFindsRelativizesAndFilters() throws IOException {
        Path root = tmp.getRoot().toPath();
        Path txt = Files.createFile(root.resolve("a.txt"));
        Path log = Files.createFile(root.resolve("b.log"));
        // Both directory streams sit in one try-with-resources, so both are closed.
        try (DirectoryStream<Path> all = (DirectoryStream<Path>) new NewDirectoryStreamFunction().apply(root);
                DirectoryStream<Path> globbed = (DirectoryStream<Path>) new NewDirectoryStreamGlobFunction().apply(root, "*.txt")) {
            // The plain stream sees both files, while the "*.txt" glob keeps only a.txt.
            assertEquals(2, toList(all).size());
            assertEquals(Collections.singletonList(txt), toList(globbed));
        }
        BiPredicate<Path, BasicFileAttributes> isTxt = (p, a) -> p.toString().endsWith(".txt");
        // A max depth of 1 covers the root and its direct entries, and the predicate keeps only
        // names ending in .txt.
        try (Stream<Path> found = (Stream<Path>) new FindFunction().apply(root, 1, isTxt, new FileVisitOption[0])) {
            assertEquals(Collections.singletonList(txt), found.collect(Collectors.toList()));
        }
        // Relative to the root, the file is its bare name.
        assertEquals(Paths.get("a.txt"), new RelativizeFunction(root).apply(txt));
        SuffixFileFilter txtOnly = new SuffixFileFilter(".txt");
        assertTrue(new ReadablePathFilterPredicate(txtOnly).test(txt));
        // b.log fails the .txt filter, so the predicate answers false.
        assertFalse(new PathFilterPredicate(txtOnly, true).test(log));
    }

    @Test
    public void deletesDirectoryTreeAndCountsIt() throws IOException {
        Path dir = tmp.newFolder("tree").toPath();
        Files.write(dir.resolve("f"), new byte[3]);
        // Reading PosixFileAttributes needs a POSIX file system; elsewhere this call throws
        // UnsupportedOperationException.
        PosixFileAttributes attributes = Files.readAttributes(dir, PosixFileAttributes.class);
        // The tree holds one file f and the folder itself, so both counters end at 1 once the
        // folder is gone.
        Counters.PathCounters counters = (Counters.PathCounters) new DeleteDirectoryFunction(new LinkOption[0], new DeleteOption[0], dir)
                .apply(attributes);
        assertFalse(Files.exists(dir));
        assertEquals(1L, counters.getFileCounter().get());
        assertEquals(1L, counters.getDirectoryCounter().get());
    }

    /**
     * Copies the paths into a list; a DirectoryStream can be iterated only once, so its entries
     * must be taken in a single pass.
     */
    private static List<Path> toList(Iterable<Path> paths) {
        List<Path> list = new ArrayList<>();
        paths.forEach(list::add);
        return list;
    }
}
