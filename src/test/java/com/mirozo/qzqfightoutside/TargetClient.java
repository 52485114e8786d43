package com.mirozo.qzqfightoutside;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * A second client on the target socket for the target-range tests: a referee or player sending the
 * JSON lines the app sends, or the target hardware reporting a hit ({"cmd":"Shot","group":id,"target":"A"}).
 */
class TargetClient implements AutoCloseable {
    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;
    private final int user;
    private int lastId = 90000;

    TargetClient(int user) {
        this.user = user;
        try {
            socket = new Socket("127.0.0.1", AppDriver.server().getTargetPort());
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends cmd with the given fields (name, value pairs) and returns the reply (Accept or Error). */
    JsonObject send(String cmd, Object... fields) {
        JsonObject req = new JsonObject();
        int id = ++lastId;
        req.addProperty("id", id);
        req.addProperty("v", 2);
        req.addProperty("user", user);
        req.addProperty("cmd", cmd);
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            if (v instanceof String[]) {
                JsonArray a = new JsonArray();
                for (String s : (String[]) v) {
                    a.add(s);
                }
                req.add((String) fields[i], a);
            } else if (v instanceof Number) {
                req.addProperty((String) fields[i], (Number) v);
            } else {
                req.addProperty((String) fields[i], String.valueOf(v));
            }
        }
        try {
            out.write((req + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (true) {
                JsonObject line = JsonParser.parseString(in.readLine()).getAsJsonObject();
                JsonElement rid = line.get("id");
                if (rid != null && !rid.isJsonNull() && rid.getAsInt() == id) {
                    return line;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** As the referee: creates a room of the type over the targets and returns its id. */
    int createRoom(String name, int type, String... targets) {
        return send("Group", "name", name, "type", type, "targets", targets).getAsJsonObject("data").get("groupId").getAsInt();
    }

    /** As the referee: deletes every room. */
    void removeAllRooms() {
        for (JsonElement g : send("GetGroup").getAsJsonArray("data")) {
            send("RemoveGroup", "group", g.getAsJsonObject().get("groupId").getAsInt());
        }
    }

    /** The rooms the server keeps now. */
    static JsonArray rooms() {
        try (TargetClient referee = new TargetClient(1)) {
            return referee.send("GetGroup").getAsJsonArray("data");
        }
    }

    // ---- screens ----

    /** Whether a view showing exactly this text is on the current screen (or its dialog). */
    static boolean shows(AppDriver app, String text) {
        try {
            app.find(text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    static void waitShows(AppDriver app, String text) {
        if (!app.waitFor(() -> shows(app, text), 6000)) {
            throw new AssertionError("never showed " + text + " on " + app.current());
        }
    }

    /** Runs the app's clock ahead (countdowns) in steps, letting socket replies come in between. */
    static void fastForward(AppDriver app, long ms) {
        for (long t = 0; t < ms; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            app.idle(30);
        }
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }
}
