// Stand-in for the app's server behind teacherUrl, followStatusUrl, followUrl and reLoginXET: an HTTP
// server on loopback that accepts one token, maps course and live ids to teacher ids and keeps each
// teacher's follow state.
package com.valneno.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class AppServer {
    private final HttpServer server;
    private final String token;
    private final Map<String, Boolean> follows = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    public AppServer(String token, Map<String, String> teachers, String... followed) throws IOException {
        this.token = token;
        for (String teacher : teachers.values()) {
            follows.put(teacher, Arrays.asList(followed).contains(teacher));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/teacher", q -> {
            String teacher = teachers.get(q.getOrDefault("course_id", q.get("live_id")));
            return teacher == null ? "{\"code\":404}" : "{\"code\":0,\"data\":{\"id\":\"" + teacher + "\"}}";
        });
        handle("/followStatus", q -> {
            Boolean isFollow = follows.get(q.getOrDefault("tid", ""));
            return isFollow == null ? "{\"code\":404}" : "{\"code\":0,\"data\":{\"isfollow\":" + isFollow + "}}";
        });
        handle("/follow", q -> {
            String isFollow = q.get("isfollow");
            if (!follows.containsKey(q.getOrDefault("tid", "")) || !"1".equals(isFollow) && !"2".equals(isFollow)) {
                return "{\"code\":400}";
            }
            follows.put(q.get("tid"), "1".equals(isFollow));
            return "{\"code\":0}";
        });
        handle("/reLogin", q -> "{\"code\":0,\"data\":{\"xiaoe\":{\"token_key\":\"xe_"
                + UUID.randomUUID().toString().substring(0, 8) + "\",\"token_value\":\"" + UUID.randomUUID() + "\"}}}");
        server.start();
    }

    private void handle(String path, Function<Map<String, String>, String> answer) {
        server.createContext(path, exchange -> {
            requests.incrementAndGet();
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
            }
            String body = token.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    ? answer.apply(query) : "{\"code\":401}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int requestCount() {
        return requests.get();
    }

    public boolean isFollowed(String teacher) {
        return follows.get(teacher);
    }

    public void stop() {
        server.stop(0);
    }
}
