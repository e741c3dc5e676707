/*
 * Stand-in for the company's web service, which can't be had here: a small working server on the
 * JDK's own HTTP server, kept in memory. The app posts each method as a form to BASE_URL + method
 * (see ApplicationConstant); every reply is JSON with a CODE, 200 on success, and HTTP status 200.
 *   register  name, password, mobile  stores a salesman, refuses a mobile already registered
 *   login     mobile, password        answers that salesman's name and id
 *   feedback  the form's nine values  stores them
 * Run: java stubs/WebService.java [port], port 8765 by default, on 127.0.0.1.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebService implements HttpHandler {

    /** Registered salesmen by mobile: id, name, password. */
    public final Map<String, String[]> salesmen = new HashMap<>();
    /** Every feedback form stored, by the names the app posts. */
    public final List<Map<String, String>> feedback = new ArrayList<>();
    private HttpServer server;

    public static WebService start(int port) throws IOException {
        WebService service = new WebService();
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        service.server.createContext("/", service);
        service.server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Web service stand-in on http://127.0.0.1:" + port + "/");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String method = exchange.getRequestURI().getPath().substring(1);
        String reply;
        if (method.equals("register")) {
            reply = register(form);
        } else if (method.equals("login")) {
            reply = login(form);
        } else if (method.equals("feedback")) {
            feedback.add(form);
            reply = "{\"CODE\":200,\"MESSAGE\":" + quote("Thank you, feedback from " + form.get("name") + " is saved") + "}";
        } else {
            reply = refusal(404, "No such method: " + method);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String register(Map<String, String> form) {
        String mobile = form.get("mobile");
        if (mobile == null || salesmen.containsKey(mobile)) {
            return refusal(409, "This mobile number is already registered");
        }
        String id = String.valueOf(salesmen.size() + 1);
        salesmen.put(mobile, new String[]{id, form.get("name"), form.get("password")});
        return "{\"CODE\":200,\"MESSAGE\":\"Registered\",\"salesmanId\":" + quote(id)
                + ",\"insertData\":{\"name\":" + quote(form.get("name")) + ",\"mobile\":" + quote(mobile) + "}}";
    }

    private String login(Map<String, String> form) {
        String[] salesman = salesmen.get(form.get("mobile"));
        if (salesman == null || !salesman[2].equals(form.get("password"))) {
            return refusal(401, "Wrong mobile number or password");
        }
        return "{\"CODE\":200,\"MESSAGE\":\"Welcome\",\"salesman_name\":" + quote(salesman[1])
                + ",\"salesman_id\":" + quote(salesman[0]) + "}";
    }

    private static String refusal(int code, String message) {
        return "{\"CODE\":" + code + ",\"MESSAGE\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}
