/*
 * Resolves the app's storage folders and wraps basic file reads, writes, renames and deletes, most
 * of which report failure through their return value. There are three trees: ".GalveraCache" on
 * external storage, "galvera" under the current activity's internal files dir, and "sessions"
 * under its external cache dir. Folder getters create the folder and an empty ".nomedia" marker
 * through ensureDirWithNoMedia. Paths that need the app context read the activity from
 * ActivityTracker at call time. cacheDir and prefetchDirReady are static, and once set they are
 * kept for later calls.
 */
package com.galvera.Galvera.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.config.WebAppSettings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public final class FileUtils {

    private static boolean galveraDirLogged;
    private static String dirName = "galvera";
    /**
     * Holds the result of getCacheDir. It is null until the first call, and after that the package
     * choice is not worked out again.
     */
    private static String cacheDir = null;
    /**
     * Becomes true once the prefetch folder is known to exist, and nothing sets it back to false.
     */
    private static boolean prefetchDirReady = false;

    public FileUtils(){
    }

    public static File toFile(String strPath) {
        return new File(strPath);
    }

    public static String getExternalCachePath() {
        String cachePath = Environment.getExternalStorageDirectory().toString();
        return ensureDirWithNoMedia(cachePath + "/.GalveraCache");
    }

    /**
     * Returns null when the file is missing or unreadable, or when any read fails. readLine drops
     * line terminators, so with appendNewlines false the lines are joined with nothing between
     * them. With true, every line ends in '\n', the last one included: "a\r\nb" gives "a\nb\n".
     */
    public static String readFile(String path, boolean appendNewlines) {
        File file = toFile(path);
        StringBuilder text = new StringBuilder();

        if (file.exists() == false || file.canRead() == false) {
            return null;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                if (appendNewlines) {
                    text.append('\n');
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // Ignore if we miss this
                }
            }
        }
        return text.toString();
    }

    public static boolean isPrefetchDirReady() {
        return prefetchDirReady;
    }

    public static boolean fileExists(String path) {
        return toFile(path).exists();
    }

    /**
     * Returns true only when this call created the folder. A folder that already exists also gives
     * false, so a caller that needs to know it exists must also check fileExists.
     */
    public static boolean makeDirs(String path) {
        File dirs = toFile(path);
        if (dirs.exists() == false) {
            return dirs.mkdirs();
        } else {
            return false;
        }
    }

    /**
     * File.lastModified returns 0 for a missing file, so this yields the epoch date rather than
     * null.
     */
    public static Date getLastModified(String path) {
        File f = new File(path);
        return new Date(f.lastModified());
    }

    /**
     * Opening truncates an existing file. Returns null on failure, and the caller must close the
     * stream.
     */
    public static FileOutputStream openOutputStream(String path) {
        File f = new File(path);
        try {
            return new FileOutputStream(f);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks. Returns null if the file cannot be
     * opened or a read fails. Closing a ByteArrayOutputStream has no effect, so toByteArray still
     * works after the finally block.
     */
    public static byte[] readBytes(String path) {
        File f = toFile(path);
        FileInputStream fis = null;
        ByteArrayOutputStream bytes = null;
        try {
            byte[] buf = new byte[4096];
            bytes = new ByteArrayOutputStream();
            fis = new FileInputStream(f);
            int size = 0;
            while ((size = fis.read(buf)) != -1) {
                bytes.write(buf, 0, size);
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (bytes != null) {
                try {
                    bytes.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes.toByteArray();
    }


    public static String getPrefetchDir() {
        if (prefetchDirReady == false) {
            // Set once the directory exists, whether this call or an earlier one made it.
            prefetchDirReady = makeDirs(getPrefetchPath()) || fileExists(getPrefetchPath());
        }
        return ensureDirWithNoMedia(getPrefetchPath());
    }

    public static String ensureGalveraDir() {
        return ensureDirWithNoMedia(getGalveraDir());
    }

    /**
     * A file is stale when its last change is more than five days (432,000,000 ms) before now. A
     * file changed six days ago is deleted, and one changed four days ago is kept. A missing file
     * reports time 0 and so looks stale, which is why exists is also checked.
     */
    public static void deleteIfStale(String path) {
        File f = toFile(path);
        long fiveDays = 1000 * 60 * 60 * 24 * 5; // 5 days in milliseconds
        long currTime = System.currentTimeMillis();
        boolean isStale = (currTime - fiveDays) > f.lastModified();
        if (f.exists() && isStale) {
            deleteFileQuietly(f);
        }
    }

    public static String getSessionsDir() {
        String sessionsDir = "/sessions";
        Activity currentActivity = ActivityTracker.getCurrentActivity();
        String path = null;
        if (currentActivity != null) {
            Context ctx = currentActivity.getApplicationContext();
            if (ctx != null) {
                File extCacheDir = ctx.getExternalCacheDir();
                if (extCacheDir != null) {
                    path = extCacheDir.getPath();
                }
            }
        }
        path += sessionsDir;
        return ensureDirWithNoMedia(path);
    }

    /**
     * Children are deleted depth first because File.delete fails on a non-empty folder. The final
     * delete then removes the emptied folder, or the path itself when it is a plain file.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    deleteFileQuietly(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    public static void deleteFilePath(String path) {
        deleteFileQuietly(toFile(path));
    }

    private static void deleteFileQuietly(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteDirectoryPath(String path) {
        deleteRecursively(toFile(path));
    }

    /**
     * An existing destination throws IOException before any rename, so nothing is overwritten.
     * Otherwise returns renameTo's result, which is false on failure.
     */
    public static boolean renameFile(String from, String to) throws IOException {
        File src = new File(from);
        File dst = new File(to);
        if (dst.exists()) {
            throw new IOException("file exists");
        }
        return src.renameTo(dst);
    }

    public static String getAnalyticsDir() {
        String analyticsDir = "/analytics";
        String strPath = getGalveraDir();
        strPath = strPath + analyticsDir;
        return ensureDirWithNoMedia(strPath);
    }

    /**
     * The folder name is the current activity's package, or else the native bridge's
     * "package_name" value. Standalone mode or an empty name forces the fixed package folder. For
     * package "a.b" the result is the external cache path plus "/a.b". The first result is kept in
     * cacheDir, so later changes to the activity or the settings have no effect.
     */
    public static String getCacheDir() {
        if (cacheDir == null) {
            Activity currentActivity = ActivityTracker.getCurrentActivity();
            String packageName = "";
            if (currentActivity != null) {
                packageName = "/" + currentActivity.getComponentName().getPackageName();
            } else {
                packageName = GalveraNativeBridge.getString("package_name", "");
                if (packageName.length() > 0) {
                    packageName = "/" + packageName;
                } else {
                    packageName = "";
                }
            }

            if (WebAppSettings.isStandalone() == true || packageName == null || packageName.length() == 0) {
                packageName = "/com.galvera.everyplayapp";
            }

            cacheDir = getExternalCachePath() + packageName;
            ensureDirWithNoMedia(cacheDir);
        }
        return cacheDir;
    }

    /**
     * Builds the path from the current activity's internal files dir plus "/galvera".
     */
    private static String getGalveraDir() {
        String galveraDir = null;
        Activity currentActivity = ActivityTracker.getCurrentActivity();
        if (currentActivity != null) {
            Context ctx = currentActivity.getApplicationContext();
            if (ctx != null) {
                File filesDir = ctx.getFilesDir();
                if (filesDir != null) {
                    galveraDir = filesDir.getPath();
                }
            }
        }
        if (galveraDirLogged == false && galveraDir != null) {
            galveraDirLogged = true;
        }
        return galveraDir + "/" + dirName;
    }

    private static String getPrefetchPath() {
        String galveraDir = getGalveraDir();
        String prefetchDir = "/prefetch";
        return galveraDir + prefetchDir;
    }

    public static String getImagesDir() {
        String strPath = getExternalCachePath();
        strPath = strPath + "/images";
        return ensureDirWithNoMedia(strPath);
    }

    /**
     * Each value of the native bridge's "ndkArch" string gets its own subfolder, named "unknown"
     * when no value is set.
     */
    public static String getDriverDir() {
        String strPath = getExternalCachePath();
        strPath = strPath + "/driver/" + GalveraNativeBridge.getString("ndkArch", "unknown");
        return ensureDirWithNoMedia(strPath);
    }

    /**
     * Replaces the whole file with the string, encoded in the platform default charset. Returns
     * false on any failure, and try-with-resources closes the stream either way.
     */
    public static boolean writeFile(String path, String str) {
        File f = toFile(path);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(str.getBytes());
            out.flush();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * makeDirs' result is ignored because it is also false for a folder that already exists. The
     * empty ".nomedia" file tells Android media scanners to skip the folder, and it is written
     * only when absent.
     */
    private static String ensureDirWithNoMedia(String dir) {
        makeDirs(dir);

        File nomedia = toFile(dir + "/.nomedia");
        if (!nomedia.exists()) {
            writeFile(dir + "/.nomedia", "");
        }
        return dir;
    }

    /**
     * Returns -1 for a missing file, so it can be told apart from an empty file, which gives 0.
     */
    public static long getFileSize(String path) {
        File f = toFile(path);
        if (f.exists()) {
            return f.length();
        }
        return -1;
    }
}
