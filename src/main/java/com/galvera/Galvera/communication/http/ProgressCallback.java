package com.galvera.Galvera.communication.http;

/**
 * HttpCallback that ProgressHttpEntity tells of the bytes written so far.
 */
public interface ProgressCallback extends HttpCallback {
}
