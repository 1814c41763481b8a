package com.galvera.Galvera.trimming;

import com.galvera.Galvera.communication.upload.UploadItem;
import com.galvera.Galvera.communication.upload.UploadListener;
import com.galvera.Galvera.communication.upload.UploadManager;
import com.galvera.Galvera.communication.upload.UploadSession;
import com.galvera.Galvera.util.FileUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recording on disk: a folder under the sessions folder, named by the session id, holds its
 * track files and session.json, which keeps the tracks, flags, metadata and upload state. Every
 * change is saved and told to the listeners.
 */
public class EverySession {
    /**
     * File in the session folder that both constructors and save use.
     */
    private static final String METADATA_FILE = "session.json";

    public String id;
    Date createdAt;
    boolean cleaned;
    boolean closed;
    final ArrayList<SessionListener> listeners = new ArrayList<SessionListener>();
    public final Map<MediaTrackType, ArrayList<String>> trackFiles = new HashMap<MediaTrackType, ArrayList<String>>();
    public JSONObject clientMetadata = new JSONObject();
    public JSONObject developerMetadata = new JSONObject();
    public UploadSession uploadSession;

    /**
     * A new session with a new id and folder.
     */
    public EverySession() {
        // Folder and upload session must exist before save, which writes into the folder and calls
        // uploadSession.toJson().
        id = UUID.randomUUID().toString();
        createdAt = new Date();
        FileUtils.makeDirs(getDirectory());
        uploadSession = createUploadSession();
        save();
    }

    /**
     * The session saved in the folder of this id. A folder without readable metadata is deleted
     * and the session marked cleaned.
     */
    public EverySession(String id) {
        this.id = id;
        try {
            // Any missing key, bad value or unreadable file lands in the catch, and so does an
            // unknown track name. In the catch, clean deletes the folder. No listener can be
            // registered yet, so onClean reaches no one.
            JSONObject json = new JSONObject(FileUtils.readFile(getDirectory() + "/" + METADATA_FILE, false));
            createdAt = new Date(json.getLong("created_at"));
            closed = json.getBoolean("closed");
            JSONObject tracks = json.getJSONObject("tracks");
            for (Iterator<String> types = tracks.keys(); types.hasNext(); ) {
                String type = types.next();
                JSONArray paths = tracks.getJSONArray(type);
                ArrayList<String> files = new ArrayList<String>();
                for (int i = 0; i < paths.length(); i++) {
                    files.add(paths.getString(i));
                }
                // Tracks are saved under constant names, so renaming a constant makes older
                // sessions fail to load and be cleaned.
                trackFiles.put(MediaTrackType.valueOf(type), files);
            }
            clientMetadata = json.getJSONObject("client_metadata");
            developerMetadata = json.getJSONObject("developer_metadata");
            // Made before fromJson so that its saving listener is in place when the state is
            // restored.
            uploadSession = createUploadSession();
            uploadSession.fromJson(json.getJSONObject("upload_session"));
        } catch (Exception e) {
            // If the failure came before uploadSession was set, it stays null. Setting cleaned
            // keeps save from ever reaching it.
            clean();
        }
    }

    private String getDirectory() {
        return SessionManager.getSessionDirectory() + "/" + id;
    }

    /**
     * The upload state is saved whenever the upload moves on.
     */
    private UploadSession createUploadSession() {
        UploadSession upload = UploadManager.createSession(this);
        upload.addListener(new UploadListener() {
            // Progress events do not save; every other upload event rewrites session.json.
            public void onItemUploadProgress(UploadItem item) {
            }

            public void onItemUploadFailed(UploadItem item, Exception ex) {
                save();
            }

            public void onItemUploadCompleted(UploadItem item) {
                save();
            }

            public void onUploadSessionReceived(UploadSession session) {
                save();
            }

            public void onUploadProgress(UploadSession session) {
            }

            public void onUploadFailed(UploadSession session, Exception ex) {
                save();
            }

            public void onUploadCompleted(UploadSession session) {
                save();
            }

            public void onUploadStarted(UploadSession session) {
                save();
            }
        });
        return upload;
    }

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    /**
     * The files of this type, oldest first; empty when there are none.
     */
    public ArrayList<String> getPaths(MediaTrackType type) {
        // The stored list itself is returned when present, not a copy.
        ArrayList<String> paths = trackFiles.get(type);
        return paths != null ? paths : new ArrayList<String>();
    }

    public ArrayList<String> getTrackFiles(MediaTrackType type) {
        return getPaths(type);
    }

    /**
     * The file at this index, or null.
     */
    public String getPathAt(MediaTrackType type, int index) {
        ArrayList<String> paths = getPaths(type);
        return index < paths.size() ? paths.get(index) : null;
    }

