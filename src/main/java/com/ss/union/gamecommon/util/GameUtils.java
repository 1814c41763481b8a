/*
 * Helpers that build form-encoded query strings and read free external storage.
 */
package com.ss.union.gamecommon.util;

import android.os.Environment;
import android.os.StatFs;

import com.ss.union.gamecommon.netlib.RequestParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GameUtils {
    /**
     * URL-encodes the params as "name=value&name=value"; a null value is sent empty.
     */
    public static String format(List<RequestParam> params, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (RequestParam param : params) {
                // The separator goes only between pairs, so an empty list gives an empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder uses form encoding, so a space becomes a plus sign: name a b with
                // value x gives a+b=x.
                sb.append(URLEncoder.encode(param.getName(), charset)).append('=');
                if (param.getValue() != null) {
                    sb.append(URLEncoder.encode(param.getValue(), charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception, so callers need no try
            // block.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    /**
     * Free space of the external storage in MB, 0 when it cannot be read.
     */
    public static long getExternalAvailableMemSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The cast to long comes before the multiply so large storage does not overflow int.
            // For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, and integer
            // division by 1,048,576 gives 7812 MB.
            return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }
}
