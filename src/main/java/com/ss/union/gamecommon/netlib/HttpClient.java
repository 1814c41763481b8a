package com.ss.union.gamecommon.netlib;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP client: one OkHttpClient for every request, 3 s to connect, 10 s to read or
 * write.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    /**
     * One shared client, so every request reuses the same connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The raw response: a form POST of params when there are any, else a GET. The caller closes
     * it.
     */
    public Response execute(String url, List<RequestParam> params) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        // A null or empty list sends a GET with no body.
        if (params != null && !params.isEmpty()) {
            builder.post(form(params));
        }
        return client.newCall(builder.build()).execute();
    }

    /**
     * GET, with one extra header when given; returns the body.
     */
    public String get(String url, RequestParam header) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (header != null) {
            builder.header(header.getName(), header.getValue());
        }
        // Any HTTP status returns its body; only transport failures throw IOException. Reading the
        // body as a string also closes it.
        return client.newCall(builder.build()).execute().body().string();
    }

    /**
     * Form POST of params; returns the body.
     */
    public String post(String url, List<RequestParam> params) throws IOException {
        Request request = new Request.Builder().url(url).post(form(params)).build();
        // Same as get: any status returns its body, and reading it closes the response.
        return client.newCall(request).execute().body().string();
    }

    /**
     * A null list gives an empty form.
     */
    private static FormBody form(List<RequestParam> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (RequestParam param : params) {
                // A null value is sent as an empty field, since FormBody does not accept null.
                form.add(param.getName(), param.getValue() == null ? "" : param.getValue());
            }
        }
        return form.build();
    }
}
