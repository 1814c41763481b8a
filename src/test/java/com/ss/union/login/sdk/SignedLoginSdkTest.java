/*
 * Exercises request signing on GET calls made through NetworkUtils after SsGameApi.init. With a
 * client key, the test rebuilds the expected signature from the query the local SdkServer recorded
 * and compares it with the sign parameter. With an empty key, no sign or timestamp parameter is
 * sent. tearDown stops the server and resets the SDK through SsUnionTests, so each test starts
 * from a fresh init.
 */
package com.ss.union.login.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ss.union.SsUnionTests;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.standin.SdkServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignedLoginSdkTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SsUnionTests.reset();
    }

    /**
     * Sends one GET to the server's settings URL and returns the parameters of the first request
     * the server recorded.
     */
    private Map<String, String> get() throws Exception {
        NetworkUtils.executeGet(0, server.settingsUrl());
        return server.settingsRequests().get(0);
    }

    @Test
    public void getWithCommonParamsIsSignedWithTheClientKey() throws Exception {
        SsGameApi.init(app, "1234", "client-key", "5678");
        Map<String, String> query = get();

        // The signed text lists its parameters in alphabetical order and includes magic and
        // method. Timestamp and version are read back from the sent query because they differ from
        // run to run.
        String signed = "client_key=client-key&magic=72f0296b&method=get&timestamp=" + query.get("timestamp")
                + "&version=" + query.get("version_code");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("client-key".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The text is URL-encoded before HMAC-SHA1 with the client key as the secret, and the
        // digest is compared in standard Base64.
        byte[] hmac = mac.doFinal(URLEncoder.encode(signed, "utf-8").getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(hmac), query.get("sign"));
        assertEquals("1234", query.get("app_name"));
        // magic is only part of the signed text; it is not sent as a parameter.
        assertFalse(query.containsKey("magic"));
    }

    @Test
    public void withoutClientKeyTheRequestGoesOutUnsigned() throws Exception {
        SsGameApi.init(app, "1234", "", "5678");
        Map<String, String> query = get();

        assertEquals("1234", query.get("app_name"));
        assertFalse(query.containsKey("sign"));
        assertFalse(query.containsKey("timestamp"));
    }
}
