// Stand-in for the game's server, fight socket (TCP, default 8081): one UTF-8 JSON object per CRLF
// line. Each request {"id","v","user","cmd",...} is answered {"cmd":"Accept","id":<same>,"data":..}
// or {"cmd":"Error","id":..,"msg":..}; what changes a fight is pushed to the other sessions of the
// same fight as the request's own fields with "cmd" kept and "data" = the changed record (a new or
// stopped fight also pushes a bare "Fight" to every other session, so lists reload). It stores the
// fights the referee creates, the members that join with Ready and what they report (positions,
// hp, equipment), and totals the report into the fight's results. No game rules of its own.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.mina.core.session.IoSession;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

class FightSocket extends LineSocket {

    private final Map<Integer, JsonArray> fightPasswords = new HashMap<>();   // the referee's end-of-fight passwords
    volatile String unanswered;   // test helper: the next request of this cmd gets no reply

    FightSocket(StubServer s, int port) throws Exception {
        super(s, port);
    }

    /** Test helper: down drops every session and refuses connections; up listens on the same port again. */
    void setUp(boolean up) throws Exception {
        if (up && acceptor.getLocalAddresses().isEmpty()) {
            acceptor.bind(new InetSocketAddress("127.0.0.1", boundPort));
        } else if (!up) {
            acceptor.unbind();
        }
    }

    /** Closes every fight-socket connection of user (the network drops); returns how many. */
    int drop(int user) {
        int n = 0;
        for (IoSession session : acceptor.getManagedSessions().values()) {
            if (Integer.valueOf(user).equals(session.getAttribute("user"))) {
                session.closeNow();
                n++;
            }
        }
        return n;
    }

    @Override
    void handle(IoSession session, JsonObject req) {
        String cmd = StubServer.getString(req, "cmd");
        if (cmd != null && cmd.equals(unanswered)) {
            unanswered = null;
            return;
        }
        int user = StubServer.getInt(req, "user");
        int fightId = StubServer.getInt(req, "fight");
        session.setAttribute("user", user);
        if (fightId != 0) {
            session.setAttribute("fight", fightId);
        }
        if ("FightArray".equals(cmd)) {
            JsonArray list = new JsonArray();
            int referee = StubServer.getInt(req, "referee");
            for (StubServer.Fight f : s.fights.values()) {
                if (!f.bean.has("stopTime") && (referee == 0 || StubServer.getInt(f.bean, "user") == referee)) {
                    list.add(withCount(f));
                }
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                newestFirst.add(list.get(i));
            }
            accept(session, req, newestFirst);
            return;
        }
        if ("Fight".equals(cmd) && fightId == 0) {
            createFight(session, req);
            return;
        }
        StubServer.Fight f = s.fights.get(fightId);
        if (f == null || cmd == null) {
            error(session, req, f == null ? "对局不存在" : "未知命令");
            return;
        }
        JsonObject m = f.members.get(user);
        int targetUser = req.has("targetUser") ? StubServer.getInt(req, "targetUser") : user;
        JsonObject target = f.members.get(targetUser);
        switch (cmd) {
            case "Fight": {
                JsonObject bean = withCount(f);
                bean.add("player", m);
                accept(session, req, bean);
                return;
            }
            case "Player":
                accept(session, req, target);
                return;
            case "PlayerArray": {
                String fromTime = StubServer.getString(req, "fromTime");
                JsonArray list = new JsonArray();
                for (JsonObject member : f.members.values()) {
                    if (fromTime == null || fromTime.isEmpty() || StubServer.getString(member, "updateTime").compareTo(fromTime) > 0) {
                        list.add(member);
                    }
                }
                accept(session, req, list);
                return;
            }
            case "Ready":
                ready(session, req, f, user);
                return;
            case "Location":
                location(session, req, f, m);
                return;
            case "TryMode":
                f.bean.addProperty("tryMode", StubServer.getInt(req, "mode"));
                event(f, cmd);
                break;
            case "Start":
                f.bean.addProperty("startTime", StubServer.now());
                f.bean.remove("stopTime");
                event(f, cmd);
                break;
            case "Stop":
                f.bean.addProperty("stopTime", StubServer.now());
                f.bean.addProperty("stopType", StubServer.getInt(req, "type"));
                winTeam(f);
                event(f, cmd);
                accept(session, req, f.bean);
                // the referee who stops learns it from the Stop push too (the presenters wait for it)
                push(null, f, req, f.bean);
                pushAll(session, "Fight");
                return;
            case "Close":
                // a fight closed without a Stop ends now (the result screens read its stopTime)
                if (!f.bean.has("stopTime")) {
                    f.bean.addProperty("stopTime", StubServer.now());
                }
                event(f, cmd);
                break;
            case "Circle":
                circle(session, req, f);
                return;
            case "AirRaid":
            case "AirDrop":
            case "Mortar":
                hazard(session, req, f, cmd, m);
                return;
            case "Password":
                password(session, req, f, m);
                return;
            case "Heal":
            case "HpUp":
                heal(session, req, f, cmd);
                return;
            case "Voltage":
                if (targetUser == 0) {
                    f.bean.addProperty("voltage", StubServer.getInt(req, "voltage"));
                    for (JsonObject member : f.members.values()) {
                        member.addProperty("voltage", StubServer.getInt(req, "voltage"));
                    }
                    break;
                }
                // one member: handled below
            default:
                if (!member(req, f, cmd, target)) {
                    error(session, req, target == null ? "玩家不在对局中" : "未知命令");
                    return;
                }
                if (cmd.equals("Delete")) {
                    f.members.remove(targetUser);
                }
                accept(session, req, target);
                push(session, f, req, target);
                return;
        }
        // fight-wide commands (TryMode, Start, Close, Voltage to all)
        accept(session, req, f.bean);
        push(session, f, req, f.bean);
    }

