// Stand-in for the game's server: one small program that keeps in-memory state seeded from
// stub-server-seed.json and serves the app's REST API and websocket (HTTP, MockWebServer), the
// fight socket and the target-range socket (MINA, one UTF-8 JSON object per CRLF line). It stores
// what the app sends and hands it back, relays socket commands to the other members of the same
// fight or range, and totals what the players report. It has no game rules of its own.
//
// Passwords: the app sends account, password and device id RSA-encrypted ("<ms>@<value>" under an
// embedded public key). There is no private key, so this stand-in cannot read or check them.
// Login rule: GET user must carry the seeded organization's domain (sent in clear); the account
// that logs in is the server's "login account" (seed "loginAccount", default the referee), which a
// test changes with setLoginAccount("player1") or the start command with -Dqzq.stub.login=player1.
// Any password is accepted. An account created from the app (POST user) also arrives encrypted,
// so it gets its clear userName as account name. The qzq admin login (qzqAdmin) is sent in clear
// and is checked against the seed.
//
// Where it listens (127.0.0.1 only): HTTP on qzq.stub.httpPort (default 0 = any free port),
// fight socket on qzq.stub.fightPort (8081), target socket on qzq.stub.targetPort (8092);
// qzq.stub.seed names another seed file. The constructor arguments override these.
//
// How the app finds it: com.mirozo.qzqfightoutside.http.RetrofitHttpTask reads, once when the
// class loads, the Java system properties
//   qzq.server.scheme     "https://"    (set to "http://")
//   qzq.server.host       "api.example" (set to "127.0.0.1:<httpPort>"; the sockets use the part before ':')
//   qzq.server.ws         "wss://"      (set to "ws://")
//   qzq.server.fightPort  8081
//   qzq.server.targetPort 8092
// start() sets all five to this server, so a test calls StubServer.start() before any app class
// loads (e.g. in @BeforeClass) and stop() at the end. Because the app reads them once per class
// load, keep one server (or the same ports) for the whole run.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

public class StubServer {

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // State, guarded by this object's lock.
    JsonObject organization;
    final List<JsonObject> users = new ArrayList<>();
    JsonObject admin;
    JsonObject update;
    byte[] apk;
    String loginAccount;
    JsonObject settings;
    JsonObject groupTypes;                                    // range type id -> name
    final List<JsonObject> cards = new ArrayList<>();
    final List<JsonObject> targets = new ArrayList<>();      // TargetItemBean
    final Map<Integer, JsonObject> groups = new LinkedHashMap<>();  // UGroupItemBean by groupId
    final List<JsonObject> clubMaps = new ArrayList<>();     // ClubMapBean
    final List<JsonObject> fences = new ArrayList<>();       // FenceBean
    final List<JsonObject> articles = new ArrayList<>();     // ArticleDetailBean
    final List<JsonObject> missions = new ArrayList<>();     // FightMissionBean (+ team)
    final List<JsonObject> videos = new ArrayList<>();
    final List<String> webLogins = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final Map<Integer, Fight> fights = new LinkedHashMap<>();
    private int lastId = 1000;

    /** One fight: the FightBean fields plus what the members reported. */
    static class Fight {
        JsonObject bean = new JsonObject();
        final Map<Integer, JsonObject> members = new LinkedHashMap<>();   // FightMemberBean by user
        JsonObject circle;
        final JsonArray airRaid = new JsonArray();
        final JsonArray airDrop = new JsonArray();
        final JsonArray mortar = new JsonArray();
        final JsonArray environment = new JsonArray();
        final Map<Integer, JsonArray> locations = new HashMap<>();
        final Map<Integer, JsonArray> actions = new HashMap<>();
        final List<String> usedPasswords = new ArrayList<>();
    }

    private final int httpPort;
    private final int fightPort;
    private final int targetPort;
    private MockWebServer http;
    private Rest rest;
    private FightSocket fightSocket;
    private TargetSocket targetSocket;

    public StubServer(int httpPort, int fightPort, int targetPort, String seed) throws Exception {
        this.httpPort = httpPort;
        this.fightPort = fightPort;
        this.targetPort = targetPort;
        loadSeed(seed);
    }

    /** Starts a server on the ports and seed named by the qzq.stub.* properties. */
    public static StubServer start() throws Exception {
        return start(Integer.getInteger("qzq.stub.httpPort", 0), Integer.getInteger("qzq.stub.fightPort", 8081),
                Integer.getInteger("qzq.stub.targetPort", 8092));
    }

    public static StubServer start(int httpPort, int fightPort, int targetPort) throws Exception {
        StubServer server = new StubServer(httpPort, fightPort, targetPort,
                System.getProperty("qzq.stub.seed", "stub-server-seed.json"));
        server.open();
        return server;
    }

