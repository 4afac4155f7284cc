package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for the game's two servers, which can't be had here: the platform ("/jsg/", the app's
 * joshige_url) and the content site ("/site", its site_url), on loopback port 80 (no port in its URLs, as on the real hosts). It keeps its
 * own players, sessions, versions and popup banners, answers each request the app makes from what
 * the request carries, in the formats the app parses, and serves the site's files from
 * stubs/data/site. Every request is logged for whoever runs it.
 */
public class GameServer {
    public static final int PORT = 80;
    public static final String BASE = "http://localhost";
    public static final String JSG = BASE + "/jsg/";
    public static final String SITE = BASE + "/site";
    static final String SESSION_COOKIE = "OVERSEAS_JSG_SESSION";
    private static final File SITE_FILES = new File("stubs/data/site");

    /** "METHOD path?query body", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** phone_identifier_key -> sns id of the players the platform knows. */
    public final Map<String, String> players = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** session id -> sns id. */
    public final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    public volatile String downloadVersion = "2";
    public volatile String settingVersion = "2";
    public volatile int latestVersionCode = 46;
    public volatile int updateType = 1;
    public volatile String maintenanceMessage = null;
    public final List<Integer> popupIds = Collections.synchronizedList(new ArrayList<Integer>());
    /** sns id -> the password a player set for moving the account to another device. */
    public final Map<String, String> transferPasswords = Collections.synchronizedMap(new HashMap<String, String>());
    /** u_charge_info_id of the charges the platform has settled. */
    public final Set<String> settledCharges = Collections.synchronizedSet(new HashSet<String>());
    /** Paths under /site whose files the site answers as missing. */
    public final Set<String> missingFiles = Collections.synchronizedSet(new HashSet<String>());
    private final AtomicInteger nextSettlementId = new AtomicInteger();