    private void createFight(IoSession session, JsonObject req) {
        StubServer.Fight f = new StubServer.Fight();
        int id = s.nextId();
        f.bean = req.deepCopy();
        for (String key : new String[]{"id", "v", "cmd", "password"}) {
            f.bean.remove(key);
        }
        f.bean.addProperty("fight", id);
        f.bean.addProperty("createTime", StubServer.now());
        if (req.has("password") && req.get("password").isJsonArray()) {
            fightPasswords.put(id, req.getAsJsonArray("password"));
        }
        JsonObject referee = s.userById(StubServer.getInt(req, "user"));
        if (referee != null) {
            f.bean.add("userName", referee.get("userName"));
            f.bean.add("userPhoto", referee.get("userPhoto"));
        }
        f.bean.add("clubName", s.organization.get("name"));
        for (JsonObject map : s.clubMaps) {
            if (StubServer.getInt(map, "mapId") == StubServer.getInt(req, "mapId")) {
                f.bean.add("mapName", map.get("mapName"));
                f.bean.add("mapPhoto", map.get("mapPhoto"));
            }
        }
        for (JsonObject fence : s.fences) {
            if (StubServer.getInt(fence, "mapId") == StubServer.getInt(req, "mapFenceId")) {
                f.bean.add("mapFence", fence.get("mapFence"));
            }
        }
        s.fights.put(id, f);
        session.setAttribute("fight", id);
        accept(session, req, withCount(f));
        pushAll(session, "Fight");
    }

