/*
 * Keeps a static registry of recording sessions keyed by id, together with the session that is
 * open now and the most recent one that holds a recording. loadSessions fills the registry from
 * the subdirectories of the sessions directory, and openNewSession closes or finishes earlier
 * sessions before it registers and announces a new one. registerSession attaches an internal
 * listener that moves the open session into lastSession when it closes and drops cleaned sessions
 * from the map. It also attaches every global listener, so listeners given to addListener reach
 * both existing and later sessions.
 */
package com.galvera.Galvera.trimming;

import com.galvera.Galvera.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class SessionManager {
    /**
     * Set only by openNewSession and cleared by the internal onClose listener when this session
     * closes.
     */
    private static EverySession currentSession;
    /**
     * Either the newest loaded session that has a main track, or the current session once it has
     * closed.
     */
    private static EverySession lastSession;
    private
    static HashMap<String, EverySession> sessionsById = new HashMap();
    /**
     * Global listeners, copied onto each session when it is registered.
     */
    private static ArrayList<SessionListener> listeners = new ArrayList();

    public static EverySession getSession(String id) {
        return sessionsById.get(id);
    }

    public static String getPath(MediaTrackType type) {
        // Throws a NullPointerException when there is neither a current nor a last session.
        return getLatestSession().getPathAt(type, 0);
    }

    public static void addListener(SessionListener listener) {
        // The listener goes into the global list first, so sessions registered later get it, and
        // is then added to every session already registered.
        listeners.add(listener);
        Iterator<EverySession> iterator = listSessions().iterator();
        while (iterator.hasNext()) {
            iterator.next().addListener(listener);
        }
    }

    public static void removeListener(SessionListener listener) {
        listeners.remove(listener);
        Iterator<EverySession> iterator = listSessions().iterator();
        while (iterator.hasNext()) {
            // Removes the listener straight from each session's own listener list, which mirrors
            // the additions made in addListener and registerSession.
            iterator.next().listeners.remove(listener);
        }
    }

    protected static String getSessionDirectory() {
        return FileUtils.getSessionsDir();
    }

    public static void loadSessions() {
        EverySession session;

        // The directory is created first so that listing it finds an existing directory even on
        // first run.
        FileUtils.makeDirs(FileUtils.getSessionsDir());
        File dir = new File(FileUtils.getSessionsDir());
        int numLoaded = 0;
        int numCleaned = 0;
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            int count = files.length;
            for (int index = 0; index < count; index++) {
                File file = files[index];
                if (file.isDirectory()) {
                    new StringBuilder("Loading session ").append(
                        file.getName()).append(" from file system");
                    // Each subdirectory name becomes the session id; sessions the constructor
                    // marks as cleaned are only counted and never registered.
                    session = new EverySession(file.getName());
                    if (session.cleaned) {
                        numCleaned++;
                    } else {
                        registerSession(session);
                        numLoaded++;
                        // The newest loaded session with a recording is the last one.
                        if (session.getMainTrackType() != null
                            && (lastSession == null || lastSession.createdAt.before(session.createdAt))) {
                            lastSession = session;
                        }
                    }
                }
            }
        }
        new StringBuilder("Loaded ").append(
            numLoaded).append(" and cleaned ").append(numCleaned).append(
            " sessions from file system");
    }

    public static EverySession getActiveSession() {
        return currentSession;
    }

    public static EverySession getLatestSession() {
        // An open session takes precedence over the last finished one.
        if (currentSession != null) {
            return currentSession;
        }
        return lastSession;
    }

    public static EverySession openNewSession() {
        if (currentSession != null) {
            // Closing fires the internal onClose listener, which moves this session into
            // lastSession, so the check below then sees it.
            currentSession.close();
        }
        if (lastSession != null && !lastSession.closed) {
            lastSession.finish();
        }
        // The session is registered before it becomes current, so its internal onClose listener is
        // in place when it later closes.
        EverySession session = new EverySession();
        registerSession(session);
        currentSession = session;
        // Listeners run after currentSession is set, so getActiveSession inside onOpen returns the
        // new session.
        Iterator<SessionListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOpen(session);
        }
        return session;
    }

    public static ArrayList<EverySession> listSessions() {
        // A fresh list of the registry values, sorted oldest first by createdAt; equal timestamps
        // compare as 0 and keep their relative order.
        ArrayList<EverySession> sessions = new ArrayList(sessionsById.values());
        Collections.sort(sessions, new Comparator<EverySession>() {
            public final int compare(EverySession s1, EverySession s2) {
                if (s1.createdAt.before(s2.createdAt)) {
                    return -1;
                }
                if (s2.createdAt.before(s1.createdAt)) {
                    return 1;
                }
                return 0;
            }
        });
        return sessions;
    }

    private static void registerSession(final EverySession session) {
        session.addListener(new SessionListener() {
            public final void onRecordingStarted(EverySession session) {
            }

            public final void onUpdate(EverySession session) {
            }

            public final void onRecordingStopped(EverySession session) {
            }

            public final void onOpen(EverySession session) {
            }

            public final void onClose(EverySession closedSession) {
                // the registered session, not the callback argument, is compared
                if (session == SessionManager.currentSession) {
                    SessionManager.lastSession = SessionManager.currentSession;
                    SessionManager.currentSession = null;
                }
            }

            public final void onClean(EverySession session) {
                // Removes the entry by id, so getSession and listSessions no longer return the
                // cleaned session.
                SessionManager.sessionsById.remove(session.id);
            }
        });
        Iterator<SessionListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            session.addListener(iterator.next());
        }
        // A session with an id that is already present replaces the earlier entry.
        sessionsById.put(session.id, session);
    }
}
