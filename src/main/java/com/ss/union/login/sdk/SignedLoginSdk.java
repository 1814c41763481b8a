/*
 * Configures the base article SDK for the NEWS type and signs outgoing requests. putResourceIds
 * maps shared resource keys to string ids, choosing news_ or essay_ resource names by SdkType.
 * appendRequestParams builds a key-sorted string from the client key, current time, game version
 * code, a fixed magic value and the HTTP method. It URL-encodes that string, HMAC-SHA1s it with
 * the client key, and appends the timestamp and Base64 signature to the request parameters.
 */
package com.ss.union.login.sdk;

import android.content.Context;
import android.util.Base64;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.TTGameConfig;
import com.ss.union.gamecommon.netlib.RequestParam;
import com.ss.union.gamecommon.util.DigestUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourcesId;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.SdkType;
import com.ss.union.sdk.article.base.BaseArticleSdk;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class SignedLoginSdk extends BaseArticleSdk {
    protected SignedLoginSdk(Context context, TTGameConfig config) {
        // The SDK type is fixed to NEWS for every instance of this class.
        super(context, config, SdkType.NEWS);
    }

    @Override
    protected void putResourceIds(SdkType sdkType, Map<String, Integer> idMap) {
        // Base entries go in first, so the cases below overwrite any base entry with the same key;
        // a null type or map adds nothing more.
        super.putResourceIds(sdkType, idMap);
        if (sdkType == null || idMap == null) return;
        // Types other than NEWS and ESSAY keep only the base entries, since there is no default
        // case.
        switch (sdkType) {
            case NEWS:
                idMap.put("sdk_name", ResourcesId.inst().getId("string", "news_sdk_name"));
                idMap.put("user_agreement", ResourcesId.inst().getId("string", "news_user_agreement"));
                idMap.put("login_toutiao", ResourcesId.inst().getId("string", "news_login_toutiao"));
                idMap.put("user_agreement_title", ResourcesId.inst().getId("string", "news_user_agreement_title"));
                idMap.put("error_user_agreement_disagree", ResourcesId.inst().getId("string", "news_error_user_agreement_disagree"));
                idMap.put("login_frag_title", ResourcesId.inst().getId("string", "news_login_frag_title"));
                idMap.put("login_frag_desc", ResourcesId.inst().getId("string", "news_login_frag_desc"));
                idMap.put("bind_prompt2", ResourcesId.inst().getId("string", "news_bind_prompt2"));
                break;
            case ESSAY:
                idMap.put("sdk_name", ResourcesId.inst().getId("string", "essay_sdk_name"));
                idMap.put("user_agreement", ResourcesId.inst().getId("string", "essay_user_agreement"));
                idMap.put("login_toutiao", ResourcesId.inst().getId("string", "essay_login_toutiao"));
                idMap.put("user_agreement_title", ResourcesId.inst().getId("string", "essay_user_agreement_title"));
                idMap.put("error_user_agreement_disagree", ResourcesId.inst().getId("string", "essay_error_user_agreement_disagree"));
                idMap.put("login_frag_title", ResourcesId.inst().getId("string", "essay_login_frag_title"));
                idMap.put("login_frag_desc", ResourcesId.inst().getId("string", "essay_login_frag_desc"));
                idMap.put("bind_prompt2", ResourcesId.inst().getId("string", "essay_bind_prompt2"));
                break;
        }
    }


    // Adds a timestamp and an HMAC-SHA1 signature of the sorted parameters, keyed by the client key.
    @Override
    public void appendRequestParams(List<RequestParam> args, boolean isPost) {
        super.appendRequestParams(args, isPost);
        String client_key = getClientKey();
        // Without a client key there is nothing to sign with, so the request gets neither
        // timestamp nor sign.
        if (StringUtils.isEmpty(client_key)) return;
        try {
            // The same value is both signed and sent, so the sent timestamp always matches the
            // signed one.
            long timestamp = System.currentTimeMillis();
            String method = isPost ? "post" : "get";

            // TreeMap sorts by key, so the joined string has the same order whatever the insertion
            // order is.
            Map<String, String> treeMap = new TreeMap<>();
            treeMap.put("client_key", getClientKey());
            treeMap.put("timestamp", String.valueOf(timestamp));
            treeMap.put("version", String.valueOf(GameSdk.getInstance().getVersionCode()));
            // Only timestamp and sign are added to args, so client_key, version, magic and method
            // enter the signature alone.
            treeMap.put("magic", "72f0296b");
            treeMap.put("method", method);

            StringBuilder stringBuilder = new StringBuilder("");
            int index = 0;
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
                // Joins with "&" after every entry except the last, e.g.
                // "client_key=k&magic=...&method=get&timestamp=1&version=2".
                if (++index != treeMap.size()) {
                    stringBuilder.append("&");
                }
            }
            if (Logger.debug()) {
                Logger.d("AdsSdk", URLEncoder.encode(stringBuilder.toString(), "utf-8"));
            }
            // The whole joined string is encoded, so every '=' becomes %3D and every '&' becomes
            // %26 before hashing.
            String paramUrl = URLEncoder.encode(stringBuilder.toString(), "utf-8");
            if (Logger.debug()) {
                Logger.d("AdsSdk", paramUrl);
                Logger.d("AdsSdk", Base64.encodeToString(DigestUtils.hmacSHA1(paramUrl, client_key), Base64.DEFAULT));
            }
            // A 20-byte HMAC-SHA1 gives 28 Base64 characters, and Base64.DEFAULT adds a trailing
            // newline, which is stripped here so the sign is a single token.
            String sign = Base64.encodeToString(DigestUtils.hmacSHA1(paramUrl, client_key), Base64.DEFAULT).replace("\n", "");
            args.add(new RequestParam("timestamp", String.valueOf(timestamp)));
            args.add(new RequestParam("sign", sign));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);
    }
}
