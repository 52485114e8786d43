// Stand-in for the game's server, HTTP side: the REST API of the app's http/HttpServices (under
// /v2/, plus /im/file, /im/history, /live/video, /update/android), the files it stored (/files/,
// /apk/) and the websocket /im/message. Every answer is BaseResultBean {status, data, message}
// with the app's bean field names; a bad User/TimeStamp/Signature or Admin/Token gives status 401
// (the app's session-wipe path), an unknown path HTTP 404.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

class Rest extends Dispatcher {

    private static final int PAGE = 20;

    private final StubServer s;
    /** Open websockets with the fight and user of their last message. */
    private final Map<WebSocket, int[]> sockets = new LinkedHashMap<>();

    Rest(StubServer s) {
        this.s = s;
    }

    /** One part of a multipart body. */
    static class Part {
        String fileName;
        String contentType;
        byte[] data;

        String text() {
            String t = new String(data, StandardCharsets.UTF_8);
            // Parts made by the Gson converter (e.g. @Part("mapType") int) arrive as JSON values.
            if (contentType != null && contentType.contains("json") && t.startsWith("\"")) {
                return JsonParser.parseString(t).getAsString();
            }
            return t;
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath();
        if (path.equals("/im/message")) {
            return new MockResponse().withWebSocketUpgrade(new Ws());
        }
        byte[] body = r.getBody().readByteArray();
        synchronized (s) {
            try {
                MockResponse response = route(r.getMethod(), path, url, r, body);
                return response != null ? response : new MockResponse().setResponseCode(404)
                        .setHeader("Content-Type", "application/json; charset=utf-8").setBody("{\"status\":404,\"message\":\"not found\"}");
            } catch (RuntimeException e) {
                return result(500, null, e.toString());
            }
        }
    }

    private MockResponse route(String method, String path, HttpUrl url, RecordedRequest r, byte[] body) {
        Map<String, Part> parts = multipart(r, body);
        if (path.startsWith("/files/") && method.equals("GET")) {
            byte[] data = s.files.get(path);
            return data == null ? null : new MockResponse().setHeader("Content-Type", s.fileTypes.get(path))
                    .setBody(new Buffer().write(data));
        }
        if (path.startsWith("/apk/") && method.equals("GET")) {
            return s.apk == null ? null : new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(s.apk));
        }
        if (path.equals("/update/android") && method.equals("GET")) {
            return ok(s.update);
        }
        if (path.equals("/v2/user") && method.equals("GET") && url.queryParameter("domain") != null) {
            return login(url);
        }
        if (path.equals("/v2/qzqAdmin") && method.equals("GET")) {
            if (s.admin.get("account").getAsString().equals(url.queryParameter("account"))
                    && s.admin.get("password").getAsString().equals(url.queryParameter("password"))) {
                JsonObject out = s.admin.deepCopy();
                out.remove("password");
                return ok(out);
            }
            return result(400, null, "账号或密码错误");
        }
        if (path.equals("/v2/qzqArticle")) {
            if (!adminOk(r)) {
                return result(401, null, "登录已过期");
            }
            if (method.equals("POST")) {
                return issueArticle(url, parts);
            }
            if (method.equals("DELETE")) {
                int id = intParam(url, "qzqArticle");
                s.articles.removeIf(a -> a.get("articleId").getAsInt() == id);
                return ok(null);
            }
            return null;
        }
        if (!isKnown(path)) {
            return null;
        }
        JsonObject me = signedUser(r);
        if (me == null) {
            return result(401, null, "登录已过期");
        }
        switch (method + " " + path) {
            case "GET /v2/user":
                if (url.queryParameter("user") != null) {
                    JsonObject u = s.userById(intParam(url, "user"));
                    return u == null ? result(404, null, "用户不存在") : ok(publicUser(u));
                }
                return userList(intParam(url, "from"));
            case "POST /v2/user":
                return createUser(me, url);
            case "PATCH /v2/user":
                return patchUser(me, url, parts);
            case "GET /v2/organization":
                return ok(s.organization);
            case "GET /v2/webLogin":
                s.webLogins.add(me.get("userId").getAsInt() + ":" + url.queryParameter("key"));
                return ok(null);
            case "GET /v2/article":
                return url.queryParameter("article") != null ? article(intParam(url, "article")) : articleList(url);
            case "GET /v2/fight":
                return fights(url);
            case "GET /v2/fightPlayer": {
                StubServer.Fight f = s.fights.get(intParam(url, "fight"));
                if (f == null) {
                    return result(404, null, "对局不存在");
                }
                JsonArray list = new JsonArray();
                List<JsonObject> members = new ArrayList<>(f.members.values());
                if (StubServer.getInt(f.bean, "fightTypeId") == 4) {
                    // free-for-all result in survival order: still standing first, then the fallen, last fallen first
                    members.sort((a, b) -> {
                        boolean standA = StubServer.getInt(a, "hp") > 0 && StubServer.getInt(a, "out") == 0;
                        boolean standB = StubServer.getInt(b, "hp") > 0 && StubServer.getInt(b, "out") == 0;
                        if (standA != standB) {
                            return standA ? -1 : 1;
                        }
                        String timeA = StubServer.getString(a, "hpTime");
                        String timeB = StubServer.getString(b, "hpTime");
                        return (timeB == null ? "" : timeB).compareTo(timeA == null ? "" : timeA);
                    });
                }
                members.forEach(list::add);
                return ok(list);
            }
            case "GET /v2/fightReview":
                return review(intParam(url, "fight"));
            case "GET /v2/map":
                return getMap(url);
            case "POST /v2/map":
                return postMap(url, parts);
            case "PATCH /v2/map": {
                JsonObject fence = find(s.fences, "mapId", intParam(url, "map"));
                if (fence == null) {
                    return result(404, null, "围栏不存在");
                }
                fence.addProperty("mapName", url.queryParameter("mapName"));
                fence.addProperty("mapFence", url.queryParameter("mapFence"));
                return ok(fence);
            }
            case "DELETE /v2/map": {
                int id = intParam(url, "map");
                s.clubMaps.removeIf(m -> m.get("mapId").getAsInt() == id);
                s.fences.removeIf(m -> m.get("mapId").getAsInt() == id);
                return ok(null);
            }
            case "POST /v2/mapPoint":
                return mapPoints(url);
            case "POST /im/file":
                return sendMission(url, parts);
            case "GET /im/history":
                return missionHistory(url);
            case "POST /live/video": {
                Part video = parts.get("video");
                if (video == null) {
                    return result(400, null, "没有视频");
                }
                JsonObject v = new JsonObject();
                v.addProperty("user", intParam(url, "user"));
                v.addProperty("fight", intParam(url, "fight"));
                v.addProperty("url", s.storeFile(video.fileName, video.contentType, video.data));
                v.addProperty("createTime", StubServer.now());
                s.videos.add(v);
                return ok(v);
            }
            default:
                return null;
        }
    }

