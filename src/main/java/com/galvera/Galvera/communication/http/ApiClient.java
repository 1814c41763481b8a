package com.galvera.Galvera.communication.http;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.config.Config;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the Galvera API. A path that is not an absolute URL is taken relative to the API URL
 * of Config; the signed-in user's token goes with every request. Requests run off the main thread
 * and every callback runs on it.
 */
public final class ApiClient {

	/**
	 * Any value that is not POST, PUT or DELETE becomes a GET in createRequest.
	 */
	public enum HttpMethod {
		GET,
		POST,
		PUT,
		DELETE
	}

	/**
	 * Cached pool: each request that finds no idle thread gets a new one, so requests never wait
	 * on each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static String getUrl(String path) {
		if (path.startsWith("https://") || path.startsWith("http://")) {
			return path;
		}
		return appendPath(Config.getConfigValue("kGalveraAPIURLKey"), path);
	}

	/**
	 * Joins the two with one "/" between them.
	 */
	public static String appendPath(String url, String segment) {
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		if (segment.startsWith("/")) {
			segment = segment.substring(1);
		}
		return url + "/" + segment;
	}

	/**
	 * Adds the URL-encoded pair with "?" or "&"; a null value is sent empty.
	 */
	public static String addQueryParameter(String url, String name, String value) {
		try {
			// Any '?' already in the URL makes this "&". URLEncoder turns a space into "+":
			// ("a?x=1", "q", "b c") gives "a?x=1&q=b+c".
			return url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncoder.encode(name, "UTF-8") + "="
					+ (value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, so this is never reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parameters go in the map's iteration order.
	 */
	public static String buildUrl(String base, Map<String, String> params) {
		for (Map.Entry<String, String> param : params.entrySet()) {
			base = addQueryParameter(base, param.getKey(), param.getValue());
		}
		return base;
	}

	/**
	 * A request to the absolute URL of the path, with the signed-in user's token.
	 */
	public static HttpUriRequest createRequest(HttpMethod method, String path) {
		String url = getUrl(path);
		HttpRequestBase request;
		switch (method) {
		case POST:
			request = new HttpPost(url);
			break;
		case PUT:
			request = new HttpPut(url);
			break;
		case DELETE:
			request = new HttpDelete(url);
			break;
		default:
			request = new HttpGet(url);
			break;
		}
		// The token is read when the request is built, not when it is sent. With no session the
		// request carries no Authorization header.
		Session session = AccountManager.getSession();
		if (session != null) {
			request.setHeader("Authorization", "Bearer " + session.accessToken);
		}
		return request;
	}

	/**
	 * Sends the body (a form or any other entity; ignored for GET and DELETE). An ObjectResponseHandler
	 * gets the reply as a JSONObject, a ListResponseHandler as a JSONArray, an EmptyResponseHandler
	 * null. A status of 400 or more, a failed connection or an unreadable reply go to onError.
	 */
	public static void request(HttpMethod method, String path, HttpEntity body, final ResponseHandler handler) {
		final HttpUriRequest request = createRequest(method, path);
		// Only POST and PUT take an entity, so a body given with GET or DELETE is dropped here.
		if (body != null && request instanceof HttpEntityEnclosingRequest) {
			((HttpEntityEnclosingRequest) request).setEntity(body);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = send(request);
					// The body is read before the status check so that the error message carries
					// the server's text.
					String text = readResponse(response);
					int status = response.getStatusLine().getStatusCode();
					if (status >= 400) {
						throw new IOException("HTTP " + status + " " + text);
					}
					// The handler's interface picks the parser. A ResponseHandler of none of the
					// three kinds is parsed as a JSONObject. An empty body makes the JSON
					// constructors throw, and that goes to onError.
					final Object result;
					if (handler instanceof EmptyResponseHandler) {
						result = null;
					} else if (handler instanceof ListResponseHandler) {
						result = new JSONArray(text);
					} else {
						result = new JSONObject(text);
					}
					onMainThread(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					onMainThread(new Runnable() {
						@Override
						public void run() {
							handler.onError(e);
						}
					});
				}
			}
		});
	}

	/**
	 * Sends the JSON object as an application/json body.
	 */
	public static void request(HttpMethod method, String path, JSONObject body, ResponseHandler handler) {
		HttpEntity entity = null;
		if (body != null) {
			try {
				// Encoded as UTF-8 text; the content type is set on its own after construction.
				StringEntity json = new StringEntity(body.toString(), "UTF-8");
				json.setContentType("application/json");
				entity = json;
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		request(method, path, entity, handler);
	}

	/**
	 * Same as request with a JSONObject body.
	 */
	public static void requestJson(HttpMethod method, String path, JSONObject body, ResponseHandler handler) {
		request(method, path, body, handler);
	}

	/**
	 * The reply goes to onHttpResponse as a JSONObject, a failure to retry.
	 */
	public static void request(HttpMethod method, String path, JSONObject body, final ApiCallback callback) {
		request(method, path, body, new ObjectResponseHandler() {
			@Override
			public void onProgress(long progress) {
				// Progress from the handler is passed on as bytes sent.
				callback.onBytesSent(progress);
			}

			@Override
			public void onSuccess(Object response) {
				callback.onHttpResponse(response);
			}

			@Override
			public void onError(Exception e) {
				callback.retry(e);
			}
		});
	}

	/**
	 * Sends the request and hands its HttpResponse, whatever its status, to onHttpResponse; a
	 * failed connection goes to retry.
	 */
	public static void execute(final HttpUriRequest request, final HttpCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Unlike request, no status check is made and the body is not parsed; a 4xx or
					// 5xx reply still reaches onHttpResponse.
					final HttpResponse response = send(request);
					onMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onHttpResponse(response);
						}
					});
				} catch (final Exception e) {
					onMainThread(new Runnable() {
						@Override
						public void run() {
							callback.retry(e);
						}
					});
				}
			}
		});
	}

	/**
	 * Gets the URL; its body goes to onComplete as an InputStream, a failure or a status of 400 or
	 * more to onError.
	 */
	public static void download(String path, final StreamCallback callback) {
		execute(createRequest(HttpMethod.GET, path), new HttpCallback() {
			@Override
			public void onHttpResponse(Object response) {
				HttpResponse reply = (HttpResponse) response;
				int status = reply.getStatusLine().getStatusCode();
				try {
					if (status >= 400) {
						throw new IOException("HTTP " + status);
					}
					// The entity was buffered by send, so this stream reads from memory after the
					// connection has closed.
					callback.onComplete(reply.getEntity().getContent());
				} catch (IOException e) {
					callback.onError(e);
				}
			}

			@Override
			public void retry(Exception ex) {
				callback.onError(ex);
			}

			@Override
			public void onBytesSent(long bytes) {
			}
		});
	}

	/**
	 * The reply body as text; empty when there is none.
	 */
	public static String readResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// With no entity the result is "", not null.
		return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
	}

	/**
	 * Sends the request and keeps the reply body in memory, so the connection can be closed.
	 */
	private static HttpResponse send(HttpUriRequest request) throws IOException {
		// Each call uses its own client, and the finally block shuts it down. The reply body must
		// therefore be buffered before returning, or it could no longer be read.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Every ApiClient callback is posted through here, so handlers always run on the main thread.
	 */
	private static void onMainThread(Runnable runnable) {
		Config.createMainHandler().post(runnable);
	}
}