    private void ready(IoSession session, JsonObject req, StubServer.Fight f, int user) {
        if (f.bean.has("stopTime")) {
            error(session, req, "对局已结束");
            return;
        }
        JsonObject m = f.members.get(user);
        if (m == null) {
            m = new JsonObject();
            JsonObject u = s.userById(user);
            m.addProperty("user", user);
            if (u != null) {
                for (String key : new String[]{"userName", "userPhoto", "sex", "level"}) {
                    m.add(key, u.get(key));
                }
            }
            m.add("role", new JsonArray());
            m.addProperty("createTime", StubServer.now());
            f.members.put(user, m);
        }
        for (String key : new String[]{"team", "lat", "lng", "bleName", "gunDamage", "hitDamage", "life", "pointName"}) {
            if (req.has(key)) {
                m.add(key, req.get(key));
            }
        }
        m.addProperty("hp", StubServer.getInt(req, "life"));
        m.addProperty("updateTime", StubServer.now());
        accept(session, req, m);
        push(session, f, req, m);
    }

    /** Applies a member command's report to its target; false if there is none or cmd is unknown. */
    private boolean member(JsonObject req, StubServer.Fight f, String cmd, JsonObject target) {
        if (target == null) {
            return false;
        }
        switch (cmd) {
            case "Team":
                target.add("team", req.get("team"));
                break;
            case "Role":
                target.add("role", req.get("role"));
                break;
            case "Out":
            case "Exit":
                target.addProperty("out", 1);
                break;
            case "Delete":
            case "DisconnectBle":
                break;
            case "GunLock":
                target.addProperty("gunLock", StubServer.getInt(req, "lock"));
                break;
            case "Voltage":
                target.addProperty("voltage", StubServer.getInt(req, "voltage"));
                break;
            case "Ble":
                target.add("bleName", req.get("bleName"));
                break;
            case "Life":
                target.addProperty("life", StubServer.getInt(req, "life"));
                break;
            case "MVP":
                target.addProperty("mvp", 1);
                break;
            case "Reborn":
                target.addProperty("hp", StubServer.getInt(req, "life"));
                if (req.has("team")) {
                    target.add("team", req.get("team"));
                }
                break;
            case "HP": {
                if (StubServer.getInt(req, "hp") == 0 && StubServer.getInt(target, "hp") > 0) {
                    target.add("dieLat", target.get("lat"));
                    target.add("dieLng", target.get("lng"));
                    target.addProperty("hpTime", StubServer.now());
                }
                if (req.has("hp") && StubServer.getInt(req, "hp") != StubServer.getInt(target, "hp")) {
                    target.addProperty("hpTime", StubServer.now());   // when hp last changed (at 0: when it fell)
                }
                // deaths are counted here: the app adds its own only after the server took the fall
                boolean falls = req.has("hp") && StubServer.getInt(req, "hp") == 0 && StubServer.getInt(target, "hp") > 0;
                int dieCount = Math.max(StubServer.getInt(target, "dieCount") + (falls ? 1 : 0), StubServer.getInt(req, "dieCount"));
                for (String key : new String[]{"hp", "hpCount", "helmetDurability", "armorDurability", "equipsCount", "poison"}) {
                    if (req.has(key)) {
                        target.add(key, req.get(key));
                    }
                }
                target.addProperty("dieCount", dieCount);
                JsonObject action = new JsonObject();
                for (String key : new String[]{"lat", "lng", "hp", "helmetDurability", "armorDurability", "poison"}) {
                    action.add(key, target.get(key));
                }
                action.addProperty("time", StubServer.now());
                action.addProperty("cmd", cmd);
                f.actions.computeIfAbsent(StubServer.getInt(target, "user"), k -> new JsonArray()).add(action);
                break;
            }
            case "Armor":
            case "Helmet": {
                String prefix = cmd.equals("Armor") ? "armor" : "helmet";
                target.add(prefix + "Level", req.get("level"));
                target.add(prefix + "Points", req.get("points"));
                target.add(prefix + "Durability", req.get("durability"));
                target.add(prefix + "FullDurability", req.get("fullDurability"));
                target.add("equipsCount", req.get("equipsCount"));
                break;
            }
            default:
                return false;
        }
        target.addProperty("updateTime", StubServer.now());
        return true;
    }

