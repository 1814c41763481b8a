/*
 * Tests NetworkUtils against a JDK HttpServer on a random loopback port, with Robolectric shadows
 * setting the connectivity and telephony state. The /echo handler sends back the method, raw
 * query, one header, the content encoding and the decoded body, so each test can assert exactly
 * what was sent. /file, /chunked and /big serve fixed byte patterns for the download tests. The
 * tests cover GET and POST, the common query parameters taken from an AppContext and an
 * ApplogWorker, and downloads with a size limit, cancel, a fallback folder and progress. They also
 * cover the mapping of exceptions to status codes and the network-type helpers. stopServer clears
 * NetworkUtils' static app context and worker after each test.
 */
package com.ss.union.gamecommon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ss.union.gamecommon.AppContext;
import com.ss.union.gamecommon.netlib.RequestParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    /**
     * Size of the /file and /chunked bodies: over the 5000 limit and exactly at the 10,000 limit
     * used in the size tests.
     */
    private static final int FILE_SIZE = 10000;
    /**
     * Served as 100 chunks of 220,000 bytes. 21.4 MB is about Integer.MAX_VALUE / 100, so from
     * there on a byte count times 100 no longer fits in an int; the test checks every reported
     * value stays within 0..99.
     */
    private static final int BIG_SIZE = 22000000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Both are static in NetworkUtils; left set, they would add common parameters to the next
        // test's requests.
        NetworkUtils.setAppContext(null);
        NetworkUtils.setApplogWoker(null);
    }

    /**
     * Paths other than the four handled ones get 404 with no body, since -1 tells HttpServer no
     * body follows.
     */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (OutputStream out = ex.getResponseBody()) {
            if (path.equals("/echo")) {
                InputStream in = ex.getRequestBody();
                String ce = ex.getRequestHeaders().getFirst("Content-Encoding");
                // Decoding gzip here keeps the echoed body as plain text either way, while ce=
                // still shows whether compression was used.
                if ("gzip".equals(ce)) {
                    in = new GZIPInputStream(in);
                }
                String text = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery()
                        + " h=" + ex.getRequestHeaders().getFirst("X-Extra") + " ce=" + ce
                        + " body=" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, bytes.length);
                out.write(bytes);
            } else if (path.equals("/file") || path.equals("/chunked")) {
                // With HttpServer a length of 0 means a chunked response with no Content-Length,
                // so /chunked gives a download whose size is unknown until it is read.
                ex.sendResponseHeaders(200, path.equals("/file") ? FILE_SIZE : 0);
                out.write(pattern(FILE_SIZE));
            } else if (path.equals("/big")) {
                // A pause late in the body lets the 500 ms progress timer fire past 21.4 MB.
                ex.sendResponseHeaders(200, BIG_SIZE);
                // After 99 chunks, 21,780,000 bytes have been sent when the pause starts.
                byte[] chunk = new byte[BIG_SIZE / 100];
                for (int i = 0; i < 100; i++) {
                    if (i == 99) {
                        out.flush();
                        sleep(700);
                    }
                    out.write(chunk);
                }
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        }
    }

    /**
     * Byte i is the low 8 bits of i*31, so a dropped or misplaced byte makes the file comparison
     * fail.
     */
    private static byte[] pattern(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31);
        }
        return data;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than losing it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A negative type clears the active network; any other value installs a connected NetworkInfo
     * of that type.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * addAppParams adds a sign value containing '&', so the tests can see it percent-encoded as
     * s%261 in the URL.
     */
    private AppContext appContext(final String deviceId) {
        return new AppContext() {
            public Context getContext() {
                return app;
            }

            public void addAppParams(List<RequestParam> params, boolean skipShareByteCookie) {
                params.add(new RequestParam("sign", "s&1"));
            }

            public String getAppName() {
                return "demo";
            }

            public String getVersionName() {
                return "1.2";
            }

            public int getVersionCode() {
                return 12;
            }

            public String getDeviceId() {
                return deviceId;
            }
        };
    }

    @Test
    public void getSendsCommonParamsOnlyWhenAskedAndAnAppIsSet() throws Exception {
        // Without an app context the URL goes out unchanged; h=null and an empty body show that no
        // header and no body were sent.
        assertEquals("GET x=1 h=null ce=null body=", NetworkUtils.executeGet(0, base + "/echo?x=1"));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        NetworkUtils.setAppContext(appContext("dev-1"));
        // With these two flags no common parameters are added, even though an app context is set,
        // and the trailing RequestParam is sent as the X-Extra header.
        assertEquals("GET null h=v ce=null body=", NetworkUtils.executeGet(0, base + "/echo", true, false,
                new RequestParam("X-Extra", "v")));
        // The short form appends the common parameters after the existing x=1: ac=wifi from the
        // shadowed network, then sign from addAppParams, the app name and versions, and uuid from
        // the device id last.
        String echoed = NetworkUtils.executeGet(0, base + "/echo?x=1");
        assertTrue(echoed, echoed.startsWith("GET x=1&ac=wifi&utm_campaign=open&utm_medium=sdk&sign=s%261"
                + "&app_name=demo&version_code=12&version_name=1.2&device_platform=android&ssmix=a&device_type="));
        assertTrue(echoed, echoed.contains("&os_api=") && echoed.endsWith("&uuid=dev-1 h=null ce=null body="));
    }

    @Test
    public void commonParamsTakeIdsFromTheWorkerAndDropABadDeviceId() {
        // The device id "0000" is expected to be dropped: the resulting URL carries no uuid=.
        NetworkUtils.setAppContext(appContext("0000"));
        NetworkUtils.setApplogWoker(new NetworkUtils.ApplogWorker() {
            public void onApiSample(boolean isOk, String api, long consumeDuration, Throwable ex) {
            }

            public void getSSIDs(Map<String, String> outMap) {
                outMap.put("install_id", "i9");
                outMap.put("device_id", "d9");
                outMap.put("openudid", "o9");
            }
        });
        // With no active network, ac= is absent as well.
        setNetwork(-1);
        String url = NetworkUtils.addCommonParams("http://h/p", false, false);
        // The worker's map supplies the ids: install_id is sent as iid, device_id under its own
        // name and openudid at the end.
        assertTrue(url, url.startsWith("http://h/p?iid=i9&device_id=d9&utm_campaign=open&"));
        assertTrue(url, url.endsWith("&openudid=o9"));
        assertFalse(url, url.contains("uuid=") || url.contains("ac=") || url.contains("ssmix"));
        // An empty URL comes back empty instead of gaining a bare query.
        assertEquals("", NetworkUtils.addCommonParams("", true, false));
    }

    @Test
    public void formPostAndGzipBytePost() throws Exception {
        List<RequestParam> form = new ArrayList<>(Arrays.asList(new RequestParam("a", "1"),
                new RequestParam("b", "x&y")));
        // Form values are URL-encoded into the body, so x&y becomes x%26y; a null URL gives null
        // instead of throwing.
        assertEquals("POST null h=null ce=null body=a=1&b=x%26y", NetworkUtils.executePost(base + "/echo", form));
        assertNull(NetworkUtils.executePost(null, form));

        // "0," through "299," is 10*2 + 90*3 + 200*4 = 1,090 bytes, long enough to be gzipped when
        // GZIP is asked for.
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            json.append(i).append(',');
        }
        byte[] raw = json.toString().getBytes(StandardCharsets.UTF_8);
        assertEquals("POST null h=null ce=gzip body=" + json, NetworkUtils.executePost(base + "/echo",
                raw, NetworkUtils.CompressType.GZIP, "application/json"));

        // Any other data is posted as it is, without the encoding.
        assertEquals("POST null h=null ce=null body=" + json, NetworkUtils.executePost(base + "/echo",
                raw, NetworkUtils.CompressType.NONE, "text/plain"));
        // A 5-byte body goes out uncompressed even with GZIP asked for.
        assertEquals("POST null h=null ce=null body=short", NetworkUtils.executePost(base + "/echo",
                "short".getBytes(StandardCharsets.UTF_8), NetworkUtils.CompressType.GZIP, "x"));
    }

    @Test
    public void downloadWritesTheFileReportsProgressLengthAndServer() throws Exception {
        File dir = tmp.newFolder("d");
        List<Integer> progress = new ArrayList<>();
        String[] serverIp = new String[1];
        int[] length = new int[1];
        // A limit of 0 sets no maximum here; serverIp and length are one-element arrays that the
        // call fills as outputs.
        assertTrue(NetworkUtils.downloadFile(0, base + "/file", dir.getPath(), null, "f.bin",
                (p, id) -> progress.add(p), "id", new TaskInfo(), null, serverIp, length));
        assertArrayEquals(pattern(FILE_SIZE), Files.readAllBytes(new File(dir, "f.bin").toPath()));
        assertEquals(FILE_SIZE, length[0]);
        assertEquals("127.0.0.1", serverIp[0]);
        assertEquals(Arrays.asList(40), progress);
        // Only f.bin is left in the folder after a successful download.
        assertEquals(1, dir.list().length);

        // A 404 returns false and leaves no file; null listener, task and output arrays are
        // accepted.
        assertFalse(NetworkUtils.downloadFile(0, base + "/nothing", dir.getPath(), null, "n.bin",
                null, null, null, null, null, null));
        assertFalse(new File(dir, "n.bin").exists());
    }

    @Test
    public void downloadOverTheLimitThrowsAndMapsTo20() throws Exception {
        File dir = tmp.newFolder("d");
        // /file declares its 10,000 bytes up front and /chunked does not, so the 5000 limit must
        // trip whichever way the size is learned.
        for (String path : new String[]{"/file", "/chunked"}) {
            try {
                NetworkUtils.downloadFile(5000, base + path, dir.getPath(), null, "f.bin",
                        null, null, null, null, null, null);
                fail(path);
            } catch (DownloadFileTooLargeException e) {
                // The too-large exception maps to status 20.
                assertEquals(20, NetworkUtils.checkHttpRequestException(e, null));
            }
        }
        // Neither failed attempt leaves a partial file behind.
        assertEquals(0, dir.list().length);
        // A limit equal to the size passes: 10,000 bytes under a 10,000 limit succeeds even when
        // chunked.
        assertTrue(NetworkUtils.downloadFile(FILE_SIZE, base + "/chunked", dir.getPath(), null, "f.bin",
                null, null, null, null, null, null));
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception {
        File dir = tmp.newFolder("d");
        TaskInfo task = new TaskInfo();
        // The listener cancels on the first progress report; the call then returns false and
        // nothing is left in the folder.
        assertFalse(NetworkUtils.downloadFile(0, base + "/file", dir.getPath(), null, "f.bin",
                (p, id) -> task.cancel(), "id", task, null, null, null));
        assertEquals(0, dir.list().length);
        // Cancelled before the response is read.
        assertFalse(NetworkUtils.downloadFile(0, base + "/file", dir.getPath(), null, "f.bin",
                null, null, task, null, null, null));
    }

    @Test
    public void downloadFallsBackWhenTheDirCannotHoldFiles() throws Exception {
        // A regular file as parent means ".../plain/sub" cannot be created, so the download must
        // land in the fallback folder.
        File blocker = tmp.newFile("plain");
        File fallback = new File(tmp.getRoot(), "fallback");
        String dir = new File(blocker, "sub").getPath();
        assertTrue(NetworkUtils.downloadFile(0, base + "/file", dir, fallback.getPath(), "f.bin",
                null, null, null, null, null, null));
        assertEquals(FILE_SIZE, new File(fallback, "f.bin").length());
        try {
            // When the fallback is the same unusable path, an IOException reaches the caller
            // instead of a false result.
            NetworkUtils.downloadFile(0, base + "/file", dir, dir, "f.bin", null, null, null, null, null, null);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void progressStaysAPercentagePast21MB() throws Exception {
        File dir = tmp.newFolder("d");
        List<Integer> progress = new ArrayList<>();
        // A null TaskInfo is accepted.
        assertTrue(NetworkUtils.downloadFile(0, base + "/big", dir.getPath(), null, "big.bin",
                (p, id) -> progress.add(p), "id", null, null, null, null));
        // At least two reports are expected, since the 700 ms pause near the end gives the timer
        // time to fire.
        assertTrue(progress.toString(), progress.size() >= 2);
        for (int p : progress) {
            assertTrue(progress.toString(), p >= 0 && p <= 99);
        }
        assertEquals(BIG_SIZE, new File(dir, "big.bin").length());
    }

    @Test
    public void exceptionsMapToStatusCodes() throws Exception {
        int port;
        // Binding port 0 and closing it at once leaves a local port with no listener, so the
        // connection is refused and maps to 8.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        try {
            NetworkUtils.executeGet(0, "http://127.0.0.1:" + port + "/", false);
            fail();
        } catch (IOException e) {
            assertEquals(8, NetworkUtils.checkHttpRequestException(e, null));
        }

        String[] ip = new String[1];
        // The outer exception carries no address; the IP is taken from the cause's message into
        // ip[0], and the case maps to 13.
        ConnectException wrapped = new ConnectException("connect");
        wrapped.initCause(new ConnectException("failed to connect to /192.0.2.7 (port 80) after 9ms: "
                + "isConnected failed: ECONNREFUSED (Connection refused)"));
        assertEquals(13, NetworkUtils.checkHttpRequestException(wrapped, ip));
        assertEquals("192.0.2.7", ip[0]);

        // A null exception maps to 1. Messages matter: a SocketException reading "closed" gives 5
        // but "Connection reset by peer" gives 6, ENOSPC gives 32 and EIO gives 37, and an
        // unrecognised IOException falls back to 4.
        assertEquals(1, NetworkUtils.checkHttpRequestException(null, null));
        assertEquals(3, NetworkUtils.checkHttpRequestException(new SocketTimeoutException(), null));
        assertEquals(7, NetworkUtils.checkHttpRequestException(new BindException(), null));
        assertEquals(9, NetworkUtils.checkHttpRequestException(new NoRouteToHostException(), null));
        assertEquals(10, NetworkUtils.checkHttpRequestException(new PortUnreachableException(), null));
        assertEquals(5, NetworkUtils.checkHttpRequestException(new SocketException("closed"), null));
        assertEquals(6, NetworkUtils.checkHttpRequestException(new SocketException("Connection reset by peer"), null));
        assertEquals(11, NetworkUtils.checkHttpRequestException(new UnknownHostException(), null));
        assertEquals(32, NetworkUtils.checkHttpRequestException(new IOException("write failed: ENOSPC (No space left on device)"), null));
        assertEquals(33, NetworkUtils.checkHttpRequestException(new java.io.FileNotFoundException("x"), null));
        assertEquals(37, NetworkUtils.checkHttpRequestException(new IOException("read failed: EIO (I/O error)"), null));
        assertEquals(4, NetworkUtils.checkHttpRequestException(new IOException("other"), null));
    }

    @Test
    public void networkStateHelpers() {
        // With no active network the type is NONE and the access type an empty string, and it
        // counts as neither available nor wifi.
        setNetwork(-1);
        assertEquals(NetworkUtils.NetworkType.NONE, NetworkUtils.getNetworkType(app));
        assertEquals("", NetworkUtils.getNetworkAccessType(app));
        assertFalse(NetworkUtils.isNetworkAvailable(app));
        assertFalse(NetworkUtils.isWifi(app));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", NetworkUtils.getNetworkAccessType(app));
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        assertTrue(NetworkUtils.isWifi(app));

        // READ_PHONE_STATE is granted before the subtype loop, which expects a distinct name for
        // each subtype.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertFalse(NetworkUtils.isWifi(app));
        // Each mobile subtype maps to a name: LTE to "4g", HSPA to "3g" and EDGE to the plain
        // "mobile".
        int[] subtypes = {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EDGE};
        String[] names = {"4g", "3g", "mobile"};
        for (int i = 0; i < subtypes.length; i++) {
            shadowOf(tm).setNetworkType(subtypes[i]);
            assertEquals(names[i], NetworkUtils.getNetworkAccessType(app));
        }
    }
}
