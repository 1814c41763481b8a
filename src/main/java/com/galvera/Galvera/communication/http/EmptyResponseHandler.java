package com.galvera.Galvera.communication.http;

/**
 * A ResponseHandler whose onSuccess gets null; the reply body is not read.
 */
public interface EmptyResponseHandler extends ResponseHandler {
}
