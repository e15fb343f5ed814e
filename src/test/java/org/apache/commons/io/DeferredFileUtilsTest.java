/*
 * Exercises small supplier and function objects in org.apache.commons.io that take their file
 * arguments in the constructor and act only when get or apply is called. The first test shows this
 * by rewriting the file after building SizeOfSupplier and reading the new size. The others compare
 * modification times set to fixed millisecond values and list files by extension, by filter, and
 * as directories only, all inside a TemporaryFolder.
 */
package org.apache.commons.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.function.IOSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the deferred FileUtils pieces (sizes, dates, listings) against a temporary folder. */
@SuppressWarnings("unchecked")
public class DeferredFileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizesAreMeasuredWhenAsked() throws IOException {
        File dir = tmp.newFolder("d");
        File file = new File(dir, "f.bin");
        Files.write(file.toPath(), new byte[5]);
        // Built while the file holds 5 bytes; it is rewritten to 7 before get(), and get() reports
        // 7, so the size is read at call time.
        IOSupplier<?> size = new SizeOfSupplier(file);
        Files.write(file.toPath(), new byte[7]);
        assertEquals(7L, size.get());
        assertEquals(BigInteger.valueOf(7), new SizeOfAsBigIntegerSupplier(file).get());
        // The folder holds only f.bin, so its total size is the same 7 bytes.
        assertEquals(7L, new SizeOfDirectorySupplier(dir).get());
        assertEquals(BigInteger.valueOf(7), new SizeOfDirectoryAsBigIntegerSupplier(dir).get());
        // The supplier returns an open stream that the caller must close.
        try (InputStream in = (InputStream) new NewInputStreamSupplier(file).get()) {
            assertEquals(7, IOUtils.toByteArray(in).length);
        }
    }

    @Test
    public void comparesModificationTimes() throws IOException {
        File old = tmp.newFile("old");
        File young = tmp.newFile("young");
        // 1_000_000_000_000 and 2_000_000_000_000 ms are whole seconds, so they survive file
        // systems with coarse timestamps; mid at 1_500_000_000_000 lies between them.
        old.setLastModified(1_000_000_000_000L);
        young.setLastModified(2_000_000_000_000L);
        Instant mid = Instant.ofEpochMilli(1_500_000_000_000L);
        assertEquals(true, new FileNewerThanFileSupplier(young, old).get());
        assertEquals(true, new FileOlderThanFileSupplier(old, young).get());
        assertEquals(true, new FileNewerThanInstantSupplier(young, mid).get());
        assertEquals(true, new FileOlderThanInstantSupplier(old, mid).get());
        // old at 1e12 ms is not newer than mid at 1.5e12 ms, so this is false.
        assertEquals(false, new FileNewerThanMillisSupplier(old, mid.toEpochMilli()).get());
        // mid placed in UTC is still the same instant, so the zoned check agrees with the instant
        // checks.
        assertEquals(true, new FileNewerThanDateTimeSupplier(young, mid.atZone(ZoneOffset.UTC)).get());
        assertEquals(2_000_000_000_000L, new LastModifiedFunction().apply(young));
    }

    @Test
    public void listsFilesByExtensionAndFilter() throws IOException {
        File root = tmp.getRoot();
        File sub = tmp.newFolder("sub");
        File a = tmp.newFile("a.txt");
        File b = tmp.newFile("sub/b.txt");
        tmp.newFile("c.log");
        Set<File> txt = new HashSet<>(Arrays.asList(a, b));
        // Recursion is on, so sub/b.txt is found; extensions are given without the dot, and c.log
        // is left out. The stream is closed by try-with-resources.
        try (Stream<File> s = (Stream<File>) new StreamFilesSupplier(root, true, new String[] {"txt"}).get()) {
            assertEquals(txt, s.collect(Collectors.toSet()));
        }
        // The suffix filter picks files and TrueFileFilter lets the walk enter every folder.
        Collection<File> files = (Collection<File>) new ListFilesFunction(new SuffixFileFilter(".txt"), TrueFileFilter.INSTANCE)
                .apply(root);
        assertEquals(txt, new HashSet<>(files));
        // FalseFileFilter keeps every file out, so only folders come back, and the starting folder
        // counts as one of them.
        Collection<File> dirs = (Collection<File>) new ListFilesAndDirsFunction(FalseFileFilter.INSTANCE, TrueFileFilter.INSTANCE).apply(root);
        assertEquals(new HashSet<>(Arrays.asList(root, sub)), new HashSet<>(dirs));
        // A failed visit still answers CONTINUE, so a walk goes on past the error.
        assertEquals(FileVisitResult.CONTINUE, new ContinueOnVisitFailedFunction().apply(root.toPath(), new IOException()));
    }
}
