/*
 * Exercises small predicate, function, consumer and supplier objects in filefilter that hold one
 * side of a filter check and take the other when test, apply, accept or get is called. The And and
 * Or pieces apply the tested filter to a fixed file, name or path. The name pieces check a fixed
 * file name against a filter built from the tested string and keep that filter's case rule. The
 * supplier pieces run a filter's visit check on a fixed path and answer CONTINUE when it accepts
 * and TERMINATE when it rejects.
 */
package org.apache.commons.io.filefilter;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.TERMINATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Collections;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.file.AccumulatorPathVisitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the filefilter predicate and supplier pieces against a temporary folder. */
public class FileFilterPiecesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void andOrPiecesAskEachFilter() throws IOException {
        File file = tmp.newFile("a.txt");
        Path path = file.toPath();
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
        IOFileFilter txt = new SuffixFileFilter(".txt");
        IOFileFilter log = new SuffixFileFilter(".log");
        // The predicate holds a folder and a name and asks the tested filter about them; the .txt
        // filter accepts a.txt.
        assertTrue(new AndFileNamePredicate(tmp.getRoot(), "a.txt").test(txt));
        // The .log filter rejects a.txt, so the And check is false.
        assertFalse(new AndFilterAttributesPredicate(path, attributes).test(log));
        assertTrue(new OrFileAcceptPredicate(file).test(txt));
        assertFalse(new OrFileNamePredicate(tmp.getRoot(), "a.txt").test(log));
        assertTrue(new OrPathAttributesPredicate(path, attributes).test(txt));
        OrFileFilter or = new OrFileFilter();
        // The adder appends the filter it receives to the OrFileFilter it was built with.
        new OrFileFilterAdder(or).accept(txt);
        assertEquals(Collections.singletonList(txt), or.getFileFilters());
        assertSame(txt, new IOFileFilterIdentityFunction().apply(txt));
    }

    @Test
    public void namePiecesMatchTheFixedName() {
        assertTrue(new NameFileFilterPredicate(new NameFileFilter("a.txt"), "a.txt").test("a.txt"));
        // The filter expects "A.TXT", but the fixed name is "a.txt", and the default matching is
        // case-sensitive.
        assertFalse(new NameFileFilterPredicate(new NameFileFilter("A.TXT"), "a.txt").test("A.TXT"));
        assertTrue(new PrefixFileNamePredicate(new PrefixFileFilter("a."), "a.txt").test("a."));
        assertTrue(new SuffixFileNamePredicate(new SuffixFileFilter(".txt"), "a.txt").test(".txt"));
        WildcardFileFilter wildcard = WildcardFileFilter.builder().setWildcards("*.t?t").get();
        assertTrue(new WildcardFileNamePredicate(wildcard, "a.txt").test("*.t?t"));
        // The name a.txt matches the wildcard "a.*".
        assertTrue(new FileWildcardPredicate(new File("dir", "a.txt")).test("a.*"));
        assertTrue(new PathWildcardPredicate(Paths.get("dir", "a.txt")).test("*.txt"));
        // a.txt does not match "*.log".
        assertFalse(new StringWildcardPredicate("a.txt").test("*.log"));
    }

    @Test
    public void namePiecesFollowTheFiltersCase() {
        String file = "Lease-2024.PDF";
        // With IOCase.INSENSITIVE, the lower-case name, prefix, suffix and wildcard all match the
        // mixed-case file name.
        assertTrue(new NameFileFilterPredicate(new NameFileFilter("lease-2024.pdf", IOCase.INSENSITIVE), file).test("lease-2024.pdf"));
        assertTrue(new PrefixFileNamePredicate(new PrefixFileFilter("lease", IOCase.INSENSITIVE), file).test("lease"));
        assertTrue(new SuffixFileNamePredicate(new SuffixFileFilter(".pdf", IOCase.INSENSITIVE), file).test(".pdf"));
        WildcardFileFilter wildcard = WildcardFileFilter.builder().setWildcards("lease-*.pdf").setIoCase(IOCase.INSENSITIVE).get();
        assertTrue(wildcard.accept(new File(file)));
        assertTrue(new WildcardFileNamePredicate(wildcard, file).test("lease-*.pdf"));
        // The same suffix with IOCase.SENSITIVE misses the upper-case extension.
        assertFalse(new SuffixFileNamePredicate(new SuffixFileFilter(".pdf", IOCase.SENSITIVE), file).test(".pdf"));
    }

    @Test
    public void attributeFiltersRunOnGet() throws IOException {
        // One empty file, one 10-byte file, and one whose name starts with a dot, which counts as
        // hidden on POSIX systems.
        Path empty = tmp.newFile("e").toPath();
        Path full = Files.write(tmp.getRoot().toPath().resolve("f"), new byte[10]);
        Path hidden = tmp.newFile(".h").toPath();
        EmptyFileFilter emptyFilter = (EmptyFileFilter) EmptyFileFilter.EMPTY;
        // The empty file passes the EMPTY filter and the 10-byte file fails it, giving CONTINUE
        // and TERMINATE.
        assertEquals(CONTINUE, new EmptyFileFilterSupplier(emptyFilter, empty).get());
        assertEquals(TERMINATE, new EmptyFileFilterSupplier(emptyFilter, full).get());
        // SizeFileFilter(5) accepts files of at least 5 bytes, so the 10-byte file passes.
        assertEquals(CONTINUE, new SizeFileFilterSupplier(new SizeFileFilter(5), full).get());
        assertEquals(CONTINUE, new HiddenFileFilterSupplier((HiddenFileFilter) HiddenFileFilter.HIDDEN, hidden).get());
        Files.setLastModifiedTime(full, FileTime.fromMillis(0));
        // The time is set to 0 and the cutoff is now, so the file counts as older than the cutoff
        // and passes.
        assertEquals(CONTINUE, new AgeFileFilterSupplier(new AgeFileFilter(System.currentTimeMillis()), full).get());
        AccumulatorPathVisitor visitor = AccumulatorPathVisitor.withLongCounters();
        BasicFileAttributes attributes = Files.readAttributes(full, BasicFileAttributes.class);
        assertEquals(CONTINUE, new PathVisitorFilterSupplier(new PathVisitorFileFilter(visitor), full, attributes).get());
        // The visitor recorded full, so the supplier passed the file on to it as well as answering
        // CONTINUE.
        assertEquals(Collections.singletonList(full), visitor.getFileList());
    }
}
