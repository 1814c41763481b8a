// Stand-in for the Hippo config server, which can't be had here: a JDK HTTP server on an ephemeral
// 127.0.0.1 port. GET <url()>?package=<app package> answers the config JSON put for that app, 404
// for an app it holds none for, 405 for other methods. Set ConstantConfig.configUrl to url().
package com.sydedex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HippoConfigServer {
    private static final String PATH = "/hippo/config";

    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final HttpServer server;

    public HippoConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public void putConfig(String packageName, String json) {
        configs.put(packageName, json);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String config = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("package=")) {
                config = configs.get(URLDecoder.decode(pair.substring(8), "UTF-8"));
            }
        }
        int code = !"GET".equals(exchange.getRequestMethod()) ? 405 : config == null ? 404 : 200;
        byte[] body = code == 200 ? config.getBytes("UTF-8") : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
