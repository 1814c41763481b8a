/*
 * AdsModel passes the body here, or an HTTP code (or -1) with a message.
 */
package com.sydedex.ads.listener;

public interface IRequestJsonConfigListener {
    void onSuccess(String jsonConfig);

    void onFailure(int errCode, String errMessage);
}
