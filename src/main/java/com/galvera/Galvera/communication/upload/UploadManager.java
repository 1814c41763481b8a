/*
 * Keeps a static list of upload listeners and attaches them to upload sessions. New sessions get
 * every registered listener, and adding or removing one also updates each session that
 * SessionManager lists.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.SessionManager;

import java.util.ArrayList;

public final class UploadManager {

	private static ArrayList<UploadListener> listeners = new ArrayList<UploadListener>();

	public static UploadSession createSession(EverySession recording) {
		UploadSession session = new UploadSession(recording);
		for (UploadListener listener : listeners) {
			session.addListener(listener);
		}
		return session;
	}

	private static ArrayList<UploadSession> getSessions() {
		ArrayList<UploadSession> sessions = new ArrayList<UploadSession>();
		for (EverySession session : SessionManager.listSessions()) {
			sessions.add(session.uploadSession);
		}
		return sessions;
	}

	public static void addListener(UploadListener l) {
		// ArrayList keeps duplicates, so adding a listener twice registers it twice, and one
		// removeListener call drops only the first copy.
		listeners.add(l);
		for (UploadSession session : getSessions()) {
			session.addListener(l);
		}
	}

	public static void removeListener(UploadListener l) {
		listeners.remove(l);
		for (UploadSession session : getSessions()) {
			session.listeners.remove(l);
		}
	}
}
