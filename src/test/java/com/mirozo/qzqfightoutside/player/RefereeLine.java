/*
 * Plays the referee's end of the fight socket for tests, over TCP on localhost: each request is
 * one JSON object ending in CRLF, stamped with a rising id, protocol version 2 and this line's
 * user. A daemon thread parses every non-blank incoming line into a queue. send writes the request
 * and then polls that queue until the line with its own id arrives, moving lines without an id
 * into pushes along the way. pushed drains the queue the same way and looks up the newest push of
 * a command. createFight and command only build the fields that send stamps and writes.
 */
package com.mirozo.qzqfightoutside.player;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The referee's side of the fight socket as a test plays it: one JSON object per CRLF line, the
 * lines the referee screens send ({"id","v":2,"user","cmd","fight",...}); replies and pushes are
 * queued.
 */
public class RefereeLine implements AutoCloseable {
    private final Socket socket;
    private final OutputStream out;
    /**
     * Filled only by the reader thread. A line that carries an id other than the one send is
     * waiting for is dropped, both by send and by pushed.
     */
    private final BlockingQueue<JsonObject> in = new LinkedBlockingQueue<>();
    /** Pushes (lines that answer no request of this line), oldest first. */
    public final java.util.List<JsonObject> pushes = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    /**
     * Advanced only inside the synchronized send, so two threads never send the same id; the first
     * request gets id 1.
     */
    private long nextId = 1;
    public final int user;

    public RefereeLine(int port, int user) throws Exception {
        this.user = user;
        socket = new Socket("127.0.0.1", port);
        out = socket.getOutputStream();
        // The loop ends when the socket closes or a line is not a JSON object; both cases land in
        // the catch and leave the queue as it is.
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        in.add(JsonParser.parseString(line).getAsJsonObject());
                    }
                }
            } catch (Exception ignored) {
                // closed
            }
        });
        // Daemon, so an unclosed line does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends cmd with the given fields and returns the reply with the same id. */
    public synchronized JsonObject send(String cmd, int fight, JsonObject fields) throws Exception {
        // Copied so the caller's fields stay unchanged; id, v, user and cmd then overwrite any
        // fields of the same name.
        JsonObject msg = fields == null ? new JsonObject() : fields.deepCopy();
        long id = nextId++;
        msg.addProperty("id", id);
        msg.addProperty("v", 2);
        msg.addProperty("user", user);
        msg.addProperty("cmd", cmd);
        // Fight 0 means no fight field at all, as when a new fight is created.
        if (fight != 0) {
            msg.addProperty("fight", fight);
        }
        out.write((msg + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        // Waits up to 5 seconds in 100 ms polls; the AssertionError below fails the test when no
        // matching reply comes in time.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            JsonObject reply = in.poll(100, TimeUnit.MILLISECONDS);
            if (reply != null && reply.has("id") && reply.get("id").getAsLong() == id) {
                return reply;
            }
            if (reply != null && !reply.has("id")) {
                pushes.add(reply);
            }
        }
        throw new AssertionError("no reply to " + cmd);
    }

    /** Creates a fight as RCreateFightActivity does; returns its id. */
    public int createFight(int type, int life, String... passwords) throws Exception {
        return createFight(new JsonObject(), type, life, passwords);
    }

    /** The same with more of CreateFightData's fields (e.g. mapFenceId). */
    public int createFight(JsonObject more, int type, int life, String... passwords) throws Exception {
        JsonObject f = more.deepCopy();
        f.addProperty("fightTypeId", type);
        f.addProperty("life", life);
        // Damage, duration, mark and tryMode are fixed for every test fight. With no passwords
        // given, an empty array is sent.
        f.addProperty("gunDamage", 10);
        f.addProperty("hitDamage", 10);
        f.addProperty("duration", 30);
        f.addProperty("mark", "演练");
        f.addProperty("tryMode", 0);
        com.google.gson.JsonArray p = new com.google.gson.JsonArray();
        for (String s : passwords) {
            p.add(s);
        }
        f.add("password", p);
        return send("Fight", 0, f).getAsJsonObject("data").get("fight").getAsInt();
    }

    /**
     * keyValues alternate key and value. Numbers stay JSON numbers; anything else, null included,
     * is sent as its string, so command("Team", 7, "targetUser", 5, "team", "A") sends targetUser
     * 5 and team "A".
     */
    public JsonObject command(String cmd, int fight, Object... keyValues) throws Exception {
        JsonObject f = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) {
                f.addProperty((String) keyValues[i], (Number) v);
            } else {
                f.addProperty((String) keyValues[i], String.valueOf(v));
            }
        }
        return send(cmd, fight, f);
    }

    /** The newest push of cmd received so far, or null. */
    public JsonObject pushed(String cmd) {
        JsonObject m;
        // Drains without waiting, so only lines already received count.
        while ((m = in.poll()) != null) {
            if (!m.has("id")) {
                pushes.add(m);
            }
        }
        // A synchronized list must be locked by hand while it is iterated. The reader thread never
        // adds here, but send on another thread may.
        synchronized (pushes) {
            for (int i = pushes.size() - 1; i >= 0; i--) {
                if (cmd.equals(pushes.get(i).get("cmd").getAsString())) {
                    return pushes.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
