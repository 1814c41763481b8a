/*
 * Computes HMAC-SHA1 digests and returns the raw 20-byte tag, not a text encoding.
 */
package com.ss.union.gamecommon.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DigestUtils {
    /**
     * HMAC-SHA1 of data (UTF-8) keyed with key (UTF-8). Data comes first.
     */
    public static byte[] hmacSHA1(String data, String key) throws GeneralSecurityException {
        // A new Mac is created on each call because a Mac keeps per-computation state.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }
}