    private void location(IoSession session, JsonObject req, StubServer.Fight f, JsonObject m) {
        String team = StubServer.getString(req, "team");
        if (m != null) {
            m.add("lat", req.get("lat"));
            m.add("lng", req.get("lng"));
            m.add("steps", req.get("steps"));
            JsonObject point = new JsonObject();
            point.add("steps", req.get("steps"));
            point.addProperty("time", StubServer.now());
            point.addProperty("lat", req.get("lat").getAsString());
            point.addProperty("lng", req.get("lng").getAsString());
            f.locations.computeIfAbsent(StubServer.getInt(m, "user"), k -> new JsonArray()).add(point);
        }
        int show = StubServer.getInt(req, "showList") & 3;
        JsonArray array = new JsonArray();
        for (JsonObject member : f.members.values()) {
            if (show == 0 || (show == 1 && !String.valueOf(team).equals(StubServer.getString(member, "team")))) {
                continue;
            }
            JsonObject p = new JsonObject();
            p.add("fight", f.bean.get("fight"));
            for (String key : new String[]{"user", "team", "lat", "lng", "dieLat", "dieLng"}) {
                p.add(key, member.get(key));
            }
            array.add(p);
        }
        JsonObject data = new JsonObject();
        data.addProperty("now", StubServer.now());
        data.add("circle", f.circle);
        data.add("array", array);
        data.add("airDrop", f.airDrop);
        data.add("mortar", f.mortar);
        data.add("airRaid", f.airRaid);
        accept(session, req, data);
    }

    private void circle(IoSession session, JsonObject req, StubServer.Fight f) {
        JsonObject c = new JsonObject();
        for (String key : new String[]{"lat", "lng", "radius", "distance", "intervals"}) {
            c.add(key, req.get(key));
        }
        // The next circle's centre is the referee's centre: the stand-in draws none of its own.
        c.add("nextLat", req.get("lat"));
        c.add("nextLng", req.get("lng"));
        f.circle = c;
        f.bean.add("circleLat", req.get("lat"));
        f.bean.add("circleLng", req.get("lng"));
        f.bean.add("circleR", req.get("radius"));
        f.bean.add("distance", req.get("distance"));
        f.bean.add("intervals", req.get("intervals"));
        f.bean.add("nextLat", req.get("lat"));
        f.bean.add("nextLng", req.get("lng"));
        event(f, "Circle");
        accept(session, req, c);
        push(session, f, req, c);
    }

    /** AirRaid, AirDrop and Mortar: kept in the fight and handed out with every Location reply. */
    private void hazard(IoSession session, JsonObject req, StubServer.Fight f, String cmd, JsonObject m) {
        long now = System.currentTimeMillis();
        JsonArray added = new JsonArray();
        if (cmd.equals("AirRaid")) {
            for (JsonElement e : req.getAsJsonArray("array")) {
                JsonObject raid = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                for (String key : new String[]{"damage", "radius", "lat", "lng"}) {
                    r.add(key, raid.get(key));
                }
                r.addProperty("bombTime", StubServer.time(now + StubServer.getInt(raid, "countDown") * 1000L));
                f.airRaid.add(r);
                added.add(r);
            }
        } else if (cmd.equals("AirDrop")) {
            JsonObject drop = new JsonObject();
            drop.add("lat", req.get("lat"));
            drop.add("lng", req.get("lng"));
            drop.add("radius", s.settings.get("airDropRadius"));
            JsonArray list = new JsonArray();
            for (JsonElement type : req.getAsJsonArray("types")) {
                // the referee names an item with its level ("helmet2"): the item is a helmet of level 2
                String name = type.getAsString();
                String kind = name.replaceAll("\\d+$", "");
                JsonObject d = new JsonObject();
                d.addProperty("type", kind);
                d.addProperty("password", String.valueOf(100000 + s.nextId()));
                d.addProperty("level", kind.length() < name.length() ? Integer.parseInt(name.substring(kind.length())) : 1);
                list.add(d);
            }
            drop.add("list", list);
            f.airDrop.add(drop);
            added.add(drop);
        } else {
            JsonObject mortar = new JsonObject();
            mortar.addProperty("uuid", String.valueOf(s.nextId()));
            mortar.add("user", req.get("user"));
            mortar.add("team", m == null ? null : m.get("team"));
            for (String key : new String[]{"gunnerLat", "gunnerLng", "lat", "lng", "chargeNum", "countDown"}) {
                mortar.add(key, req.get(key));
            }
            mortar.addProperty("distance", (int) req.get("distance").getAsDouble());
            mortar.add("radius", s.settings.get("mortarRadius"));
            mortar.add("damage", s.settings.get("mortarDamage"));
            mortar.addProperty("launchTime", StubServer.time(now));
            mortar.addProperty("bombTime", StubServer.time(now + StubServer.getInt(req, "countDown") * 1000L));
            f.mortar.add(mortar);
            added.add(mortar);
        }
        event(f, cmd);
        accept(session, req, added);
        push(session, f, req, added);
    }

