package com.galvera.Galvera.communication.http;

/**
 * A ResponseHandler whose onSuccess gets the reply body as a JSONObject.
 */
public interface ObjectResponseHandler extends ResponseHandler {
}
