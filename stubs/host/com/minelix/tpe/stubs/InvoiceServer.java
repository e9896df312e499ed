/*
 * STAND-IN for the tax office's e-MECeF invoicing server (the app's INVOICE_BASE_URL /
 * InvoiceRetrofitClient.BASE_URL, https://developper.impots.bj/sygmef-emcf/). Not part of the app:
 * a small HTTP server on 127.0.0.1 for tests and the Robolectric start, serving the calls of
 * InvoiceApiService from the data file /invoice-server.json (tokens with ifu, nim, validity, shop).
 * Invoices are validated, totalled from the items and the tax-group rates, kept PENDING, then
 * confirmed (MECeF code, QR text, counters) or cancelled, in memory.
 */
package com.minelix.tpe.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers HTTP requests on the loopback address: handle passes each exchange to route, which
 * rejects unknown paths, looks up the Bearer token among those loaded from the data file, then,
 * holding the server's lock over the shared invoice and counter maps, dispatches by path and
 * method. Errors travel as Reply exceptions whose code and errorCode/errorDesc body handle writes
 * back, and any other runtime exception becomes a 500. create checks the request, rounds each tax
 * group's TTC total, splits it into HT and VAT, adds AIB and specific tax, and stores the invoice
 * as PENDING under a fresh random uid. Each invoice can then be confirmed or cancelled once;
 * confirming bumps per-NIM counters and derives the MECeF code and QR text from a SHA-256 digest,
 * and an FA or EA invoice must reference a confirmed FV or EV invoice of the same IFU.
 */
