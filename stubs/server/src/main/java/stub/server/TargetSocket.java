// Stand-in for the game's server, target-range socket (TCP, default 8092): the same line protocol
// as the fight socket. It keeps the ranges ("groups") the referee creates over the seeded targets,
// binds a player to a range, starts and stops rounds and totals the hits. There is no target
// hardware here: a hit is reported by any client as {"cmd":"Shot","group":<id>,"target":"A"}
// (a test plays the target), and is pushed to the bound player as a "Shot". The next targets of a
// sequence/random range are the range's targets starting after the last hit (no random draw).
// It counts the HeartBeats of each user, for tests (StubServer.targetHeartBeats).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.mina.core.session.IoSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers range commands in two passes: HeartBeat, GetTarget, GetShot, Group, GetGroup and Shot
 * are handled without a known range, and every other command first needs the range named by
 * "group" in StubServer's groups. A session takes the user id of any request with a non-zero
 * "user", and pushOthers and toUser route pushes by that id. Range and target state lives on
 * StubServer, while hit counts are kept here.
 */
class TargetSocket extends LineSocket {

    /** Hits per range and round: groupId -> (round -> count). */
    private final Map<Integer, Map<Integer, Integer>> hits = new HashMap<>();
    /** HeartBeats received per user. */
    final Map<Integer, Integer> heartBeats = new HashMap<>();

    TargetSocket(StubServer s, int port) throws Exception {
        super(s, port);
    }

    @Override
    void handle(IoSession session, JsonObject req) {
        String cmd = String.valueOf(StubServer.getString(req, "cmd"));
        int user = StubServer.getInt(req, "user");
        if (user != 0) {
            session.setAttribute("user", user);
        }
        int groupId = StubServer.getInt(req, "group");
        JsonObject group = s.groups.get(groupId);
        switch (cmd) {
            case "HeartBeat":
                heartBeats.merge(user, 1, Integer::sum);
                return;
            case "GetTarget": {
                JsonArray list = new JsonArray();
                s.targets.forEach(list::add);
                accept(session, req, list);
                return;
            }
            case "GetShot":
                accept(session, req, new JsonArray());
                return;
            case "Group":
                createGroup(session, req);
                return;
            case "GetGroup":
                if (req.has("targetUser")) {
                    JsonObject own = null;
                    for (JsonObject g : s.groups.values()) {
                        if (StubServer.getInt(g, "userId") == StubServer.getInt(req, "targetUser")) {
                            own = g;
                        }
                    }
                    // the app takes any Accept as "a range of yours is in progress"
                    if (own == null) {
                        error(session, req, "未在靶场中");
                    } else {
                        accept(session, req, stamped(own));
                    }
                } else if (groupId != 0) {
                    if (group == null) {
                        error(session, req, "靶场不存在");
                    } else {
                        accept(session, req, stamped(group));
                    }
                } else {
                    JsonArray list = new JsonArray();
                    for (JsonObject g : s.groups.values()) {
                        list.add(stamped(g));
                    }
                    accept(session, req, list);
                }
                return;
            case "Shot":
                if (group == null) {
                    for (JsonObject g : s.groups.values()) {
                        if (hasTarget(g, StubServer.getString(req, "target"))) {
                            group = g;
                        }
                    }
                }
                shot(session, req, group);
                return;
            default:
                break;
        }
        if (group == null) {
            error(session, req, "靶场不存在");
            return;
        }
        switch (cmd) {
            case "Bind":
                if (StubServer.getInt(group, "userId") != 0 && StubServer.getInt(group, "userId") != user) {
                    error(session, req, "房间已被占用");
                    return;
                }
                JsonObject u = s.userById(user);
                group.addProperty("userId", user);
                group.add("userName", u == null ? null : u.get("userName"));
                group.add("userPhoto", u == null ? null : u.get("userPhoto"));
                accept(session, req, stamped(group));
                pushOthers(session, req, group, 0);
                return;
            case "Unbind": {
                int bound = StubServer.getInt(group, "userId");
                group.addProperty("userId", 0);
                group.remove("userName");
                group.remove("userPhoto");
                accept(session, req, stamped(group));
                pushOthers(session, req, group, bound);
                return;
            }
            case "RemoveGroup":
                s.groups.remove(groupId);
                for (JsonObject t : s.targets) {
                    if (StubServer.getInt(t, "groupId") == groupId) {
                        t.addProperty("groupId", 0);
                    }
                }
                accept(session, req, null);
                pushOthers(session, req, group, 0);
                return;
            case "ChangeGroup":
                group.addProperty("groupTypeId", StubServer.getInt(req, "type"));
                group.add("groupType", s.groupTypes.get(String.valueOf(StubServer.getInt(req, "type"))));
                if (req.has("name")) {
                    group.add("groupName", req.get("name"));
                }
                accept(session, req, stamped(group));
                pushOthers(session, req, group, 0);
                return;
            case "Start": {
                group.addProperty("round", StubServer.getInt(group, "round") + 1);
                group.addProperty("startTime", StubServer.now());
                group.remove("stopTime");
                JsonObject data = new JsonObject();
                data.add("group", stamped(group));
                data.add("next", next(group));
                accept(session, req, data);
                JsonObject push = new JsonObject();
                push.addProperty("cmd", "Start");
                push.addProperty("group", groupId);
                push.add("data", stamped(group));
                push.add("next", next(group));
                toUser(session, StubServer.getInt(group, "userId"), push);
                return;
            }
            case "Stop":
                group.addProperty("stopTime", StubServer.now());
                accept(session, req, stamped(group));
                return;
            case "GetScore": {
                int round = req.has("round") && StubServer.getInt(req, "round") != 0
                        ? StubServer.getInt(req, "round") : StubServer.getInt(group, "round");
                int count = count(groupId, round);
                JsonObject score = new JsonObject();
                score.add("group", stamped(group));
                score.addProperty("shot", count);
                score.addProperty("timeout", 0);
                score.addProperty("count", count);
                score.addProperty("score", count);
                score.addProperty("scoreStr", String.valueOf(count));
                accept(session, req, score);
                return;
            }
            case "Aim":
                accept(session, req, next(group));
                return;
            default:
                error(session, req, "未知命令");
        }
    }

