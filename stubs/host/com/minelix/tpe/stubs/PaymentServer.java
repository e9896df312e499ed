// Stand-in for the MineLix payment server (RetrofitClient.BASE_URL, the app's MineLixApiService):
// a small HTTP server on 127.0.0.1 that does the work itself from the data file /payment-server.json
// (shops, networks per country, payers' wallets). Not the real service; for tests and the start runner.
package com.minelix.tpe.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PaymentServer {
    public static final String PAYER_NOT_FOUND = "PAYER_NOT_FOUND";
    public static final String LOW_BALANCE = "LOW_BALANCE_OR_PAYEE_LIMIT_REACHED_OR_NOT_ALLOWED";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One payment; settled = the payer's answer is known (status SUCCESSFUL or FAILED). */
    private static final class Tx {
        String reference, shopId, phone, network, country, status, reason;
        long amount;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject countries;
    private final Map<String, JsonObject> shopsById = new LinkedHashMap<>();
    private final Map<String, JsonObject> shopsByRef = new HashMap<>();
    private final Map<String, Long> wallets = new HashMap<>();
    private final Map<String, Tx> transactions = new HashMap<>();
    private long sequence;

    private PaymentServer(int port) throws IOException {
        InputStream in = PaymentServer.class.getResourceAsStream("/payment-server.json");
        if (in == null) throw new IllegalStateException("classpath resource /payment-server.json not found");
        JsonObject data;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        countries = data.getAsJsonObject("countries");
        for (JsonElement e : data.getAsJsonArray("shops")) {
            JsonObject s = e.getAsJsonObject();
            shopsById.put(s.get("publicId").getAsString(), s);
            shopsByRef.put(s.get("reference").getAsString(), s);
        }
        for (JsonElement e : data.getAsJsonArray("wallets")) {
            JsonObject w = e.getAsJsonObject();
            wallets.put(w.get("phone").getAsString(), w.get("balance").getAsLong());
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "payment-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with a fresh copy of the data. */
    public static PaymentServer start(int port) {
        try {
            PaymentServer server = new PaymentServer(port);
            startAsDaemon(server.http, "payment-server-start");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts a server from a daemon thread: its dispatcher thread inherits the daemon flag. */
    static void startAsDaemon(HttpServer http, String name) {
        Thread starter = new Thread(http::start, name);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Base URL with a trailing slash, e.g. "http://127.0.0.1:41234/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Current balance of a payer's wallet, or -1 when the phone has no wallet. */
    public synchronized long balance(String phone) {
        return wallets.getOrDefault(phone, -1L);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private record Reply(int code, Object body) {}

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            reply = new Reply(500, Map.of("message", "INTERNAL_ERROR: " + e));
        }
        byte[] bytes = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code(), bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
        String method = ex.getRequestMethod();
        String token = bearer(ex);
        if (p.length == 5 && p[1].equals("api") && p[2].equals("shops") && p[3].equals("ref"))
            return method.equals("GET") ? shopByReference(p[4]) : notAllowed();
        if (p.length == 4 && p[1].equals("api") && p[2].equals("shops"))
            return method.equals("GET") ? shop(p[3], token) : notAllowed();
        if (String.join("/", p).equals("/api/transactions/requesttopay/integration")) {
            if (!method.equals("POST")) return notAllowed();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            return requestToPay(body, token);
        }
        if (p.length == 7 && String.join("/", java.util.Arrays.copyOf(p, 6))
                .equals("/api/transactions/public/single/status"))
            return method.equals("GET") ? status(p[6]) : notAllowed();
        return new Reply(404, Map.of("message", "NOT_FOUND"));
    }

    private static Reply notAllowed() {
        return new Reply(405, Map.of("message", "METHOD_NOT_ALLOWED"));
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String t = h.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    private boolean knownToken(String token) {
        return token != null && shopsById.values().stream().anyMatch(s -> token.equals(str(s, "token")));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- shops

    private synchronized Reply shop(String id, String token) {
        if (!knownToken(token)) return new Reply(401, Map.of("success", false, "message", "UNAUTHORIZED"));
        JsonObject s = shopsById.get(id);
        if (s == null) return new Reply(404, Map.of("success", false, "message", "SHOP_NOT_FOUND"));
        if (!token.equals(str(s, "token")))
            return new Reply(401, Map.of("success", false, "message", "TOKEN_DOES_NOT_MATCH_SHOP"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", str(s, "name"));
        data.put("reference", str(s, "reference"));
        data.put("public_id", str(s, "publicId"));
        data.put("systemCardPay", str(s, "systemCardPay"));
        data.put("country", str(s, "country"));
        data.put("currency", str(countries.getAsJsonObject(str(s, "country")), "currency"));
        return new Reply(200, Map.of("success", true, "data", data));
    }

    private synchronized Reply shopByReference(String reference) {
        JsonObject s = shopsByRef.get(reference);
        if (s == null) return new Reply(404, Map.of("message", "SHOP_NOT_FOUND"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("token", str(s, "token"));
        out.put("shopId", str(s, "publicId"));
        out.put("name", str(s, "name"));
        return new Reply(200, out);
    }

    // ---------------------------------------------------------------- payments

    private static Reply payment(int code, String status, String reference, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", status);
        out.put("reference", reference);
        out.put("message", message);
        return new Reply(code, out);
    }

    private static Reply refused(int code, String message) {
        return payment(code, "FAILED", null, message);
    }

    private synchronized Reply requestToPay(String body, String token) {
        if (!knownToken(token)) return refused(401, "UNAUTHORIZED");
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return refused(400, "INVALID_JSON");
        }
        String shopId = str(req, "shop");
        JsonObject shop = shopId == null ? null : shopsById.get(shopId);
        if (shop == null) return refused(404, "SHOP_NOT_FOUND");
        if (!token.equals(str(shop, "token"))) return refused(401, "TOKEN_DOES_NOT_MATCH_SHOP");

        JsonElement a = req.get("amount");
        BigDecimal amount = a instanceof JsonPrimitive ap && ap.isNumber() ? ap.getAsBigDecimal() : null;
        if (amount == null || amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0
                || amount.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0)
            return refused(400, "INVALID_AMOUNT");

        String countryCode = str(req, "country");
        JsonObject country = countryCode == null ? null : countries.getAsJsonObject(countryCode);
        if (country == null) return refused(400, "UNSUPPORTED_COUNTRY");
        if (!countryCode.equals(str(shop, "country"))) return refused(400, "COUNTRY_NOT_ALLOWED_FOR_SHOP");
        String currency = str(req, "currency");
        if (currency != null && !currency.equals(str(country, "currency"))) return refused(400, "UNSUPPORTED_CURRENCY");

        String network = str(req, "reseau");
        String mode = network == null ? null : str(country.getAsJsonObject("networks"), network);
        if (mode == null) return refused(400, "NETWORK_NOT_AVAILABLE_IN_COUNTRY");

        String phone = str(req, "phoneNumber");
        if (phone == null || !phone.matches(countryCode + "\\d{8,10}")) return refused(400, "INVALID_PHONE_NUMBER");

        Tx tx = new Tx();
        tx.reference = String.format("MLX-%s-%05d",
                UUID.randomUUID().toString().substring(0, 8).toUpperCase(), ++sequence);
        tx.shopId = shopId;
        tx.phone = phone;
        tx.network = network;
        tx.country = countryCode;
        tx.amount = amount.longValueExact();
        tx.status = "PENDING";
        transactions.put(tx.reference, tx);
        if (mode.equals("SYNC")) {
            settle(tx);
            return payment(200, tx.status, tx.reference,
                    tx.reason != null ? tx.reason : "Paiement effectué avec succès");
        }
        return payment(200, "PENDING", tx.reference, "Paiement initié, en attente de validation par le payeur");
    }

    /** The payer answers: the wallet is debited, or the payment fails with the operator's reason. */
    private void settle(Tx tx) {
        Long balance = wallets.get(tx.phone);
        if (balance == null) {
            tx.status = "FAILED";
            tx.reason = PAYER_NOT_FOUND;
        } else if (balance < tx.amount) {
            tx.status = "FAILED";
            tx.reason = LOW_BALANCE;
        } else {
            wallets.put(tx.phone, balance - tx.amount);
            tx.status = "SUCCESSFUL";
        }
    }

    private synchronized Reply status(String reference) {
        Tx tx = transactions.get(reference);
        Map<String, Object> out = new LinkedHashMap<>();
        if (tx == null) {
            out.put("status", null);
            out.put("reason", "TRANSACTION_NOT_FOUND");
            return new Reply(404, out);
        }
        if (tx.status.equals("PENDING")) settle(tx); // the payer approves on the first status request
        out.put("status", tx.status);
        out.put("reason", tx.reason);
        return new Reply(200, out);
    }
}
