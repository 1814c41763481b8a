package com.galvera.Galvera.communication.http;

/**
 * HttpCallback of a JSON API request: onHttpResponse gets the reply as a JSONObject.
 */
public interface ApiCallback extends HttpCallback {
}
