/*
 * Static helpers that move bytes and text between streams, files and in-memory values, plus
 * helpers for closing, deleting and copying files and for splitting names and paths. Most stream
 * and file readers and writers go through copyInputStreamToOutputStream, which reads fixed-size
 * blocks until read returns zero or less. Closing follows one pattern: in the normal path a
 * resource is closed with safeClose, which lets the exception out and returns null to clear the
 * variable. The finally block then calls safeCloseWOException, which only closes what is still
 * non-null and logs any error. The only shared state is the logger and a separator constant.
 */
package com.branovex.drmtoday.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IOUtils {

    /**
     * A logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(IOUtils.class);

    /**
     * Uses a 4096-byte buffer. Neither stream is flushed or closed here; that stays with the
     * caller.
     */
    public static void copyInputStreamToOutputStream(InputStream is, OutputStream os) throws IOException {
        copyInputStreamToOutputStream(is, os, 4096);
    }

    /**
     * The loop ends when read returns -1 or 0. With a bufferSize of 0, read returns 0 at once, so
     * nothing is copied, and a negative size throws NegativeArraySizeException.
     */
    public static void copyInputStreamToOutputStream(InputStream is, OutputStream os, int bufferSize)
            throws IOException {
        byte[] buffer = new byte[bufferSize];
        int bytesRead;

        while ((bytesRead = is.read(buffer)) > 0) {
            os.write(buffer, 0, bytesRead);
        }
    }

    /**
     * A maxBytes of zero or less means no limit. The running total is checked after each read but
     * before the write, so earlier blocks are already in os when the exception is thrown. For
     * example, with maxBytes 5000 and blocks of 4096 and 1000, the first block is written and the
     * total 5096 then fails, leaving 4096 bytes in os.
     */
    public static void copyInputStreamToOutputStream(InputStream is, OutputStream os, int blockSize, int maxBytes)
            throws IOException {
        if (maxBytes <= 0) {
            copyInputStreamToOutputStream(is, os, blockSize);
            return;
        }

        byte[] buffer = new byte[blockSize];
        int bytesRead;
        int bytesReadOverall = 0;

        while ((bytesRead = is.read(buffer)) > 0) {
            bytesReadOverall += bytesRead;
            if (bytesReadOverall > maxBytes) {
                throw new IOException("Too many incoming bytes. The maximum allowed bytes are " + maxBytes);
            }
            os.write(buffer, 0, bytesRead);
        }

    }

    /**
     * safeClose returns null, so after a successful copy the finally call does nothing. If the
     * copy throws, fis is still set and is closed quietly. os is left open.
     */
    public static void copyFileToOutputStream(File file, OutputStream os) throws IOException {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            copyInputStreamToOutputStream(fis, os);
            fis = safeClose(fis);
        } finally {
            safeCloseWOException(fis);
        }

    }

    /**
     * Reads to end of stream and discards the bytes; the stream is not closed.
     */
    public static void drainInputString(InputStream is) throws IOException {
        byte[] buffer = new byte[4096];
        while (is.read(buffer) > 0) {
            // Nothing to do; we discard the buffer
        }
    }


    public static void readInputStreamToStringCollection(InputStream is, Collection<String> stringCollection, String charset, boolean includeEmptyLines, boolean trimLines) throws IOException {
        readInputStreamToStringCollection(is, stringCollection, null, charset, includeEmptyLines, trimLines);
    }

    /**
     * Trimming happens before the empty-line and blacklist checks, so with trimLines a line of
     * spaces counts as empty and blacklist entries must match the trimmed text. Closing the reader
     * also closes is. Duplicate lines are added as often as they occur, unless the collection
     * itself drops them.
     */
    public static void readInputStreamToStringCollection(InputStream is, Collection<String> stringCollection,
                                                         Collection<String> blackList, String charset, boolean includeEmptyLines, boolean trimLines) throws IOException {
        try (final InputStreamReader isr = new InputStreamReader(is, charset);
             final BufferedReader br = new BufferedReader(isr)) {
            String line;
            while ((line = br.readLine()) != null) {
                if (trimLines) {
                    line = line.trim();
                }
                if ((!includeEmptyLines && line.isEmpty())) {
                    continue;
                }
                if (blackList != null && blackList.contains(line)) {
                    continue;
                }

                stringCollection.add(line);
            }
        }
    }

    public static void writeStringCollectionToFile(File file, Collection<String> stringCollection)
            throws IOException {
        writeStringCollectionToFile(file, stringCollection, "UTF-8");
    }

    public static void writeStringCollectionToFile(File file, Collection<String> stringCollection, String charset)
            throws IOException {
        try (final FileOutputStream fos = new FileOutputStream(file)) {
            writeStringCollectionToOutputStream(fos, stringCollection, charset);
        }
    }

    /**
     * Every string, including the last, is followed by '\n'. Closing the writer also closes os.
     */
    public static void writeStringCollectionToOutputStream(OutputStream os, Collection<String> stringCollection,
                                                           String charset) throws IOException {
        try (final OutputStreamWriter osr = new OutputStreamWriter(os, charset)) {
            for (final String string : stringCollection) {
                osr.write(string);
                osr.write('\n');
            }
        }
    }

    /**
     * Reads until read returns 0 or -1; the reader is not closed.
     */
    public static String readReaderToString(Reader reader) throws IOException {
        StringBuilder ret = new StringBuilder();

        int readBytes;
        char[] buffer = new char[4096];

        while ((readBytes = reader.read(buffer)) > 0) {
            ret.append(buffer, 0, readBytes);
        }

        return ret.toString();
    }

    public static void readFileToStringCollection(File file, Collection<String> stringCollection, String charset,
                                                  boolean includeEmptyLines, boolean trimLines) throws IOException {
        readFileToStringCollection(file, stringCollection, null, charset, includeEmptyLines, trimLines);
    }

    public static void readFileToStringCollection(File file, Collection<String> stringCollection,
                                                  Collection<String> blacklistCollection,
                                                  String charset, boolean includeEmptyLines, boolean trimLines) throws IOException {
        try (final FileInputStream fis = new FileInputStream(file)) {
            readInputStreamToStringCollection(fis, stringCollection, blacklistCollection, charset, includeEmptyLines, trimLines);
        }
    }

    public static String readStringFromFile(File file, String charset) throws IOException {
        try (final FileInputStream fis = new FileInputStream(file)) {
            return readStringFromInputStream(fis, charset);
        }
    }

    /**
     * All bytes are collected first and decoded in one step, so a multi-byte character split
     * across two read blocks still decodes correctly. The stream is not closed.
     */
    public static String readStringFromInputStream(InputStream is, String charset) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copyInputStreamToOutputStream(is, baos);
        return baos.toString(charset);
    }

    public static byte[] readByteArrayFromFile(File file) throws IOException {
        try (final FileInputStream fis = new FileInputStream(file)) {
            return readByteArrayFromInputStream(fis);
        }
    }

    public static byte[] readByteArrayFromInputStream(InputStream is) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copyInputStreamToOutputStream(is, baos);
        return baos.toByteArray();
    }

    /**
     * The whole string is encoded first; FileOutputStream then creates the file or truncates an
     * existing one.
     */
    public static void writeStringToFile(File file, String charset, String stringToWrite) throws IOException {
        writeBytearrayToFile(file, stringToWrite.getBytes(charset));
    }

    public static void writeBytearrayToFile(File file, byte[] toWrite) throws IOException {
        try (final FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(toWrite);
        }
    }

    /**
     * Same close pattern as copyFileToOutputStream; is is left open.
     */
    public static void writeInputStreamToFile(InputStream is, File file) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            IOUtils.copyInputStreamToOutputStream(is, fos);
            fos = safeClose(fos);
        } finally {
            safeCloseWOException(fos);
        }
    }

    /**
     * Both file streams close when the copy ends or fails; os stays open.
     */
    public static void writeFileToOutputStream(File file, OutputStream os) throws IOException {
        try (final FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            copyInputStreamToOutputStream(fis, os);
        }
    }

    /**
     * A null argument does nothing. Any Throwable from close is logged and swallowed. The method
     * always returns null, so callers can write x = safeCloseWOException(x).
     */
    public static <T extends java.io.Closeable> T safeCloseWOException(T closeable) {
        if (closeable == null) {
            return null;
        }

        try {
            closeable.close();
        } catch (Throwable throwable) {
            LOGGER.error("Exception caught", throwable);
        }

        return null;
    }

    /**
     * Unlike safeCloseWOException, an exception from close propagates. The null return clears the
     * caller's variable after a successful close, so a later quiet close in a finally block skips
     * it.
     */
    public static <T extends java.io.Closeable> T safeClose(T closeable) throws IOException {
        if (closeable == null) {
            return null;
        }

        closeable.close();
        return null;
    }

    /**
     * If closing one element throws, the finally loop quietly closes the rest and the first
     * exception then propagates. The failing element is not retried, because next() has already
     * moved past it. For example, with A, B and C where B fails: A is closed, C is closed quietly,
     * and B's exception is thrown.
     */
    public static <T extends java.io.Closeable> void safeCloseAll(Iterator<T> closeablesIterator) throws IOException {
        try {
            while (closeablesIterator.hasNext()) {
                safeClose(closeablesIterator.next());
            }
        } finally {
            while (closeablesIterator.hasNext()) {
                safeCloseWOException(closeablesIterator.next());
            }
        }
    }

    /**
     * Entries are gathered through LanguageUtils.addIfNotNull and then closed in argument order,
     * with the iterator overload's failure handling.
     */
    public static <T extends java.io.Closeable> void safeCloseAll(T... closeables) throws IOException {
        List<T> closeablesList = new ArrayList<>();
        for (T closeable : closeables) {
            LanguageUtils.addIfNotNull(closeablesList, closeable);
        }
        final Iterator<T> closeablesIterator = closeablesList.iterator();
        safeCloseAll(closeablesIterator);
    }

    /**
     * Closes every remaining element and logs failures; close errors never escape.
     */
    public static <T extends java.io.Closeable> void safeCloseAllWOException(Iterator<T> closeablesIterator) {
        while (closeablesIterator.hasNext()) {
            safeCloseWOException(closeablesIterator.next());
        }
    }

    /**
     * Returns false for null, otherwise the result of File.delete, which is false for a directory
     * that is not empty.
     */
    public static boolean safeDeleteFile(File file) {
        if (file == null) {
            return false;
        }

        return file.delete();
    }

    public static void safeFlush(Flushable flushable) throws IOException {
        if (flushable == null) {
            return;
        }

        flushable.flush();
    }

    /**
     * Deletes depth-first: children go before their parent. It stops at the first failure, and
     * anything already deleted stays deleted. A plain file is simply deleted. If list returns
     * null, the result is false.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }


    /**
     * Creates destination if it is missing. If source cannot be listed, for example because it is
     * not a directory, the method returns after creating only the destination. Existing files in
     * the destination are overwritten by copyFile.
     */
    public static void recursiveCopyDirectory(File source, File destination) throws IOException {
        if (!destination.exists() && !destination.mkdirs()) {
            throw new IOException("Could not create destination directory " + destination.getAbsolutePath());
        }

        final File[] files = source.listFiles();

        // nothing to copy
        if (files == null) {
            return;
        }

        for (final File file : files) {
            File destinationFile = new File(destination, file.getName());
            if (file.isDirectory()) {
                recursiveCopyDirectory(file, destinationFile);
            } else {
                copyFile(file, destinationFile);
            }
        }
    }

    /**
     * The extension keeps its dot: "archive.tar.gz" gives ".gz", "README" gives null and ".bashrc"
     * gives ".bashrc". The search runs over the whole string, so "dir.v2/file" gives ".v2/file".
     */
    public static String getExtensionFromFilename(String filename) {
        int dotPos = filename.lastIndexOf('.');

        if (dotPos == -1) {
            return null;
        }

        return filename.substring(dotPos);
    }


    /**
     * Plain holder with public mutable fields, filled by splitFilename.
     */
    public static class ParsedFilename {
        public ParsedFilename(String name, String extension) {
            this.name = name;
            this.extension = extension;
        }

        public String name;

        public String extension;
    }

    /**
     * "photo.jpg" splits into "photo" and ".jpg". Unlike getExtensionFromFilename, a name with no
     * dot gives an empty extension rather than null.
     */
    public static ParsedFilename splitFilename(String filename) {
        int dotPos = filename.lastIndexOf('.');

        final String ext = (dotPos == -1) ? "" : filename.substring(dotPos);
        final String prefix = (dotPos == -1) ? filename : filename.substring(0, dotPos);

        return new ParsedFilename(prefix, ext);
    }

    /**
     * File.createTempFile rejects prefixes shorter than three characters, so short names are
     * padded with underscores: "a.txt" becomes prefix "a__" and suffix ".txt". A name without a
     * dot passes an empty suffix, so no suffix is added.
     */
    public static File createTempFileFromFilename(String filename, File tmpPath) throws IOException {
        final IOUtils.ParsedFilename splitFilename = IOUtils.splitFilename(filename);

        String prefix = splitFilename.name;

        if (prefix.length() < 3) {
            StringBuilder prefixBuilder = new StringBuilder(prefix);
            while (prefixBuilder.length() < 3) {
                prefixBuilder.append('_');
            }
            prefix = prefixBuilder.toString();
        }

        return File.createTempFile(prefix, splitFilename.extension, tmpPath);

    }

    /**
     * The target is created or truncated. If the copy fails, both streams are closed quietly and
     * the target may hold part of the data.
     */
    public static void copyFile(File source, File target) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            IOUtils.copyInputStreamToOutputStream(fis, fos);
            fis = IOUtils.safeClose(fis);
            fos = IOUtils.safeClose(fos);
        } finally {
            safeCloseWOException(fis);
            safeCloseWOException(fos);
        }
    }

    /**
     * Each pattern is a regular expression that must match the whole name through String.matches,
     * so use ".*\\.txt" rather than a glob. With no patterns, nothing is accepted. The result is
     * null when dir cannot be listed.
     */
    public static File[] listFilesMatching(File dir, final String... patterns) {
        return dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                for (final String pattern : patterns) {
                    if (name.matches(pattern)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Throws when LanguageUtils.isNullOrEmpty reports the extension array. Matching is a
     * case-sensitive plain suffix test: "txt" matches both "a.txt" and "atxt".
     */
    public static File[] listFilesWithExtension(File dir, final String... extensions) {
        if (LanguageUtils.isNullOrEmpty(extensions)) {
            throw new IllegalArgumentException("extensions may not be null or empty");
        }
        return dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                for (final String extension : extensions) {
                    if (name.endsWith(extension)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * A directory dst means moving into it under the source's name. When renameTo fails, files
     * fall back to copy then delete, while directories throw. If the source cannot be deleted
     * after the copy, the copy is removed so the file does not exist twice, and an IOException is
     * thrown. The returned File is where the data ended up.
     */
    public static File safeMoveFile(File src, File dst) throws IOException {
        if (dst.isDirectory()) {
            dst = new File(dst, src.getName());
        }

        if (!src.renameTo(dst)) {
            // did not move
            if (src.isDirectory()) {
                throw new IOException("recursive copying of directories is not implemented (yet?)");
            } else {
                copyFile(src, dst);
                if (!src.delete()) {
                    if (!dst.delete()) {
                        LOGGER.error("Could not delete file that I just wrote myself: " + dst.getAbsolutePath());
                    }
                    throw new IOException("Could not delete src file after copying " + src.getAbsolutePath());
                }
            }

        }

        return dst;

    }

    /**
     * Strips every leading and trailing slash: "//a/b/" gives "a/b", and "///" gives "".
     */
    public static String trimSlashes(String toTrim) {
        String trimmed = toTrim;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }

        return trimmed;
    }

    private static String doubleSeperators = File.separator + File.separator;

    /**
     * Runs of separators are collapsed and the path is split on File.separator. On a system using
     * '/', "/a//b/" gives ["a", "b"]. A leading separator leaves no trace, so absolute and
     * relative paths give the same parts.
     */
    public static String[] splitPath(String path) {
        String collapsedPath = path;
        while (collapsedPath.contains(doubleSeperators)) {
            collapsedPath = collapsedPath.replace(doubleSeperators, File.separator);
        }

        StringTokenizer st = new StringTokenizer(collapsedPath, File.separator);
        List<String> dechunkedItems = new ArrayList<>();
        while (st.hasMoreTokens()) {
            dechunkedItems.add(st.nextToken());
        }
        return dechunkedItems.toArray(new String[dechunkedItems.size()]);
    }

    /**
     * Returns n ".." entries; zero or a negative count gives an empty list.
     */
    public static List<String> createParentDirectoryParts(int parts) {
        List<String> parentDirectoryParts = new ArrayList<>();
        for (int i = 0; i < parts; i++) {
            parentDirectoryParts.add("..");
        }
        return parentDirectoryParts;
    }

    /**
     * The object must be serializable, otherwise writeObject throws an IOException. Streams are
     * flushed and closed from the outermost wrapper inward. If a step fails, finally quietly
     * closes those not yet cleared.
     */
    public static void serializeObjectToFile(Object object, File file) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            safeFlush(oos);
            safeFlush(bos);
            safeFlush(fos);
            oos = safeClose(oos);
            bos = safeClose(bos);
            fos = safeClose(fos);
        } finally {
            safeCloseWOException(oos);
            safeCloseWOException(bos);
            safeCloseWOException(fos);
        }
    }

    /**
     * The caller must cast the result. The object's class must be loadable, otherwise
     * ClassNotFoundException is thrown.
     */
    public static Object deserializeObjectFromFile(File file) throws IOException, ClassNotFoundException {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            ois = new ObjectInputStream(bis);
            Object ret = ois.readObject();
            ois = safeClose(ois);
            bis = safeClose(bis);
            fis = safeClose(fis);
            return ret;
        } finally {
            safeCloseWOException(ois);
            safeCloseWOException(bis);
            safeCloseWOException(fis);
        }
    }

    public static byte[] serializeObject(Object object) throws IOException {
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            bos = new BufferedOutputStream(baos, 64 * 1024);
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing the object stream and the 64 KiB buffer pushes all pending bytes into baos.
            // They must be closed before toByteArray, or the array would lack the buffered tail.
            oos = safeClose(oos);
            bos = safeClose(bos);
            final byte[] ret = baos.toByteArray();
            baos = safeClose(baos);
            return ret;
        } finally {
            safeCloseWOException(oos);
            safeCloseWOException(bos);
            safeCloseWOException(baos);
        }
    }

    /**
     * Reverses serializeObject; the object's class must be loadable.
     */
    public static Object deserializeObject(byte[] serializedData) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(serializedData);
            ois = new ObjectInputStream(bais);
            final Object ret = ois.readObject();
            ois = safeClose(ois);
            bais = safeClose(bais);
            return ret;
        } finally {
            safeCloseWOException(ois);
            safeCloseWOException(bais);
        }

    }

    public static void appendLineToFile(File file, String line) throws IOException {
        appendLineToFile(file, line, "UTF-8");
    }

    public static void appendLineToFile(File file, String line, String charset) throws IOException {
        // Append mode creates the file if it is absent and writes after any existing content.
        try (final FileOutputStream fos = new FileOutputStream(file, true)) {
            fos.write(line.getBytes(charset));
            fos.write('\n');
            fos.flush();
        }
    }

    /**
     * Encodes with the platform default charset, so the bytes can differ between machines; the
     * other overload takes an explicit charset.
     */
    public static InputStream createInputStreamFromString(String string) {
        return new ByteArrayInputStream(string.getBytes());
    }

    /**
     * The checked encoding exception becomes an IllegalArgumentException, so callers need not
     * handle IOException.
     */
    public static InputStream createInputStreamFromString(String string, String charsetName) {
        try {
            return new ByteArrayInputStream(string.getBytes(charsetName));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("The charset " + charsetName + " is not available", e);
        }
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        IOUtils.copyInputStreamToOutputStream(inputStream, baos);
        return baos.toByteArray();
    }

    /**
     * A maximumBytes of zero or less means no limit. Going over the limit throws an IOException,
     * so no partial array is returned.
     */
    public static byte[] toByteArray(InputStream inputStream, int maximumBytes) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        IOUtils.copyInputStreamToOutputStream(inputStream, baos, 4096, maximumBytes);
        return baos.toByteArray();
    }

    /**
     * Returns the matching lines, each ending in '\n', or an empty string if none match.
     */
    public static String grepLinesFromFile(File file, String encoding, String stringToContain) throws IOException {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, encoding);
            br = new BufferedReader(isr);

            final String ret = grepLinesFromInputStreamReader(br, stringToContain);
            br = IOUtils.safeClose(br);
            isr = IOUtils.safeClose(isr);
            fis = IOUtils.safeClose(fis);
            return ret;
        } finally {
            IOUtils.safeCloseWOException(br);
            IOUtils.safeCloseWOException(isr);
            IOUtils.safeCloseWOException(fis);
        }
    }

    /**
     * Matching is case-sensitive on substrings, and an empty stringToContain matches every line.
     * Whatever line terminators the input used, each kept line ends with "\n".
     */
    public static String grepLinesFromInputStreamReader(BufferedReader br, String stringToContain) throws IOException {
        StringBuilder ret = new StringBuilder();
        String line = null;
        while ((line = br.readLine()) != null) {
            if (line.contains(stringToContain)) {
                ret.append(line).append("\n");
            }
        }

        return ret.toString();
    }


}
