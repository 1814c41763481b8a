/*
 * Shares one local image or video through SsGameApi.douYinShare and relays the outcome to the
 * caller's IShareListener. share checks its inputs in order: content with a file path, then a
 * handler with a back class name and a listener, then that the file exists. On the first failed
 * check it logs and returns, so the listener is never called in those cases. init is empty, so no
 * setup is needed before share.
 */
package com.sydedex.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.listener.IShareListener;
import com.sydedex.ads.platform.base.BaseShare;
import com.sydedex.ads.utils.Logger;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.sdk.videoshare.callback.DouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.DouYinShareDTO;
import com.ss.union.sdk.videoshare.result.DouYinShareResult;

import java.io.File;

public class DouYinShare extends BaseShare {

    @Override
    public void init(Context context, String appName, String appSecrets, String piPath) {
    }

    @Override
    public void share(Activity activity, ShareType shareType, ShareContentInfo contentInfo, final HPShareHandler handler) {
        if (contentInfo == null || TextUtils.isEmpty(contentInfo.getFilePath())) {
            Log.e("hippo_sdk", "DouYinShare content is null！");
            return;
        }

        if (handler == null || TextUtils.isEmpty(handler.getBackClassName()) || handler.getListener() == null) {
            Log.e("hippo_sdk", "HippoShare HPShareHandler error!");
            return;
        }

        final IShareListener listener = handler.getListener();

        File file = new File(contentInfo.getFilePath());
        if (!file.exists()) {
            Log.e("hippo_sdk", "The douYinShare file is not exist");
            return;
        }

        DouYinShareDTO dto = new DouYinShareDTO();
        // Any share type other than VIDEO, null included, is sent as a picture.
        if (ShareType.VIDEO.equals(shareType)) {
            dto.type = DouYinShareDTO.Type.VIDEO;
        } else {
            dto.type = DouYinShareDTO.Type.PICTURE;
        }
        dto.activity = activity;
        Logger.d("DouYin Share backClassName:" + handler.getBackClassName());
        dto.backClassName = handler.getBackClassName();
        // Only the single validated path goes into the DTO's list.
        dto.pathList.add(contentInfo.getFilePath());
        // The outcome arrives later through this callback rather than as a return value. onSuc
        // maps to hippoShareSuccess and onFail to hippoShareFailed. The SDK's error number and
        // message go only to the log, so the listener receives no failure details.
        SsGameApi.douYinShare(new DouYinShareCallback() {
            @Override
            public void onSuc(DouYinShareResult douYinShareResult) {
                if (listener != null) {
                    listener.hippoShareSuccess();
                }
            }

            @Override
            public void onFail(DouYinShareResult douYinShareResult) {
                Logger.e("Douyin share failed:errorCode=" + douYinShareResult.getErrNo()
                    + ", errorMessage:" + douYinShareResult.getErrMsg());
                if (listener != null) {
                    listener.hippoShareFailed();
                }
            }
        }, dto);
    }
}
