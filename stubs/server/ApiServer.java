/*
 * Stand-in for the app's API server, which is not available: one JDK-only file, in-memory state
 * seeded below. It issues and checks tokens, serves user, services, reseller, campaigns, VAST
 * documents, the web ad player page and content search, counts impressions and checks partner
 * (TVN) passwords. Start: java stubs/server/ApiServer.java [port]   (default 8080)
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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    static final long TOKEN_SECONDS = 3600;
    static final String RESELLER = "{\"id\":\"5b749eab2cdc3a9d7757d2c5\",\"name\":\"Streannott\","
            + "\"restrictUserRegistrationFromAppSTB\":false,\"googleAdsRectangleUnitId\":\"rectangle-1\","
            + "\"applicationLayout\":{\"allowLandscapePhones\":false,\"allowLandscapeTablets\":true}}";
    static final String POLL = "{\"question\":\"Which station do you listen to most?\","
            + "\"answers\":[\"Radio Uno\",\"Jazz FM\",\"News Talk\"],\"adLoadbalancingWeight\":%s}";
    // ad id -> name, type, load-balancing weight
    static final Map<String, String[]> ADS = Map.of(
            "login-vast", new String[]{"Login VAST ad", "vast", "1"},
            "a-vast", new String[]{"VAST ad", "vast", "5"},
            "a-image", new String[]{"Image ad", "local_image", "5"},
            "a-light", new String[]{"Light image ad", "local_image", "1"});
    // campaign (a screen or an ad slot) -> ad id, poll weight ("" for none)
    static final Map<String, String[]> CAMPAIGNS = Map.of(
            "login", new String[]{"login-vast", ""},
            "equal", new String[]{"a-image", "5"},
            "poll-first", new String[]{"a-light", "5"},
            "ad-only", new String[]{"a-vast", ""},
            "poll-only", new String[]{"", "3"});
    // id, name, type, shown in the car
    static final String[][] CONTENT = {
            {"r1", "Radio Uno", "radio", "true"}, {"r2", "Jazz FM", "radio", "true"},
            {"r3", "Talk Radio", "radio", "false"}, {"t1", "News TV", "tv", "true"}};
    // partner (TVN) accounts that are not users yet: username -> password
    static final Map<String, String> PARTNERS = Map.of("tvnviewer", "tvn-pass");

    private final HttpServer server;
    // username -> id, password, services
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    // access token -> username, expiry in ms
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> impressions = new ConcurrentHashMap<>();

    public ApiServer(int port) throws IOException {
        users.put("demo", new String[]{"u1", "demo-pass", "[{\"id\":\"radio\",\"name\":\"Radio\"}]"});
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("API server on http://localhost:" + server.port() + "/");
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int impressions(String adId) {
        return impressions.getOrDefault(adId, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String[] parts = path.split("/");
        switch (exchange.getRequestMethod() + " " + parts[0]) {
            case "POST oauth":
                token(exchange, params);
                break;
            case "POST tvn":
                String password = PARTNERS.get(params.get("username"));
                if (password == null || !password.equals(params.get("password"))) {
                    json(exchange, 401, "{\"error\":\"not a partner account\"}");
                } else {
                    users.putIfAbsent(params.get("username"), new String[]{"u" + (users.size() + 1), password,
                            "[{\"id\":\"tvn\",\"name\":\"TVN\"}]"});
                    json(exchange, 200, "{\"username\":" + quote(params.get("username")) + "}");
                }
                break;
            case "GET user":
                String username = authorized(exchange);
                if (username != null) {
                    String[] user = users.get(username);
                    json(exchange, 200, path.equals("user") ? "{\"id\":" + quote(user[0]) + ",\"username\":" + quote(username) + "}" : user[2]);
                }
                break;
            case "GET reseller":
                if (path.equals("reseller") || authorized(exchange) != null)
                    json(exchange, 200, RESELLER);
                break;
            case "GET campaign":
                String[] campaign = CAMPAIGNS.get(parts[1].equals("active") ? params.getOrDefault("screen", "") : parts[1]);
                if (campaign == null)
                    json(exchange, 404, "{\"error\":\"no campaign\"}");
                else
                    json(exchange, 200, "{\"insideAd\":" + (campaign[0].isEmpty() ? "null" : ad(campaign[0], base))
                            + ",\"insidePoll\":" + (campaign[1].isEmpty() ? "null" : String.format(POLL, campaign[1])) + "}");
                break;
            case "POST insideads":
                impressions.merge(parts[1], 1, Integer::sum);
                send(exchange, 204, "text/plain", "");
                break;
            case "GET search":
                List<String> found = new ArrayList<>();
                for (String[] c : CONTENT)
                    if (c[1].toLowerCase().contains(params.getOrDefault("query", "").toLowerCase()))
                        found.add("{\"id\":" + quote(c[0]) + ",\"name\":" + quote(c[1]) + ",\"description\":\"\",\"image\":"
                                + quote(base + "media/" + c[0] + ".svg") + ",\"type\":" + quote(c[2]) + ",\"showOnCarPlay\":" + c[3] + "}");
                json(exchange, 200, "[" + String.join(",", found) + "]");
                break;
            case "GET vast":
                String[] vast = ADS.get(parts[1]);
                if (vast == null || !vast[1].equals("vast"))
                    send(exchange, 404, "text/plain", "no such VAST ad");
                else
                    send(exchange, 200, "application/xml", "<VAST version=\"3.0\"><Ad id=\"" + parts[1] + "\"><InLine><AdSystem>Streannott</AdSystem>"
                            + "<AdTitle>" + vast[0] + "</AdTitle><Creatives><Creative><Linear><Duration>00:00:01</Duration><MediaFiles><MediaFile delivery=\"progressive\" "
                            + "type=\"video/mp4\" width=\"160\" height=\"90\">" + base + "media/" + parts[1] + ".mp4</MediaFile></MediaFiles>"
                            + "</Linear></Creative></Creatives></InLine></Ad></VAST>");
                break;
            case "GET adplayer":
                adPlayer(exchange, params);
                break;
            case "GET media":
                Path video = Path.of("src/main/assets/black.mp4");
                if (path.endsWith(".mp4") && Files.exists(video))
                    send(exchange, 200, "video/mp4", Files.readAllBytes(video));
                else
                    send(exchange, 200, "image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"250\">"
                            + "<rect width=\"300\" height=\"250\" fill=\"#1565c0\"/><text x=\"150\" y=\"130\" fill=\"#fff\" "
                            + "font-size=\"28\" text-anchor=\"middle\">" + html(parts[1]) + "</text></svg>");
                break;
            default:
                json(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String username = null;
        if ("password".equals(params.get("grant_type"))) {
            String[] user = users.get(params.getOrDefault("username", ""));
            if (user != null && user[1].equals(params.get("password")))
                username = params.get("username");
        } else if ("refresh_token".equals(params.get("grant_type"))) {
            username = refreshTokens.remove(params.getOrDefault("refresh_token", ""));
        }
        if (username == null) {
            json(exchange, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Object[]{username, System.currentTimeMillis() + TOKEN_SECONDS * 1000});
        refreshTokens.put(refresh, username);
        json(exchange, 200, "{\"access_token\":" + quote(access) + ",\"token_type\":\"bearer\",\"refresh_token\":"
                + quote(refresh) + ",\"expires_in\":" + TOKEN_SECONDS + "}");
    }

    /** The username of a valid, unexpired bearer token; else answers 401 and gives null. */
    private String authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Object[] token = header == null ? null : accessTokens.get(header.replaceFirst("^Bearer ", ""));
        if (token != null && (long) token[1] > System.currentTimeMillis())
            return (String) token[0];
        json(exchange, 401, "{\"error\":\"invalid_token\"}");
        return null;
    }

    private static String ad(String id, String base) {
        String[] ad = ADS.get(id);
        String url = ad[1].equals("vast") ? base + "vast/" + id + "?correlator=" : base + "media/" + id + ".svg";
        return "{\"id\":" + quote(id) + ",\"name\":" + quote(ad[0]) + ",\"url\":" + quote(url) + ",\"type\":" + quote(ad[1])
                + ",\"muteInsideAd\":true,\"startAfterSeconds\":0,\"adLoadbalancingWeight\":" + ad[2]
                + ",\"showInsideAdsInFullScreen\":false,\"clientIp\":\"127.0.0.1\",\"description_url\":" + quote(base) + "}";
    }

    /** The web ad player page: shows the image or video and tells the app through its "Android" bridge. */
    private static void adPlayer(HttpExchange exchange, Map<String, String> params) throws IOException {
        String url = html(params.getOrDefault("url", ""));
        String events = " onerror=\"Android.adError()\" style=\"width:100%\"";
        String media = "local_video".equals(params.get("type"))
                ? "<video src=\"" + url + "\" autoplay playsinline" + ("1".equals(params.get("unmuted")) ? "" : " muted")
                  + " onplaying=\"Android.startAd()\" onended=\"Android.stopAd()\"" + events + "></video>"
                : "<img src=\"" + url + "\" onload=\"Android.startAd()\"" + events + ">";
        send(exchange, 200, "text/html", "<!doctype html><html><body style=\"margin:0;background:transparent\">" + media + "</body></html>");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty())
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return params;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String html(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json", body);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status != 204)
                out.write(body);
        }
    }
}