    private void createGroup(IoSession session, JsonObject req) {
        JsonArray names = req.has("targets") ? req.getAsJsonArray("targets") : new JsonArray();
        for (JsonElement name : names) {
            for (JsonObject t : s.targets) {
                if (t.get("targetName").equals(name) && StubServer.getInt(t, "groupId") != 0) {
                    error(session, req, "标靶已被占用");
                    return;
                }
            }
        }
        JsonObject group = new JsonObject();
        int id = s.nextId();
        group.addProperty("groupId", id);
        group.add("groupName", req.get("name"));
        group.addProperty("groupTypeId", StubServer.getInt(req, "type"));
        group.add("groupType", s.groupTypes.get(String.valueOf(StubServer.getInt(req, "type"))));
        group.addProperty("lock", 0);
        group.addProperty("userId", 0);
        group.addProperty("round", 0);
        group.add("targets", names);
        for (JsonObject t : s.targets) {
            if (names.contains(t.get("targetName"))) {
                t.addProperty("groupId", id);
            }
        }
        s.groups.put(id, group);
        accept(session, req, stamped(group));
        pushOthers(session, req, group, 0);
    }

    private void shot(IoSession session, JsonObject req, JsonObject group) {
        if (group == null || !group.has("startTime") || group.has("stopTime")) {
            error(session, req, group == null ? "靶场不存在" : "未开始");
            return;
        }
        int groupId = group.get("groupId").getAsInt();
        int round = StubServer.getInt(group, "round");
        hits.computeIfAbsent(groupId, k -> new HashMap<>()).merge(round, 1, Integer::sum);
        accept(session, req, null);
        JsonObject push = new JsonObject();
        push.addProperty("cmd", "Shot");
        push.addProperty("group", groupId);
        push.add("target", req.get("target"));
        push.addProperty("count", count(groupId, round));
        push.add("org", s.organization.get("organizationId"));
        push.addProperty("round", round);
        push.add("next", next(group));
        push.addProperty("curTime", StubServer.now());
        toUser(session, StubServer.getInt(group, "userId"), push);
    }

    private int count(int groupId, int round) {
        return hits.getOrDefault(groupId, new HashMap<>()).getOrDefault(round, 0);
    }

    /**
     * The bound player's turn order: with targets A, B, C and 4 hits this round, start is 4 % 3 =
     * 1, so the order is B, C, A.
     */
    private JsonArray next(JsonObject group) {
        JsonArray targets = group.getAsJsonArray("targets");
        JsonArray next = new JsonArray();
        int n = targets.size();
        int start = n == 0 ? 0 : count(group.get("groupId").getAsInt(), StubServer.getInt(group, "round")) % n;
        for (int i = 0; i < n; i++) {
            next.add(targets.get((start + i) % n));
        }
        return next;
    }

    private static boolean hasTarget(JsonObject group, String target) {
        return target != null && group.getAsJsonArray("targets").contains(new com.google.gson.JsonPrimitive(target));
    }

    private static JsonObject stamped(JsonObject group) {
        JsonObject out = group.deepCopy();
        out.addProperty("curTime", StubServer.now());
        return out;
    }

    // ---- replies and pushes ----

    private void accept(IoSession session, JsonObject req, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", "Accept");
        reply.add("id", req.get("id"));
        reply.add("user", req.get("user"));
        reply.addProperty("curTime", StubServer.now());
        reply.add("data", data);
        session.write(s.gson.toJson(reply));
    }

    private void error(IoSession session, JsonObject req, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", "Error");
        reply.add("id", req.get("id"));
        reply.addProperty("msg", msg);
        session.write(s.gson.toJson(reply));
    }

    /**
     * The request's fields plus data = the range, to every other session except players bound to
     * a different range (so an Unbind of one range does not close another's screen). kicked is a
     * player just unbound from this range, who gets it too.
     */
    private void pushOthers(IoSession from, JsonObject req, JsonObject group, int kicked) {
        JsonObject msg = req.deepCopy();
        msg.remove("id");
        msg.addProperty("curTime", StubServer.now());
        msg.add("data", stamped(group));
        String line = s.gson.toJson(msg);
        for (IoSession other : acceptor.getManagedSessions().values()) {
            Object user = other.getAttribute("user");
            boolean elsewhere = false;
            for (JsonObject g : s.groups.values()) {
                if (g != group && user != null && StubServer.getInt(g, "userId") == (Integer) user && (Integer) user != kicked) {
                    elsewhere = true;
                }
            }
            if (other != from && !elsewhere) {
                other.write(line);
            }
        }
    }

    private void toUser(IoSession from, int user, JsonObject msg) {
        String line = s.gson.toJson(msg);
        for (IoSession other : acceptor.getManagedSessions().values()) {
            if (other != from && user != 0 && Integer.valueOf(user).equals(other.getAttribute("user"))) {
                other.write(line);
            }
        }
    }
}
