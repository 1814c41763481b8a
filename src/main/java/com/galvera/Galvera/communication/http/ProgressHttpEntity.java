/*
 * writeTo hands the wrapped body a counting stream; each write goes straight to the real stream
 * and then reports the running total to onBytesSent.
 */
package com.galvera.Galvera.communication.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps a request body and tells the callback how many bytes have been written.
 */
public final class ProgressHttpEntity extends HttpEntityWrapper {
	private final ProgressCallback callback;

	public ProgressHttpEntity(HttpEntity wrapped, ProgressCallback callback) {
		super(wrapped);
		this.callback = callback;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		wrappedEntity.writeTo(new FilterOutputStream(out) {
			// Starts at zero for each writeTo call.
			private long written = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				written += len;
				callback.onBytesSent(written);
			}

			@Override
			public void write(int b) throws IOException {
				// Goes through the array write so single bytes are counted and reported too.
				write(new byte[] { (byte) b }, 0, 1);
			}
		});
	}
}
