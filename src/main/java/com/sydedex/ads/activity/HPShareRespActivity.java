/*
 * Base activity that turns a TTOpenApi callback intent into one success flag and message for a
 * subclass. onCreate makes the window untitled and transparent, builds the TTOpenApi client, and
 * hands it the launch intent with this activity as the handler, so the result arrives through
 * onReq, onResp or onErrorIntent. Each of those calls the abstract onHPShareResponse once and then
 * finishes, so the activity lives only to relay a single result.
 */
package com.sydedex.ads.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.api.TTOpenApi;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.bytedance.sdk.account.open.aweme.share.Share;
import com.sydedex.ads.utils.Logger;

public abstract class HPShareRespActivity extends Activity implements BDApiEventHandler {

    /**
     * Created in onCreate and read again in onResp for the wap URL, so onResp relies on onCreate
     * having run first.
     */
    TTOpenApi ttOpenApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any content is set, as Android requires for window features; together with
        // the transparent decor view this leaves no visible frame while the result is relayed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        ttOpenApi = TTOpenApiFactory.create(this);
        ttOpenApi.handleIntent(getIntent(), this);
        Logger.d("HPShareRespActivity onCreate");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.d("HPShareRespActivity onReq");
        // A request carries no share result, so the launch ends as a failed share.
        onHPShareResponse(false, "分享失败");
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // These defaults hold for any response type other than 2 or 4, and also for an
        // authorization response, which therefore reaches the subclass as a failure whatever its
        // outcome.
        String message = "分享失败";
        boolean isSuccess = false;
        // 2: authorization response, 4: share response
        if (baseResp.getType() == 2) {
            SendAuth.Response authResp = (SendAuth.Response) baseResp;
            Log.d("AuthResultTest", "authCode " + authResp.authCode);
            String wapUrl = ttOpenApi.getWapUrlIfAuthByWap(authResp);
            if (!TextUtils.isEmpty(wapUrl)) {
                Log.d("AuthResultTest", "this is from wap, url : " + wapUrl);
            }
            if (baseResp.isSuccess()) {
                Logger.d("HPShareRespActivity onResp 授权成功，获取权限：" + authResp.grantedPermissions);
            } else {
                Logger.d("HPShareRespActivity onResp 授权失败");
            }
        } else if (baseResp.getType() == 4) {
            Share.Response response = (Share.Response) baseResp;
            // Error code 0 is the only success; every other code, -2 included, gives the failure
            // prefix followed by errorMsg.
            if (response.errorCode == 0) {
                isSuccess = true;
                message = "分享成功";
            } else if (response.errorCode == -2) {
                message = "分享失败：" + response.errorMsg;
            } else {
                message = "分享失败：" + response.errorMsg;
            }
            Logger.d("HPShareRespActivity onResp code：" + response.errorCode + " message：" + response.errorMsg);
        }
        Logger.d("HPShareRespActivity onResp isSuccess" + isSuccess + " message：" + message);
        onHPShareResponse(isSuccess, message);
        finish();
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        Logger.e("授权失败，Intent出错");
        onHPShareResponse(false, "授权失败，Intent出错");
        finish();
    }

    /**
     * Receives the message built by whichever callback fired, just before that callback calls
     * finish().
     */
    protected abstract void onHPShareResponse(boolean isSuccess, String responseMessage);
}
