package com.mirozo.qzqfightoutside;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player as the tests play it: a plain socket to the fight socket of the server stand-in that
 * sends the JSON lines the player side sends (fight/socketData, version 2) and keeps every line
 * it gets back.
 */
class SocketPlayer implements AutoCloseable {
    final int user;
    final Socket socket;
    final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private long lastId = System.currentTimeMillis();

    SocketPlayer(int user) throws Exception {
        this.user = user;
        socket = new Socket("127.0.0.1", AppDriver.server().getFightPort());
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        received.add(JsonParser.parseString(line).getAsJsonObject());
                    }
                }
            } catch (Exception closed) {
                // socket closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends one message {"id","v":2,"user","cmd",fields...}; fields are key/value pairs. */
    synchronized long send(String cmd, int fight, Object... fields) throws Exception {
        JsonObject msg = new JsonObject();
        long id = ++lastId;
        msg.addProperty("id", id);
        msg.addProperty("v", 2);
        msg.addProperty("user", user);
        msg.addProperty("cmd", cmd);
        msg.addProperty("fight", fight);
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            if (v instanceof Number) {
                msg.addProperty((String) fields[i], (Number) v);
            } else {
                msg.addProperty((String) fields[i], String.valueOf(v));
            }
        }
        OutputStream out = socket.getOutputStream();
        out.write((msg + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return id;
    }

    /** The reply (Accept or Error) to the message with this id, waiting up to 5 s. */
    JsonObject reply(long id) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject o : received) {
                if (o.has("id") && o.get("id").getAsLong() == id) {
                    return o;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply to " + id);
    }

    /** Whether a push with this cmd arrived. */
    boolean got(String cmd) {
        for (JsonObject o : received) {
            if (cmd.equals(o.get("cmd").getAsString()) && !o.has("id")) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to 5 s for a push with this cmd. */
    boolean waitPush(String cmd) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (got(cmd)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Ready with a position and a gun, as PrepareFightActivity sends it. */
    JsonObject ready(int fight, double lat, double lng) throws Exception {
        return reply(send("Ready", fight, "lat", lat, "lng", lng, "team", String.valueOf(user), "bleName", "QZQ-GUN-" + user,
                "gunDamage", 10, "hitDamage", 10, "life", 100));
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