    private static boolean isKnown(String path) {
        return path.equals("/v2/user") || path.equals("/v2/organization") || path.equals("/v2/webLogin")
                || path.equals("/v2/article") || path.equals("/v2/fight") || path.equals("/v2/fightPlayer")
                || path.equals("/v2/fightReview") || path.equals("/v2/map") || path.equals("/v2/mapPoint")
                || path.equals("/im/file") || path.equals("/im/history") || path.equals("/live/video");
    }

    // ---- accounts ----

    private MockResponse login(HttpUrl url) {
        if (!s.organization.get("domain").getAsString().equals(url.queryParameter("domain"))) {
            return result(404, null, "单位不存在");
        }
        JsonObject u = s.userByAccount(s.loginAccount);
        if (u == null) {
            return result(404, null, "账号不存在");
        }
        return ok(u.deepCopy());
    }

    private MockResponse userList(int from) {
        JsonArray list = new JsonArray();
        for (JsonObject u : s.users) {
            if (u.get("userId").getAsInt() > from && list.size() < PAGE) {
                list.add(publicUser(u));
            }
        }
        return ok(list);
    }

    private MockResponse createUser(JsonObject me, HttpUrl url) {
        if (!me.get("powerUser").getAsBoolean()) {
            return result(403, null, "没有权限");
        }
        String name = url.queryParameter("userName");
        if (name == null || s.userByAccount(name) != null) {
            return result(400, null, "账号已存在");
        }
        JsonObject u = new JsonObject();
        int id = s.nextId();
        u.addProperty("userId", id);
        u.addProperty("account", name);   // the sent account is encrypted; see StubServer
        u.addProperty("userName", name);
        u.addProperty("token", "token-" + id);
        u.addProperty("sex", 2);
        u.addProperty("bio", "");
        u.addProperty("level", "");
        u.addProperty("userPhoto", "");
        u.addProperty("powerSA", false);
        u.addProperty("powerUser", Boolean.parseBoolean(url.queryParameter("powerUser")));
        u.addProperty("powerFight", Boolean.parseBoolean(url.queryParameter("powerFight")));
        u.addProperty("powerArticle", Boolean.parseBoolean(url.queryParameter("powerArticle")));
        s.users.add(u);
        return ok(null);
    }

