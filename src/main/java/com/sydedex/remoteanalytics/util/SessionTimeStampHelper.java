/*
 * Saves one object to a fixed file in the app's files directory using Java serialization, and
 * reads it back as a SessionTimeStampUtil. Each write replaces the file's previous content. Errors
 * are logged rather than thrown, so callers see only a missing write or a null read.
 */
package com.sydedex.remoteanalytics.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SessionTimeStampHelper {

    /**
     * Appended to getFilesDir() as a string, so the leading slash supplies the path separator.
     */
    private static final String streamPath = "/SessionTimeStampHelper.dat";

    /**
     * object must be Serializable; otherwise writeObject throws NotSerializableException, an
     * IOException, which is logged here.
     */
    public static void write(Context context, Object object) {
        File file = new File(context.getFilesDir() + streamPath);
        try (FileOutputStream out = new FileOutputStream(file);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(out)) {
            objectOutputStream.writeObject(object);
        } catch (IOException e) {
            Logger.e("AppBasicInformationHelper write failed."
                    + "  error: " + e.getMessage());
        }
    }

    /**
     * Returns null if the file is absent or unreadable, or holds another type, since the cast
     * failure is caught too.
     */
    public static SessionTimeStampUtil read(Context context) {
        File file = new File(context.getFilesDir() + streamPath);
        if (file.exists()) {
            SessionTimeStampUtil sessionTimeStamp = null;
            try (FileInputStream in = new FileInputStream(file);
                 ObjectInputStream objectInputStream = new ObjectInputStream(in)) {
                if (objectInputStream != null) {
                    sessionTimeStamp = (SessionTimeStampUtil) objectInputStream.readObject();
                }
                return sessionTimeStamp;
            } catch (Exception e) {
                Logger.e("AppBasicInformationHelper read failed."
                        + "  error: " + e.getMessage());
            }
        }
        return null;
    }

}
