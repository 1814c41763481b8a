package com.galvera.Galvera.communication.http;

/**
 * A ResponseHandler whose onSuccess gets the reply body as a JSONArray.
 */
public interface ListResponseHandler extends ResponseHandler {
}