    private MockResponse patchUser(JsonObject me, HttpUrl url, Map<String, Part> parts) {
        if (url.queryParameter("targetUser") != null) {
            if (!me.get("powerUser").getAsBoolean()) {
                return result(403, null, "没有权限");
            }
            JsonObject target = s.userById(intParam(url, "targetUser"));
            if (target == null) {
                return result(404, null, "用户不存在");
            }
            for (String power : new String[]{"powerUser", "powerFight", "powerArticle"}) {
                if (url.queryParameter(power) != null) {
                    target.addProperty(power, Boolean.parseBoolean(url.queryParameter(power)));
                }
            }
            if (url.queryParameter("password") != null) {
                target.addProperty("password", url.queryParameter("password"));   // kept as sent (encrypted)
            }
            return ok(null);
        }
        if (url.queryParameter("newPwd") != null) {
            me.addProperty("password", url.queryParameter("newPwd"));   // kept as sent (encrypted)
            return ok(null);
        }
        for (String key : url.queryParameterNames()) {
            if (key.equals("sex")) {
                me.addProperty(key, intParam(url, key));
            } else if (key.equals("userName") || key.equals("bio") || key.equals("level")) {
                me.addProperty(key, url.queryParameter(key));
            }
        }
        Part photo = parts.get("userPhoto");
        if (photo != null) {
            me.addProperty("userPhoto", s.storeFile(photo.fileName, photo.contentType, photo.data));
        }
        return ok(publicUser(me));
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("token");
        out.remove("password");
        return out;
    }

    // ---- articles ----

