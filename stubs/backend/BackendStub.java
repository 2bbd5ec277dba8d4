/*
 * Stand-in for the app's two servers, which can't be reached from here: the super admin server
 * (https://backend.example/Amar_Recharge_Admin/index.php) and an admin server at an owner's domain
 * (https://<domain>/Amar_Recharge_API/index.php). One HTTPS server on 127.0.0.1:443 answers both;
 * the JVM that runs the app resolves their host names here through -Djdk.net.hosts.file and
 * trusts this server's certificate through -Djavax.net.ssl.trustStore (see the README).
 * Its owners, payment methods and update offer come from seed.json beside it; everything else is
 * kept in memory. POST /operator?token=..&status=Approved|Declined is the admin panel's part:
 * it answers the device's latest connection request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

    private static final String SUPER_ADMIN_PATH = "/Amar_Recharge_Admin/index.php";
    private static final String ADMIN_PATH = "/Amar_Recharge_API/index.php";

    private static HttpsServer server;

    private final JSONObject seed;
    private final Map<String, JSONObject> ownersByToken = new HashMap<>();
    /** The latest connection request (the device row) per owner token. */
    private final Map<String, JSONObject> devicesByToken = new HashMap<>();
    /** Payment SMS transactions per owner token. */
    private final Map<String, JSONArray> transactionsByToken = new HashMap<>();
    private int nextDeviceId = 1;
    private int nextTransactionId = 1;
    private int updateUserCount = 0;

    private BackendStub(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray owners = seed.getJSONArray("owners");
        for (int i = 0; i < owners.length(); i++) {
            JSONObject owner = owners.getJSONObject(i);
            ownersByToken.put(owner.getString("token"), owner);
            transactionsByToken.put(owner.getString("token"), new JSONArray());
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub backend listening on https://127.0.0.1:443 (backend.example, admin.backend.example)");
    }

    /** Starts the server once per JVM, on 127.0.0.1:443. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        String seedPath = System.getProperty("stub.seed", "stubs/backend/seed.json");
        BackendStub stub = new BackendStub(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));

        String keystore = System.getProperty("javax.net.ssl.trustStore", "target/stub/keystore.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        // The JDK's own TLS, whatever provider the app under test installs (Robolectric adds Conscrypt).
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", stub::handle);
        https.start();
        server = https;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/logo.png")) {
                send(exchange, 200, "image/png", logoPng());
            } else if (path.equals(seed.getJSONObject("app_update").getString("apk_url").replaceFirst("https://[^/]+", ""))) {
                send(exchange, 200, "application/vnd.android.package-archive", "not a signed package".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/operator")) {
                sendJson(exchange, answerRequest(query.get("token"), query.get("status")));
            } else if (path.equals(SUPER_ADMIN_PATH) || path.equals(ADMIN_PATH)) {
                sendJson(exchange, api(path.equals(ADMIN_PATH), query.get("type"), form));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject api(boolean adminServer, String type, Map<String, String> form) throws JSONException {
        String token = form.getOrDefault("token", "").trim();
        JSONObject owner = ownersByToken.get(token);
        if (type == null) return fail("Missing request type");

        if (type.equals("check_app_update")) {
            JSONObject offer = seed.getJSONObject("app_update");
            if (!offer.getString("target_app").equals(form.get("target_app"))) return fail("No update for this app");
            return ok("Update available").put("data", offer);
        }
        if (type.equals("update_user_count")) {
            if (!String.valueOf(seed.getJSONObject("app_update").getInt("id")).equals(form.get("app_update_id"))) {
                return fail("Unknown update");
            }
            updateUserCount++;
            return ok("Counted").put("data", new JSONObject().put("user_count", updateUserCount));
        }

        // Every other call is made for an owner, named by its token; the admin server serves only
        // Admin owners.
        if (owner == null) return fail("Invalid or expired token");
        if (adminServer && !owner.getString("user_level").equals("Admin")) return fail("Not an admin account");

        switch (adminServer ? "admin:" + type : type) {
            case "connect_to_server_using_qr_code_scan":
                return connect(token, owner, new JSONObject(form.getOrDefault("deviceInfo", "{}")));
            case "get_automation_server_device_details":
                JSONObject device = devicesByToken.get(token);
                return device == null ? fail("No device connected") : ok("Device details").put("data", device);
            case "get_automation_server_owner_details":
                return ok("Owner details").put("data", ownerDetails(token, owner));
            case "get_all_payment_methods":
            case "admin:get_all_payment_methods":
                return ok("Payment methods").put("data", paymentMethods(owner));
            case "get_all_automation_payment_sms_super_admin":
            case "admin:get_all_automation_payment_sms_admin":
                return ok("Payment SMS").put("data", transactionsByToken.get(token));
            case "send_transaction_to_super_admin_server":
            case "admin:send_transaction_to_admin_server":
                return storeTransaction(token, owner, form);
            default:
                return fail("Unknown request type " + type);
        }
    }

    private JSONObject connect(String token, JSONObject owner, JSONObject info) throws JSONException {
        String now = now();
        JSONObject device = new JSONObject()
                .put("id", nextDeviceId++)
                .put("user_id", owner.getString("user_id"))
                .put("user_type", owner.getString("user_level"))
                .put("device_id", info.optString("device_id"))
                .put("device_name", (info.optString("manufacturer") + " " + info.optString("model")).trim())
                .put("android_id", info.optString("android_id"))
                .put("model", info.optString("model"))
                .put("brand", info.optString("brand"))
                .put("version_code", info.optLong("app_version_code"))
                .put("app_version", info.optString("app_version_name"))
                .put("ip_address", info.optString("ipv4"))
                .put("country", info.optString("country"))
                .put("city", info.optString("city"))
                .put("latitude", info.optDouble("latitude", 0))
                .put("longitude", info.optDouble("longitude", 0))
                .put("request_title", "Device connection request")
                .put("request_message", "Please approve this device for " + owner.getString("business_name"))
                .put("request_status", "Pending")
                .put("server_type", owner.getString("server_type"))
                .put("server_status", "Disconnected")
                .put("is_active", 0)
                .put("created_at", now)
                .put("updated_at", now);
        devicesByToken.put(token, device);

        String ownerKey = owner.getString("user_level").equals("Admin") ? "admin_data" : "super_admin_data";
        JSONObject data = new JSONObject().put(ownerKey, publicOwner(owner)).put("connection_data", device);
        return ok("Connection request sent to " + owner.getString("business_name")).put("data", data);
    }

    private synchronized JSONObject answerRequest(String token, String status) throws JSONException {
        JSONObject device = devicesByToken.get(token == null ? "" : token);
        if (device == null) return fail("No connection request for this token");
        if (!"Approved".equals(status) && !"Declined".equals(status)) return fail("Status must be Approved or Declined");
        boolean approved = status.equals("Approved");
        device.put("request_status", status)
                .put("server_status", approved ? "Connected" : "Disconnected")
                .put("is_active", approved ? 1 : 0)
                .put("updated_at", now());
        return ok("Request " + status.toLowerCase()).put("data", device);
    }

    private JSONObject publicOwner(JSONObject owner) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : new String[]{"user_id", "name", "user_level", "business_name", "domain_name", "server_status", "server_type", "business_logo", "user_status"}) {
            result.put(key, owner.get(key));
        }
        return result;
    }

    /** The owner with this token's device; the device counts as running once its request is approved. */
    private JSONObject ownerDetails(String token, JSONObject owner) throws JSONException {
        JSONObject details = publicOwner(owner);
        JSONObject device = devicesByToken.get(token);
        boolean approved = device != null && device.getString("request_status").equals("Approved");
        details.put("device_id", device == null ? "" : device.getString("device_id"));
        details.put("device_name", device == null ? "" : device.getString("device_name"));
        details.put("automation_service", approved ? 1 : 0);
        details.put("device_status", approved ? 1 : 0);
        return details;
    }

    private JSONArray paymentMethods(JSONObject owner) throws JSONException {
        JSONArray names = owner.getJSONArray("payment_methods");
        JSONObject all = seed.getJSONObject("payment_methods");
        JSONArray result = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            JSONObject method = new JSONObject(all.getJSONObject(name).toString())
                    .put("id", String.valueOf(i + 1))
                    .put("payment_name", name)
                    .put("is_active", 1);
            JSONArray banks = method.getJSONArray("extended_payment_banks");
            for (int j = 0; j < banks.length(); j++) {
                banks.getJSONObject(j).put("id", String.valueOf(j + 1))
                        .put("super_admin_id", owner.getString("user_id"))
                        .put("payment_method_id", String.valueOf(i + 1))
                        .put("status", "1");
            }
            result.put(method);
        }
        return result;
    }

    private JSONObject storeTransaction(String token, JSONObject owner, Map<String, String> form) throws JSONException {
        String trxId = form.getOrDefault("transaction_id", "").trim();
        if (trxId.isEmpty() || form.getOrDefault("amount", "").trim().isEmpty()) return fail("Amount and transaction_id are required");
        JSONArray stored = transactionsByToken.get(token);
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).getString("trx_id").equals(trxId)) return fail("Transaction " + trxId + " already exists");
        }
        String now = now();
        stored.put(new JSONObject()
                .put("id", nextTransactionId++)
                .put("admin_id", owner.getString("user_id"))
                .put("sms_sender", form.getOrDefault("sms_sender", ""))
                .put("amount", form.get("amount"))
                .put("from_number", form.getOrDefault("fromNumber", ""))
                .put("trx_id", trxId)
                .put("date_time", form.getOrDefault("dateTime", now))
                .put("body", form.getOrDefault("body", ""))
                .put("status", 0)
                .put("created_at", now)
                .put("updated_at", now));
        return ok("Transaction stored");
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", 1).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The business logo: a plain orange square. */
    private static byte[] logoPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, 0xEF6C00);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
