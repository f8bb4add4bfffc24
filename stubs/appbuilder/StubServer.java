/*
 * STAND-IN for the app-builder servers (appbuilder.example and app-builder.example), which can't
 * be had here. One in-process server on 127.0.0.1: HTTPS on 443 (stubs/server.p12, self-signed
 * for both names) and HTTP on 80. The test JVM reaches it through stubs/hosts and
 * stubs/truststore.p12 (surefire's argLine). It serves the app records, categories and images of
 * stubs/data, and keeps members, push-open counts and client-problem reports in memory.
 */
package appbuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final Path DATA = Paths.get("stubs", "data");
    private static final Pattern RECORD = Pattern.compile("/json/android/(\\w+)\\.json");
    private static final Pattern IMAGE = Pattern.compile("(/w2a)?/images/[\\w-]+/([\\w.-]+)");

    private static boolean started;
    private static final Map<String, String> records = new ConcurrentHashMap<>();
    private static final java.util.Set<String> withdrawn = ConcurrentHashMap.newKeySet();
    private static final Map<String, JsonObject> members = new ConcurrentHashMap<>();
    private static final Map<String, Integer> pushOpens = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubServer() {}

    /** Starts both listeners once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) return;
        char[] pass = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::handle);
            server.start();
        }
        started = true;
    }

    /** Replaces the record served for an app id (a test's own call, e.g. to make the app paid). */
    public static void putRecord(String appId, String json) {
        records.put(appId, json);
    }

    /** Answers 404 for this app id from now on, as for an unknown one (a test's own call). */
    public static void withdrawRecord(String appId) {
        withdrawn.add(appId);
    }

    /** The record as stubs/data ships it. */
    public static String shippedRecord(String appId) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(appId + ".json")), StandardCharsets.UTF_8);
    }

    /** Forgets replaced records, members, counts, reports and requests. */
    public static void reset() {
        records.clear();
        withdrawn.clear();
        members.clear();
        pushOpens.clear();
        reports.clear();
        requests.clear();
    }

    public static Map<String, JsonObject> members() {
        return members;
    }

    public static int pushOpens(String pushId) {
        return pushOpens.getOrDefault(pushId, 0);
    }

    public static List<Map<String, String>> reports() {
        return reports;
    }

    /** "METHOD path?query" of every request received. */
    public static List<String> requests() {
        return requests;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(method + " " + ex.getRequestURI());
            Matcher m;
            if ((m = RECORD.matcher(path)).matches()) {
                String record = records.get(m.group(1));
                Path file = DATA.resolve(m.group(1) + ".json");
                if (record == null && Files.exists(file)) record = shippedRecord(m.group(1));
                if (withdrawn.contains(m.group(1))) record = null;
                reply(ex, record == null ? 404 : 200, record == null ? "[]" : record, "application/json");
            } else if ((m = IMAGE.matcher(path)).matches()) {
                Path file = DATA.resolve("images").resolve(m.group(2));
                if (Files.exists(file)) reply(ex, 200, Files.readAllBytes(file), "image/png");
                else reply(ex, 404, "not found", "text/plain");
            } else if (path.equals("/w2a/json/get_member_categories.php")) {
                Path file = DATA.resolve("categories_" + query.get("appid") + ".json");
                reply(ex, Files.exists(file) ? 200 : 404, Files.exists(file) ? Files.readString(file) : "[]", "application/json");
            } else if (path.equals("/w2a/process/signup-form.php")) {
                member(ex, method, query.get("email"), body);
            } else if (path.equals("/w2a/process/save_push_counter.php")) {
                String pushId = method.equals("PUT") ? query.get("push_id")
                        : JsonParser.parseString(body).getAsJsonObject().get("push_id").getAsString();
                pushOpens.merge(pushId, 1, Integer::sum);
                reply(ex, 200, "{\"push_id\":\"" + pushId + "\",\"opens\":" + pushOpens.get(pushId) + "}", "application/json");
            } else if (path.equals("/w2a/process/log_android_client.php") && method.equals("POST")) {
                reports.add(form(body));
                reply(ex, 200, "{\"status\":\"logged\"}", "application/json");
            } else {
                reply(ex, 404, "not found", "text/plain");
            }
        } catch (RuntimeException e) {
            reply(ex, 400, String.valueOf(e), "text/plain");
        }
    }

    private static void member(HttpExchange ex, String method, String email, String body) throws IOException {
        switch (method) {
            case "POST":
                JsonObject member = JsonParser.parseString(body).getAsJsonObject();
                member.addProperty("id", String.valueOf(members.size() + 1));
                members.put(member.get("app_member_email").getAsString(), member);
                reply(ex, 200, member.toString(), "application/json");
                return;
            case "GET":
                JsonArray found = new JsonArray();
                if (email != null && members.containsKey(email)) found.add(members.get(email));
                reply(ex, 200, found.toString(), "application/json");
                return;
            case "PUT":
                JsonObject old = email == null ? null : members.get(email);
                if (old == null) break;
                JsonObject update = JsonParser.parseString(body).getAsJsonObject();
                update.entrySet().forEach(e -> old.add(e.getKey(), e.getValue()));
                members.remove(email);
                members.put(old.get("app_member_email").getAsString(), old);
                reply(ex, 200, old.toString(), "application/json");
                return;
            case "DELETE":
                if (email == null || members.remove(email) == null) break;
                reply(ex, 200, "{\"deleted\":\"" + email + "\"}", "application/json");
                return;
        }
        reply(ex, 404, "{\"error\":\"no such member\"}", "application/json");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, String body, String type) throws IOException {
        reply(ex, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
