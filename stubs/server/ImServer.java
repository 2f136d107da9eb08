/*
 * Stand-in for the app's two servers, im-server.example and api.example (stubs/hosts points both
 * names at this machine). Users and records are seeded from users.txt beside this file and kept in
 * memory; an SMS code is printed instead of sent. Every answer is
 * {"state":{"code":0 or 1,"msg":"..."},"data":...}. Run alone: java stubs/server/ImServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImServer {
    static final String DIR = "stubs/server/";
    static final String AVATAR = "http://im-server.example/avatar.png";

    static class User {
        String uid, phone, password, tradePwd, nickname, sign;
        List<String> records = new ArrayList<>();
    }

    /** The last SMS code sent to each phone: what the user reads off the phone. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Each request's query, as logs keep it. A test sets status 500. */
    public static final List<String> queries = new CopyOnWriteArrayList<>();
    public static int status = 200;
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Random random = new Random();
    static int lastWid;
    static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("ImServer listening on 127.0.0.1:80");
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(DIR + "users.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("user")) {
                User user = new User();
                user.uid = f[1];
                user.phone = f[2];
                user.password = f[3];
                user.tradePwd = f[4].equals("-") ? null : f[4];
                user.nickname = f[5];
                user.sign = f[6];
                users.put(user.uid, user);
            } else if (f[0].equals("record")) {
                addRecord(users.get(f[1]), f[2], f[3], f[4], f[5]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", ImServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        queries.add(String.valueOf(raw));
        raw += "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);// a form
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        boolean avatar = path.equals("/avatar.png");
        String answer = avatar ? null : answer(path, query);
        if (!avatar && answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = avatar ? Files.readAllBytes(Paths.get(DIR + "avatar.png")) : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", avatar ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized String answer(String path, Map<String, String> query) {
        String phone = query.get("phone");
        User user = null;
        for (User u : users.values()) {
            if (phone == null ? u.uid.equals(query.get("userId")) : u.phone.equals(phone)) {
                user = u;
            }
        }
        switch (path) {
            case "/user/Api/sendSMS":
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return reply(0, "code sent", null);
            case "/User/Api/setTradePwdToIos":
            case "/User/Api/setLoginPwdToIos":
                if (phone == null || !String.valueOf(codes.get(phone)).equals(query.get("code"))) {
                    return reply(1, "wrong verification code", null);
                }
                if (user == null) {
                    return reply(1, "no user with this phone", null);
                }
                if (path.contains("Trade")) {
                    user.tradePwd = query.get("password");
                } else {
                    user.password = query.get("password");
                }
                return reply(0, "password set", null);
            case "/User/Api/login":
                if (user == null || !user.password.equals(query.get("password"))) {
                    return reply(1, "wrong phone or password", null);
                }
                return reply(0, "ok", "{\"uid\":" + quote(user.uid) + ",\"phone\":" + quote(user.phone)
                        + ",\"nickname\":" + quote(user.nickname) + ",\"sign\":" + quote(user.sign)
                        + ",\"headsmall\":" + quote(AVATAR) + "}");
            case "/Withdrawal/Api/withdrawalList":
                if (user == null) {
                    return reply(1, "no such user", null);
                }
                return reply(0, "ok", "[" + String.join(",", user.records) + "]");
            case "/Withdrawal/Api/withdrawalAdd":
                if (user == null) {
                    return reply(1, "no such user", null);
                }
                if (user.tradePwd == null) {// the app opens its pay password screen on this answer
                    return reply(1, "\u672a\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801", null);
                }
                if (!user.tradePwd.equals(query.get("tradePwd"))) {
                    return reply(1, "wrong trade password", null);
                }
                addRecord(user, query.get("bankCard"), query.get("amount"), "pending",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                return reply(0, "withdrawal submitted", null);
            default:
                return null;
        }
    }

    static void addRecord(User user, String bankCard, String amount, String status, String time) {
        user.records.add("{\"wid\":\"" + ++lastWid + "\",\"bankCard\":" + quote(bankCard)
                + ",\"amount\":" + quote(amount) + ",\"status\":" + quote(status)
                + ",\"create_time\":" + quote(time) + "}");
    }

    static String reply(int code, String msg, String data) {
        return "{\"state\":{\"code\":" + code + ",\"msg\":" + quote(msg) + "},\"data\":" + data + "}";
    }

    static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
