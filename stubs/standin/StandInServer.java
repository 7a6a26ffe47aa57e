/*
 * Stand-in for the app's servers: register.php (account, alert and protection actions), the
 * flaskapp services (ResetPassword, UpdateUserProfile, MobileProtectionSettingDetailsByRetCode) and
 * the subscription/upload services (Subscriptiondtls, uploadToS3Bucket). It is NOT the real service:
 * it is a small local program written from the app's callers, answering every call from an
 * in-memory account store. Activation codes are licence keys and are never accepted here.
 *
 * Start: java -cp <classes>:<gson.jar> standin.StandInServer [port]   (127.0.0.1, default 8080)
 * Point the app at it with -Ddeltacore.server=http://127.0.0.1:<port>
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** One registered account, as the store keeps it. */
    public static final class Account {
        public int id;
        public String name = "", email = "", mobile = "", password = "", imei = "", device = "";
        public String retId = "", dob = "", anniversary = "", invoiceNo = "", invoiceAmount = "";
        public String registrationDate = "", imageUrl = "", deviceType = "", deviceToken = "";
        /** Always empty: the stand-in accepts no activation code. */
        public final String activationCode = "";
        /** Protection Plus; empty while no protection was ever activated. */
        public String packCode = "", protectionDate = "", protectionValidUpto = "";
        public String lat = "", lng = "";
    }

    /** A file received by uploadToS3Bucket. */
    public static final class Upload {
        public String userId, name, contentType;
        public byte[] data;
    }

    /** The account store and the log of what each action or path received. */
    public static final class Store {
        private final Map<String, Account> accounts = new LinkedHashMap<>();
        private final Map<String, String[]> retailers = new LinkedHashMap<>();
        private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
        final List<Upload> uploads = new ArrayList<>();
        private int nextId = 1;

        public synchronized Account account(String email) {
            return email == null ? null : accounts.get(email.trim().toLowerCase());
        }

        public synchronized Account accountById(String id) {
            for (Account a : accounts.values()) if (String.valueOf(a.id).equals(id)) return a;
            return null;
        }

        synchronized Account add(Account a) {
            a.id = nextId++;
            accounts.put(a.email.toLowerCase(), a);
            return a;
        }

        synchronized void rekey(Account a, String oldEmail) {
            accounts.remove(oldEmail.toLowerCase());
            accounts.put(a.email.toLowerCase(), a);
        }

        /** Marks an account as protected (dates as yyyy-MM-dd); what activation would do. */
        public synchronized void markProtected(String email, String packCode, String from, String upto) {
            Account a = account(email);
            if (a == null) throw new IllegalArgumentException("no account " + email);
            a.packCode = packCode;
            a.protectionDate = from;
            a.protectionValidUpto = upto;
        }

        /** The Protection Plus instructions a retailer gives its customers. */
        public synchronized void putRetailer(String retCode, String logoUrl, String text) {
            retailers.put(retCode, new String[] {logoUrl, text});
        }

        synchronized String[] retailer(String retCode) {
            return retailers.get(retCode);
        }

        synchronized void record(String key, Map<String, String> fields) {
            received.computeIfAbsent(key, k -> new ArrayList<>()).add(fields);
        }

        /** Everything received under an action (e.g. "panic") or path name (e.g. "ResetPassword"). */
        public synchronized List<Map<String, String>> received(String key) {
            return new ArrayList<>(received.getOrDefault(key, Collections.emptyList()));
        }

        public synchronized Map<String, String> lastReceived(String key) {
            List<Map<String, String>> l = received.get(key);
            return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
        }
    }

    private static final Gson GSON = new Gson();
    private static final Pattern TAIL = Pattern.compile(
            ".*/(MobileProtectionSettingDetailsByRetCode|Subscriptiondtls|uploadToS3Bucket)/([^/]+)/?$");
    private static final Pattern FILE = Pattern.compile(".*/standin-files/(\\d+)/[^/]*$");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> in = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher m;
            if ((m = FILE.matcher(path)).matches()) {
                serveFile(ex, Integer.parseInt(m.group(1)));
                return;
            }
            JsonObject out;
            if ((m = TAIL.matcher(path)).matches()) {
                String arg = m.group(2);
                if (m.group(1).equals("uploadToS3Bucket")) {
                    out = upload(arg, type, body, in);
                } else {
                    in.put(m.group(1).equals("Subscriptiondtls") ? "email" : "ret_id", arg);
                    store.record(m.group(1), in);
                    out = m.group(1).equals("Subscriptiondtls") ? subscription(arg) : instructions(arg);
                }
            } else {
                readBody(in, type, body);
                if (path.endsWith("/register.php") || path.endsWith("/register.php/")) {
                    String action = in.getOrDefault("action", "");
                    store.record(action, in);
                    out = register(action, in);
                } else if (path.endsWith("/ResetPassword")) {
                    store.record("ResetPassword", in);
                    out = resetPassword(in);
                } else if (path.endsWith("/UpdateUserProfile")) {
                    store.record("UpdateUserProfile", in);
                    out = updateProfile(in);
                } else {
                    send(ex, 404, status(0, "Unknown path " + path));
                    return;
                }
            }
            send(ex, 200, out);
        } catch (RuntimeException e) {
            send(ex, 500, status(0, String.valueOf(e)));
        }
    }

    private JsonObject register(String action, Map<String, String> in) {
        synchronized (store) {
            switch (action) {
                case "registrationV2": return registration(in);
                case "signin": return signIn(in);
                case "forgotpass": return forgotPassword(in);
                case "getprotection": return protection(in.get("emailid"));
                case "unlock_featuresV2":
                case "addprotection": // activation codes are licence keys: none is accepted
                    return status(0, blank(in.get("activecode")) ? "Please enter the activation code" : "Invalid activation code");
                case "promotional": return status(1, "Promotional details saved");
                case "panic": return status(1, "Panic alert received");
                case "simchange":
                    return blank(in.get("body")) ? status(0, "Number missing") : status(1, "SIM change alert received for " + in.get("body").trim());
                case "track": {
                    Account a = store.account(in.get("emailid"));
                    if (a != null) { a.lat = get(in, "lat"); a.lng = get(in, "long"); }
                    return status(1, "Location received");
                }
                case "add_image": {
                    Account a = store.account(in.get("emailid"));
                    if (a != null) a.imageUrl = get(in, "image_url");
                    return status(1, "Image saved");
                }
                case "addDevicedetails": {
                    Account a = store.accountById(in.get("userid"));
                    if (a != null) { a.deviceType = get(in, "device_type"); a.deviceToken = get(in, "device_token"); }
                    return status(1, "Device details saved");
                }
                default: return status(0, "Unknown action " + action);
            }
        }
    }

    private JsonObject registration(Map<String, String> in) {
        for (String key : new String[] {"yourname", "emailid", "mobile", "password"})
            if (blank(in.get(key))) return status(0, "Please enter " + key);
        if (store.account(in.get("emailid")) != null) return status(0, "Email already registered");
        Account a = new Account();
        a.name = get(in, "yourname");
        a.email = get(in, "emailid");
        a.mobile = get(in, "mobile");
        a.password = get(in, "password");
        a.imei = get(in, "imei");
        a.device = get(in, "w_devmodel");
        a.retId = get(in, "retid");
        a.dob = get(in, "u_dob");
        a.anniversary = get(in, "u_aniversary");
        a.invoiceNo = get(in, "w_invno");
        a.invoiceAmount = get(in, "w_invamt");
        a.registrationDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        store.add(a);
        JsonObject o = profile(a, status(1, "Registered successfully"));
        o.addProperty("activecode", a.activationCode);
        o.addProperty("exp_date", "");
        return o;
    }

    private JsonObject signIn(Map<String, String> in) {
        Account a = store.account(in.get("emailid"));
        if (a == null || !a.password.equals(in.get("password"))) return status(0, "Invalid email or password");
        JsonObject o = profile(a, status(1, "Login successful"));
        o.addProperty("u_activation_code", a.activationCode);
        o.addProperty("image_url", a.imageUrl);
        o.addProperty("flag", blank(a.name) || blank(a.email) || blank(a.retId) ? "0" : "1");
        return o;
    }

    private JsonObject forgotPassword(Map<String, String> in) {
        Account a = store.account(in.get("emailid"));
        String mobile = get(in, "mobileno").replaceAll("\\D", "");
        if (a == null || mobile.isEmpty() || !a.mobile.replaceAll("\\D", "").endsWith(mobile))
            return status(0, "No account with this email and mobile number");
        return status(1, "Password details will be sent to " + a.email);
    }

    private JsonObject protection(String email) {
        Account a = store.account(email);
        if (a == null) return status(0, "Email not registered");
        boolean on = !blank(a.protectionDate);
        JsonObject o = status(on ? 1 : 0, on ? "Protection active" : "No protection activated");
        o.addProperty("u_name", a.name);
        o.addProperty("u_email_id", a.email);
        o.addProperty("u_imei", a.imei);
        o.addProperty("u_activ_code", a.activationCode);
        o.addProperty("u_mobile", a.mobile);
        o.addProperty("u_pack_code", a.packCode);
        o.addProperty("protection_date", a.protectionDate);
        o.addProperty("protection_valid_upto", a.protectionValidUpto);
        JsonObject inv = new JsonObject();
        inv.addProperty("w_invamt", a.invoiceAmount);
        inv.addProperty("w_invno", a.invoiceNo);
        o.add("invoice_dtls", inv);
        return o;
    }

    private JsonObject resetPassword(Map<String, String> in) {
        synchronized (store) {
            Account a = store.accountById(in.get("userid"));
            if (a == null) return status(0, "User not found");
            if (blank(in.get("password"))) return status(0, "Please enter password");
            a.password = in.get("password");
            return status(1, "Password changed");
        }
    }

    private JsonObject updateProfile(Map<String, String> in) {
        synchronized (store) {
            Account a = store.accountById(in.get("userid"));
            if (a == null) return status(0, "User not found");
            String email = get(in, "emailid");
            Account other = store.account(email);
            if (other != null && other != a) return status(0, "Email already registered");
            String old = a.email;
            if (!blank(email)) a.email = email;
            if (!blank(in.get("username"))) a.name = get(in, "username");
            if (in.containsKey("dob")) a.dob = get(in, "dob");
            if (in.containsKey("aniversary")) a.anniversary = get(in, "aniversary");
            if (in.containsKey("retid")) a.retId = get(in, "retid");
            store.rekey(a, old);
            return status(1, "Profile updated");
        }
    }

    private JsonObject instructions(String retCode) {
        String[] r = store.retailer(retCode);
        JsonObject o = new JsonObject(), attributes = new JsonObject();
        attributes.addProperty("status", r == null ? "failure" : "success");
        if (r != null) {
            JsonObject list = new JsonObject();
            list.addProperty("logo", r[0]);
            list.addProperty("text", r[1]);
            o.add("responseList", list);
        }
        o.add("attributes", attributes);
        return o;
    }

    private JsonObject subscription(String email) {
        Account a = store.account(email);
        JsonObject o = new JsonObject(), attributes = new JsonObject();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        if (a != null) {
            synchronized (store) {
                // The profile's fields, with the id as a number and this record's own keys.
                JsonObject r = profile(a, new JsonObject());
                r.addProperty("u_id", a.id);
                r.addProperty("u_pack_code", a.packCode);
                r.addProperty("u_activ_code", a.activationCode);
                r.addProperty("u_date", a.registrationDate);
                list.add(r);
            }
        }
        attributes.addProperty("status", a == null ? "failure" : "success");
        o.add("responseList", list);
        o.add("attributes", attributes);
        return o;
    }

    private JsonObject upload(String userId, String type, byte[] body, Map<String, String> in) {
        Upload u = multipartFile(type, body);
        JsonObject o = new JsonObject(), attributes = new JsonObject();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        in.put("userId", userId);
        if (u != null) {
            u.userId = userId;
            int n;
            synchronized (store) { store.uploads.add(u); n = store.uploads.size() - 1; }
            String url = baseUrl() + "/standin-files/" + n + "/" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
            JsonObject r = new JsonObject();
            r.addProperty("filePath", url);
            list.add(r);
            in.put("file", u.name);
            in.put("size", String.valueOf(u.data.length));
            in.put("filePath", url);
        }
        store.record("uploadToS3Bucket", in);
        attributes.addProperty("status", u == null ? "failure" : "success");
        o.add("responseList", list);
        o.add("responseDataTO", new JsonObject());
        o.add("attributes", attributes);
        return o;
    }

    private void serveFile(HttpExchange ex, int n) throws IOException {
        Upload u;
        synchronized (store) { u = n < store.uploads.size() ? store.uploads.get(n) : null; }
        if (u == null) { send(ex, 404, status(0, "No such file")); return; }
        ex.getResponseHeaders().set("Content-Type", u.contentType);
        ex.sendResponseHeaders(200, u.data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(u.data); }
    }

    /** The first part of a multipart/form-data body that carries a filename. */
    private static Upload multipartFile(String type, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + b.group(1);
        for (int at = text.indexOf(delim); at >= 0; ) {
            int next = text.indexOf("\r\n" + delim, at + delim.length());
            if (next < 0) break;
            int head = text.indexOf("\r\n\r\n", at);
            if (head > 0 && head < next) {
                String headers = text.substring(at, head);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (f.find()) {
                    Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                    Upload u = new Upload();
                    u.name = f.group(1);
                    String guess = java.net.URLConnection.guessContentTypeFromName(u.name);
                    u.contentType = guess != null ? guess : ct.find() ? ct.group(1).trim() : "application/octet-stream";
                    u.data = text.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                    return u;
                }
            }
            at = next + 2;
        }
        return null;
    }

    private static JsonObject profile(Account a, JsonObject o) {
        o.addProperty("u_id", String.valueOf(a.id));
        o.addProperty("u_name", a.name);
        o.addProperty("u_email_id", a.email);
        o.addProperty("u_imei", a.imei);
        o.addProperty("u_device", a.device);
        o.addProperty("u_mobile", a.mobile);
        o.addProperty("registration_date", a.registrationDate);
        o.addProperty("u_aniversary", date(a.anniversary));
        o.addProperty("u_date_of_birth", date(a.dob));
        o.addProperty("u_ret_code", a.retId);
        o.addProperty("validity_start", "");
        o.addProperty("validity_end", "");
        return o;
    }

    /** An unset date as the app reads one (ProfileActivity treats "0000" as unset). */
    private static String date(String d) {
        return blank(d) ? "0000-00-00" : d;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String get(Map<String, String> in, String key) {
        String v = in.get(key);
        return v == null ? "" : v.trim();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Adds a JSON object's or a form's fields to the request's fields; any other body as "body". */
    private static void readBody(Map<String, String> in, String type, byte[] body) {
        if (body.length == 0) return;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json") || text.trim().startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : GSON.fromJson(text, JsonObject.class).entrySet())
                    if (e.getValue().isJsonPrimitive()) in.put(e.getKey(), e.getValue().getAsString());
                return;
            } catch (RuntimeException notJson) { /* kept as text below */ }
        }
        if (type.contains("x-www-form-urlencoded")) in.putAll(parseQuery(text));
        else in.put("body", text);
    }

    private static void send(HttpExchange ex, int code, JsonObject o) throws IOException {
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
