// Replacement for the app's API server (it can't be had here), for runs and tests on this
// machine: Bs_status answers the caller's address as ipstatus, player_sign_status answers a sign
// made from its inputs only when md5appyz is the md5 of salt + uid_ip + time + systemversion +
// appversion (else an empty sign_status).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    private final String salt;
    private HttpServer server;

    public ApiServer(String salt) {
        this.salt = salt;
    }

    /** Starts on a free loopback port and returns the host to put in Settings. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php/app_tv_v1/Video/Bs_status", exchange -> reply(exchange,
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"ipstatus\":\""
                        + exchange.getRemoteAddress().getAddress().getHostAddress() + "\",\"sstatus\":\"1\"}}"));
        server.createContext("/api.php/app_tv_v1/video/player_sign_status", exchange -> {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String md5 = md5(salt + q.get("uid_ip") + q.get("time") + q.get("systemversion") + q.get("appversion"));
            String sign = md5.equals(q.get("md5appyz")) ? md5(q.get("uid_ip") + q.get("time") + md5) : "";
            reply(exchange, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"sign_status\":\"" + sign + "\"}}");
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