public final class InvoiceServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final ZoneId ZONE = ZoneId.of("Africa/Porto-Novo");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter DGI = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter QR = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String GROUPS = "abcdef";
    private static final Pattern UID_ACTION = Pattern.compile("api/invoice/([^/]+)/(confirm|cancel)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new LinkedHashMap<>();
    private final Map<String, Invoice> invoices = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Invoice {
        String uid, ifu, nim, type, status = "PENDING";
        ZonedDateTime created;
        long total;
        final long[] groupTotals = new long[GROUPS.length()];
    }

    /** An HTTP answer other than 200, thrown from the handlers. */
    private static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonObject body = new JsonObject();
        Reply(int code, String errorCode, String errorDesc) {
            super(errorDesc, null, false, false);
            this.code = code;
            body.addProperty("errorCode", errorCode);
            body.addProperty("errorDesc", errorDesc);
        }
    }

    private InvoiceServer(int port) throws IOException {
        try (InputStream in = InvoiceServer.class.getResourceAsStream("/invoice-server.json")) {
            if (in == null) throw new IOException("resource /invoice-server.json not found");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement t : data.getAsJsonArray("tokens")) tokens.put(str(t.getAsJsonObject(), "token"), t.getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "invoice-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. All its threads are daemons. */
    public static InvoiceServer start(int port) {
        try {
            InvoiceServer s = new InvoiceServer(port);
            PaymentServer.startAsDaemon(s.http, "invoice-server-start");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** PENDING, CONFIRMED or CANCELLED; null for an unknown uid. */
    public synchronized String status(String uid) {
        Invoice inv = invoices.get(uid);
        return inv == null ? null : inv.status;
    }

    /** The rounded TTC total of tax group [group] (A-F) in invoice [uid]. */
    public synchronized long groupTotal(String uid, char group) {
        return invoices.get(uid).groupTotals[GROUPS.indexOf(Character.toLowerCase(group))];
    }

    private void handle(HttpExchange ex) {
        int code = 200;
        JsonElement body;
        try {
            body = route(ex);
        } catch (Reply r) {
            code = r.code;
            body = r.body;
        } catch (RuntimeException e) {
            code = 500;
            body = new Reply(500, "SERVER_ERROR", String.valueOf(e)).body;
        }
        try (ex) {
            byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (IOException ignored) {
            // client went away
        }
    }

    private JsonElement route(HttpExchange ex) {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String method = ex.getRequestMethod();
        Matcher m = UID_ACTION.matcher(path);
        boolean known = m.matches() || path.equals("api/invoice") || path.startsWith("api/info/");
        if (!known) throw new Reply(404, "NOT_FOUND", "Unknown path: /" + path);
        JsonObject token = authenticate(ex);
        synchronized (this) {
            if (m.matches()) {
                expect(method, "PUT");
                return m.group(2).equals("confirm") ? confirm(valid(token), m.group(1)) : cancel(valid(token), m.group(1));
            }
            switch (path) {
                case "api/invoice":
                    if (method.equals("GET")) return tokenStatus(token, true);
                    expect(method, "POST");
                    return create(valid(token), readBody(ex));
                case "api/info/status": expect(method, "GET"); return tokenStatus(token, false);
                case "api/info/invoiceTypes": expect(method, "GET"); valid(token); return data.get("invoiceTypes");
                case "api/info/paymentTypes": expect(method, "GET"); valid(token); return data.get("paymentTypes");
                case "api/info/taxGroups": expect(method, "GET"); valid(token); return data.get("taxGroups");
                default: throw new Reply(404, "NOT_FOUND", "Unknown path: /" + path);
            }
        }
    }

    private static void expect(String method, String wanted) {
        if (!method.equals(wanted)) throw new Reply(405, "METHOD_NOT_ALLOWED", method + " not allowed here");
    }

    private JsonObject authenticate(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) throw new Reply(401, "UNAUTHORIZED", "Missing Bearer token");
        JsonObject token = tokens.get(auth.substring(7).trim());
        if (token == null) throw new Reply(401, "UNAUTHORIZED", "Unknown token");
        return token;
    }

    private static boolean expired(JsonObject token) {
        return OffsetDateTime.parse(str(token, "tokenValid")).toInstant().isBefore(java.time.Instant.now());
    }

    /** Only the two status calls answer an expired token (with status false); the rest give 401. */
    private static JsonObject valid(JsonObject token) {
        if (expired(token)) throw new Reply(401, "TOKEN_EXPIRED", "Token expired on " + str(token, "tokenValid"));
        return token;
    }

    /** GET api/invoice (with the pending requests) and GET api/info/status (with emcfList). */
    private JsonObject tokenStatus(JsonObject token, boolean withPending) {
        JsonObject o = new JsonObject();
        o.addProperty("status", !expired(token));
        o.addProperty("version", str(data, "version"));
        o.addProperty("ifu", str(token, "ifu"));
        o.addProperty("nim", str(token, "nim"));
        o.addProperty("tokenValid", str(token, "tokenValid"));
        o.addProperty("serverDateTime", ZonedDateTime.now(ZONE).format(ISO));
        if (withPending) {
            JsonArray list = new JsonArray();
            for (Invoice inv : invoices.values()) {
                if (!inv.status.equals("PENDING") || !inv.ifu.equals(str(token, "ifu"))) continue;
                JsonObject p = new JsonObject();
                p.addProperty("uid", inv.uid);
                p.addProperty("date", inv.created.format(ISO));
                list.add(p);
            }
            o.addProperty("pendingRequestsCount", list.size());
            o.add("pendingRequestsList", list);
        } else {
            // The token's own device first (the print screen shows the first entry), then the others of the IFU.
            java.util.List<JsonObject> emcf = new java.util.ArrayList<>();
            for (JsonObject t : tokens.values()) {
                if (!str(t, "ifu").equals(str(token, "ifu"))) continue;
                JsonObject e = new JsonObject();
                for (String k : new String[] {"nim", "status", "shopName", "address1", "address2", "address3",
                        "contact1", "contact2", "contact3"}) e.add(k, t.has(k) ? t.get(k) : JsonNull.INSTANCE);
                if (expired(t)) e.addProperty("status", "EXPIRE");
                emcf.add(str(t, "nim").equals(str(token, "nim")) ? 0 : emcf.size(), e);
            }
            o.add("emcfList", GSON.toJsonTree(emcf));
        }
        return o;
    }

    private JsonObject create(JsonObject token, JsonObject req) {
        if (!str(token, "ifu").equals(str(req, "ifu")))
            throw new Reply(400, "INVALID_IFU", "ifu must be the IFU of the token (" + str(token, "ifu") + ")");
        String type = str(req, "type") == null ? "" : str(req, "type").toUpperCase();
        boolean typeKnown = false;
        for (JsonElement t : data.getAsJsonArray("invoiceTypes")) typeKnown |= str(t.getAsJsonObject(), "type").equals(type);
        if (!typeKnown) throw new Reply(400, "INVALID_TYPE", "Unknown invoice type: " + str(req, "type"));
        if (type.equals("FA") || type.equals("EA")) {
            Invoice orig = invoices.get(String.valueOf(str(req, "reference")));
            if (orig == null || !orig.ifu.equals(str(token, "ifu")) || !orig.status.equals("CONFIRMED"))
                throw new Reply(400, "INVALID_REFERENCE", type + " needs the uid of a confirmed invoice as reference");
            if (!orig.type.equals(type.equals("FA") ? "FV" : "EV"))
                throw new Reply(400, "INVALID_REFERENCE", type + " cannot refer to a " + orig.type + " invoice");
        }
        JsonArray items = req.has("items") && req.get("items").isJsonArray() ? req.getAsJsonArray("items") : new JsonArray();
        if (items.isEmpty()) throw new Reply(400, "NO_ITEMS", "items must hold at least one item");
        JsonObject rates = data.getAsJsonObject("taxGroups");
        double[] ttc = new double[GROUPS.length()];
        double ts = 0;
        for (int i = 0; i < items.size(); i++) {
            JsonObject it = items.get(i).isJsonObject() ? items.get(i).getAsJsonObject() : new JsonObject();
            String name = str(it, "name");
            if (name == null || name.isBlank()) throw new Reply(400, "INVALID_ITEM", "item " + (i + 1) + ": name is required");
            double price = num(it, "price"), qty = num(it, "quantity"), spec = it.has("taxSpecific") && !it.get("taxSpecific").isJsonNull() ? num(it, "taxSpecific") : 0;
            if (!(price > 0)) throw new Reply(400, "INVALID_ITEM", "item '" + name + "': price must be > 0");
            if (!(qty > 0)) throw new Reply(400, "INVALID_ITEM", "item '" + name + "': quantity must be > 0");
            if (!(spec >= 0)) throw new Reply(400, "INVALID_ITEM", "item '" + name + "': taxSpecific must be >= 0");
            String g = str(it, "taxGroup") == null ? "" : str(it, "taxGroup").toLowerCase();
            if (g.length() != 1 || GROUPS.indexOf(g.charAt(0)) < 0)
                throw new Reply(400, "INVALID_TAX_GROUP", "item '" + name + "': unknown tax group " + str(it, "taxGroup"));
            ttc[GROUPS.indexOf(g.charAt(0))] += price * qty;
            ts += spec * qty;
        }
        String aib = str(req, "aib");
        if (aib != null && !aib.equalsIgnoreCase("A") && !aib.equalsIgnoreCase("B"))
            throw new Reply(400, "INVALID_AIB", "aib must be A or B");
        JsonObject op = req.has("operator") && req.get("operator").isJsonObject() ? req.getAsJsonObject("operator") : null;
        if (op == null || str(op, "name") == null || str(op, "name").isBlank())
            throw new Reply(400, "INVALID_OPERATOR", "operator.name is required");
        if (req.has("payment") && !req.get("payment").isJsonNull()) {
            if (!req.get("payment").isJsonArray()) throw new Reply(400, "INVALID_PAYMENT", "payment must be a list");
            for (JsonElement p : req.getAsJsonArray("payment")) {
                JsonObject po = p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
                boolean payKnown = false;
                for (JsonElement t : data.getAsJsonArray("paymentTypes")) payKnown |= str(t.getAsJsonObject(), "type").equals(str(po, "name"));
                if (!payKnown) throw new Reply(400, "INVALID_PAYMENT", "Unknown payment name: " + str(po, "name"));
                if (!(num(po, "amount") >= 0)) throw new Reply(400, "INVALID_PAYMENT", "payment amount must be >= 0");
            }
        }
        // Prices are TTC: each group's total is rounded, then split into HT and VAT at its rate.
        JsonObject o = new JsonObject();
        Invoice inv = new Invoice();
        do inv.uid = randomCode(24); while (invoices.containsKey(inv.uid));
        o.addProperty("uid", inv.uid);
        long sumTtc = 0, sumHt = 0;
        for (int i = 0; i < GROUPS.length(); i++) {
            char g = GROUPS.charAt(i);
            int rate = rates.get(String.valueOf(g)).getAsInt();
            long t = Math.round(ttc[i]);
            long ht = Math.round(t * 100.0 / (100 + rate));
            o.addProperty("t" + g, rate);
            o.addProperty("ta" + g, t);
            inv.groupTotals[i] = t;
            o.addProperty("ha" + g, ht);
            o.addProperty("va" + g, t - ht);
            sumTtc += t;
            sumHt += ht;
        }
        long aibAmount = aib == null ? 0 : Math.round(sumHt * rates.get("aib" + aib.toUpperCase()).getAsInt() / 100.0);
        long tsAmount = Math.round(ts);
        inv.total = sumTtc + aibAmount + tsAmount;
        o.addProperty("aib", aibAmount);
        o.addProperty("ts", tsAmount);
        o.addProperty("total", inv.total);
        inv.ifu = str(token, "ifu");
        inv.nim = str(token, "nim");
        inv.type = type;
        inv.created = ZonedDateTime.now(ZONE);
        invoices.put(inv.uid, inv);
        return o;
    }

    private Invoice pending(JsonObject token, String uid) {
        Invoice inv = invoices.get(uid);
        if (inv == null || !inv.ifu.equals(str(token, "ifu"))) throw new Reply(404, "NOT_FOUND", "Unknown invoice: " + uid);
        if (!inv.status.equals("PENDING")) throw new Reply(409, "NOT_PENDING", "Invoice " + uid + " is already " + inv.status);
        return inv;
    }

    private JsonObject confirm(JsonObject token, String uid) {
        Invoice inv = pending(token, uid);
        int n = counters.merge(inv.nim + "|" + inv.type, 1, Integer::sum);
        int total = counters.merge(inv.nim, 1, Integer::sum);
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        String raw = digestCode(inv.uid + "|" + inv.ifu + "|" + inv.nim + "|" + inv.type + "|" + inv.total + "|" + now.format(QR) + "|" + total);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < raw.length(); i += 4) code.append(i == 0 ? "" : "-").append(raw, i, i + 4);
        inv.status = "CONFIRMED";
        JsonObject o = new JsonObject();
        o.addProperty("dateTime", now.format(DGI));
        o.addProperty("qrCode", "F;" + inv.nim + ";" + raw + ";" + inv.ifu + ";" + now.format(QR));
        o.addProperty("codeMECeFDGI", code.toString());
        o.addProperty("counters", n + "/" + total + " " + inv.type);
        o.addProperty("nim", inv.nim);
        return o;
    }

    private JsonObject cancel(JsonObject token, String uid) {
        Invoice inv = pending(token, uid);
        inv.status = "CANCELLED";
        JsonObject o = new JsonObject();
        o.addProperty("dateTime", ZonedDateTime.now(ZONE).format(DGI));
        for (String k : new String[] {"qrCode", "codeMECeFDGI", "counters", "nim"}) o.add(k, JsonNull.INSTANCE);
        return o;
    }

    private String randomCode(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        return sb.toString();
    }

    /** 24 uppercase alphanumerics derived from the invoice's data. */
    private static String digestCode(String input) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(24);
            for (int i = 0; i < 24; i++) sb.append(ALNUM.charAt((h[i] & 0xff) % ALNUM.length()));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject readBody(HttpExchange ex) {
        try {
            JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new Reply(400, "INVALID_JSON", "Body must be a JSON object");
            return e.getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            if (e instanceof Reply) throw (Reply) e;
            throw new Reply(400, "INVALID_JSON", "Body is not valid JSON");
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A JSON number, or NaN when absent or not a number (so every "> 0" check fails). */
    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : Double.NaN;
    }
}
