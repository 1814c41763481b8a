/*
 * Follows SessionManager as it opens sessions in turn and reloads them from disk. Opening a
 * session closes the active one, and a closed session with no track files is cleaned, losing both
 * its folder and its entry. The listener records open, update, close and clean events with session
 * ids so that their order can be checked, and loadSessions rebuilds the sessions from the sessions
 * folder.
 */
package com.galvera.Galvera.trimming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final List<String> events = new ArrayList<String>();
    private final SessionListener listener = new SessionListener() {
        public void onRecordingStarted(EverySession session) {
        }

        public void onUpdate(EverySession session) {
            events.add("update " + session.id);
        }

        public void onRecordingStopped(EverySession session) {
        }

        public void onOpen(EverySession session) {
            events.add("open " + session.id);
        }

        public void onClose(EverySession session) {
            events.add("close " + session.id);
        }

        public void onClean(EverySession session) {
            events.add("clean " + session.id);
        }
    };

    @After
    public void removeListener() {
        // The manager's listeners are static, so the listener is removed after each test.
        SessionManager.removeListener(listener);
    }

    @Test
    public void opensListsAndReloadsSessions() throws Exception {
        GalveraTestSupport.host();
        EverySession empty = SessionManager.openNewSession();
        // Added after the first session opens, so that session's open event is not heard.
        SessionManager.addListener(listener);

        // Opening closes and finishes the previous session; one that holds no track is cleaned.
        EverySession first = SessionManager.openNewSession();
        String screen = first.getPath(MediaTrackType.SCREEN);
        Files.write(Paths.get(screen), new byte[] { 1, 2, 3 });
        // Keeps the second session's creation a few milliseconds after the first.
        Thread.sleep(5);
        EverySession second = SessionManager.openNewSession();

        // The first session holds a track, so it gets an update and a close but no clean.
        assertEquals(Arrays.asList("close " + empty.id, "clean " + empty.id, "open " + first.id, "update " + first.id,
                "close " + first.id, "open " + second.id), events);
        assertNull(SessionManager.getSession(empty.id));
        assertFalse(new File(FileUtils.getSessionsDir(), empty.id).exists());
        assertTrue(first.closed);
        assertSame(first, SessionManager.getSession(first.id));
        assertSame(second, SessionManager.getActiveSession());
        assertSame(second, SessionManager.getLatestSession());
        List<EverySession> sessions = SessionManager.listSessions();
        // Only the last two entries are compared, so any other sessions listed before them do not
        // matter.
        assertEquals(Arrays.asList(first, second), sessions.subList(sessions.size() - 2, sessions.size()));

        // A restart reads the sessions folder again; a folder without readable metadata is deleted.
        File broken = new File(FileUtils.getSessionsDir(), "broken");
        broken.mkdirs();
        // A cut-off JSON text that cannot be parsed.
        Files.write(new File(broken, "session.json").toPath(), "{\"id\":".getBytes());
        SessionManager.loadSessions();
        EverySession loaded = SessionManager.getSession(first.id);
        // Loading builds new objects, so the reloaded session matches the first only in content.
        assertNotSame(first, loaded);
        assertEquals(Arrays.asList(screen), loaded.getPaths(MediaTrackType.SCREEN));
        assertEquals(first.createdAt, loaded.createdAt);
        assertTrue(loaded.closed);
        assertNull(SessionManager.getSession("broken"));
        assertFalse(broken.exists());
    }
}
