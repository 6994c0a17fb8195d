/*
 * Exercises IOUtils inside a JUnit temporary directory. It covers line-based writing and reading
 * with trimming, blank dropping and a blacklist, stream copying with a byte limit, and Java
 * serialization to bytes and to files. It also covers recursive copy, move into a directory and
 * delete, splitting file names and paths, and closing several Closeables where one fails.
 */
package com.branovex.drmtoday.util;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IOUtilsTest {

    /**
     * JUnit creates this directory for each test and removes it afterwards. Every file in these
     * tests is created under it.
     */
    @TempDir
    File dir;

    @Test
    void linesAreWrittenAppendedGreppedAndReadBackTrimmedFilteredAndBlacklisted() throws IOException {
        final File file = new File(dir, "lines.txt");
        // Each written line ends with "\n" and the empty line is kept. The appended "ä" reads back
        // intact because the file is read as UTF-8.
        IOUtils.writeStringCollectionToFile(file, Arrays.asList(" a ", "", "b", "c"));
        IOUtils.appendLineToFile(file, "ä");
        assertEquals(" a \n\nb\nc\nä\n", IOUtils.readStringFromFile(file, "UTF-8"));
        final List<String> lines = new ArrayList<>();
        // With these two flags and the blacklist ["c"], the result shows " a " trimmed to "a", the
        // empty line dropped and "c" removed.
        IOUtils.readFileToStringCollection(file, lines, Collections.singletonList("c"), "UTF-8", false, true);
        assertEquals(Arrays.asList("a", "b", "ä"), lines);
        // grep returns matching lines untrimmed and newline-terminated. Only " a " contains "a";
        // "ä" is a different character.
        assertEquals(" a \n", IOUtils.grepLinesFromFile(file, "UTF-8", "a"));
    }

    @Test
    void streamsAreCopiedWithinTheirLimitAndObjectsSerializedBothWays() throws Exception {
        final byte[] data = new byte[10_000];
        Arrays.fill(data, (byte) 7);
        // A limit equal to the data length passes. A limit one byte lower (9_999) fails, with the
        // limit named in the message.
        assertArrayEquals(data, IOUtils.toByteArray(new ByteArrayInputStream(data), data.length));
        final IOException e = assertThrows(IOException.class, () -> IOUtils.toByteArray(new ByteArrayInputStream(data), 9_999));
        assertEquals("Too many incoming bytes. The maximum allowed bytes are 9999", e.getMessage());
        // The singleton map is copied into a HashMap, and equality is checked on contents after
        // the round trip.
        final HashMap<String, Integer> map = new HashMap<>(Collections.singletonMap("k", 1));
        assertEquals(map, IOUtils.deserializeObject(IOUtils.serializeObject(map)));
        final File ser = new File(dir, "map.ser");
        IOUtils.serializeObjectToFile(map, ser);
        assertEquals(map, IOUtils.deserializeObjectFromFile(ser));
    }

    @Test
    void directoriesAreCopiedMovedIntoAndDeleted() throws IOException {
        final File source = new File(dir, "src/deeper");
        assertTrue(source.mkdirs());
        IOUtils.writeStringToFile(new File(source, "f.txt"), "UTF-8", "hi");
        // The copy includes the nested "deeper" directory and its file.
        IOUtils.recursiveCopyDirectory(new File(dir, "src"), new File(dir, "copy"));
        assertEquals("hi", IOUtils.readStringFromFile(new File(dir, "copy/deeper/f.txt"), "UTF-8"));
        // Given a directory as target, safeMoveFile moves the file into it under the same name and
        // returns the new location.
        final File moved = IOUtils.safeMoveFile(new File(dir, "copy/deeper/f.txt"), new File(dir, "copy"));
        assertEquals(new File(dir, "copy/f.txt"), moved);
        // deleteDir removes a non-empty directory tree and returns true.
        assertTrue(IOUtils.deleteDir(new File(dir, "copy")));
        assertFalse(new File(dir, "copy").exists());
    }

    @Test
    void fileNamesAndPathsAreSplit() throws IOException {
        // The extension starts at the last dot and includes it, so "movie.hd" keeps its inner dot.
        // A name without a dot gets an empty extension.
        assertEquals(".mp4", IOUtils.getExtensionFromFilename("movie.hd.mp4"));
        final IOUtils.ParsedFilename parsed = IOUtils.splitFilename("movie.hd.mp4");
        assertEquals("movie.hd", parsed.name);
        assertEquals("", IOUtils.splitFilename("movie").extension);
        // The temp file keeps the base name followed by "__" and keeps the extension.
        final String temp = IOUtils.createTempFileFromFilename("a.mp4", dir).getName();
        assertTrue(temp.startsWith("a__") && temp.endsWith(".mp4"), temp);
        // splitPath drops the empty segments from leading, doubled and trailing slashes.
        // trimSlashes strips only leading and trailing ones.
        assertArrayEquals(new String[]{"a", "b", "c"}, IOUtils.splitPath("/a//b/c/"));
        assertEquals("a/b", IOUtils.trimSlashes("//a/b/"));
    }

    @Test
    void safeCloseAllClosesEveryCloseableAndThrowsTheFirstFailure() {
        final List<String> closed = new ArrayList<>();
        final IOException failure = new IOException("first");
        final Closeable failing = () -> {
            closed.add("failing");
            throw failure;
        };
        final IOException e = assertThrows(IOException.class,
                () -> IOUtils.<Closeable>safeCloseAll(failing, null, () -> closed.add("second")));
        assertSame(failure, e);
        assertEquals(Arrays.asList("failing", "second"), closed);
    }
}