    private MockResponse issueArticle(HttpUrl url, Map<String, Part> parts) {
        JsonObject a = new JsonObject();
        int id = s.nextId();
        a.addProperty("articleId", id);
        a.addProperty("title", url.queryParameter("title"));
        a.addProperty("format", intParam(url, "format"));
        JsonArray category = new JsonArray();
        for (String c : url.queryParameterValues("category")) {
            category.add(c);
        }
        a.add("category", category);
        Part content = parts.remove("content");
        String text = content == null ? "" : content.text();
        a.addProperty("content", text);
        try {
            JsonElement list = JsonParser.parseString(text);
            if (list.isJsonArray()) {
                a.add("contentList", list);
            }
        } catch (RuntimeException notJson) {
            // plain text content: no contentList
        }
        JsonArray media = new JsonArray();
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            if (e.getKey().startsWith("thumb")) {
                continue;
            }
            JsonObject m = new JsonObject();
            m.addProperty("name", e.getKey());
            String path = s.storeFile(e.getValue().fileName, e.getValue().contentType, e.getValue().data);
            m.addProperty("path", path);
            m.addProperty("mime", e.getValue().contentType);
            media.add(m);
            // Every media file has a small picture beside it, "<name>_s.jpg" (the app's
            // ImageVideoUtils.getThumbPath): a video's is its part thumbN, a picture's is itself.
            Part thumb = e.getKey().startsWith("video") ? parts.get(e.getKey().replace("video", "thumb")) : e.getValue();
            if (thumb != null) {
                int dot = path.lastIndexOf('.');
                String thumbPath = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "_s.jpg";
                s.files.put(thumbPath, thumb.data);
                s.fileTypes.put(thumbPath, thumb.contentType);
            }
        }
        a.add("media", media);
        a.addProperty("createTime", StubServer.now());
        a.addProperty("userId", s.admin.get("_id").getAsInt());
        a.addProperty("userName", s.admin.get("account").getAsString());
        a.addProperty("clubId", s.organization.get("organizationId").getAsInt());
        a.addProperty("readcount", 0);
        s.articles.add(a);
        JsonObject result = new JsonObject();
        result.addProperty("articleId", id);
        result.addProperty("userId", a.get("userId").getAsInt());
        result.addProperty("clubId", a.get("clubId").getAsInt());
        return ok(result);
    }

    private MockResponse articleList(HttpUrl url) {
        int from = intParam(url, "from");
        String category = url.queryParameter("category");
        JsonArray list = new JsonArray();
        for (int i = s.articles.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            JsonObject a = s.articles.get(i);
            if ((from == 0 || a.get("articleId").getAsInt() < from)
                    && (category == null || a.getAsJsonArray("category").contains(new com.google.gson.JsonPrimitive(category)))) {
                JsonObject item = a.deepCopy();
                item.remove("content");
                item.remove("contentList");
                list.add(item);
            }
        }
        return ok(list);
    }

    private MockResponse article(int id) {
        JsonObject a = find(s.articles, "articleId", id);
        if (a == null) {
            return result(404, null, "文章不存在");
        }
        a.addProperty("readcount", a.get("readcount").getAsInt() + 1);
        return ok(a);
    }

    // ---- fights ----

    private MockResponse fights(HttpUrl url) {
        if (url.queryParameter("fight") != null) {
            StubServer.Fight f = s.fights.get(intParam(url, "fight"));
            return f == null ? result(404, null, "对局不存在") : ok(f.bean);
        }
        int from = intParam(url, "from");
        int status = intParam(url, "status");
        int user = intParam(url, "user");
        int referee = intParam(url, "referee");
        List<StubServer.Fight> all = new ArrayList<>(s.fights.values());
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            StubServer.Fight f = all.get(i);
            int id = f.bean.get("fight").getAsInt();
            if ((from != 0 && id >= from) || (status == 3 && !f.bean.has("stopTime"))
                    || (referee != 0 && StubServer.getInt(f.bean, "user") != referee)
                    || (user != 0 && !f.members.containsKey(user))) {
                continue;
            }
            JsonObject item = f.bean.deepCopy();
            item.addProperty("playerCount", f.members.size());
            if (user != 0) {
                JsonObject player = f.members.get(user);
                item.add("player", player);
                item.addProperty("playerTeam", StubServer.getString(player, "team"));
                item.addProperty("playerScore", StubServer.getInt(player, "score"));
                item.addProperty("playerMvp", StubServer.getInt(player, "mvp"));
            }
            list.add(item);
        }
        return ok(list);
    }

    private MockResponse review(int id) {
        StubServer.Fight f = s.fights.get(id);
        if (f == null) {
            return result(404, null, "对局不存在");
        }
        JsonObject fight = new JsonObject();
        for (String key : new String[]{"fight", "fightTypeId", "startTime", "stopTime", "stopType", "life", "hitDamage",
                "gunDamage", "killCount", "voltage", "winTeam", "tryMode", "duration"}) {
            if (f.bean.has(key)) {
                fight.add(key, f.bean.get(key));
            }
        }
        if (f.circle != null) {
            fight.add("circleRadius", f.circle.get("radius"));
            fight.add("circleDistance", f.circle.get("distance"));
            fight.add("circleIntervals", f.circle.get("intervals"));
        }
        JsonArray players = new JsonArray();
        for (JsonObject m : f.members.values()) {
            int user = m.get("user").getAsInt();
            JsonObject p = new JsonObject();
            p.addProperty("id", user);
            p.addProperty("teamName", StubServer.getString(m, "team"));
            p.add("bean", m);
            p.add("locations", f.locations.getOrDefault(user, new JsonArray()));
            p.add("action", f.actions.getOrDefault(user, new JsonArray()));
            players.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("fight", fight);
        data.add("players", players);
        data.add("environment", f.environment);
        return ok(data);
    }

    // ---- maps and fences ----

    private MockResponse getMap(HttpUrl url) {
        if (url.queryParameter("map") != null) {
            JsonObject map = find(s.clubMaps, "mapId", intParam(url, "map"));
            return map == null ? result(404, null, "地图不存在") : ok(mapOut(map, intParam(url, "fightTypeId")));
        }
        if (url.queryParameter("mapType") != null) {
            int mapType = intParam(url, "mapType");
            JsonArray list = new JsonArray();
            for (JsonObject f : s.fences) {
                if (StubServer.getInt(f, "mapType") == mapType) {
                    list.add(f);
                }
            }
            return ok(list);
        }
        int type = intParam(url, "fightTypeId");
        JsonArray list = new JsonArray();
        for (JsonObject m : s.clubMaps) {
            if (type == 0 || StubServer.getInt(m, "fightTypeId") == type) {
                list.add(mapOut(m, type));
            }
        }
        return ok(list);
    }

    /** A ClubMapBean with the points kept for one fight type (points are stored per fight type). */
    private static JsonObject mapOut(JsonObject map, int fightTypeId) {
        JsonObject out = map.deepCopy();
        JsonObject byType = out.getAsJsonObject("pointsByType");
        out.remove("pointsByType");
        JsonArray points = byType.getAsJsonArray(String.valueOf(fightTypeId));
        out.add("mapPoints", points == null ? new JsonArray() : points);
        return out;
    }

    private MockResponse postMap(HttpUrl url, Map<String, Part> parts) {
        JsonObject map = new JsonObject();
        map.addProperty("mapId", s.nextId());
        if (parts.containsKey("mapFence")) {
            map.addProperty("mapName", parts.get("mapName") == null ? "" : parts.get("mapName").text());
            map.addProperty("mapFence", parts.get("mapFence").text());
            map.addProperty("mapType", parts.get("mapType") == null ? 2 : Integer.parseInt(parts.get("mapType").text().trim()));
            s.fences.add(map);
            return ok(map);
        }
        Part photo = parts.get("mapPhoto");
        if (photo == null) {
            return result(400, null, "没有地图图片");
        }
        map.addProperty("mapName", url.queryParameter("mapName"));
        map.addProperty("mapPhoto", s.storeFile(photo.fileName, photo.contentType, photo.data));
        map.addProperty("club", s.organization.get("organizationId").getAsInt());
        map.addProperty("fightTypeId", intParam(url, "mapType"));
        map.add("pointsByType", new JsonObject());
        s.clubMaps.add(map);
        return ok(mapOut(map, 0));
    }

    private MockResponse mapPoints(HttpUrl url) {
        int id = intParam(url, "map");
        JsonObject map = find(s.clubMaps, "mapId", id);
        if (map == null) {
            return result(404, null, "地图不存在");
        }
        List<String> names = url.queryParameterValues("pointName");
        List<String> lat = url.queryParameterValues("lat");
        List<String> lng = url.queryParameterValues("lng");
        String type = String.valueOf(intParam(url, "fightTypeId"));
        JsonObject byType = map.getAsJsonObject("pointsByType");
        JsonArray points = "false".equals(url.queryParameter("replace")) && byType.has(type) ? byType.getAsJsonArray(type) : new JsonArray();
        for (int i = 0; i < names.size() && i < lat.size() && i < lng.size(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("mapId", id);
            p.addProperty("pointId", s.nextId());
            p.addProperty("pointName", names.get(i));
            p.addProperty("lat", lat.get(i));
            p.addProperty("lng", lng.get(i));
            points.add(p);
        }
        byType.add(type, points);
        return ok(null);
    }

    // ---- missions and voice (im) ----

    private MockResponse sendMission(HttpUrl url, Map<String, Part> parts) {
        Part file = parts.get("file");
        if (file == null) {
            return result(400, null, "没有文件");
        }
        JsonObject m = new JsonObject();
        m.addProperty("msgId", s.nextId());
        m.addProperty("text", url.queryParameter("text"));
        m.addProperty("url", s.storeFile(file.fileName, file.contentType, file.data));
        m.addProperty("mime", file.contentType);
        m.addProperty("userId", intParam(url, "user"));
        m.addProperty("createTime", StubServer.now());
        m.addProperty("type", intParam(url, "type"));
        m.addProperty("fight", intParam(url, "fight"));
        m.addProperty("team", url.queryParameter("team"));
        s.missions.add(m);
        JsonObject push = new JsonObject();
        push.addProperty("error", 0);
        push.addProperty("sign", 0);
        for (String key : new String[]{"fight", "team", "type", "text", "url", "mime", "msgId", "createTime"}) {
            push.add(key, m.get(key));
        }
        push.add("user", m.get("userId"));
        String text = s.gson.toJson(push);
        for (Map.Entry<WebSocket, int[]> e : sockets.entrySet()) {
            if (e.getValue()[0] == m.get("fight").getAsInt() && e.getValue()[1] != m.get("userId").getAsInt()) {
                e.getKey().send(text);
            }
        }
        return ok(null);
    }

    /** A text mission sent over the websocket (WebSocketTextData): kept and pushed like im/file. */
    private void textMission(JsonObject msg) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", s.nextId());
        m.add("text", msg.get("text"));
        m.addProperty("userId", StubServer.getInt(msg, "user"));
        m.addProperty("createTime", StubServer.now());
        m.addProperty("type", StubServer.getInt(msg, "type"));
        m.addProperty("fight", StubServer.getInt(msg, "fight"));
        m.add("team", msg.get("team"));
        s.missions.add(m);
        JsonObject push = new JsonObject();
        push.addProperty("error", 0);
        push.addProperty("sign", 0);
        for (String key : new String[]{"fight", "team", "type", "text", "msgId", "createTime"}) {
            push.add(key, m.get(key));
        }
        push.add("user", m.get("userId"));
        String text = s.gson.toJson(push);
        for (Map.Entry<WebSocket, int[]> e : sockets.entrySet()) {
            if (e.getValue()[0] == m.get("fight").getAsInt() && e.getValue()[1] != m.get("userId").getAsInt()) {
                e.getKey().send(text);
            }
        }
    }

    private MockResponse missionHistory(HttpUrl url) {
        int fight = intParam(url, "fight");
        int type = intParam(url, "type");
        int from = intParam(url, "from");
        String team = url.queryParameter("team");
        JsonArray list = new JsonArray();
        for (int i = s.missions.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            JsonObject m = s.missions.get(i);
            String mTeam = StubServer.getString(m, "team");
            if (m.get("fight").getAsInt() == fight && (type == 0 || m.get("type").getAsInt() == type)
                    && (from == 0 || m.get("msgId").getAsInt() < from)
                    && (team == null || team.isEmpty() || mTeam == null || mTeam.isEmpty() || team.equals(mTeam))) {
                list.add(m);
            }
        }
        return ok(list);
    }

    boolean listens(int fight, int user) {
        return sockets.values().stream().anyMatch(v -> v[0] == fight && v[1] == user);
    }

    /** The websocket: acknowledges every message by its sign and remembers the sender's fight. */
    private class Ws extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject ack = new JsonObject();
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text.trim()).getAsJsonObject();
            } catch (RuntimeException e) {
                ack.addProperty("error", -1);
                webSocket.send(ack.toString());
                return;
            }
            synchronized (s) {
                sockets.put(webSocket, new int[]{StubServer.getInt(msg, "fight"), StubServer.getInt(msg, "user")});
                if (msg.has("text") && StubServer.getInt(msg, "type") != 0) {
                    textMission(msg);
                }
            }
            ack.addProperty("error", 1);
            ack.add("sign", msg.get("sign"));
            webSocket.send(ack.toString());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            forget(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            forget(webSocket);
        }

        private void forget(WebSocket webSocket) {
            synchronized (s) {
                sockets.remove(webSocket);
            }
        }
    }

    // ---- plumbing ----

    private JsonObject signedUser(RecordedRequest r) {
        String user = r.getHeader("User");
        String time = r.getHeader("TimeStamp");
        String signature = r.getHeader("Signature");
        if (user == null || time == null || signature == null) {
            return null;
        }
        JsonObject u;
        try {
            u = s.userById(Integer.parseInt(user.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        if (u == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String c = user.trim() + "&" + time.trim() + "&" + u.get("token").getAsString();
            String expected = Base64.getEncoder().encodeToString(md5.digest(c.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(signature.trim()) ? u : null;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean adminOk(RecordedRequest r) {
        return String.valueOf(s.admin.get("_id").getAsInt()).equals(r.getHeader("Admin"))
                && s.admin.get("token").getAsString().equals(r.getHeader("Token"));
    }

    private static JsonObject find(List<JsonObject> list, String key, int id) {
        for (JsonObject o : list) {
            if (StubServer.getInt(o, key) == id) {
                return o;
            }
        }
        return null;
    }

    private static int intParam(HttpUrl url, String name) {
        String v = url.queryParameter(name);
        try {
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private MockResponse ok(JsonElement data) {
        return result(200, data, "成功");
    }

    private MockResponse result(int status, JsonElement data, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        if (data != null) {
            body.add("data", data);
        }
        body.addProperty("message", message);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(s.gson.toJson(body));
    }

    /** Splits a multipart/form-data body into its parts by name (empty for other bodies). */
    private static Map<String, Part> multipart(RecordedRequest r, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = r.getHeader("Content-Type");
        if (type == null || !type.startsWith("multipart/") || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;   // skip CRLF (or "--" at the end)
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line : new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            Part part = new Part();
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2);   // drop the CRLF before the delimiter
            part.data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            part.contentType = headers.get("content-type");
            String disposition = headers.getOrDefault("content-disposition", "");
            part.fileName = attribute(disposition, "filename");
            String name = attribute(disposition, "name");
            if (name != null) {
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
