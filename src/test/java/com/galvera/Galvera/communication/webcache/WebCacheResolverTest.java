/*
 * Checks WebCacheResolver, which answers web view requests from files prefetched into a local
 * folder, keyed by an epkey query value on the service's hosts. The first request for a key
 * returns null and starts the download; later requests for that key return the stored file. A
 * CachedResource that fails while writing removes its partial file.
 */
package com.galvera.Galvera.communication.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCacheResolverTest {

	@Test
	public void aResourceIsFetchedOnItsFirstRequestAndServedForItsKeyAfter() throws Exception {
		GalveraTestSupport.server();
		GalveraTestSupport.host();
		File prefetch = new File(FileUtils.getPrefetchDir());
		// A file placed next to the prefetch folder, so a key that climbs one level up would find
		// it if such a key were followed.
		FileUtils.writeFile(new File(prefetch.getParentFile(), "secret.txt").getPath(), "not for the web");

		assertNull(WebCacheResolver.getResponse("https://m.videoshare.example/static/logo.png?v=2&epkey=logo.png"));
		// Once the download ends, the key is served from any URL on the host, here given as
		// ep_key.
		GalveraTestSupport.await(() -> WebCacheResolver.getResponse("https://videoshare.example/a?ep_key=logo.png") != null);
		WebResourceResponse response = WebCacheResolver.getResponse("https://videoshare.example/a?epkey=logo.png");
		assertEquals("PNG", new String(response.getData().readAllBytes(), 1, 3, "US-ASCII"));
		assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));

		// A URL without a key is not served, even though its path names the cached file.
		assertNull(WebCacheResolver.getResponse("https://m.videoshare.example/static/logo.png"));
		assertNull(WebCacheResolver.getResponse("https://cdn.other.example/static/logo.png?epkey=logo.png"));
		assertNull(WebCacheResolver.getResponse("https://m.videoshare.example/x?epkey=../secret.txt"));
	}

	@Test
	public void aDownloadBrokenOffPartWayLeavesNoFile() throws Exception {
		GalveraTestSupport.host();
		CachedResource resource = new CachedResource();
		resource.resourceName = "broken.png";
		resource.pending = true;
		boolean[] closed = { false };
		resource.onComplete(new InputStream() {
			private int sent;

			public int read() throws IOException {
				// Sends 100 bytes of 'x' and then fails as a dropped connection would.
				if (sent++ >= 100) {
					throw new IOException("connection reset");
				}
				return 'x';
			}

			public void close() {
				closed[0] = true;
			}
		});
		// Closing the stream marks the end of the write attempt.
		GalveraTestSupport.await(() -> closed[0]);
		assertFalse(resource.getFile().exists());
		assertNull(resource.toResponse());
	}
}
