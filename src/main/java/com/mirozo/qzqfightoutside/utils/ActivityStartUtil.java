/*
 * Static helpers that open the app's screens. Each helper builds an explicit Intent for one
 * activity class, puts its arguments under fixed string keys, and starts it. The receiving
 * activity must read the same key strings and value types, so changing a key or a type on one side
 * alone breaks the handoff. Helpers that call startActivityForResult each use their own request
 * code (2004, 2005, 2006, 2008, 2012, 2013), and the caller's onActivityResult must match on those
 * numbers. isLogin gates an action on the stored token and opens the login screen when the token
 * is empty.
 */
package com.mirozo.qzqfightoutside.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.community.ArticleDetailFullActivity;
import com.mirozo.qzqfightoutside.community.ArticleListActivity;
import com.mirozo.qzqfightoutside.community.SelectVideoFrameActivity;
import com.mirozo.qzqfightoutside.fight.fence.ClubFenceActivity;
import com.mirozo.qzqfightoutside.fight.fence.ClubFenceSelectListActivity;
import com.mirozo.qzqfightoutside.fight.map.ClubEditFightMapActivity;
import com.mirozo.qzqfightoutside.fight.map.ClubFightMapActivity;
import com.mirozo.qzqfightoutside.fight.map.ClubFightMapSelectActivity;
import com.mirozo.qzqfightoutside.fight.map.FightingMapActivity;
import com.mirozo.qzqfightoutside.fight.map.SelectFightMapPointActivity;
import com.mirozo.qzqfightoutside.fight.map.referee.ClubMapSelectListActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.GetBleResultActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.ble.BleConnectNewActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.prepare.PrepareFightActivity;
import com.mirozo.qzqfightoutside.fighttarget.referee.createRoom.CreateTargetRoomActivity;
import com.mirozo.qzqfightoutside.login.LoginActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.FightResultType1Activity;
import com.mirozo.qzqfightoutside.me.fightHistory.FightResultType4Activity;
import com.mirozo.qzqfightoutside.me.fightHistory.referee.RFightHistoryType11NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.referee.RFightHistoryType1NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.referee.RFightHistoryType4NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.user.UFightHistoryType11NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.user.UFightHistoryType1NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.user.UFightHistoryType4NewActivity;
import com.mirozo.qzqfightoutside.me.userManager.ModifyOtherPasswordActivity;
import com.mirozo.qzqfightoutside.me.userManager.ModifyOtherPowerActivity;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.imageDetail.ImageDetailActivity;
import com.mirozo.qzqfightoutside.widget.imageDetail.ImageDetailHActivity;
import com.mirozo.qzqfightoutside.widget.videoDetail.VideoNewActivity;
import com.mirozo.qzqfightoutside.widget.web.RotationWebActivity;
import com.mirozo.qzqfightoutside.widget.web.WatchFightWebActivity;

import java.io.Serializable;
import java.util.List;

/**
 * des:Activity跳转
 */

public class ActivityStartUtil {
    /**
     * Boxed Integer constants with the values 0 to 3; none of the helpers below read them.
     */
    public static final Integer NO_RELATION = 0;
    public static final Integer START_MY_FANS = 1;
    public static final Integer START_MY_ATTENT = 2;
    public static final Integer START_MY_FRIENDS = 3;