    private void open() throws Exception {
        http = new MockWebServer();
        http.setDispatcher(rest = new Rest(this));
        http.start(InetAddress.getByName("127.0.0.1"), httpPort);
        fightSocket = new FightSocket(this, fightPort);
        targetSocket = new TargetSocket(this, targetPort);
        System.setProperty("qzq.server.scheme", "http://");
        System.setProperty("qzq.server.host", host());
        System.setProperty("qzq.server.ws", "ws://");
        System.setProperty("qzq.server.fightPort", String.valueOf(getFightPort()));
        System.setProperty("qzq.server.targetPort", String.valueOf(getTargetPort()));
    }

    public void stop() throws Exception {
        if (fightSocket != null) {
            fightSocket.close();
        }
        if (targetSocket != null) {
            targetSocket.close();
        }
        if (http != null) {
            http.shutdown();
        }
    }

    /** "127.0.0.1:<httpPort>", the value of qzq.server.host. */
    public String host() {
        return "127.0.0.1:" + http.getPort();
    }

    public String baseUrl() {
        return "http://" + host();
    }

    public int getHttpPort() {
        return http.getPort();
    }

    public int getFightPort() {
        return fightSocket.port();
    }

    /** Test helper: false drops every fight-socket session and refuses new ones, as a lost network does; true listens again. */
    public void setFightSocketUp(boolean up) throws Exception {
        fightSocket.setUp(up);
    }

    /** Test helper: the next fight-socket request of cmd gets no reply, as a slow server gives none in time. */
    public void leaveNextUnanswered(String cmd) {
        fightSocket.unanswered = cmd;
    }

    public int getTargetPort() {
        return targetSocket.port();
    }

    /** Which seeded (or created) account the next app logins get; see the login rule above. */
    public synchronized void setLoginAccount(String account) {
        loginAccount = account;
    }

    /** What the update check answers; apk (may be null) is served at data.url. */
    public synchronized void setUpdate(int versionCode, String versionName, boolean force, byte[] apk) {
        update.addProperty("versionCode", versionCode);
        update.addProperty("versionName", versionName);
        update.addProperty("force", force);
        update.addProperty("url", baseUrl() + "/apk/app-" + versionCode + ".apk");
        this.apk = apk;
    }

    /** What the update check says about old versions: at or below code, "update or exit". */
    public synchronized void setStopVersion(int code, String reason) {
        update.addProperty("stopVersionCode", code);
        update.addProperty("stopVersionReason", reason);
    }

    /** Adds an account without powers, as if created earlier; returns its userId. */
    public synchronized int addUser(String account, String userName) {
        JsonObject u = new JsonObject();
        int id = nextId();
        u.addProperty("userId", id);
        u.addProperty("account", account);
        u.addProperty("userName", userName);
        u.addProperty("token", "token-" + id);
        u.addProperty("sex", 2);
        for (String key : new String[]{"bio", "level", "userPhoto"}) {
            u.addProperty(key, "");
        }
        for (String power : new String[]{"powerSA", "powerUser", "powerFight", "powerArticle"}) {
            u.addProperty(power, false);
        }
        users.add(u);
        return id;
    }

    /** A copy of an account as stored, for tests; null if unknown. */
    public synchronized JsonObject user(String account) {
        JsonObject u = userByAccount(account);
        return u == null ? null : u.deepCopy();
    }

    /** The web-console logins asked for, as "userId:key". */
    public synchronized List<String> webLogins() {
        return new ArrayList<>(webLogins);
    }

    /** How many HeartBeats the target socket has had from this user. */
    public synchronized int targetHeartBeats(int user) {
        return targetSocket.heartBeats.getOrDefault(user, 0);
    }

    /** A copy of one fight's FightBean with its members, for tests; null if unknown. */
    public synchronized JsonObject fight(int id) {
        Fight f = fights.get(id);
        if (f == null) {
            return null;
        }
        JsonObject out = f.bean.deepCopy();
        JsonArray members = new JsonArray();
        for (JsonObject m : f.members.values()) {
            members.add(m.deepCopy());
        }
        out.add("members", members);
        return out;
    }

