/*
 * Static helpers around one process-wide AppContext and two worker hooks, used for app HTTP
 * traffic. Common query parameters (ids, network type, app and device details) are added to URLs
 * and parameter lists. Thrown network and file errors are mapped to numeric status codes. GET/POST
 * requests run through the HttpClient singleton, and response bodies are downloaded through a
 * temporary file. Network state and MAC address are read from Android system services.
 * setAppContext must run first: while sAppContext is null, addCommonParams returns URLs unchanged
 * and putCommonParams adds nothing, and the worker setters decide whether ids and API samples go
 * anywhere.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.ss.union.gamecommon.AppContext;
import com.ss.union.gamecommon.netlib.HttpClient;
import com.ss.union.gamecommon.netlib.RequestParam;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class NetworkUtils {
    private static final boolean DEBUG_MOBILE = false;
    static final String PNAME_REMOTE_ADDRESS = "x-snssdk.remoteaddr";
    static final boolean USE_KEEP_ALIVE = true;
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int IO_TIMEOUT = 10000;
    private static final int SOCKET_BUFFER_SIZE = 8192;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Each lock/flag pair guards a one-time 1.5 second wait in tryNecessaryInit; the flags are
     * volatile and are only changed while their lock is held.
     */
    private static final Object sCookieLock = new Object();
    private static volatile boolean sCookieMgrInited = false;
    private static final Object sLogConfigLock = new Object();
    private static volatile boolean sLogConfigInited = false;
    /**
     * Consulted by putCommonParams only when the current process is the message process; otherwise
     * sApplogWorker supplies the ids.
     */
    private static MultiProcessSsidWorker sMultiProcessSsidWorker = null;

    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    static final String TAG = "NetworkUtils";
    /**
     * Combined with the per-call keepAlive flag in executeGet; setAllowKeepAlive changes it for
     * every later call.
     */
    private static volatile boolean mAllowKeepAlive = true;
    /**
     * Supplies app context, app parameters, name, versions and device id to putCommonParams; while
     * null, both common-parameter paths do nothing.
     */
    private static AppContext sAppContext;
    /**
     * Receives API success and error samples from handleApiOk/handleApiError and fills the id map
     * outside the message process; null drops samples silently.
     */
    private static ApplogWorker sApplogWorker;
    private static String sUserAgent;

    /**
     * Of these constants, executePost compares only against GZIP; nativeInt keeps the fixed
     * numeric code of each constant.
     */
    public enum CompressType {
        NONE(0),
        GZIP(1),
        DEFLATER(2);

        final int nativeInt;

        private CompressType(final int v) {
            nativeInt = v;
        }
    }
    
    /**
     * Implementations put ids into outMap; putCommonParams reads the keys "install_id",
     * "device_id" and "openudid" from it.
     */
    public interface MultiProcessSsidWorker {
        public void getSSIDs(Context context, Map<String, String> outMap);
    }

    public interface ApplogWorker {
        public void onApiSample(boolean isOk, String api, long consumeDuration, Throwable ex);

        public void getSSIDs(Map<String, String> outMap);
    }

    /**
     * getNetworkAccessType turns these constants into the "ac" query value; getValue exposes the
     * fixed numeric code rather than the ordinal.
     */
    public enum NetworkType {
        NONE(0),
        MOBILE(1),
        MOBILE_2G(2),
        MOBILE_3G(3),
        WIFI(4),
        MOBILE_4G(5);

        final int nativeInt;

        private NetworkType(final int v) {
            nativeInt = v;
        }

        public int getValue() {
            return this.nativeInt;
        }
    }

    /***
     * 为 URL 追加通用请求参数
     */
    public static String addCommonParams(String originUrl, boolean needAppUA,
                                         boolean skipShareByteCookie) {
        // A null or empty URL is returned as it is, and so is any URL while sAppContext is null;
        // otherwise the common parameters are appended to a copy of the string.
        if (!StringUtils.isEmpty(originUrl)) {
            if (sAppContext == null) {
                return originUrl;
            }
            StringBuilder sb = new StringBuilder(originUrl);
            appendCommonParams(sb, needAppUA, skipShareByteCookie);
            originUrl = sb.toString();
        }

        return originUrl;
    }

    private static void appendCommonParams(StringBuilder sb, boolean needAppUA,
                                           boolean skipShareByteCookie) {
        if (sAppContext == null || sb == null) {
            return;
        }

        boolean hasQueryInOriginalUrl = sb.toString().indexOf('?') >= 0;
        sb.append(hasQueryInOriginalUrl ? '&' : '?');

        List<RequestParam> param = new ArrayList<RequestParam>();
        putCommonParams(param, needAppUA, skipShareByteCookie);

        String signParam = GameUtils.format(param, "UTF-8");
        sb.append(signParam);
    }

    /**
     * Returns 1 for a null throwable; otherwise picks a code from the exception type, then refines
     * it from the message and may write a server IP into serverIp[0]. ConnectException,
     * NoRouteToHostException, PortUnreachableException and BindException are subclasses of
     * SocketException, so they must be tested before the generic SocketException branch or they
     * would all come out as 5.
     */
    public static int checkHttpRequestException(Throwable t, String[] serverIp) {
        int statusCode = 1;

        if (t == null) {
            return statusCode;
        }

        // A null array is replaced by a local one so the writes below cannot throw; the caller
        // then receives no IP.
        if (null == serverIp) {
            serverIp = new String[1];
        }

        // Checked first so this exception keeps code 20 whatever else it extends.
        if (t instanceof DownloadFileTooLargeException) {
            statusCode = 20;
        } else if (t instanceof SocketTimeoutException) {
            statusCode = 3;
        } else if (t instanceof BindException) {
            statusCode = 7;
        } else if (t instanceof ConnectException) {
            statusCode = 8;
        } else if (t instanceof NoRouteToHostException) {
            statusCode = 9;
        } else if (t instanceof PortUnreachableException) {
            statusCode = 10;
        } else if (t instanceof SocketException) {
            statusCode = 5;
            // A SocketException whose message mentions a reset by the peer gets 6 instead of the
            // generic 5.
            String msg = t.getMessage();
            if (msg != null && msg.contains("reset by peer")) {
                statusCode = 6;
            }
        } else if (t instanceof UnknownHostException) {
            statusCode = 11;
        } else {
            statusCode = 4;
        }

        try {
            if (statusCode == 2) {
                String msg = t.getMessage();
                if (Logger.debug()) {
                    Logger.d(TAG, "SC_CONNECT_TIMEOUT " + msg);
                }
                String regexp = "Connect to +([\\w.\\-]+)?/(\\[([a-zA-Z0-9:]+)]|(\\d{1,3}(\\.\\d{1,3}){3})):(\\d+) +timed out";
                Pattern p = Pattern.compile(regexp);
                Matcher m = p.matcher(msg);
                if (m.matches()) {
                    if (m.group(3) != null) {
                        serverIp[0] = m.group(3);
                    } else if (m.group(4) != null) {
                        serverIp[0] = m.group(4);
                    }
                }
                if (Logger.debug()) {
                    Logger.d(TAG, "SC_CONNECT_TIMEOUT ip " + serverIp[0]);
                }
            } else if (statusCode == 8) {
                Throwable tmpThr = t.getCause();
                if (tmpThr != null && tmpThr instanceof ConnectException) {
                    String msg = tmpThr.getMessage();
                    if (Logger.debug()) {
                        Logger.d(TAG, "SC_CONNECT_EXCEPTION " + msg);
                    }
                    // Group 3 is a bracketed IPv6 address, group 4 a dotted IPv4 address, and
                    // group 7 the errno name; any errno not listed below leaves the code at 8.
                    String regexp = "failed to connect to +([\\w.\\-]+)?/(\\[([a-zA-Z0-9:]+)]|(\\d{1,3}(\\.\\d{1,3}){3,3})) \\(port \\d+\\)( +after \\d+ms)?: +\\w+ failed: (E[A-Z]+) .*";
                    Pattern p = Pattern.compile(regexp);
                    Matcher m = p.matcher(msg);
                    String errno = null;
                    if (m.matches()) {
                        if (m.group(3) != null) {
                            serverIp[0] = m.group(3);
                        } else if (m.group(4) != null) {
                            serverIp[0] = m.group(4);
                        }
                        errno = m.group(7);
                        if (errno != null) {
                            if ("ECONNRESET".equals(errno)) {
                                statusCode = 12;
                            } else if ("ECONNREFUSED".equals(errno)) {
                                statusCode = 13;
                            } else if ("EHOSTUNREACH".equals(errno)) {
                                statusCode = 14;
                            } else if ("ENETUNREACH".equals(errno)) {
                                statusCode = 15;
                            } else if ("EADDRNOTAVAIL".equals(errno)) {
                                statusCode = 16;
                            } else if ("EADDRINUSE".equals(errno)) {
                                statusCode = 17;
                            }
                        }
                    }
                    if (Logger.debug()) {
                        Logger.d(TAG, "SC_CONNECT_EXCEPTION ip " + serverIp[0] + " " + errno);
                    }
                }
            } else if (statusCode == 4) {
                // Tests message tokens in a fixed order, so the first match wins. "open failed:
                // ENOSPC (No space left on device)" becomes 32, and a FileNotFoundException
                // becomes 33 whatever its message. A token at index 0 does not count because each
                // test needs indexOf > 0.
                String msg = t.getMessage() != null ? t.getMessage() : "";
                if (msg.indexOf(" EIO (I/O error)") > 0) {
                    statusCode = 37;
                } else if (t instanceof FileNotFoundException ||
                        msg.indexOf(" ENOENT ") > 0 ||
                        msg.indexOf("No such file or directory") > 0) {
                    statusCode = 33;
                } else if (msg.indexOf(" ENOSPC ") > 0 ||
                        msg.indexOf("No space left on device") > 0) {
                    statusCode = 32;
                } else if (msg.indexOf(" EDQUOT ") > 0) {
                    statusCode = 34;
                } else if (msg.indexOf(" EROFS ") > 0) {
                    statusCode = 35;
                } else if (msg.indexOf(" EACCES ") > 0) {
                    statusCode = 36;
                }
            }
        } catch (Exception e) {

        }

        return statusCode;
    }

    /**
     * A null closeable is skipped, and close failures never propagate; they are logged only in
     * debug builds and only when logMsg is non-null.
     */
    private static void safeClose(Closeable closeable, String logMsg) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            if (Logger.debug() && logMsg != null) {
                Logger.d(TAG, logMsg + " " + e);
            }
        }
    }

    /**
     * Returns false on cancellation, a non-200 status or a missing body; otherwise the result
     * comes from entity2File. contentLength[0] is first set to 0 and then to the body length when
     * it fits an int: 5000000 is stored, 3000000000 leaves 0, and an unknown length of -1 is
     * stored as -1. The finally block resolves the URL host into serverIp even when the call
     * throws.
     */
    public static boolean downloadFile(int maxSize, String url, String dir, String fallbackDir, String filename,
                                       IDownloadPublisher<String> callback, String downloadId, TaskInfo task,
                                       List<RequestParam> postParams, String[] serverIp, int[] contentLength)
            throws DownloadFileTooLargeException, IOException {
        try {
            Response response = HttpClient.getInstance().execute(url, postParams);
            if (task != null && task.isCanceled()) {
                return false;
            }

            int statusCode = response.code();
            if (statusCode != 200) {
                return false;
            }

            ResponseBody entity = response.body();
            if (entity == null) {
                return false;
            }

            long orgContentLenth = entity.contentLength();
            if (contentLength != null && contentLength.length > 0) {
                contentLength[0] = 0;
                if (orgContentLenth <= Integer.MAX_VALUE) {
                    contentLength[0] = (int) orgContentLenth;
                }
            }
            return entity2File(maxSize, dir, fallbackDir, filename, callback, downloadId, task, response);
        } finally {
            if (serverIp != null) {
                getRemoteIp(url, serverIp);
            }
        }
    }

    /**
     * The do/while(false) block lets a break jump straight to returning false. The body is
     * streamed into a temp file in dir (or fallbackDir), size limits and cancellation are checked
     * per chunk, and the temp content is then copied to dir/filename. The temp file is deleted on
     * every exit, so the target file only appears after a full read.
     */
    private static boolean entity2File(int maxSize, String dir, String fallbackDir, String filename,
                                       IDownloadPublisher<String> callback, String downloadId, TaskInfo task,
                                       Response response) throws DownloadFileTooLargeException, IOException {
        boolean result = false;
        InputStream in = null;
        File tmpFile = null;
        OutputStream out = null;
        RandomAccessFile rndFile = null;

        do {
            in = response.body().byteStream();
            if (in == null) {
                break;
            }

            int entityLength = 0;
            String contentEncoding = response.headers().get("Content-Encoding");
            // A gzip Content-Encoding header makes the stream be decompressed here, so the sizes
            // counted below are decompressed bytes.
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                in = new GZIPInputStream(in);
                if (Logger.debug()) {
                    Logger.v(TAG, "get gzip response for file download");
                }
            }

            try {
                // A declared length beyond int range is rejected before any file is touched.
                if (response.body().contentLength() > Integer.MAX_VALUE) {
                    Logger.w(TAG, "HTTP entity too large");
                    throw new DownloadFileTooLargeException(maxSize,
                            Integer.MAX_VALUE);
                }
                entityLength = (int) response.body().contentLength();
                // An unknown length (-1) becomes 4096 and skips the up-front maxSize test; the
                // limit is then enforced per chunk below. A maxSize of zero or less means no
                // limit; with maxSize 1000 and a declared 2000 bytes this throws.
                if (entityLength < 0) {
                    entityLength = 4 * 1024;
                } else {
                    if (maxSize > 0 && entityLength > maxSize) {
                        Logger.w(TAG, "entity length exceed given maxLength");
                        throw new DownloadFileTooLargeException(maxSize,
                                entityLength);
                    }
                }

                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // If the temp file cannot be created in dir, the IOException is rethrown unless a
                // distinct, non-empty fallbackDir exists. In that case the temp file is made
                // there, and dir is switched so the final file is written there too.
                try {
                    tmpFile = File.createTempFile("tempimage", ".tmp",
                            new File(dir));
                } catch (IOException e) {
                    if (StringUtils.isEmpty(fallbackDir) || fallbackDir.equals(dir)) {
                        throw e;
                    }

                    dirFile = new File(fallbackDir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    tmpFile = File.createTempFile("tempimage", ".tmp",
                            new File(fallbackDir));
                    dir = fallbackDir;
                }
                if (tmpFile == null) {
                    break;
                }

                rndFile = new RandomAccessFile(tmpFile, "rw");
                // Truncates the fresh file so only bytes from this response end up in it.
                rndFile.setLength(0);

                int readSize = 0;
                int read = 0;
                long publishTime = 0;
                byte[] buf = new byte[4 * 1024];

                while (true) {
                    read = in.read(buf);
                    if (read == -1) {
                        break;
                    }

                    // On cancellation everything is closed and the temp file deleted, and false is
                    // returned without writing the target file.
                    if (task != null && task.isCanceled()) {
                        Logger.v(TAG, "download file canceled ");
                        rndFile.close();
                        safeClose(in, "close instream exception ");
                        safeClose(out, "close outstream exception ");
                        safeClose(rndFile, "close random file exception ");
                        if (tmpFile != null) {
                            try {
                                tmpFile.delete();
                            } catch (Exception e) {
                                Logger.d(TAG, "delete temp file exception " + e);
                            }
                        }
                        return result;
                    }

                    readSize += read;

                    // The running total enforces maxSize when the length was unknown or the server
                    // sends more than it declared.
                    if (maxSize > 0 && readSize > maxSize) {
                        Logger.w(TAG,
                                "entity length did exceed given maxLength");
                        rndFile.close();
                        throw new DownloadFileTooLargeException(maxSize,
                                entityLength);
                    }

                    rndFile.write(buf, 0, read);

                    // Progress is published at most every 500 ms; publishTime starts at 0, so the
                    // first chunk always publishes. With entityLength 10000 and readSize 4096 the
                    // value is 40. Once readSize passes entityLength (for example past the 4096
                    // placeholder) it is 80, and it is capped at 99, so this loop never reports
                    // 100.
                    if (callback != null && downloadId != null) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - publishTime >= 500) {
                            int progress = 80;
                            if (entityLength >= readSize) {
                                progress = (int) (readSize * 100L / entityLength);
                            }
                            if (progress > 99) {
                                progress = 99;
                            }


                            callback.publishProgress(progress, downloadId);

                            publishTime = currentTime;
                        }
                    }
                }
                // Nulled after closing so the finally block does not close the stream a second
                // time.
                in.close();
                in = null;

                // For an empty body no target file is created, yet result is still true; an
                // existing file with the same name is overwritten.
                if (readSize > 0) {
                    rndFile.seek(0);
                    out = new FileOutputStream(new File(dir, filename));
                    while ((read = rndFile.read(buf)) != -1) {
                        out.write(buf, 0, read);
                    }
                    out.close();
                    out = null;
                }
                result = true;
            } catch (DownloadFileTooLargeException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } finally {
                safeClose(in, "close instream exception ");
                safeClose(out, "close outstream exception ");
                safeClose(rndFile, "close random file exception ");
                rndFile = null;
                if (tmpFile != null) {
                    try {
                        tmpFile.delete();
                    } catch (Exception e) {
                        Logger.d(TAG, "delete temp file exception " + e);
                    }
                }
            }
        } while (false);

        return result;
    }

    /**
     * Defaults both keep-alive and common parameters to true.
     */
    public static String executeGet(int id, String urlIn) throws IOException,
            JSONException {
        return executeGet(id, urlIn, true, true);
    }

    public static String executeGet(int id, String urlIn, boolean appendCommonParam)
            throws IOException, JSONException {
        return executeGet(id, urlIn, true, appendCommonParam);
    }

    public static String executeGet(int id, String urlIn, boolean keepAlive, boolean appendCommonParam)
            throws IOException, JSONException {
        return executeGet(id, urlIn, keepAlive, appendCommonParam, null);
    }

    /**
     * The URL passes through filterUrl, which returns it unchanged, so a null URL gives null. With
     * appendCommonParam the parameters are added with needAppUA set, which adds ssmix=a.
     * extraHeader goes to HttpClient.get as given.
     */
    public static String executeGet(int id, String urlIn, boolean keepAlive, boolean appendCommonParam, RequestParam extraHeader)
            throws IOException, JSONException {
        String url = filterUrl(urlIn);
        if (url == null) {
            return null;
        }

        if (appendCommonParam) {
            url = addCommonParams(url, true, false);
        }
        // Keep-alive applies only when both the global switch and the per-call flag are on.
        boolean needKeepAlive = mAllowKeepAlive && keepAlive;

        if (Logger.debug()) {
            Logger.v(TAG, "GET " + needKeepAlive + " " + url);
        }

        return HttpClient.getInstance().get(url, extraHeader);
    }

    /**
     * A null URL returns null without any request; otherwise HttpClient posts the parameter list.
     */
    public static String executePost(String url, List<RequestParam> urlParameters)
            throws IOException, JSONException {
        if (url == null) {
            return null;
        }

        return HttpClient.getInstance().post(url, urlParameters);
    }

    public static String executePost(String urlStr, byte[] postData, NetworkUtils.CompressType type, String mimeType)
            throws IOException {
        if (urlStr == null) {
            return null;
        }

        if (postData == null) {
            postData = new byte[0];
        }

        int postSize = postData.length;

        // GZIP data over 128 bytes is gzipped and sent with that encoding; any other data, a null
        // postData as an empty array among it, is sent as it is.
        Request.Builder builder = new Request.Builder().url(urlStr);
        if (NetworkUtils.CompressType.GZIP == type && postSize > 128) {
            ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
            gzip.write(postData);
            gzip.close();
            postData = gzipped.toByteArray();
            builder.header("Content-Encoding", "gzip");
        }
        RequestBody requestBody = RequestBody.create(JSON, postData);
        Request request = builder
                .header("Content-Type", mimeType)
                .post(requestBody).build();

        // The call is synchronous and the status code is not inspected, so any status returns the
        // body text; a response without a body returns null.
        Response response = HttpClient.getInstance().getClient().newCall(request).execute();
        ResponseBody resEntity = response.body();
        String result = null;
        if (resEntity != null) {
            result = resEntity.string();
        }
        return result;
    }

    private static String filterUrl(String origUrl) {
        return origUrl;
    }

    /**
     * From API 23 on, the interface scan is tried first and the WifiManager value is used only
     * when the scan finds nothing. Any Throwable, including one from a null context, gives null.
     */
    public static String getMacAddress(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String mac = getMacAddressNew(context);
                if (!StringUtils.isEmpty(mac)) {
                    return mac;
                }
            }

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            if (wInfo != null) {
                String mac = wInfo.getMacAddress();
                return mac;
            }
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Formats each byte of an interface's hardware address as two upper-case hex digits and drops
     * the trailing colon, so {0x0A, 0x1B} gives "0A:1B". Interfaces without an address are
     * skipped, and only the interface named "wlan0" is returned; otherwise the result is null.
     */
    private static String getMacAddressNew(Context context) {
        try {
            Enumeration<NetworkInterface> enumerator = NetworkInterface.getNetworkInterfaces();
            while (enumerator.hasMoreElements()) {
                NetworkInterface nwi = enumerator.nextElement();
                byte[] buf = nwi.getHardwareAddress();
                if (buf == null || buf.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : buf) {
                    sb.append(String.format("%02X:", b));
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String nwName = nwi.getName();
                String mac = sb.toString();
                if (nwName.equals("wlan0")) {
                    return mac;
                }
            }
        } catch (SocketException e) {

        }
        return null;
    }

    public static String getNetworkAccessType(Context context) {
        return getNetworkAccessType(getNetworkType(context));
    }

    /**
     * NONE, and any type not listed, gives an empty string, which putCommonParams treats as no
     * "ac" parameter.
     */
    private static String getNetworkAccessType(NetworkType type) {
        String accessType = "";
        try {
            switch (type) {
                case WIFI:
                    accessType = "wifi";
                    break;
                case MOBILE_2G:
                    accessType = "2g";
                    break;
                case MOBILE_3G:
                    accessType = "3g";
                    break;
                case MOBILE_4G:
                    accessType = "4g";
                    break;
                case MOBILE:
                    accessType = "mobile";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }

        return accessType;
    }

    /**
     * No active or available network gives NONE, and Wi-Fi gives WIFI. On mobile, the listed
     * UMTS/EVDO/HSPA/eHRPD subtypes give MOBILE_3G and LTE gives MOBILE_4G. Every other subtype,
     * any other connection type and any exception give MOBILE, so this method never returns
     * MOBILE_2G.
     */
    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (null == netinfo || !netinfo.isAvailable()) {
                return NetworkType.NONE;
            }

            int type = netinfo.getType();
            if (ConnectivityManager.TYPE_WIFI == type) {
                return NetworkType.WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = tm.getNetworkType();

                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return NetworkType.MOBILE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.MOBILE_4G;
                    default:
                        break;
                }
            }
            return NetworkType.MOBILE;
        } catch (Throwable e) {
            return NetworkType.MOBILE;
        }
    }

    private static void getRemoteIp(String url, String[] serverIp) {
        // A null or empty array, or a URL that does not parse, is ignored.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (serverIp == null || serverIp.length == 0 || httpUrl == null) {
            return;
        }

        try {
            // The blocking DNS lookup fills serverIp[0] only with a non-empty address; a lookup
            // failure is logged and leaves the entry as it was.
            String serverAddr = InetAddress.getByName(httpUrl.host()).getHostAddress();
            if (serverAddr != null && serverAddr.length() > 0) {
                serverIp[0] = serverAddr;
            }
        } catch (UnknownHostException e) {
            Logger.d(TAG, "UnknownHostException" + e.toString());
        }
    }

    /**
     * Empty, "unknown" in any letter case, or all '0' characters (such as "000000") counts as bad;
     * "0a0" is accepted.
     */
    private static boolean isBadDeviceId(String did) {
        if (StringUtils.isEmpty(did)) {
            return true;
        }

        if (did.equalsIgnoreCase("unknown")) {
            return true;
        }

        int len = did.length();

        for (int i = 0; i < len; ++i) {
            char ch = did.charAt(i);
            if (!(ch == '0')) {
                return false;
            }
        }
        return true;
    }

    public static void handleApiError(String api, Throwable ex,
                                      long consumeDuration) {
        // A sample is sent only with a non-empty API name, a non-null exception and a registered
        // worker; the duration is passed on without any check.
        if (StringUtils.isEmpty(api)) {
            return;
        }

        if (ex == null) {
            return;
        }

        if (sApplogWorker == null) {
            return;
        }

        sApplogWorker.onApiSample(false, api, consumeDuration, ex);
    }

    public static void handleApiOk(String api, long consumeDuration) {
        if (StringUtils.isEmpty(api)) {
            return;
        }

        // Success samples with a zero or negative duration are dropped, unlike error samples.
        if (consumeDuration <= 0) {
            return;
        }

        if (sApplogWorker == null) {
            return;
        }

        sApplogWorker.onApiSample(true, api, consumeDuration, null);
    }

    /**
     * True only when there is an active network that reports itself available; any exception gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (null == netinfo || !netinfo.isAvailable()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * True only for an available active network of Wi-Fi type; any exception gives false.
     */
    public static boolean isWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (null == netinfo || !netinfo.isAvailable()) {
                return false;
            } else if (ConnectivityManager.TYPE_WIFI == netinfo.getType()) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Appends to the given list and never clears it, so calling it twice on one list duplicates
     * every entry. The ids come from the multi-process worker in the message process and from
     * sApplogWorker elsewhere; a throwing worker leaves whatever it had already put in the map.
     */
    @SuppressWarnings("deprecation")
    public static void putCommonParams(List<RequestParam> parameters, boolean needAppUA,
                                       boolean skipShareByteCookie) {
        if (parameters == null || sAppContext == null) {
            return;
        }

        Map<String, String> ssidsMap = new HashMap<String, String>();
        try {
            if (ToolUtils.isMessageProcess(sAppContext.getContext())) {
                if (sMultiProcessSsidWorker != null) {
                    sMultiProcessSsidWorker.getSSIDs(sAppContext.getContext(), ssidsMap);
                }
                if (Logger.debug()) {
                    Logger.d("PushService", "idmap = " + StringUtils.mapToString(ssidsMap));
                }
            } else {
                if (sApplogWorker != null) {
                    sApplogWorker.getSSIDs(ssidsMap);
                }
            }
        } catch (Exception e) {

        }

        // The map key "install_id" is sent as "iid"; empty ids are omitted.
        String installId = ssidsMap.get("install_id");
        if (!StringUtils.isEmpty(installId)) {
            parameters.add(new RequestParam("iid", installId));
        }

        String ssidDeviceId = ssidsMap.get("device_id");
        if (!StringUtils.isEmpty(ssidDeviceId)) {
            parameters.add(new RequestParam("device_id",
                    ssidDeviceId));
        }

        final Context context = sAppContext.getContext();
        if (context != null) {
            // The network type is read on every call, so the value reflects the connection at
            // request time.
            String accessType = getNetworkAccessType(context);
            if (!StringUtils.isEmpty(accessType)) {
                parameters.add(new RequestParam("ac",
                        accessType));
            }
        }

        parameters.add(new RequestParam("utm_campaign", "open"));
        parameters.add(new RequestParam("utm_medium", "sdk"));

        // The app context adds its own parameters here, after the fixed utm entries and before
        // app_name.
        sAppContext.addAppParams(parameters, skipShareByteCookie);

        String aid = sAppContext.getAppName();
        if (aid != null) {
            parameters.add(new RequestParam("app_name", aid));
        }

        parameters.add(new RequestParam("version_code", String.valueOf(sAppContext.getVersionCode())));
        parameters.add(new RequestParam("version_name", sAppContext.getVersionName()));
        parameters.add(new RequestParam("device_platform", "android"));

        if (needAppUA) {
            parameters.add(new RequestParam("ssmix", "a"));
        }
        // 	device_type 	string 	设备型号。
        parameters.add(new RequestParam("device_type", Build.MODEL));
        // 	os_api 	int 	系统 API，取自 Build.VERSION.SDK_INT。
        parameters.add(new RequestParam("os_api", String.valueOf(Build.VERSION.SDK_INT)));
        // os_version 	string 	系统版本号，最多取 10 个字符。
        try {
            String osVersion = Build.VERSION.RELEASE;
            // For example, "12.0.1-beta-xyz" is sent as "12.0.1-bet".
            if (osVersion != null && osVersion.length() > 10) {
                osVersion = osVersion.substring(0, 10);
            }
            parameters.add(new RequestParam("os_version", osVersion));
        } catch (Exception e) {

        }

        // 添加 uuid
        String deviceId = sAppContext.getDeviceId();

        // The app context's device id is preferred. Only when it is bad is TelephonyManager asked;
        // if that throws, for example without permission, deviceId keeps its bad value and no uuid
        // is sent.
        if (!isBadDeviceId(deviceId)) {
            parameters.add(new RequestParam("uuid",
                    deviceId));
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) sAppContext.getContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                } else {
                    deviceId = "";
                }
            } catch (Exception e) {

            }
            if (!isBadDeviceId(deviceId)) {
                parameters.add(new RequestParam("uuid",
                        deviceId));
            }
        }

        String openUdid = ssidsMap.get("openudid");
        if (!StringUtils.isEmpty(openUdid)) {
            parameters.add(new RequestParam("openudid",
                    openUdid));
        }
    }

    /**
     * Takes effect for later executeGet calls in every thread, since the field is volatile.
     */
    public static void setAllowKeepAlive(boolean allowKeepAlive) {
        mAllowKeepAlive = allowKeepAlive;
    }

    /**
     * Must be called before the common-parameter helpers can add anything; passing null turns them
     * off again.
     */
    public static void setAppContext(AppContext context) {
        sAppContext = context;
    }

    /**
     * Registers the receiver of API samples and the id source used outside the message process;
     * null turns both off.
     */
    static public void setApplogWoker(ApplogWorker worker) {
        sApplogWorker = worker;
    }

    /**
     * The first call in the process waits 1.5 s under sCookieLock, and concurrent callers block on
     * the lock until it finishes. Threads not named "ActionReaper" also pass a second one-time 1.5
     * s wait, so the first such caller can block for about 3 s. An interrupted sleep still marks
     * the step done. Finally, the shared CookieManager is switched to accept cookies and returned.
     */
    public static CookieManager tryNecessaryInit() {
        synchronized (sCookieLock) {
            if (!sCookieMgrInited) {
                try {
                    Thread.sleep(1500L);
                } catch (Exception e) {
                }
                sCookieMgrInited = true;
            }
        }

        if (!(Thread.currentThread().getName().equals("ActionReaper"))) {
            synchronized (sLogConfigLock) {
                if (!sLogConfigInited) {
                    try {
                        Thread.sleep(1500L);
                    } catch (Exception e) {
                    }
                    sLogConfigInited = true;
                }
            }
        }
        final CookieManager cookieManager = CookieManager.getInstance();
        if (!cookieManager.acceptCookie()) {
            cookieManager.setAcceptCookie(true);
        }
        return cookieManager;
    }

}