    /** A resource card (seed "cards") or an air-drop package, used once per fight. */
    private void password(IoSession session, JsonObject req, StubServer.Fight f, JsonObject m) {
        String password = StubServer.getString(req, "password");
        if (m == null) {
            error(session, req, "玩家不在对局中");
            return;
        }
        JsonArray endPasswords = fightPasswords.get(StubServer.getInt(f.bean, "fight"));
        if (endPasswords != null && password != null && endPasswords.contains(new com.google.gson.JsonPrimitive(password))
                && f.bean.has("startTime") && !f.bean.has("stopTime")) {
            // a type-2/3 fight ends when a player enters one of the referee's passwords; that player's team wins
            f.bean.addProperty("stopTime", StubServer.now());
            f.bean.add("winTeam", m.get("team"));
            event(f, "Stop");
            accept(session, req, f.bean);
            JsonObject stop = req.deepCopy();
            stop.addProperty("cmd", "Stop");
            push(null, f, stop, f.bean);
            pushAll(session, "Fight");
            return;
        }
        JsonObject card = null;
        for (JsonObject c : s.cards) {
            if (c.get("password").getAsString().equals(password)) {
                card = c;
            }
        }
        for (JsonElement drop : f.airDrop) {
            for (JsonElement d : drop.getAsJsonObject().getAsJsonArray("list")) {
                if (d.getAsJsonObject().get("password").getAsString().equals(password)) {
                    card = d.getAsJsonObject().deepCopy();
                    card.addProperty("name", StubServer.getString(card, "type"));
                    card.addProperty("durability", 100);
                    card.addProperty("points", 1);
                }
            }
        }
        if (card == null || f.usedPasswords.contains(password)) {
            error(session, req, card == null ? "无效的卡片" : "卡片已使用");
            return;
        }
        f.usedPasswords.add(password);
        String type = card.get("type").getAsString();
        JsonObject data = new JsonObject();
        data.add("fight", f.bean.get("fight"));
        JsonObject extra = new JsonObject();
        extra.addProperty("password", password);
        extra.add("name", card.get("name"));
        if (type.equals("hp")) {
            int hp = Math.min(StubServer.getInt(m, "life"), StubServer.getInt(m, "hp") + StubServer.getInt(card, "hp"));
            m.addProperty("hp", hp);
            m.addProperty("hpPasswordCount", StubServer.getInt(m, "hpPasswordCount") + 1);
            extra.add("hp", card.get("hp"));
            data.addProperty("type", 1);
        } else {
            String prefix = type.equals("armor") ? "armor" : "helmet";
            m.add(prefix + "Level", card.get("level"));
            m.add(prefix + "Durability", card.get("durability"));
            m.add(prefix + "FullDurability", card.get("durability"));
            m.add(prefix + "Points", card.get("points"));
            m.addProperty("equipsCount", StubServer.getInt(m, "equipsCount") + 1);
            data.addProperty("type", prefix.equals("helmet") ? 2 : 3);
        }
        m.addProperty("updateTime", StubServer.now());
        data.add("bean", m);
        data.add("extra", extra);
        accept(session, req, data);
        if (type.equals("hp")) {
            JsonObject response = req.deepCopy();
            response.addProperty("cmd", "PasswordResponse");
            push(session, f, response, data);
        } else {
            push(session, f, req, m);
        }
    }