    /** The ids of the stored articles, oldest first, for tests. */
    public synchronized List<Integer> articleIds() {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject a : articles) {
            ids.add(a.get("articleId").getAsInt());
        }
        return ids;
    }

    /** A copy of one stored article (ArticleDetailBean), for tests; null if unknown. */
    public synchronized JsonObject article(int id) {
        for (JsonObject a : articles) {
            if (a.get("articleId").getAsInt() == id) {
                return a.deepCopy();
            }
        }
        return null;
    }

    /** Whether a websocket of this user has told this fight (by a message), for tests. */
    public synchronized boolean onWebsocket(int fight, int user) {
        return rest.listens(fight, user);
    }

    /** Copies of the stored fight videos (user, fight, url, createTime), for tests. */
    public synchronized JsonArray videos() {
        JsonArray out = new JsonArray();
        videos.forEach(v -> out.add(v.deepCopy()));
        return out;
    }

    /** Drops user's fight-socket connections, as a lost network does, for tests; returns how many. */
    public int dropFightConnections(int user) {
        return fightSocket.drop(user);
    }

    /** Copies of the stored missions and voices (im/file), for tests. */
    public synchronized JsonArray missions() {
        JsonArray out = new JsonArray();
        missions.forEach(m -> out.add(m.deepCopy()));
        return out;
    }

    /** Test helper: a club map as the app uploads it (photo, fight type 1, no points); returns its id. */
    public synchronized int addClubMap(String name, byte[] jpeg) {
        JsonObject map = new JsonObject();
        int id = nextId();
        map.addProperty("mapId", id);
        map.addProperty("mapName", name);
        map.addProperty("mapPhoto", storeFile("map.jpg", "image/jpeg", jpeg));
        map.addProperty("club", organization.get("organizationId").getAsInt());
        map.addProperty("fightTypeId", 1);
        map.add("pointsByType", new JsonObject());
        clubMaps.add(map);
        return id;
    }

    /** Test helper: a point on a club map for a fight type, as uploadClubMapPoint stores it (lat, lng fractions of the side). */
    public synchronized void addMapPoint(int mapId, int fightTypeId, String name, String lat, String lng) {
        for (JsonObject map : clubMaps) {
            if (map.get("mapId").getAsInt() == mapId) {
                JsonObject byType = map.getAsJsonObject("pointsByType");
                if (!byType.has(String.valueOf(fightTypeId))) {
                    byType.add(String.valueOf(fightTypeId), new JsonArray());
                }
                JsonObject p = new JsonObject();
                p.addProperty("mapId", mapId);
                p.addProperty("pointId", nextId());
                p.addProperty("pointName", name);
                p.addProperty("lat", lat);
                p.addProperty("lng", lng);
                byType.getAsJsonArray(String.valueOf(fightTypeId)).add(p);
            }
        }
    }

    /** Test helper: a fence as the app uploads it (mapType 2, mapFence a JSON array of {lat, lng}); returns its id. */
    public synchronized int addFence(String name, String mapFence) {
        JsonObject fence = new JsonObject();
        int id = nextId();
        fence.addProperty("mapId", id);
        fence.addProperty("mapName", name);
        fence.addProperty("mapFence", mapFence);
        fence.addProperty("mapType", 2);
        fences.add(fence);
        return id;
    }

    /** Copies of the stored club maps (with pointsByType) and fences, for tests. */
    public synchronized List<JsonObject> clubMaps() {
        List<JsonObject> out = new ArrayList<>();
        clubMaps.forEach(m -> out.add(m.deepCopy()));
        return out;
    }

    /** The bytes of a stored file by its path ("/files/1001.jpg"), for tests; null if unknown. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized List<JsonObject> fences() {
        List<JsonObject> out = new ArrayList<>();
        fences.forEach(f -> out.add(f.deepCopy()));
        return out;
    }

    private void loadSeed(String seed) throws Exception {
        File file = new File(seed);
        InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
                : StubServer.class.getClassLoader().getResourceAsStream(seed);
        if (in == null) {
            throw new IllegalArgumentException("seed not found: " + seed);
        }
        JsonObject root;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        organization = root.getAsJsonObject("organization");
        for (JsonElement e : root.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject());
        }
        admin = root.getAsJsonObject("admin");
        update = root.getAsJsonObject("update");
        settings = root.getAsJsonObject("settings");
        groupTypes = root.getAsJsonObject("groupTypes");
        loginAccount = System.getProperty("qzq.stub.login", root.get("loginAccount").getAsString());
        for (JsonElement e : root.getAsJsonArray("cards")) {
            cards.add(e.getAsJsonObject());
        }
        int index = 0;
        for (JsonElement e : root.getAsJsonArray("targets")) {
            JsonObject t = new JsonObject();
            t.addProperty("groupId", 0);
            t.addProperty("groupIndex", index);
            t.addProperty("targetId", ++index);
            t.addProperty("targetName", e.getAsString());
            t.addProperty("connect", true);
            targets.add(t);
        }
    }

    // ---- helpers shared by the three front ends ----

    synchronized int nextId() {
        return ++lastId;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    JsonObject userById(int id) {
        for (JsonObject u : users) {
            if (u.get("userId").getAsInt() == id) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByAccount(String account) {
        for (JsonObject u : users) {
            if (u.get("account").getAsString().equals(account)) {
                return u;
            }
        }
        return null;
    }

    static int getInt(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String getString(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Stores an uploaded file and returns its path on this server, e.g. "/files/1001.jpg". */
    String storeFile(String fileName, String contentType, byte[] data) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String path = "/files/" + nextId() + ext;
        files.put(path, data);
        fileTypes.put(path, contentType == null ? "application/octet-stream" : contentType);
        return path;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = args.length >= 3
                ? start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]))
                : start();
        System.out.println("stub server: http " + server.baseUrl() + ", fight socket " + server.getFightPort()
                + ", target socket " + server.getTargetPort());
        Thread.currentThread().join();
    }
}
