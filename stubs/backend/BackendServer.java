/*
 * Every request passes through handle. Its path, with or without the api/ prefix, is counted
 * before the body is decrypted, so refused and malformed requests count too. answer then sends
 * unknown paths to 404, issues keys on token without a key check, and checks the X-Secret-Key
 * header against the keys map's expiry before routing the rest. The event, adValue and feedback
 * logs grow by one per accepted request, and each reply carries the log's new size; a raw reply
 * set for a path replaces the encrypted body, error replies included.
 */
package backend;

import app.state.AesCipher;
import app.state.ByteCodec;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valtavo.planet.data.AdData;
import com.valtavo.planet.data.AppData;
import com.valtavo.planet.data.AppRecord;
import com.valtavo.planet.data.ConfigData;
import com.valtavo.planet.data.Data;
import com.valtavo.planet.data.FeedbackData;
import com.valtavo.planet.data.Information;
import com.valtavo.planet.data.Intel;
import com.valtavo.planet.data.IpConfigData;
import com.valtavo.planet.data.IpData;
import com.valtavo.planet.data.MapData;
import com.valtavo.planet.data.MapIntel;
import com.valtavo.planet.data.Mean;
import com.valtavo.planet.data.New;
import com.valtavo.planet.data.Record;
import com.valtavo.planet.data.ServicesData;
import com.valtavo.planet.data.SiteNames;
import com.valtavo.planet.data.TokenData;
import com.valtavo.planet.data.VpnConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's backend API (what network.ApiClient talks to), for local runs and tests.
 * It is written from the app's callers and reply types, not from the real service.
 *
 * A JDK HttpServer on 127.0.0.1 (default port 8765). Every request is a POST to /api/PATH whose
 * body is the AesCipher hex of a JSON object; every answer is the AesCipher hex of the Gson JSON
 * of the matching type in com.valtavo.planet.data. "token" issues a random secret key; every other
 * path wants it in the X-Secret-Key header (unknown or absent: 40017, expired: 40023, in the
 * reply's status field).
 *
 * Data files, read from stubs/backend/ under the working directory (the project root):
 * servers.json (the server list: the Mean fields plus vpnPort, load in percent and a made-up
 * location used by "ip"; vpnPort 0 means this stand-in's own port), ads.json (one New per ad place,
 * without applicationKey, which is the caller's app id) and app.json (the AppRecord fields but
 * dailyRecordId).
 *
 * The server also listens on each server's zoneAddress (all in 127.0.0.0/8) at the same port, so
 * the "remote" of a VPN profile reaches it. Run alone: java -cp CLASSPATH backend.BackendServer [port]
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String LOCAL_ADDRESS = "127.0.0.1";
    static final Path DATA_DIR = Path.of("stubs", "backend");

    /** For each path: the reply's message field and status field. */
    private static final Map<String, String[]> REPLY_FIELDS = new HashMap<>();

    static {
        REPLY_FIELDS.put("token", new String[]{"annotate", "turnBack"});
        REPLY_FIELDS.put("servers", new String[]{"gloss", "status"});
        REPLY_FIELDS.put("ads", new String[]{"exegesis", "backState"});
        REPLY_FIELDS.put("app", new String[]{"notes", "returnStatus"});
        REPLY_FIELDS.put("event", new String[]{"message", "state"});
        REPLY_FIELDS.put("adValue", new String[]{"explanatoryNote", "ment"});
        REPLY_FIELDS.put("ip", new String[]{"gloss", "returnStatus"});
        REPLY_FIELDS.put("feedback", new String[]{"notes", "ship"});
        REPLY_FIELDS.put("profile", new String[]{"explanatoryNote", "ment"});
    }

    private final Gson gson = new Gson();
    private final AesCipher aesCipher = new AesCipher();
    private final SecureRandom random = new SecureRandom();
    private final JsonArray fileServers;
    private volatile JsonArray servers;
    private final JsonArray ads;
    private final JsonObject app;
    private final List<HttpServer> httpServers = new ArrayList<>();
    private int port;
    private volatile int vpnPort;
    private volatile long keyLifetimeMillis = 30 * 60 * 1000L;

    /** Secret key to its expiry time (epoch ms). */
    private final Map<String, Long> keys = new ConcurrentHashMap<>();
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> adValues = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    /** Path to the body it answers with as it is (test hook). */
    private final Map<String, String> rawReplies = new ConcurrentHashMap<>();

    private BackendServer() throws IOException {
        fileServers = JsonParser.parseString(read("servers.json")).getAsJsonArray();
        servers = fileServers;
        ads = JsonParser.parseString(read("ads.json")).getAsJsonArray();
        app = JsonParser.parseString(read("app.json")).getAsJsonObject();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and on every server address at that port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.listen(port);
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = start(port);
        System.out.println("backend stand-in on http://" + LOCAL_ADDRESS + ":" + backend.port() + "/");
    }

    public int port() {
        return port;
    }

    public void stop() {
        for (HttpServer server : httpServers) {
            server.stop(0);
        }
        httpServers.clear();
    }

    /** Makes every key issued so far expired: the next call with one answers 40023. */
    public void expireAll() {
        for (String key : keys.keySet()) {
            keys.put(key, 0L);
        }
    }

    public void expire(String key) {
        keys.computeIfPresent(key, (k, v) -> 0L);
    }

    /** Lifetime of keys issued from now on. */
    public void setKeyLifetime(long millis) {
        keyLifetimeMillis = millis;
    }

    /** Port written into every VPN profile instead of servers.json's vpnPort; 0 goes back to the file. */
    public void setVpnPort(int port) {
        vpnPort = port;
    }

    /** Test hook: serves this list (servers.json's form) from now on; null goes back to the file. */
    public void setServers(String json) {
        servers = json == null ? fileServers : JsonParser.parseString(json).getAsJsonArray();
    }

    /** Test hook: a path's requests are handled as before but answered with this body as it is; null undoes it. */
    public void setRawReply(String path, String body) {
        if (body == null) {
            rawReplies.remove(path);
        } else {
            rawReplies.put(path, body);
        }
    }

    /** Requests received on a path ("servers" or "api/servers"), answered or refused. */
    public int requestCount(String path) {
        return requestCounts.getOrDefault(pathName(path), 0);
    }

    /** Decrypted bodies of the "event" requests (events and ad clicks), oldest first. */
    public List<Map<String, Object>> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** Decrypted bodies of the "adValue" requests. */
    public List<Map<String, Object>> adValues() {
        return Collections.unmodifiableList(new ArrayList<>(adValues));
    }

    /** Decrypted bodies of the "feedback" requests. */
    public List<Map<String, Object>> feedback() {
        return Collections.unmodifiableList(new ArrayList<>(feedback));
    }

    private void listen(int requestedPort) throws IOException {
        HttpServer main = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOCAL_ADDRESS), requestedPort), 0);
        main.createContext("/", this::handle);
        main.start();
        httpServers.add(main);
        port = main.getAddress().getPort();
        Set<String> addresses = new LinkedHashSet<>();
        for (JsonElement server : servers) {
            addresses.add(server.getAsJsonObject().get("zoneAddress").getAsString());
        }
        addresses.remove(LOCAL_ADDRESS);
        for (String address : addresses) {
            try {
                HttpServer extra = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
                extra.createContext("/", this::handle);
                extra.start();
                httpServers.add(extra);
            } catch (IOException e) {
                System.err.println("backend stand-in: not listening on " + address + ":" + port + ": " + e);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = pathName(exchange.getRequestURI().getPath());
        requestCounts.merge(name, 1, Integer::sum);
        int code = 200;
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            String json = decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
            Map<String, Object> request = gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
            if (request == null) {
                code = 400;
                reply = "body does not decrypt to a JSON object";
            } else {
                Object answer = answer(name, request, exchange.getRequestHeaders().getFirst("X-Secret-Key"));
                if (answer == null) {
                    code = 404;
                    reply = "no such path: " + name;
                } else {
                    reply = rawReplies.getOrDefault(name, aesCipher.encrypt(gson.toJson(answer)));
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = "bad request: " + e;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * AesCipher.decrypt, but the text is read as UTF-8, as AesCipher.encrypt writes it (on a phone
     * that is the default charset; on a JVM it depends on the locale). "" when it does not decrypt.
     */
    private String decrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance(aesCipher.transformation);
            cipher.init(Cipher.DECRYPT_MODE, aesCipher.key, aesCipher.iv);
            return new String(cipher.doFinal(ByteCodec.decode(hex)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    private Object answer(String name, Map<String, Object> request, String key) {
        if (!REPLY_FIELDS.containsKey(name)) {
            return null;
        }
        if (name.equals("token")) {
            return token(request);
        }
        Long expiry = key == null ? null : keys.get(key);
        if (expiry == null) {
            return error(name, 40017, "unknown secret key");
        }
        if (expiry <= System.currentTimeMillis()) {
            return error(name, 40023, "secret key expired");
        }
        switch (name) {
            case "servers":
                return servers();
            case "ads":
                return ads(request);
            case "app":
                return app(request);
            case "event":
                events.add(request);
                return new ConfigData(new Intel(String.valueOf(events.size()), "200"), "stored", 200);
            case "adValue":
                adValues.add(request);
                return new IpConfigData(new IpData(text(request.get("advId")), String.valueOf(adValues.size())), "stored", 200);
            case "ip":
                return ip(request);
            case "feedback":
                feedback.add(request);
                return new FeedbackData(new Information(String.valueOf(feedback.size())), "thank you", 200);
            default:
                return profile(request);
        }
    }

    private Object token(Map<String, Object> request) {
        for (String field : new String[]{"appId", "deviceId", "timeStamp", "packageName"}) {
            if (request.get(field) == null) {
                return error("token", 400, "missing " + field);
            }
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String secretKey = ByteCodec.encode(bytes);
        long expiry = System.currentTimeMillis() + keyLifetimeMillis;
        keys.put(secretKey, expiry);
        return new TokenData("ok",
                new Record(text(request.get("appId")), expiry, text(request.get("packageName")), secretKey), 200);
    }

    private ServicesData servers() {
        List<Mean> means = new ArrayList<>();
        for (JsonElement element : servers) {
            JsonObject server = element.getAsJsonObject();
            means.add(new Mean(
                    server.get("casualEnTitle").getAsString(),
                    server.get("dailyRecordId").getAsString(),
                    server.get("id").getAsLong(),
                    new ArrayList<>(),
                    new SiteNames(server.getAsJsonObject("siteNames").get("en").getAsString()),
                    server.get("trueRespected").getAsInt(),
                    server.get("zoneAddress").getAsString(),
                    null));
        }
        return new ServicesData("ok", means, 200);
    }

    private AdData ads(Map<String, Object> request) {
        List<New> news = new ArrayList<>();
        for (JsonElement element : ads) {
            JsonObject ad = element.getAsJsonObject();
            news.add(new New(
                    ad.get("adsPlace").getAsInt(),
                    ad.get("advId").getAsString(),
                    ad.get("advbuttionCondition").getAsInt(),
                    text(request.get("mobileId")),
                    ad.get("description").getAsString(),
                    ad.get("interpretNames").getAsString(),
                    ad.get("isOpen").getAsInt(),
                    ad.get("mold").getAsInt(),
                    ad.get("organizationForm").getAsString(),
                    ad.get("platformType").getAsInt(),
                    ad.get("totalPressCount").getAsInt(),
                    ad.get("totalShowAmount").getAsInt()));
        }
        return new AdData(200, "ok", news);
    }

    private AppData app(Map<String, Object> request) {
        AppRecord record = new AppRecord(
                app.get("powerlessNation").getAsString(),
                app.get("autoDivideMinute").getAsInt(),
                text(request.get("appId")) + "-" + LocalDate.now(),
                app.get("dispenseName").getAsString(),
                app.get("localAssignee").getAsInt(),
                app.get("noticeEnlivenTime").getAsInt(),
                app.get("userDailyHighestAdsExpressData").getAsInt(),
                app.get("userDailyParamountAdsTickDigit").getAsInt(),
                app.get("pminv").getAsString(),
                app.get("pvd").getAsString());
        return new AppData("ok", record, 200);
    }

    private Object ip(Map<String, Object> request) {
        String ip = text(request.get("ipNumer"));
        for (JsonElement element : servers) {
            JsonObject server = element.getAsJsonObject();
            if (server.get("zoneAddress").getAsString().equals(ip)) {
                JsonObject location = server.getAsJsonObject("location");
                MapIntel intel = new MapIntel(
                        location.get("lat").getAsString(),
                        location.get("region").getAsString(),
                        location.get("city").getAsString(),
                        location.get("country").getAsString(),
                        server.get("casualEnTitle").getAsString(),
                        server.get("dailyRecordId").getAsString(),
                        "ipv4",
                        ip,
                        location.get("zip").getAsString(),
                        location.get("lng").getAsString(),
                        "",
                        location.get("timezone").getAsString());
                return new MapData("ok", intel, 200);
            }
        }
        return error("ip", 404, "unknown ip " + ip);
    }

    private Object profile(Map<String, Object> request) {
        String serverId = text(request.get("serverId"));
        for (JsonElement element : servers) {
            JsonObject server = element.getAsJsonObject();
            if (serverId.equals(String.valueOf(server.get("id").getAsLong()))) {
                int remotePort = vpnPort != 0 ? vpnPort : server.get("vpnPort").getAsInt();
                if (remotePort == 0) {
                    remotePort = port;
                }
                String config = "client\n"
                        + "dev tun\n"
                        + "proto tcp\n"
                        + "remote " + server.get("zoneAddress").getAsString() + " " + remotePort + "\n"
                        + "nobind\n"
                        + "persist-key\n"
                        + "persist-tun\n"
                        + "auth-user-pass\n"
                        + "verb 3\n";
                Data data = new Data("tcp", config, "planet", "planet", String.valueOf(server.get("load").getAsInt()), serverId);
                return new VpnConfig(data, "ok", 200);
            }
        }
        return error("profile", 404, "unknown server " + serverId);
    }

    /** A reply of the path's type holding only its message and status fields. */
    private JsonObject error(String name, int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty(REPLY_FIELDS.get(name)[0], message);
        reply.addProperty(REPLY_FIELDS.get(name)[1], status);
        return reply;
    }

    /** A request value as text; Gson reads JSON numbers as doubles, so whole numbers lose ".0". */
    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    private static String pathName(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        return name.startsWith("api/") ? name.substring(4) : name;
    }

    private static String read(String file) throws IOException {
        return Files.readString(DATA_DIR.resolve(file), StandardCharsets.UTF_8);
    }
}
