/*
 * Watches a folder with FileMonitor and records, per file name, the state names its listener
 * reports. The test waits until each file reaches its expected last state, then checks the whole
 * sequence. Every state is followed by CHANGED; states() drops those so the order can be compared,
 * and a separate loop checks the alternation. Further tests unwatch a file and folder once their
 * removal was seen, and show that a missing folder is refused.
 */
package com.branovex.drmtoday.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A watched folder, polled every second: files created, changed and removed in it are reported in the states
 * {@link FileMonitorState} defines, each followed by CHANGED.
 */
class FileMonitorTest {

    /**
     * Files are staged here, beside each watched folder, before being moved in.
     */
    @TempDir
    File tmp;

    /**
     * The listener fills these lists while the test thread sleeps and reads them, hence a
     * concurrent map and synchronized lists keyed by file name.
     */
    private final Map<String, List<String>> events = new ConcurrentHashMap<>();
    private final FileMonitorListener listener = (file, state) ->
            events.computeIfAbsent(file.getName(), k -> Collections.synchronizedList(new ArrayList<>())).add(state.name());

    @Test
    void createdChangedAndRemovedFilesAreReportedInTheirStates() throws Exception {
        final File dir = new File(tmp, "watched");
        assertTrue(dir.mkdir());
        // Both files exist before addDir, so each is first reported as NEW.
        final File changed = write("changed.txt", dir);
        final File removed = write("removed.txt", dir);
        final FileMonitor monitor = new FileMonitor(1, 0);
        try {
            monitor.addDir(listener, dir);
            write("created.txt", dir);
            // Moving the timestamp 10 s ahead makes the change visible even when it falls within
            // the file system's time resolution.
            assertTrue(changed.setLastModified(changed.lastModified() + 10_000L));
            assertTrue(removed.delete());
            final long deadline = System.currentTimeMillis() + 10_000L;
            // FINISHED alone does not prove the change on changed.txt was seen, so UPDATING must
            // also appear. The loop fails after 10 s and prints all events.
            while (!(last("created.txt", "FINISHED") && states("changed.txt").contains("UPDATING")
                    && last("changed.txt", "FINISHED") && last("removed.txt", "REMOVED"))) {
                assertTrue(System.currentTimeMillis() < deadline, events.toString());
                Thread.sleep(50);
            }
        } finally {
            // Stopping in finally ends the monitor even when an assertion fails.
            monitor.stop();
        }
        assertEquals(Arrays.asList("NEW", "PENDING", "FINISHED"), states("created.txt"));
        final List<String> changes = states("changed.txt");
        assertEquals("NEW", changes.get(0));
        // Only the part from UPDATING onwards is fixed; the states between NEW and UPDATING are
        // not checked.
        assertEquals(Arrays.asList("UPDATING", "PENDING", "FINISHED"), changes.subList(changes.indexOf("UPDATING"), changes.size()));
        assertEquals("NEW", states("removed.txt").get(0));
        // Each list alternates state and CHANGED, e.g. [NEW, CHANGED, PENDING, CHANGED]: even
        // indexes are states, odd ones CHANGED.
        for (List<String> fileEvents : events.values()) {
            for (int i = 0; i < fileEvents.size(); i++) {
                assertEquals(i % 2 == 1, fileEvents.get(i).equals("CHANGED"), fileEvents.toString());
            }
        }
    }

    /**
     * Once the poller has reported both the file and its folder as REMOVED, unwatching them means
     * that recreating them stays silent.
     */
    @Test
    void aFileAndFolderThePollerFoundRemovedCanBeUnwatched() throws Exception {
        final File dir = new File(tmp, "gone");
        assertTrue(dir.mkdir());
        final File file = write("gone.txt", dir);
        final FileMonitor monitor = new FileMonitor(1, 0);
        try {
            monitor.addDir(listener, dir);
            assertTrue(file.delete() && dir.delete());
            final long deadline = System.currentTimeMillis() + 10_000L;
            while (!(last("gone.txt", "REMOVED") && last("gone", "REMOVED"))) {
                assertTrue(System.currentTimeMillis() < deadline, events.toString());
                Thread.sleep(50);
            }
            monitor.removeFile(listener, file);
            monitor.removeDir(listener, dir);
            // Events are cleared after unwatching, so anything that arrives later must come from
            // the recreated folder.
            events.clear();
            assertTrue(dir.mkdir());
            write("gone.txt", dir);
            // 2.5 s spans more than two one-second polls.
            Thread.sleep(2_500L);
            assertTrue(events.isEmpty(), events.toString());
        } finally {
            monitor.stop();
        }
    }

    @Test
    void aMissingFolderCannotBeWatched() {
        final FileMonitor monitor = new FileMonitor(1, 0);
        try {
            final IOException e = assertThrows(IOException.class, () -> monitor.addDir(listener, new File(tmp, "missing")));
            // The message is printed when the check fails.
            assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
        } finally {
            monitor.stop();
        }
    }

    private List<String> states(String name) {
        // A copy, so removing CHANGED never touches the list the listener appends to. A name with
        // no events gives an empty list.
        final List<String> ret = new ArrayList<>(events.getOrDefault(name, Collections.emptyList()));
        ret.removeIf("CHANGED"::equals);
        return ret;
    }

    private boolean last(String name, String state) {
        final List<String> states = states(name);
        // False while a file has no states yet.
        return !states.isEmpty() && states.get(states.size() - 1).equals(state);
    }

    /** Writes the file beside the folder and moves it in, so that it is never seen half written. */
    private File write(String name, File dir) throws IOException {
        final File file = Files.write(new File(tmp, name).toPath(), name.getBytes()).toFile();
        // The staging file lies on the same file system as the target, so ATOMIC_MOVE can work;
        // otherwise Files.move throws rather than copying.
        return Files.move(file.toPath(), new File(dir, name).toPath(), StandardCopyOption.ATOMIC_MOVE).toFile();
    }
}