    private final HttpServer server;
    private boolean stopped;
    private int nextSnsId = 1000;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                respond(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Stops answering, as when the network is gone; stopping twice does nothing more. */
    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            server.stop(0);
        }
    }

    /** The logged requests whose "METHOD path" starts with the given text. */
    public List<String> requestsTo(String methodAndPath) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(methodAndPath)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
        Map<String, String> params = parse(query);
        params.putAll(parse(body));

        if (path.startsWith("/jsg/")) {
            platform(exchange, path.substring("/jsg/".length()), params);
        } else if (path.startsWith("/site/")) {
            site(exchange, path.substring("/site".length()), params);
        } else {
            respond(exchange, 404, "text/plain", "not found");
        }
    }

    private void platform(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String sessionSnsId = sessions.get(cookie(exchange, SESSION_COOKIE));
        switch (path) {
            case "android_app/service_check":
                respond(exchange, 200, "application/json", maintenanceMessage == null
                        ? "{\"status\":\"0\"}" : "{\"status\":\"1\",\"message\":\"" + maintenanceMessage + "\"}");
                return;
            case "android_app/session_check": {
                boolean member = sessions.containsKey(params.get("app_session_id")) || sessionSnsId != null;
                String flag = member ? "1" : "0";
                respond(exchange, 200, "application/json",
                        "{\"status\":\"" + flag + "\",\"member_status\":\"" + flag + "\",\"is_use_app_parameter\":\"1\"}");
                return;
            }
            case "android_app/download_version":
                redirect(exchange, JSG + "android_app/download_version_result?{\"download_file_version\":\"" + downloadVersion
                        + "\",\"setting_file_version\":\"" + settingVersion
                        + "\",\"local_push_message_conf_file_version\":\"1\"}");
                return;
            case "android_app/latest_version":
                redirect(exchange, JSG + "android_app/latest_version_result?version=" + latestVersionCode + "&update_type=" + updateType);
                return;
            case "android_app/recovery_confirm": {
                String snsId = players.get(params.get("phone_identifier_key"));
                redirect(exchange, JSG + "android_app/recovery_confirm_result?{\"status\":\"0\",\"confirm_status\":\""
                        + (snsId == null ? "1" : "0") + "\",\"sns_id\":\"" + (snsId == null ? "" : snsId) + "\"}");
                return;
            }
            case "android_app/game_start": {
                String snsId = newPlayer(params.get("phone_identifier_key"));
                setSession(exchange, snsId);
                redirect(exchange, JSG + "android_app/game_start_result?status=0&call_back="
                        + encode(SITE + "/top") + "&sns_id=" + snsId);
                return;
            }
            case "android_app/data_recovery": {
                String snsId = players.get(params.get("phone_identifier_key"));
                if (snsId != null) {
                    setSession(exchange, snsId);
                }
                redirect(exchange, JSG + "android_app/data_recovery_result?{\"status\":\"0\",\"recovery_status\":\""
                        + (snsId == null ? "0" : "1") + "\",\"call_back\":\"" + encode(SITE + "/mypage")
                        + "\",\"sns_id\":\"" + (snsId == null ? "" : snsId) + "\"}");
                return;
            }
            case "android_app/app_start":
                respond(exchange, 200, "application/json", "{\"sns_id\":\"" + (sessionSnsId == null ? "" : sessionSnsId)
                        + "\",\"log_flag\":\"0\",\"call_back\":\"" + SITE + "/top\"}");
                return;
            case "android_app/terminal_regist":
                redirect(exchange, JSG + "android_app/terminal_regist_result?status="
                        + (params.containsKey("terminal_key") ? "0" : "1"));
                return;
            case "android_app/popup_banner_request": {
                String ids = popupIds.toString().replace(" ", "");
                redirect(exchange, JSG + "popup?send_data=" + encode("{\"status\":\"0\",\"popup\":" + ids + "}"));
                return;
            }
            case "android_app/popup_banner_display":
                respond(exchange, 200, "text/html", "<html><body><h1>Banner " + params.get("popup_id")
                        + "</h1><a href=\"http://joshige/link?web=" + SITE + "/event/" + params.get("popup_id")
                        + "\">Open</a></body></html>");
                return;
            case "transfer/start":
                if (exchange.getRequestMethod().equals("POST")) {
                    String snsId = params.get("login_id");
                    boolean known = snsId != null && params.get("password") != null && params.get("password").equals(transferPasswords.get(snsId));
                    if (known) {
                        setSession(exchange, snsId);
                    }
                    redirect(exchange, JSG + "transfer/result?status=" + (known ? "0" : "1") + "&call_back="
                            + encode(SITE + "/mypage") + "&sns_id=" + (known ? snsId : ""));
                } else {
                    respond(exchange, 200, "text/html", "<html><body><form method=\"post\" action=\"" + JSG
                            + "transfer/start\"><input name=\"login_id\"><input name=\"password\" type=\"password\"></form></body></html>");
                }
                return;
            case "android_app/charge_start_history":
                respond(exchange, 200, "text/plain", "");
                return;
            case "charge/chargeResponse":
                chargeResponse(exchange, params.get("send_data"));
                return;
            default:
                page(exchange, "Platform page " + path);
        }
    }

    /**
     * The app's purchase result (Base64 JSON, '+' sent as '_'): the platform settles the charge
     * and its page goes on to the app's notify URL; an unknown player (status 1) or a charge
     * settled before (status 2) goes to the app's error URL.
     */
    private void chargeResponse(HttpExchange exchange, String sendData) throws IOException {
        if (sendData == null) {
            page(exchange, "Platform page charge/chargeResponse");
            return;
        }
        JSONObject result;
        try {
            result = new JSONObject(new String(Base64.getDecoder().decode(sendData.replace('_', '+')), StandardCharsets.UTF_8));
        } catch (Exception e) {
            result = new JSONObject();
        }
        String chargeId = result.optString("u_charge_info_id");
        String snsId = result.optString("sns_id");
        String status = !players.containsValue(snsId) ? "1" : !chargeId.isEmpty() && !settledCharges.add(chargeId) ? "2" : null;
        if (status != null) {
            redirect(exchange, "http://joshige/charge/chargeResponseError?status=" + status + "&u_charge_info_id=" + chargeId);
            return;
        }
        String settlementStatus = result.optString("settlement_status");
        String settlementId = String.valueOf(nextSettlementId.incrementAndGet());
        redirect(exchange, "http://joshige/chargeCompNotify?send_data=" + encode("{\"status\":\"0\",\"settlement_status\":\""
                + settlementStatus + "\",\"settlement_id\":\"" + settlementId + "\",\"sns_id\":\"" + snsId
                + "\",\"next_get_url\":\"" + SITE + "/charge/notice\",\"ifrs_flag\":\"0\",\"payment_id\":\""
                + ("0".equals(settlementStatus) ? "P" + settlementId : "") + "\"}"));
    }

    private void site(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        File file = new File(SITE_FILES, path);
        if (file.isFile() && !missingFiles.contains(path)) {
            file(exchange, file);
            return;
        }
        switch (path) {
            case "/api/register_location":
                respond(exchange, 200, "application/json", "{\"result\":\"" + (present(params, "device_time") ? "1" : "0") + "\"}");
                return;
            case "/charge/notice": {
                // The platform's settlement, as the app passes it on: 1 delivered, 2 cancelled, 3 failed.
                String settlementStatus = new JSONObject(params.get("send_data")).optString("settlement_status");
                int result = "0".equals(settlementStatus) ? 1 : "1".equals(settlementStatus) ? 2 : 3;
                respond(exchange, 200, "application/json", "{\"result\":" + result + ",\"call_back\":\"" + encode(SITE + "/shop") + "\"}");
                return;
            }
            case "/api/set_device_token":
                respond(exchange, 200, "application/json", "{\"result\":\""
                        + (present(params, "push_token") && present(params, "sns_id") ? "1" : "0") + "\"}");
                return;
            case "/api/ad_id_regist":
                respond(exchange, 200, "application/json", "{\"result\":\""
                        + (present(params, "sns_id") && present(params, "ad_id") ? "1" : "0") + "\"}");
                return;
            default:
                if (path.startsWith("/audio/") || path.startsWith("/files/") || path.startsWith("/img/")) {
                    respond(exchange, 404, "text/html", "<html><body>Not Found</body></html>");
                } else {
                    page(exchange, "Site page " + path);
                }
        }
    }

    /** A file with HEAD and single byte ranges, as a content server serves it. */
    private void file(HttpExchange exchange, File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".m4a") ? "audio/mp4"
                : name.endsWith(".png") ? "image/png" : "text/plain";
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            data = part;
            status = 206;
        }
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
    }

    private void page(HttpExchange exchange, String title) throws IOException {
        respond(exchange, 200, "text/html", "<html><body><h1>" + title + "</h1></body></html>");
    }

    private synchronized String newPlayer(String phoneKey) {
        String snsId = String.valueOf(nextSnsId++);
        players.put(phoneKey, snsId);
        return snsId;
    }

    private void setSession(HttpExchange exchange, String snsId) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, snsId);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
    }

    private static boolean present(Map<String, String> params, String name) {
        return params.get(name) != null && !params.get(name).isEmpty();
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        respond(exchange, 302, "text/html", "");
    }

    static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return params;
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
