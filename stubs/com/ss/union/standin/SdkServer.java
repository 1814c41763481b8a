// Stand-in for the SDK's settings and event server, which can't be had here: a JDK HTTP server on an
// ephemeral 127.0.0.1 port. GET <settingsUrl()> answers {"message":"success","data":<settings put>}
// and keeps the request's query; POST <eventUrl()> (form: app_id, event, params) keeps the event and
// answers {"message":"success"}; other methods get 405. Set AppSettingsFetcher.settingsUrl and
// EventReporter.eventUrl to these URLs.
package com.ss.union.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SdkServer {
    private final HttpServer server;
    private volatile String settings = "{}";
    private final List<Map<String, String>> settingsRequests = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<>();

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/settings", exchange -> answer(exchange, "GET"));
        server.createContext("/event", exchange -> answer(exchange, "POST"));
        server.start();
    }

    public String settingsUrl() {
        return base() + "/settings";
    }

    public String eventUrl() {
        return base() + "/event";
    }

    public void putSettings(String json) {
        settings = json;
    }

    /**
     * The query params of each settings request so far.
     */
    public List<Map<String, String>> settingsRequests() {
        return settingsRequests;
    }

    /**
     * The next event received (app_id, event, params), waiting up to timeoutMs; null if none came.
     */
    public Map<String, String> takeEvent(long timeoutMs) throws InterruptedException {
        return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange, String method) throws IOException {
        String body = null;
        if (!method.equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else if ("GET".equals(method)) {
            settingsRequests.add(parse(exchange.getRequestURI().getRawQuery()));
            body = "{\"message\":\"success\",\"data\":" + settings + "}";
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                events.add(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            body = "{\"message\":\"success\"}";
        }
        if (body != null) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
