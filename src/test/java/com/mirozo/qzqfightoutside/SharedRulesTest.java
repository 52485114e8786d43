/*
 * Checks shared helpers with fixed inputs: MyUtil's QR payload parsing, time arithmetic and
 * formatting, and spherical distance, plus SpatialRelationUtil on a concave fence. The socket test
 * registers a Recorder as presenter on the singleton SocketService and connects it to the stub
 * server. It sends requests through sendSocketMsg with an Answer callback, then plays four more
 * fight members over a raw socket. Finally it fetches the fight result over HTTP to see how
 * members split into teams. The service is cleared after every test, so each test starts with a
 * fresh instance.
 */
package com.mirozo.qzqfightoutside;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.HpQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.WebQRcodeBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.CreateFightData;
import com.mirozo.qzqfightoutside.fight.socketData.ReadyData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.utils.MyUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the shared pieces that the screens rest on: QR payloads, teams by device name, times and distances, fences, the fight socket. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * getInstance hands out one shared service, so a connection left open would otherwise carry
     * into the next test.
     */
    @After
    public void closeTheSocket() {
        SocketService.clearInstance();
    }

    @Test
    public void qrPayloadsAreReadAsLinksWithFieldsOrDataOrAsRawJson() {
        // Fields come straight from the query parameters; organization is parsed into the int 1.
        String hpLink = "https://h/scan?scanType=fight_hp&organization=1&password=abc";
        assertTrue(MyUtil.isHttpScan(hpLink));
        BaseQRcodeBean hp = MyUtil.analyzeScanMsg(hpLink);
        assertEquals("fight_hp", hp.scanType);
        assertEquals(1, ((HpQRcodeBean) hp.data).organization);
        assertEquals("abc", ((HpQRcodeBean) hp.data).password);

        // Here the fields arrive as URL-encoded JSON in a data parameter instead of separate
        // parameters; its key field becomes the bean's key.
        BaseQRcodeBean web = MyUtil.analyzeScanMsg("http://h/s?scanType=login_web&data=%7B%22key%22%3A%22k1%22%7D");
        assertEquals("k1", ((WebQRcodeBean) web.data).key);

        String raw = "{\"scanType\":\"fight_armor\",\"data\":{\"organization\":2,\"password\":\"p\"}}";
        // The JSON's own scanType picks the bean type, so fight_armor still yields an HpQRcodeBean
        // carrying the password.
        assertFalse(MyUtil.isHttpScan(raw));   // scanners read raw JSON on their own branch
        assertEquals("p", ((HpQRcodeBean) MyUtil.analyzeScanMsg(raw).data).password);

        // no app code: not a link, a link without scanType, an unknown scanType, broken data
        assertFalse(MyUtil.isHttpScan("hello"));
        // A link counts as a scan only when it carries scanType.
        assertFalse(MyUtil.isHttpScan("https://h/page?x=1"));
        // Failure still returns a bean, only with a null scanType, which is why callers can read
        // scanType without a null check on the bean.
        assertNull(MyUtil.analyzeScanMsg("https://h/s?scanType=nope&a=1").scanType);
        // A data parameter that is not a JSON object is rejected like an unknown type.
        assertNull(MyUtil.analyzeScanMsg("https://h/s?scanType=fight_hp&data=%5B1%5D").scanType);
        assertNull(MyUtil.analyzeScanMsg("{broken").scanType);
    }

    @Test
    public void timesAndDistancesAsTheFightAndResultScreensShowThem() {
        // 10:00:00 to 11:02:03 is 3600 + 120 + 3 = 3723 s, returned in milliseconds.
        long ms = MyUtil.getTimeDistance("2024-05-01 10:00:00", "2024-05-01 11:02:03");
        assertEquals(3723000, ms);
        assertEquals("01:02:03", MyUtil.getDistanceTime(ms));
        // A negative span is shown as zero rather than with a minus sign.
        assertEquals("00:00:00", MyUtil.getDistanceTime(-5000));
        // Minutes are not wrapped into hours: 1 h 2 min shows as 62.
        assertEquals("62:03", MyUtil.getDistanceMin(ms));
        // An empty start time gives 0 instead of a parse error.
        assertEquals(0, MyUtil.getTimeDistance("", "2024-05-01 11:02:03"));
        // the mortar countdown: server time and bomb time, each in its own format
        assertEquals(30000, MyUtil.getTimeDistance("2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss", "2024/05/01 10:00:30", "yyyy/MM/dd HH:mm:ss"));
        // a 30-minute fight that started 10 minutes ago has 20 minutes left
        assertEquals(20 * 60 * 1000, MyUtil.getDistanceSecond("2024-05-01 10:10:00", "2024-05-01 10:00:00", 30));
        // Equal times count as timed out; a first time one second after the second does not.
        assertTrue(MyUtil.isTimeOut("2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss", "2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss"));
        assertFalse(MyUtil.isTimeOut("2024-05-01 10:00:01", "yyyy-MM-dd HH:mm:ss", "2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss"));
        // Seconds are cut off, not rounded: 10:00:59 stays 10:00.
        assertEquals("2024-05-01 10:00", MyUtil.formatTime("2024-05-01 10:00:59"));
        // one degree of latitude is about 111.2 km; the same point is 0 m away
        assertEquals(111195, MyUtil.getRoundDistance(30, 120, 31, 120), 1);
        assertEquals(0, MyUtil.getRoundDistance(30.5, 120.5, 30.5, 120.5), 1e-9);
    }

    @Test
    public void aPointIsInsideAConcaveFenceOnlyOutsideItsNotch() {
        // an L-shaped fence: the square 0..2 x 0..2 without its top right quarter
        List<LatLng> fence = Arrays.asList(new LatLng(30.000, 120.000), new LatLng(30.000, 120.002),
                new LatLng(30.001, 120.002), new LatLng(30.001, 120.001), new LatLng(30.002, 120.001), new LatLng(30.002, 120.000));
        // Coordinates are lat, lng in thousandths of a degree: this point lies in the lower band,
        // right of the notch's left edge.
        assertTrue(SpatialRelationUtil.isPolygonContainsPoint(fence, new LatLng(30.0005, 120.0015)));
        assertTrue(SpatialRelationUtil.isPolygonContainsPoint(fence, new LatLng(30.0015, 120.0005)));
        // The upper right quarter (lat 30.001 to 30.002, lng 120.001 to 120.002) is the notch.
        assertFalse(SpatialRelationUtil.isPolygonContainsPoint(fence, new LatLng(30.0015, 120.0015)));   // the notch
        // Just south of the bottom edge, so outside.
        assertFalse(SpatialRelationUtil.isPolygonContainsPoint(fence, new LatLng(29.9995, 120.001)));
        assertTrue(SpatialRelationUtil.isPolygonContainsPoint(fence, new LatLng(30.000, 120.001)));   // on the edge
        // Two points make only a line, and a point on that line is not contained.
        assertFalse(SpatialRelationUtil.isPolygonContainsPoint(fence.subList(0, 2), new LatLng(30.000, 120.001)));
    }

    /** Records what the socket service hands to its presenters. */
    static class Recorder implements ISocketPresenter {
        /**
         * Presenter callbacks run on socket threads while the test thread reads, hence the
         * synchronized list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void connectIng() { }
        /**
         * Only connect results and messages are recorded; the other callbacks are no-ops.
         */
        public void connectSuccess() { events.add("connected"); }
        public void connectFail() { events.add("connectFail"); }
        public void reConnectSuccess() { }
        public void reConnectFail() { }
        public void disConnect() { }
        /**
         * Each message is stored as "cmd data", so pushed can split on the first space after cmd.
         */
        public void receiveMsg(String cmd, String data) { events.add(cmd + " " + data); }
        public void exceptionCatch(Throwable t) { }

        /**
         * Returns the data part of the first event for cmd whose text contains the given string,
         * e.g. "Ready {…R-0001…}" gives "{…R-0001…}", or null when none matched yet.
         */
        String pushed(String cmd, String containing) {
            // Iterating a synchronized list must hold its lock, or an add from a socket thread
            // could break the loop.
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(cmd + " ") && e.contains(containing)) {
                        return e.substring(cmd.length() + 1);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Turns whichever callback fires into one prefixed string, so a test can compare a single
     * value.
     */
    static class Answer implements MessageQueen.OnSendMsgCallback {
        final AtomicReference<String> value = new AtomicReference<>();

        public void sendMsgSuccess(String s) { value.set("Accept " + s); }
        public void sendMsgFailure(String s) { value.set("Error " + s); }
        public void sendMsgInvalid(String s) { value.set("Closed " + s); }
    }

    /**
     * Blocks up to 5 s for the callback and fails the test if none comes; the result starts with
     * Accept, Error or Closed.
     */
    private String send(SocketService service, com.mirozo.qzqfightoutside.fight.socketData.BaseFightData data) {
        Answer answer = new Answer();
        service.sendSocketMsg(data, answer);
        assertTrue(app.waitFor(() -> answer.value.get() != null, 5000));
        return answer.value.get();
    }

    /** A player's phone: one JSON object per CRLF line on the fight socket. */
    private static JsonObject ready(Socket player, int user, int fight, String team, String bleName) throws Exception {
        JsonObject ready = new JsonObject();
        // nanoTime gives each message a distinct id, which the server echoes in its reply.
        ready.addProperty("id", System.nanoTime());
        ready.addProperty("v", 2);
        ready.addProperty("user", user);
        ready.addProperty("cmd", "Ready");
        ready.addProperty("fight", fight);
        ready.addProperty("team", team);
        ready.addProperty("bleName", bleName);
        ready.addProperty("life", 100);
        OutputStream out = player.getOutputStream();
        // Messages are framed by CRLF, one JSON object per line.
        out.write((ready + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        // Only the first line back is read and taken as the reply to this message.
        String line = new BufferedReader(new InputStreamReader(player.getInputStream(), StandardCharsets.UTF_8)).readLine();
        return JsonParser.parseString(line).getAsJsonObject();
    }

    @Test
    public void fightSocketAnswersByIdPushesToTheFightAndResultsSplitIntoTeamsByDeviceName() throws Exception {
        StubServer server = AppDriver.server();
        // The same instance the app uses, so the presenter and connection are those the screens
        // would see.
        SocketService service = SocketService.getInstance(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        // Registering before initSocket lets the recorder see connectSuccess.
        service.addISocketPresenter("test", recorder);
        service.initSocket(false, RetrofitHttpTask.serverPort);
        // Requests are only sent once the service reports the connection.
        assertTrue(app.waitFor(() -> recorder.events.contains("connected"), 5000));

        // a request the server refuses is answered Error with its message
        ReadyData wrong = new ReadyData();
        // Fight 987654 is one the server does not know, so it refuses with its own message.
        wrong.cmd = "Ready";
        wrong.user = 1;
        wrong.fight = 987654;
        assertEquals("Error 对局不存在", send(service, wrong));

        // a request is answered Accept with its id
        CreateFightData create = new CreateFightData();
        create.cmd = "Fight";
        create.user = 1;
        create.duration = 30;
        create.fightTypeId = 1;
        String accepted = send(service, create);
        assertTrue(accepted, accepted.startsWith("Accept "));
        // Strips "Accept " (7 characters) to leave the reply JSON.
        JsonObject reply = JsonParser.parseString(accepted.substring(7)).getAsJsonObject();
        // The service assigns create.id before sending, and the reply carries the same id.
        assertEquals(create.id, reply.get("id").getAsLong());
        assertEquals(2, create.v);   // the service stamps its version
        // The new fight's id comes back in the reply's data and is used for every step after this.
        int fight = reply.getAsJsonObject("data").get("fight").getAsInt();

        // what other members of the fight send is pushed to this one
        int[] users = {server.addUser("red1", "红一"), server.addUser("blue1", "蓝一"),
                server.addUser("chosen1", "选队一"), server.addUser("plain1", "无标一")};
        // The raw socket plays the other members; closing it after the four Ready messages leaves
        // the pushes and the result to check.
        try (Socket player = new Socket("127.0.0.1", RetrofitHttpTask.serverPort)) {
            // The server replies Accept to each Ready, as the first one checks.
            assertEquals("Accept", ready(player, users[0], fight, "", "R-0001").get("cmd").getAsString());
            ready(player, users[1], fight, "", "B-0002");
            ready(player, users[2], fight, "蓝队", "R-0003");   // a chosen team wins over the device name
            ready(player, users[3], fight, "", "X-0004");      // no team mark: red
        }
        // pushes are handed on from a thread pool, so they may come in any order
        assertTrue(app.waitFor(() -> recorder.pushed("Ready", "R-0001") != null, 5000));
        // The push's data holds the sender's bleName, which tells this push apart from the others.
        JsonObject push = JsonParser.parseString(recorder.pushed("Ready", "R-0001")).getAsJsonObject();
        assertEquals(fight, push.get("fight").getAsInt());
        assertEquals("R-0001", push.getAsJsonObject("data").get("bleName").getAsString());

        // The HTTP callback may run on another thread, so the result is handed over through an
        // AtomicReference.
        AtomicReference<Map<String, List<FightMemberBean>>> teams = new AtomicReference<>();
        RetrofitHttpTask.getFightResultV2(1, "token-referee", fight, new RetrofitHttpTask.OnResponseListener<Map<String, List<FightMemberBean>>>() {
            public void onSuccess(Map<String, List<FightMemberBean>> result) { teams.set(result); }
            public void onError(Throwable t, String s) { throw new AssertionError(s, t); }
            public void onFailure(int code, String s) { throw new AssertionError(s); }
        });
        // The wait fails if the callback never sets teams within 5 s.
        assertTrue(app.waitFor(() -> teams.get() != null, 5000));
        // R-0001 and the unmarked X-0004 go red; B-0002 and R-0003, whose chosen team is blue, go
        // blue, each list kept in the order shown.
        assertEquals(Arrays.asList("R-0001", "X-0004"), names(teams.get().get("红队")));
        assertEquals(Arrays.asList("B-0002", "R-0003"), names(teams.get().get("蓝队")));
        // A null name belongs to no team and gives the empty string.
        assertEquals("", MyUtil.groupByBlueTooth(null));
        // Names without a blue mark, such as these, are counted red.
        assertEquals("红队", MyUtil.groupByBlueTooth("DYX123"));
        assertEquals("红队", MyUtil.groupByBlueTooth("QZQ-A-9"));
    }

    /**
     * Keeps the member order, so the assertions above check order as well as membership.
     */
    private static List<String> names(List<FightMemberBean> members) {
        List<String> names = new ArrayList<>();
        for (FightMemberBean m : members) {
            names.add(m.bleName);
        }
        return names;
    }
}
