package com.mirozo.qzqfightoutside;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Past fights for the history tests, made the way the app makes them: a referee and its players
 * talk to the server stand-in over the fight socket (Fight, Ready, Start, Location, HP, Stop,
 * Close, as the app's fight/socketData beans), and accounts are made with the app's REST call
 * (POST user as the referee), so each test has players of its own.
 */
public class PastFights implements AutoCloseable {
    private static final AtomicInteger NAMES = new AtomicInteger();
    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;
    private long nextId = 1;
    public int fight;

    public PastFights() throws Exception {
        socket = new Socket("127.0.0.1", AppDriver.server().getFightPort());
        socket.setSoTimeout(5000);
        socket.setTcpNoDelay(true);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    /** A new player account made by the referee (POST user); its account name. */
    public static String newPlayer() throws Exception {
        String name = "hist" + System.nanoTime() % 100000 + "_" + NAMES.incrementAndGet();
        long time = System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(AppDriver.server().baseUrl() + "/v2/user?userName=" + name + "&powerUser=false&powerFight=false&powerArticle=false")
                .header("User", "1").header("TimeStamp", String.valueOf(time))
                .header("Signature", RetrofitHttpTask.getSignature(1, time, "token-referee"))
                .post(RequestBody.create(null, new byte[0])).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            if (!r.body().string().contains("\"status\":200")) {
                throw new IllegalStateException("account not created");
            }
        }
        return name;
    }

    /** The user id of an account, from the server's user list (GET user, paged by id). */
    public static int userId(String account) throws Exception {
        int from = 0;
        while (true) {
            long time = System.currentTimeMillis();
            Request request = new Request.Builder().url(AppDriver.server().baseUrl() + "/v2/user?from=" + from)
                    .header("User", "1").header("TimeStamp", String.valueOf(time))
                    .header("Signature", RetrofitHttpTask.getSignature(1, time, "token-referee")).build();
            try (Response r = new OkHttpClient().newCall(request).execute()) {
                JsonArray page = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonArray("data");
                if (page.size() == 0) {
                    throw new IllegalStateException("no account " + account);
                }
                for (JsonElement e : page) {
                    from = e.getAsJsonObject().get("userId").getAsInt();
                    if (e.getAsJsonObject().get("account").getAsString().equals(account)) {
                        return from;
                    }
                }
            }
        }
    }

    /** Sends one request and returns the server's reply (Accept or Error). */
    public JsonObject send(int user, String cmd, String fields) throws Exception {
        long id = nextId++;
        out.write("{\"id\":" + id + ",\"v\":2,\"user\":" + user + ",\"cmd\":\"" + cmd + "\""
                + (fight != 0 ? ",\"fight\":" + fight : "") + (fields.isEmpty() ? "" : "," + fields) + "}\r\n");
        out.flush();
        while (true) {
            JsonObject reply = JsonParser.parseString(in.readLine()).getAsJsonObject();
            if (reply.has("id") && reply.get("id").getAsLong() == id) {
                if (!"Accept".equals(reply.get("cmd").getAsString())) {
                    throw new IllegalStateException(cmd + ": " + reply);
                }
                return reply;
            }
        }
    }

    /** The referee (user 1) creates a fight of the type; returns its id. */
    public int create(int fightTypeId) throws Exception {
        fight = 0;
        fight = send(1, "Fight", "\"fightTypeId\":" + fightTypeId + ",\"life\":100,\"gunDamage\":10,\"hitDamage\":10,\"duration\":30")
                .getAsJsonObject("data").get("fight").getAsInt();
        return fight;
    }

    public void ready(int user, String team, String bleName) throws Exception {
        send(user, "Ready", "\"team\":\"" + team + "\",\"lat\":30.5,\"lng\":114.3,\"bleName\":\"" + bleName
                + "\",\"life\":100,\"gunDamage\":10,\"hitDamage\":10");
    }

    public void location(int user, String team, double lat, double lng) throws Exception {
        send(user, "Location", "\"team\":\"" + team + "\",\"lat\":" + lat + ",\"lng\":" + lng + ",\"showList\":2,\"steps\":1");
    }

    public void hp(int user, String team, int hp) throws Exception {
        send(user, "HP", "\"team\":\"" + team + "\",\"hp\":" + hp + ",\"type\":1" + (hp == 0 ? ",\"dieCount\":1" : ""));
    }

    public void start() throws Exception {
        send(1, "Start", "");
    }

    /** The referee stops (type 1) and closes the fight. */
    public void stopAndClose() throws Exception {
        send(1, "Stop", "\"type\":1");
        send(1, "Close", "");
    }

    /** A whole short fight: a red player and a blue player, the blue one shot down. */
    public int teamFight(int fightTypeId, int red, int blue) throws Exception {
        create(fightTypeId);
        ready(red, "红队", "QZQ-R1");
        ready(blue, "蓝队", "QZQ-B1");
        start();
        location(red, "红队", 30.5001, 114.3001);
        location(blue, "蓝队", 30.5101, 114.3101);
        hp(blue, "蓝队", 60);
        location(red, "红队", 30.5002, 114.3002);
        location(blue, "蓝队", 30.5102, 114.3102);
        hp(blue, "蓝队", 0);
        location(red, "红队", 30.5003, 114.3003);
        location(blue, "蓝队", 30.5103, 114.3103);
        stopAndClose();
        return fight;
    }

    /** A fight the player only joined: created, readied, started and stopped. */
    public int shortFight(int user) throws Exception {
        create(1);
        ready(user, "红队", "QZQ-R1");
        start();
        stopAndClose();
        return fight;
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
