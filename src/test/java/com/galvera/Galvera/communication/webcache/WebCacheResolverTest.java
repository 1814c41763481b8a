package com.galvera.Galvera.communication.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.util.FileUtils;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCacheResolverTest {

	private static String text(WebResourceResponse response) {
		return new Scanner(response.getData()).useDelimiter("\\A").next();
	}

	@Test
	public void prefetchedResourceIsServedForItsKeyOnly() {
		GalveraTestSupport.host();
		File prefetch = new File(FileUtils.getPrefetchDir());
		FileUtils.writeFile(new File(prefetch, "app.js").getPath(), "var ready = true;");
		FileUtils.writeFile(new File(prefetch.getParentFile(), "secret.txt").getPath(), "not for the web");

		WebResourceResponse response = WebCacheResolver.getResponse("https://m.videoshare.example/static/app.js?v=2&epkey=app.js");
		assertEquals("var ready = true;", text(response));
		assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
		assertEquals("var ready = true;", text(WebCacheResolver.getResponse("https://videoshare.example/a?ep_key=app.js")));

		assertNull(WebCacheResolver.getResponse("https://m.videoshare.example/static/app.js"));
		assertNull(WebCacheResolver.getResponse("https://cdn.other.example/static/app.js?epkey=app.js"));
		assertNull(WebCacheResolver.getResponse("https://m.videoshare.example/static/x.js?epkey=missing.js"));
		assertNull(WebCacheResolver.getResponse("https://m.videoshare.example/x?epkey=../secret.txt"));
	}
}
