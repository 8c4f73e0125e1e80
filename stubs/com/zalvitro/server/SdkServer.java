// Stand-in for the SDK's server (sign-in, SMS code, billing, role report): a small JDK HTTP server on 127.0.0.1.
// Each request is a GET with its values in the query; each answer is JSON with ret (0 for success) and msg.
// Accounts come from accounts.txt beside this file. The SMS gateway is not rebuilt: a code is printed.
// Billing is not rebuilt: an order is recorded and stays unpaid; only a test's own call to markPaid pays it.
package com.zalvitro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {
    private final HttpServer m_server;
    private final Map<String, String[]> m_accounts = new HashMap<>(); // name -> password, user id, show float
    private final Map<String, String> m_codes = new ConcurrentHashMap<>(); // phone -> last code sent
    private final Map<String, String> m_phones = new ConcurrentHashMap<>(); // phone -> account bound to it
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>(); // game order id -> order
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>(); // roles reported, in order
    private final SecureRandom m_random = new SecureRandom();

    public SdkServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SdkServer.class.getResourceAsStream("accounts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 4 && !line.startsWith("#")) m_accounts.put(f[0], new String[]{f[1], f[2], f[3]});
            }
        }
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    /** What the SMS gateway would have delivered to this phone. */
    public String sentCode(String phone) {
        return m_codes.get(phone);
    }

    public void markPaid(String orderId) {
        orders.get(orderId).put("paid", "true");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), q);
        } catch (Exception e) {
            answer = result(-1, e.toString());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> q) throws Exception {
        String user = q.get("user");
        String[] account = user == null ? null : m_accounts.get(user);
        if (account == null) {
            return result(-1, "帐号不存在");
        }
        switch (path) {
            case "/login":
                if (!account[0].equals(q.get("password"))) return result(-1, "帐号或密码错误");
                return result(0, "登录成功").put("userid", account[1])
                        .put("sessionid", UUID.randomUUID().toString()).put("showfloat", "1".equals(account[2]));
            case "/sendcode": {
                String code = String.format("%06d", m_random.nextInt(1000000));
                m_codes.put(q.get("phone"), code);
                System.out.println("SMS to " + q.get("phone") + " (" + q.get("type") + "): " + code);
                return result(0, "验证码已发送");
            }
            case "/bindphone": {
                String phone = q.get("phone");
                if (q.get("code") == null || !q.get("code").equals(m_codes.get(phone))) return result(-2, "验证码错误");
                String owner = m_phones.putIfAbsent(phone, user);
                if (owner != null && !owner.equals(user)) return result(-4, "手机号已绑定其它帐号");
                m_codes.remove(phone);
                return result(0, "绑定成功");
            }
            case "/pay": {
                Map<String, String> order = new HashMap<>(q);
                order.put("paid", "false");
                Map<String, String> known = orders.putIfAbsent(q.get("orderid"), order);
                boolean paid = known != null && "true".equals(known.get("paid"));
                return result(0, paid ? "订单已支付" : "订单未支付").put("paid", paid);
            }
            case "/report":
                reports.add(q);
                return result(0, "ok");
            default:
                return result(-1, "unknown request " + path);
        }
    }

    private static JSONObject result(int ret, String msg) {
        try {
            return new JSONObject().put("ret", ret).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