    /**
     * Makes a new file path of this type in the session's folder and registers it.
     */
    public String getPath(MediaTrackType type) {
        ArrayList<String> paths = trackFiles.get(type);
        if (paths == null) {
            paths = new ArrayList<String>();
            trackFiles.put(type, paths);
        }
        // Files of a type are named screen.mp4, then screen-1.mp4, screen-2.mp4. Thumbnails get
        // .jpg and every other type .mp4.
        String name = type.identifier + (paths.isEmpty() ? "" : "-" + paths.size());
        String path = getDirectory() + "/" + name + (type == MediaTrackType.THUMBNAIL ? ".jpg" : ".mp4");
        paths.add(path);
        changed();
        return path;
    }

    /**
     * Makes the file the only one of its type.
     */
    public void setPath(MediaTrackType type, String path) {
        // Files of the replaced list are not deleted.
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        trackFiles.put(type, paths);
        changed();
    }

    /**
     * Deletes the files of this type.
     */
    public void removeTrack(MediaTrackType type) {
        // Files are deleted and the type is dropped; nothing is saved when the type had no list.
        ArrayList<String> paths = trackFiles.remove(type);
        if (paths != null) {
            for (String path : paths) {
                FileUtils.deleteFilePath(path);
            }
            changed();
        }
    }

    /**
     * The trimmed screen track when there is one, else the screen track, else null.
     */
    public MediaTrackType getMainTrackType() {
        // A trimmed screen track wins even when the untrimmed one also exists.
        if (getPaths(MediaTrackType.SCREEN_TRIMMED).size() > 0) {
            return MediaTrackType.SCREEN_TRIMMED;
        }
        return getPaths(MediaTrackType.SCREEN).size() > 0 ? MediaTrackType.SCREEN : null;
    }

    /**
     * Answers at once, on the caller's thread, with the first file of the type, or an error when
     * there is none on disk.
     */
    public void requestTrackFile(MediaTrackType type, TrimmingCallback callback) {
        String path = getPathAt(type, 0);
        // A path may be registered before its file is written, so the file's existence is checked
        // too.
        if (path != null && FileUtils.fileExists(path)) {
            callback.onFileReady(type, path);
        } else {
            callback.onError(type, new FileNotFoundException("no " + type.identifier + " file in session " + id));
        }
    }

    /**
     * The recorder has started writing into this session.
     */
    public void recordingStarted() {
        // The recording callbacks iterate a copy so listeners may change the list while being
        // told.
        for (SessionListener listener : new ArrayList<SessionListener>(listeners)) {
            listener.onRecordingStarted(this);
        }
    }

    /**
     * The recorder has stopped writing into this session.
     */
    public void recordingStopped() {
        for (SessionListener listener : new ArrayList<SessionListener>(listeners)) {
            listener.onRecordingStopped(this);
        }
    }

    /**
     * The recording into this session is over.
     */
    public void close() {
        for (SessionListener listener : new ArrayList<SessionListener>(listeners)) {
            listener.onClose(this);
        }
    }

    /**
     * Done with: kept when it holds a track, else cleaned.
     */
    public void finish() {
        closed = true;
        // A session with no registered track is deleted instead of being kept closed.
        if (trackFiles.isEmpty()) {
            clean();
        } else {
            save();
        }
    }

    private void clean() {
        // The folder goes first, and listeners hear onClean after it is gone.
        FileUtils.deleteDirectoryPath(getDirectory());
        cleaned = true;
        for (SessionListener listener : new ArrayList<SessionListener>(listeners)) {
            listener.onClean(this);
        }
    }

    private void changed() {
        save();
        for (SessionListener listener : new ArrayList<SessionListener>(listeners)) {
            listener.onUpdate(this);
        }
    }

    private void save() {
        // Once cleaned, nothing is written, so the deleted folder's metadata is not brought back.
        if (cleaned) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            JSONObject tracks = new JSONObject();
            for (Map.Entry<MediaTrackType, ArrayList<String>> track : trackFiles.entrySet()) {
                // Keys are constant names, not identifiers; the loading constructor reads them
                // back with valueOf.
                tracks.put(track.getKey().name(), new JSONArray(track.getValue()));
            }
            json.put("id", id);
            // Saved as milliseconds since the epoch, as the loading constructor reads it.
            json.put("created_at", createdAt.getTime());
            json.put("closed", closed);
            json.put("tracks", tracks);
            json.put("client_metadata", clientMetadata);
            json.put("developer_metadata", developerMetadata);
            json.put("upload_session", uploadSession.toJson());
        } catch (JSONException e) {
        }
        FileUtils.writeFile(getDirectory() + "/" + METADATA_FILE, json.toString());
    }
}
