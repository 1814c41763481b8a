package com.sydedex.ads.model;

import android.content.Context;

import com.sydedex.ads.api.ConstantConfig;
import com.sydedex.ads.bean.AndroidAdsConfig;
import com.sydedex.ads.listener.IRequestJsonConfigListener;
import com.sydedex.ads.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gets the Hippo JSON config from the app's assets or from the config server, and parses it.
 * The config is {"version": ..., "platform": [...], "ads": [...], "analytics": [...], "games": [...]}.
 */
public class AdsModel {
    // version of the config parsed last
    public static String HippoSDKConfigVersion;

    /**
     * Returns the text of the config asset, or null when it can't be read.
     */
    public static String getJsonConfigFromLocal(Context context) {
        try {
            // open throws IOException when the asset is missing. read closes the stream whether or
            // not reading succeeds.
            return read(context.getAssets().open(ConstantConfig.LOCAL_CONFIG_FILE));
        } catch (IOException e) {
            Logger.e("AdsModel getJsonConfigFromLocal failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Asks the config server for this app's config on a worker thread, and answers the listener
     * there: the body on HTTP 200, else the HTTP code, or -1 when the server can't be reached.
     */
    public static void getJsonConfigFromNetwork(final Context context, final IRequestJsonConfigListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(ConstantConfig.configUrl + "?package="
                            + URLEncoder.encode(context.getPackageName(), "UTF-8"));
                    connection = (HttpURLConnection) url.openConnection();
                    // 10 s to connect and 10 s per read, so a dead server fails the request
                    // instead of blocking the thread indefinitely.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // Runs on the hippo-config thread. A listener that touches views has to
                        // switch to the UI thread itself.
                        listener.onSuccess(read(connection.getInputStream()));
                    } else {
                        listener.onFailure(code, "HTTP " + code + " " + connection.getResponseMessage());
                    }
                } catch (IOException e) {
                    // An unreachable server, a timeout and a body read that breaks after HTTP 200
                    // all arrive here as -1.
                    listener.onFailure(-1, e.toString());
                } finally {
                    // Released on success and on failure alike.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "hippo-config").start();
    }

    /**
     * Parses the config and keeps its version; null or malformed JSON gives null.
     */
    public static AndroidAdsConfig getJsonConfig(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            // Set before the lists are parsed, so a config that fails later still leaves its
            // version here. A missing version gives "".
            HippoSDKConfigVersion = root.optString("version");
            return new AndroidAdsConfig(root);
        } catch (JSONException e) {
            // Both malformed JSON and a bad list entry end here.
            Logger.e("AdsModel getJsonConfig failed: " + e.getMessage());
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at end of stream (-1). read returns 0 only for an empty buffer, and this one
            // holds 4096 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once as UTF-8, so a character split across two
            // reads stays intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