    /**
     * Adds no extras and no flags. When the Context is not an Activity, Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity, so callers should pass an Activity here and to
     * the other Context-typed helpers.
     */
    public static void startActivity(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public static void startScanBleQRcodeRsultActivity(Context context, String bleName) {
        Intent intent = new Intent(context, GetBleResultActivity.class);
        intent.putExtra("ble_name", bleName);
        context.startActivity(intent);
    }

    /**
     * This helper takes an Activity because startActivityForResult exists only on Activity. The
     * result comes back to that activity's onActivityResult under request code 2008.
     */
    public static void startBleConnectNewActivity(Activity context, int ble_list_type, int fight_id) {
        Intent intent = new Intent(context, BleConnectNewActivity.class);
        // The type and the fight id both go in as int extras, so the receiver must read them with
        // getIntExtra.
        intent.putExtra("ble_list_type", ble_list_type);
        intent.putExtra("fight_id", fight_id);
        context.startActivityForResult(intent, 2008);
    }

    public static void startPrepareFightNewActivity(Context context, int fight_id) {
        Intent intent = new Intent(context, PrepareFightActivity.class);
        intent.putExtra("fight_id", fight_id);
        context.startActivity(intent);
    }


    /**
     * Puts the group type number and its display name under separate keys, so the target screen
     * can show the name without looking it up from the number.
     */
    public static void startCreateTargetRoomActivity(Context context, int target_group_type, String target_group_type_name) {
        Intent intent = new Intent(context, CreateTargetRoomActivity.class);
        intent.putExtra("target_group_type", target_group_type);
        intent.putExtra("target_group_type_name", target_group_type_name);
        context.startActivity(intent);
    }


    /**
     * Both booleans are passed through unchanged. If the receiver reads them with a default of
     * false, a missing extra has the same effect as passing false.
     */
    public static void startClubFightMapActivity(Activity context, int club_map_id, int fight_type_id, boolean need_compass, boolean need_edit_map) {
        Intent intent = new Intent(context, ClubFightMapActivity.class);
        intent.putExtra("club_map_id", club_map_id);
        intent.putExtra("fight_type_id", fight_type_id);
        intent.putExtra("need_compass", need_compass);
        intent.putExtra("need_edit_map", need_edit_map);
        context.startActivity(intent);
    }

    /**
     * Sends the map photo string rather than a map id.
     */
    public static void startFightingMapActivity(Activity context, String club_map_photo, boolean need_compass) {
        Intent intent = new Intent(context, FightingMapActivity.class);
        intent.putExtra("club_map_photo", club_map_photo);
        intent.putExtra("need_compass", need_compass);
        context.startActivity(intent);
    }

    public static void startClubEditFightMapActivity(Activity context, int club_map_id, int fight_type_id) {
        Intent intent = new Intent(context, ClubEditFightMapActivity.class);
        intent.putExtra("club_map_id", club_map_id);
        intent.putExtra("fight_type_id", fight_type_id);
        context.startActivity(intent);
    }

    /**
     * The chosen point returns through onActivityResult under request code 2006.
     */
    public static void startSelectFightMapPointActivity(Activity context, int club_map_id) {
        Intent intent = new Intent(context, SelectFightMapPointActivity.class);
        intent.putExtra("club_map_id", club_map_id);
        context.startActivityForResult(intent, 2006);
    }

    /**
     * Returns true only when the stored token is non-empty. TextUtils.isEmpty treats both null and
     * "" as empty. On false, the login screen has already been opened, so the caller should stop
     * the action it was about to take.
     */
    public static boolean isLogin(Activity activity) {
        if (TextUtils.isEmpty(SharePreferenceUtil.getInstance(activity).getToken())) {
            startActivity(activity, LoginActivity.class);
            // The bottom-slide animation applies only because this call comes right after
            // startActivity. Android reads overridePendingTransition for the transition that was
            // just started, so moving it elsewhere loses the animation.
            activity.overridePendingTransition(R.anim.bottom_enter_anim, R.anim.bottom_exitnull_anim);
            return false;
        }
        return true;
    }

    /**
     * 地圖選取
     *
     * @param context
     * @param club_map_id
     */
    public static void startSelectClubMapActivity(Activity context, int club_map_id,int fight_type_id) {
        // Hands the current map id and the fight type to the list screen. The selection comes back
        // under request code 2004.
        Intent intent = new Intent(context, ClubMapSelectListActivity.class);
        intent.putExtra("club_map_id", club_map_id);
        intent.putExtra("fight_type_id", fight_type_id);
        context.startActivityForResult(intent, 2004);
    }


    /**
     * Takes the same two arguments as startSelectClubMapActivity but opens a different screen, and
     * it returns under request code 2005 instead of 2004.
     */
    public static void startClubFightMapSelectActivity(Activity context, int club_map_id, int fight_type_id) {
        Intent intent = new Intent(context, ClubFightMapSelectActivity.class);
        intent.putExtra("club_map_id", club_map_id);
        intent.putExtra("fight_type_id", fight_type_id);
        context.startActivityForResult(intent, 2005);
    }

    /**
     * The selected fence returns under request code 2012.
     */
    public static void startSelectClubFenceActivity(Activity context, int club_fence_id) {
        Intent intent = new Intent(context, ClubFenceSelectListActivity.class);
        intent.putExtra("club_fence_id", club_fence_id);
        context.startActivityForResult(intent, 2012);
    }

    /**
     * 创建比赛
     *
     * @param context
     */
    public static void startCreateFightActivity(Context context) {
        Intent intent = new Intent(context, RCreateFightActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示对话框图片详情
     *
     * @param context       上下文
     * @param imagePosition 显示
     * @param imageList     图片的链接列表
     */
    public static void startImageDetailActivity(Activity context, int imagePosition, List<String> imageList, boolean imageDownload) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("image_position", imagePosition);
        // Intent has no putExtra overload for List, and the cast selects the Serializable one. The
        // list's runtime class must therefore implement Serializable (ArrayList does), or this
        // line throws ClassCastException.
        intent.putExtra("image_list", (Serializable) imageList);
        intent.putExtra("image_download", imageDownload);
        context.startActivity(intent);
    }

    /**
     * 显示横板对话框图片详情
     *
     * @param context       上下文
     * @param imagePosition 显示
     * @param imageList     图片的链接列表
     */
    public static void startImageDetailHActivity(Activity context, int imagePosition, List<String> imageList, boolean imageDownload) {
        // Uses the same three keys and values as startImageDetailActivity and differs only in the
        // target class, which shows the horizontal layout.
        Intent intent = new Intent(context, ImageDetailHActivity.class);
        intent.putExtra("image_position", imagePosition);
        intent.putExtra("image_list", (Serializable) imageList);
        intent.putExtra("image_download", imageDownload);
        context.startActivity(intent);
    }

    /**
     * 圍欄編輯
     *
     * @param context
     * @param fence_id
     */
    public static void startClubFenceActivity(Activity context, int fence_id, String fence_name, String fence_string) {
        Intent intent = new Intent(context, ClubFenceActivity.class);
        // A fence_id of 0 means no existing fence. In that case none of the three extras are
        // written, and the editor starts empty. For example, (0, "A", "...") sends no name or
        // shape at all, while (5, "A", "...") sends all three.
        if (fence_id != 0) {
            intent.putExtra("fence_id", fence_id);
            intent.putExtra("fence_name", fence_name);
            intent.putExtra("fence_string", fence_string);
        }
        // The request code 2013 is sent whether the fence is new or existing, so the caller tells
        // the two cases apart from its own state.
        context.startActivityForResult(intent, 2013);
    }


    /**
     * 權限設置功能
     *
     * @param context
     * @param userId
     * @param userAccount
     * @param userName
     * @param userPower
     * @param fightPower
     */
    public static void startModifyOtherPowerActivity(Context context, int userId, String userAccount, String userName, boolean userPower, boolean fightPower) {
        Intent intent = new Intent(context, ModifyOtherPowerActivity.class);
        intent.putExtra("user_id", userId);
        // These two flags use key constants from the receiving activity, while the id, account and
        // name use literal strings that must match that activity's reads.
        intent.putExtra(ModifyOtherPowerActivity.USER_POWER, userPower);
        intent.putExtra(ModifyOtherPowerActivity.FIGHT_POWER, fightPower);
        intent.putExtra("user_account", userAccount);
        intent.putExtra("user_name", userName);
        context.startActivity(intent);
    }


    /**
     * 密碼修改
     *
     * @param context
     * @param useId
     * @param userAccount
     * @param userName
     */
    public static void startModifyOtherPasswordActivity(Context context, int useId, String userAccount, String userName) {
        Intent intent = new Intent(context, ModifyOtherPasswordActivity.class);
        // The parameter is named useId but is stored under "user_id", the same key that
        // startModifyOtherPowerActivity uses.
        intent.putExtra("user_id", useId);
        intent.putExtra("user_account", userAccount);
        intent.putExtra("user_name", userName);
        context.startActivity(intent);
    }

    /**
     * 打开网页
     *
     * @param context 上下文
     * @param url     网址
     * @param title   标题
     */
    public static void startWebViewActivity(Context context, String url, String title) {
        // Opens RotationWebActivity with the url and title passed as given. A null url or title is
        // stored as a null extra and not rejected here.
        Intent intent = new Intent(context, RotationWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 看直播网页
     *
     * @param context
     * @param fightId
     */
    public static void starWatchFightWebActivity(Context context, int fightId) {
        // Sends only the fight id, as an int under "fight_id".
        Intent intent = new Intent(context, WatchFightWebActivity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }

    /**
     * 裁判端比赛复盘
     *
     * @param context
     * @param fightId
     */
    public static void starRFightHistoryType1NewActivity(Context context, int fightId) {
        // The Javadoc marks this as referee-side fight replay. This helper and the five
        // starR/starU history helpers below it all send just "fight_id" and differ only in the
        // target class, so the caller chooses the class by fight type (1, 4 or 11).
        Intent intent = new Intent(context, RFightHistoryType1NewActivity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }

    public static void starFightResultType1Activity(Context context, int fightId) {
        // Shares the "fight_id" key with the history screens, so one fight id can open either the
        // result view or the replay view.
        Intent intent = new Intent(context, FightResultType1Activity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }

    /**
     * 裁判端比赛复盘
     *
     * @param context
     * @param fightId
     */
    public static void starRFightHistoryType4NewActivity(Context context, int fightId) {
        Intent intent = new Intent(context, RFightHistoryType4NewActivity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }

    public static void starFightResultType4Activity(Context context, int fightId) {
        Intent intent = new Intent(context, FightResultType4Activity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }

    /**
     * 裁判端比赛复盘
     *
     * @param context
     * @param fightId
     */
    public static void starRFightHistoryType11NewActivity(Context context, int fightId) {
        Intent intent = new Intent(context, RFightHistoryType11NewActivity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }

    public static void starUFightHistoryType1NewActivity(Context context, int fightId) {
        Intent intent = new Intent(context, UFightHistoryType1NewActivity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }

    public static void starUFightHistoryType4NewActivity(Context context, int fightId) {
        Intent intent = new Intent(context, UFightHistoryType4NewActivity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }

    public static void starUFightHistoryType11NewActivity(Context context, int fightId) {
        Intent intent = new Intent(context, UFightHistoryType11NewActivity.class);
        intent.putExtra("fight_id", fightId);
        context.startActivity(intent);
    }


    /**
     * 視頻詳情
     *
     * @param context
     * @param videoPath
     */
    public static void startVideoActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoNewActivity.class);
        intent.putExtra("video_path", videoPath);
        // need_cache is always true here, so callers cannot turn it off through this helper.
        intent.putExtra("need_cache", true);
        context.startActivity(intent);
    }


    /**
     * 文章詳情
     *
     * @param context
     * @param articleId
     */
    public static void startArticleDetailActivity(Context context, int articleId) {
        Intent intent = new Intent(context, ArticleDetailFullActivity.class);
        // The article id goes in as an int under "article_id".
        intent.putExtra("article_id", articleId);
        context.startActivity(intent);
    }

    /**
     * 选择视频封面
     *
     * @param context
     * @param videoPath
     */
    public static void startSelectVideoFrameActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, SelectVideoFrameActivity.class);
        // Passes only the video path. This helper starts the screen without a request code, so no
        // chosen frame returns through onActivityResult.
        intent.putExtra("video_path", videoPath);
        context.startActivity(intent);
    }


    /**
     * 文章和视频列表
     *
     * @param context
     */
    public static void startArticleListActivity(Context context, boolean isDelete) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        // The key is the lowercase "isdelete", not the parameter name, and the receiving screen
        // must read that exact spelling.
        intent.putExtra("isdelete", isDelete);
        context.startActivity(intent);
    }

}
