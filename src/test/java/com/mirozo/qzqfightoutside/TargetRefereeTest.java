/*
 * Drives the referee's target-room screens, seeding rooms through TargetClient and checking each
 * UI action against TargetClient.rooms() on the server. One test kicks a bound player, switches
 * the mode and deletes the room, confirming each action with "submit". The other creates a
 * free-shooting room through the card picker and target selection. Rooms are removed before each
 * test, so the first room in rooms() is the test's own.
 */
package com.mirozo.qzqfightoutside;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.fighttarget.referee.RTargetRoomListActivity;
import com.mirozo.qzqfightoutside.fighttarget.referee.createRoom.CreateTargetRoomActivity;
import com.mirozo.qzqfightoutside.fighttarget.referee.createRoom.SelectCreateTargetActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.mirozo.qzqfightoutside.TargetClient.shows;
import static com.mirozo.qzqfightoutside.TargetClient.waitShows;

/** The referee's target-range rooms over the target socket. */
@RunWith(RobolectricTestRunner.class)
public class TargetRefereeTest {
    /**
     * Ids for TargetClient: 1 acts as referee, 3 as player 2.
     */
    private static final int REFEREE = 1, PLAYER2 = 3;
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void noRooms() {
        // Unlike TargetPlayerTest, the setup client is opened and closed at once, since the tests
        // seed through their own clients.
        try (TargetClient referee = new TargetClient(REFEREE)) {
            referee.removeAllRooms();
        }
    }

    @Test
    public void refereeKicksAPlayerSwitchesTheModeAndDeletesARoom() {
        try (TargetClient referee = new TargetClient(REFEREE); TargetClient player2 = new TargetClient(PLAYER2)) {
            // Mode 4 shows as "模式:顺序打靶(练习)", and the targets as "A、B".
            int room = referee.createRoom("一号", 4, "A", "B");
            // Binding player 2 makes the row show "队员二" and enables the kick button.
            player2.send("Bind", "group", room);
        }
        app.consentAndLogin("referee");
        app.click("manage_target");
        app.waitForActivity(RTargetRoomListActivity.class);
        waitShows(app, "队员二");
        assertTrue(shows(app, "房间号:一号") && shows(app, "模式:顺序打靶(练习)") && shows(app, "A、B"));
        // Every row action asks for confirmation, so each click is followed by "submit".
        app.click("out_btn");
        app.click("submit");
        waitShows(app, "空闲");
        // The kicked room has userId 0 on the server.
        assertEquals(0, TargetClient.rooms().get(0).getAsJsonObject().get("userId").getAsInt());
        // The change button moves the room from mode 4 to mode 5, shown as "模式:随机打靶(练习)".
        app.click("change_btn");
        app.click("submit");
        waitShows(app, "模式:随机打靶(练习)");
        assertEquals(5, TargetClient.rooms().get(0).getAsJsonObject().get("groupTypeId").getAsInt());
        app.click("delete_btn");
        app.click("submit");
        // Deletion gets a longer wait, 6000 ms, before the row must be gone.
        assertTrue(app.waitFor(() -> !shows(app, "房间号:一号"), 6000));
        assertEquals(0, TargetClient.rooms().size());
    }

    @Test
    public void refereeCreatesAFreeShootingRoom() {
        app.consentAndLogin("referee");
        app.click("manage_target");
        app.waitForActivity(RTargetRoomListActivity.class);
        app.click("create_group_btn");
        SelectCreateTargetActivity select = app.waitForActivity(SelectCreateTargetActivity.class);
        ViewPager cards = select.findViewById(R.id.viewPager);
        // The first card in the ViewPager's first page is the free-shooting mode, which the create
        // screen shows as "自由射击".
        app.click(((ViewGroup) cards.getChildAt(0)).getChildAt(0));
        app.waitForActivity(CreateTargetRoomActivity.class);
        assertEquals("自由射击", app.text("mode"));
        // Four targets in total, all selectable; picking C leaves 3 selectable.
        waitShows(app, "总数：4   可选：4");
        app.type("group_name", "二号");
        app.click("C");
        assertEquals("已选：1", app.text("select_target_msg"));
        waitShows(app, "总数：4   可选：3");
        // Removing C from the selection strip makes it selectable again, back to 4.
        app.click("delete_btn");   // taken back out of the selection strip
        waitShows(app, "总数：4   可选：4");
        app.click("C");
        // Saving returns to the list, where the new room appears.
        app.click("actionbar_right");
        app.waitForActivity(RTargetRoomListActivity.class);
        waitShows(app, "房间号:二号");
        JsonObject room = TargetClient.rooms().get(0).getAsJsonObject();
        assertEquals(0, room.get("groupTypeId").getAsInt());
        // The server keeps the chosen targets as a JSON array of names.
        assertEquals("[\"C\"]", room.get("targets").toString());
    }
}
