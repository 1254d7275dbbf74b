// Stand-in for the app's backend on loopback (config, upload tokens, uploads, dynamics): java stubs/backend/Backend.java PORT
package backend;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.util.*;

public class Backend {

    public static final List<Map<String, String>> DYNAMICS = new Vector<>();
    static final Set<String> TOKENS = new HashSet<>();
    static final Map<String, byte[]> FILES = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath().substring(1), msg = "", info = "";
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (path.equals("config")) {
                info = "{\"videoQiNiuHost\":\"http://127.0.0.1:" + args[0] + "/files/\"}";
            } else if (path.equals("token")) {
                String token = UUID.randomUUID().toString();
                TOKENS.add(token);
                info = "{\"token\":\"" + token + "\"}";
            } else if (path.equals("dynamic")) {
                Map<String, String> d = form(new String(body, "UTF-8"));
                int length = d.getOrDefault("content", "").length();
                msg = length == 0 ? "动态内容不能为空" : length > 300 ? "动态内容不能超过300字" : "";
                if (msg.isEmpty()) {
                    d.put("id", "" + (DYNAMICS.size() + 1));
                    DYNAMICS.add(d);
                    System.out.println("stored " + d);
                }
            } else if (path.equals("upload") && TOKENS.contains(q.get("token"))) {
                FILES.put(q.get("key"), body);
                send(ex, 200, ("{\"key\":\"" + q.get("key") + "\"}").getBytes("UTF-8"));
                return;
            } else {
                byte[] file = path.startsWith("files/") ? FILES.get(path.substring(6)) : null;
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            send(ex, 200, ("{\"code\":" + (msg.isEmpty() ? 0 : 1001) + ",\"msg\":\"" + msg + "\",\"info\":[" + info + "]}").getBytes("UTF-8"));
        });
        server.start();
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : String.valueOf(s).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
