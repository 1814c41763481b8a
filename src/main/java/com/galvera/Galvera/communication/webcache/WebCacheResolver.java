package com.galvera.Galvera.communication.webcache;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.util.FileUtils;

import java.net.URL;
import java.util.HashMap;

public final class WebCacheResolver {
	private static int hitCount = 0;

	private static HashMap<String, CachedResource> resources = new HashMap<String, CachedResource>();

	public static WebResourceResponse getResponse(String url) {
		String key = extractEpKey(url);

		// Only URLs that carry a key reach the cache; the first request for a key registers an
		// entry and starts its download, and each later request asks that entry for a response.
		if (key != null) {

			CachedResource resource = null;

			if (key != null) {
				if (!resources.containsKey(key)) {
					resource = new CachedResource();
					resource.resourceName = key;
					resources.put(key, resource);
					resource.pending = true;
					ApiClient.download(url, resource);
				} else {
					resource = resources.get(key);
				}
				return resource.toResponse();
			}
		}

		return null;
	}

	public static void clearCache() {
		resources.clear();
		clearCacheDirectory();
	}

	private static String extractEpKey(String urlString) {

		URL url = null;
		try {
			url = new URL(urlString);
		} catch (Exception e) {
			return null;
		}

		// Matches any host ending in the service's domain that Config names, and the substring test
		// only screens cheaply before the query is parsed.
		if (url.getHost().endsWith(Config.getConfigValue("kGalveraLoginDomainKey"))
				&& (urlString.contains("epkey") || urlString.contains("ep_key"))) {
			String query = url.getQuery();
			if (query == null) {
				return null;
			}
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				String[] tokens = pair.split("=");
				// Pairs without a value, such as "epkey" or "epkey=", are skipped.
				if (tokens.length < 2) {
					continue;
				}
				String key = tokens[0];
				// Only the text between the first and second "=" is kept. For example, "epkey=a=b"
				// gives "a".
				String value = tokens[1];
				if (key != null
						&& (key.equals("epkey") || key.equals("ep_key"))) {
					new StringBuilder("Returning key: ").append(key).append(" for: ").append(urlString);
					return value;
				}
			}
		}

		return null;
	}

	public static void clearCacheDirectory() {
		FileUtils.deleteDirectoryPath(FileUtils.getPrefetchDir());
		FileUtils.makeDirs(FileUtils.getPrefetchDir());
	}
}