    /** Heal stops a teammate's bleeding; HpUp also adds hpUp (up to life). Found by bleName. */
    private void heal(IoSession session, JsonObject req, StubServer.Fight f, String cmd) {
        JsonObject target = null;
        for (JsonObject member : f.members.values()) {
            if (req.get("targetBleName") != null && req.get("targetBleName").equals(member.get("bleName"))) {
                target = member;
            }
        }
        if (target == null) {
            error(session, req, "玩家不在对局中");
            return;
        }
        target.addProperty("poison", 0);
        if (cmd.equals("HpUp")) {
            target.addProperty("hp", Math.min(StubServer.getInt(target, "life"),
                    StubServer.getInt(target, "hp") + StubServer.getInt(req, "hpUp")));
        }
        target.addProperty("updateTime", StubServer.now());
        JsonObject data = target.deepCopy();
        data.add("targetUser", target.get("user"));
        data.add("targetBleName", req.get("targetBleName"));
        data.add("hpUp", req.get("hpUp"));
        accept(session, req, data);
        push(session, f, req, data);
    }

    /** On Stop: the team with the most members still alive (not out, hp > 0), none on a tie. */
    private static void winTeam(StubServer.Fight f) {
        Map<String, Integer> alive = new HashMap<>();
        for (JsonObject m : f.members.values()) {
            String team = StubServer.getString(m, "team");
            if (team != null && StubServer.getInt(m, "out") == 0 && StubServer.getInt(m, "hp") > 0) {
                alive.merge(team, 1, Integer::sum);
            }
        }
        String best = null;
        int bestCount = 0;
        boolean tie = false;
        for (Map.Entry<String, Integer> e : alive.entrySet()) {
            if (e.getValue() > bestCount) {
                best = e.getKey();
                bestCount = e.getValue();
                tie = false;
            } else if (e.getValue() == bestCount) {
                tie = true;
            }
        }
        if (best != null && !tie) {
            f.bean.addProperty("winTeam", best);
        }
    }

    private static void event(StubServer.Fight f, String cmd) {
        JsonObject e = new JsonObject();
        e.addProperty("cmd", cmd);
        e.addProperty("time", StubServer.now());
        e.add("winTeam", f.bean.get("winTeam"));
        f.environment.add(e);
    }

    private static JsonObject withCount(StubServer.Fight f) {
        JsonObject bean = f.bean.deepCopy();
        bean.addProperty("playerCount", f.members.size());
        bean.addProperty("curTime", StubServer.now());
        return bean;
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

    /** To the other sessions in the same fight: the request's fields plus data. */
    private void push(IoSession from, StubServer.Fight f, JsonObject req, JsonElement data) {
        JsonObject msg = req.deepCopy();
        msg.remove("id");
        msg.addProperty("curTime", StubServer.now());
        msg.add("data", data);
        String line = s.gson.toJson(msg);
        Object fight = f.bean.get("fight").getAsInt();
        for (IoSession other : acceptor.getManagedSessions().values()) {
            if (other != from && fight.equals(other.getAttribute("fight"))) {
                other.write(line);
            }
        }
    }

    private void pushAll(IoSession from, String cmd) {
        JsonObject msg = new JsonObject();
        msg.addProperty("cmd", cmd);
        msg.addProperty("curTime", StubServer.now());
        String line = s.gson.toJson(msg);
        for (IoSession other : acceptor.getManagedSessions().values()) {
            if (other != from) {
                other.write(line);
            }
        }
    }
}
