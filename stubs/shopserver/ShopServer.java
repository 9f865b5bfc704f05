/*
 * Stand-in for the shop server, for running and testing the order screen without the real one.
 * It answers the app's three calls (order detail, order operation, payment) from the orders in
 * orders.json beside it, kept in memory and changed by the operations; the file itself is never
 * written. Its payment page never takes a payment.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class ShopServer {
    public static final Path DATA = Paths.get("stubs", "shopserver", "orders.json");

    /** What each operation turns an order into: its new order_tag and order_des. */
    private static final Map<String, String[]> OPERATIONS = Map.of(
            "cancel", new String[]{"0006", "已取消"},
            "confirm", new String[]{"0005", "交易完成"},
            "refund", new String[]{"0011", "退款申请中"},
            "return", new String[]{"0012", "已退货，等待卖家收货"},
            "refundok", new String[]{"0009", "退款完成"});

    /** Every request answered, as its path and its parameters, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private JsonArray orders;

    public ShopServer(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/order/detail", exchange -> reply(exchange, detail(params(exchange))));
        server.createContext("/order/operation", exchange -> reply(exchange, operation(params(exchange))));
        server.createContext("/order/pay", exchange -> reply(exchange, pay(params(exchange))));
        server.createContext("/pay", exchange -> send(exchange, "text/html",
                "<html><body><p>订单 " + params(exchange).get("order_sn") + " 未支付</p></body></html>"));
        server.start();
    }

    /** Reads the orders from the data file again, dropping every change. */
    public synchronized void load() throws IOException {
        try (Reader in = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            orders = new JsonParser().parse(in).getAsJsonArray();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JsonObject detail(Map<String, String> p) {
        JsonObject order = find(p);
        if (order == null) {
            return failure("订单不存在");
        }
        JsonObject data = new JsonObject();
        data.add("main_msg", order.get("main_msg"));
        data.add("goods_list", order.get("goods_list"));
        return success(data);
    }

    private synchronized JsonObject operation(Map<String, String> p) {
        JsonObject order = find(p);
        String operation = p.get("operation");
        if (order == null) {
            return failure("订单不存在");
        }
        if ("del".equals(operation)) {
            orders.remove(order);
        } else if (OPERATIONS.containsKey(operation)) {
            JsonObject main = order.getAsJsonObject("main_msg");
            main.addProperty("order_tag", OPERATIONS.get(operation)[0]);
            main.addProperty("order_des", OPERATIONS.get(operation)[1]);
        } else if (!"remind".equals(operation) && !"delay".equals(operation)) {
            return failure("未知操作");
        }
        return success(null);
    }

    private synchronized JsonObject pay(Map<String, String> p) {
        JsonObject order = find(p);
        if (order == null) {
            return failure("订单不存在");
        }
        JsonObject main = order.getAsJsonObject("main_msg");
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://127.0.0.1:" + getPort() + "/pay");
        data.addProperty("param", "?order_sn=" + main.get("order_sn").getAsString()
                + "&total_fee=" + main.get("money_paid").getAsString());
        return success(data);
    }

    /** The stored main_msg of that user's order, or null. */
    public synchronized JsonObject order(String uid, String orderSn) {
        JsonObject order = find(Map.of("uid", uid, "order_sn", orderSn));
        return order == null ? null : order.getAsJsonObject("main_msg");
    }

    /** The order with the request's uid and order_sn, or null. */
    private JsonObject find(Map<String, String> p) {
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("uid").getAsString().equals(p.get("uid"))
                    && order.getAsJsonObject("main_msg").get("order_sn").getAsString().equals(p.get("order_sn"))) {
                return order;
            }
        }
        return null;
    }

    private static JsonObject success(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("msg", "成功");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject failure(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "0");
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The query string's and a form body's parameters. */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        requests.add(exchange.getRequestURI().getPath() + " " + params);
        return params;
    }

    private static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, "application/json", new Gson().toJson(reply));
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in alone: java shopserver.ShopServer [port], from the project's folder. */
    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
