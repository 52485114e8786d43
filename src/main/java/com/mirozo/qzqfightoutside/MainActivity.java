/*
 * Home screen that shows a different set of entries depending on the permission flags stored in
 * SharePreferenceUtil, and routes each tap to the matching screen. onCreate binds the views, fills
 * the header and chooses the referee or user panel through judgeLogin, then asks the server about
 * updates. onResume reloads the organization each time the screen returns. EventBus events redraw
 * the panels or close the screen. The update flow runs checkUpdate, then updateDialog (and
 * stopDialog when the user cancels an unsupported version), then updateApk, and finishes either at
 * once or in onRequestPermissionsResult through the shared updateUrl and updateImpl fields.
 */
package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.QRcode.ScanLoginQRcodeActivity;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.eventbus.Logout;
import com.mirozo.qzqfightoutside.eventbus.UserMsgChange;
import com.mirozo.qzqfightoutside.fight.bean.OrganizationBean;
import com.mirozo.qzqfightoutside.fight.fence.ClubFenceListActivity;
import com.mirozo.qzqfightoutside.fight.map.referee.ClubMapListActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectAllFightActivity;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.userV2New.fast.USelectFightActivity;
import com.mirozo.qzqfightoutside.fighttarget.referee.RFightTargetPresenter;
import com.mirozo.qzqfightoutside.fighttarget.referee.RTargetRoomListActivity;
import com.mirozo.qzqfightoutside.fighttarget.user.UFightTargetPresenter;
import com.mirozo.qzqfightoutside.fighttarget.user.UTargetRoomListActivity;
import com.mirozo.qzqfightoutside.http.HttpResultData.UpdateBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.login.LoginActivity;
import com.mirozo.qzqfightoutside.me.ammunition.RefereeBleConnectActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.referee.RFightHistoryActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.user.UFightHistoryActivity;
import com.mirozo.qzqfightoutside.me.fightVideo.RFightVideoActivity;
import com.mirozo.qzqfightoutside.me.modifyUser.ModifyMeMsgActivity;
import com.mirozo.qzqfightoutside.me.setting.UserSettingActivity;
import com.mirozo.qzqfightoutside.me.userManager.CreateUserActivity;
import com.mirozo.qzqfightoutside.me.userManager.UserListActivity;
import com.mirozo.qzqfightoutside.me.watchFight.RWatchFightActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.ShadowLayout;
import com.mirozo.qzqfightoutside.widget.widgetUtils.UpdateImpl;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseImmersiveActivity implements View.OnClickListener {
    private LinearLayout actionbarLayout;
    private ImageView menuBtn;
    private ImageView userPhoto;
    private TextView powerMax;
    private TextView userName;
    private TextView organizationName;
    private TextView organizationDomain;
    private TextView userAccount;
    private TextView userPower;
    private LinearLayout userLayout;
    private TextView ammunitionBox;
    private TextView videoUpload;
    private TextView fence;
    private TextView mapImg;

    private TextView refereeFightHistoryText;
    private TextView manageFightText;
    private TextView manageTargetText;
    /**
     * Read on every redraw and every click, so the panels and the permission checks follow
     * whatever is stored at that moment rather than a copy taken at start.
     */
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Stays null until updateApk first needs to download; both updateApk branches set it before
     * asking for storage permission, so it is set when onRequestPermissionsResult uses it.
     */
    private UpdateImpl updateImpl;
    // the address updateApk was given, downloaded once the storage grant (1004) arrives
    private String updateUrl;
    private ScrollView refereeLayout;
    private TextView addAccount;
    private TextView manageAccount;
    private ShadowLayout joinFight;
    private ShadowLayout scan;
    private ShadowLayout userFightHistory;
    private ShadowLayout watchFight;
    private ShadowLayout manageFight;
    private ShadowLayout manageTarget;
    private ShadowLayout joinTarget;
    private ShadowLayout userExplain;
    private ShadowLayout refereeExplain;
    private ShadowLayout refereeFightHistory;

    /**
     * Second copies of the user panel buttons; onClick sends each to the same screen as its
     * counterpart without the suffix.
     */
    private ShadowLayout joinFight2;
    private ShadowLayout scan2;
    private ShadowLayout userFightHistory2;
    private ShadowLayout watchFight2;
    private ShadowLayout joinTarget2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must stay paired with the unregister in onDestroy; registering twice or never
        // unregistering would keep this finished screen receiving events.
        EventBus.getDefault().register(this);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);

        initView();

        // judgeLogin runs after initView because it writes into the views that initView looks up;
        // calling it earlier would hit null fields.
        judgeLogin();
        checkUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//这是运行在主线程中，子线程不行
    public void onMainChangePage(UserMsgChange msgObj) {
        judgeLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//这是运行在主线程中，子线程不行
    public void onLogout(Logout logout) {
        finish();
    }

    private void initView() {
        actionbarLayout = (LinearLayout) findViewById(R.id.actionbar_layout);
        // The action bar layout goes to the base class, which adjusts it for the immersive status
        // bar.
        setImmersiveLayout(actionbarLayout);

        menuBtn = (ImageView) findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(this);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        userPhoto.setOnClickListener(this);
        powerMax = (TextView) findViewById(R.id.power_max);
        userName = (TextView) findViewById(R.id.user_name);
        organizationName = (TextView) findViewById(R.id.organization_name);
        organizationDomain = (TextView) findViewById(R.id.organization_domain);
        userAccount = (TextView) findViewById(R.id.user_account);
        userPower = (TextView) findViewById(R.id.user_power);

        refereeLayout = (ScrollView) findViewById(R.id.referee_layout);
        addAccount = (TextView) findViewById(R.id.add_account);
        addAccount.setOnClickListener(this);
        manageAccount = (TextView) findViewById(R.id.manage_account);
        manageAccount.setOnClickListener(this);
        ammunitionBox = (TextView) findViewById(R.id.ammunition_box);
        ammunitionBox.setOnClickListener(this);
        videoUpload = (TextView) findViewById(R.id.video_upload);
        videoUpload.setOnClickListener(this);
        fence = (TextView) findViewById(R.id.fence);
        fence.setOnClickListener(this);
        mapImg = (TextView) findViewById(R.id.map_img);
        mapImg.setOnClickListener(this);
        manageFight = (ShadowLayout) findViewById(R.id.manage_fight);
        manageFightText = (TextView) findViewById(R.id.manage_fight_text);
        manageFight.setOnClickListener(this);
        manageTarget = (ShadowLayout) findViewById(R.id.manage_target);
        manageTargetText = (TextView) findViewById(R.id.manage_target_text);
        manageTarget.setOnClickListener(this);
        refereeFightHistory = (ShadowLayout) findViewById(R.id.referee_fight_history);
        refereeFightHistoryText = (TextView) findViewById(R.id.referee_fight_history_text);
        refereeFightHistory.setOnClickListener(this);
        refereeExplain = (ShadowLayout) findViewById(R.id.referee_explain);
        refereeExplain.setOnClickListener(this);

        userLayout = (LinearLayout) findViewById(R.id.user_layout);
        joinFight = (ShadowLayout) findViewById(R.id.join_fight);
        joinFight.setOnClickListener(this);
        scan = (ShadowLayout) findViewById(R.id.scan);
        scan.setOnClickListener(this);
        userFightHistory = (ShadowLayout) findViewById(R.id.user_fight_history);
        userFightHistory.setOnClickListener(this);
        watchFight = (ShadowLayout) findViewById(R.id.watch_fight);
        watchFight.setOnClickListener(this);
        joinTarget = (ShadowLayout) findViewById(R.id.join_target);
        joinTarget.setOnClickListener(this);
        joinFight2 = (ShadowLayout) findViewById(R.id.join_fight_2);
        joinFight2.setOnClickListener(this);
        scan2 = (ShadowLayout) findViewById(R.id.scan_2);
        scan2.setOnClickListener(this);
        userFightHistory2 = (ShadowLayout) findViewById(R.id.user_fight_history_2);
        userFightHistory2.setOnClickListener(this);
        watchFight2 = (ShadowLayout) findViewById(R.id.watch_fight_2);
        watchFight2.setOnClickListener(this);
        joinTarget2 = (ShadowLayout) findViewById(R.id.join_target_2);
        joinTarget2.setOnClickListener(this);
        userExplain = (ShadowLayout) findViewById(R.id.user_explain);
        userExplain.setOnClickListener(this);
    }

    private void getOrganization() {
        // The request uses the stored user id and token; on success the result is both saved to
        // preferences and shown in the header.
        RetrofitHttpTask.getOrganization(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), new RetrofitHttpTask.OnResponseListener<OrganizationBean>() {
            @Override
            public void onSuccess(OrganizationBean bean) {
                sharePreferenceUtil.setOrganization(bean.organizationId);
                sharePreferenceUtil.setOrganizationName(bean.name);
                organizationName.setText("单位：" + bean.name);
                organizationDomain.setText("缩写：" + bean.domain);
            }

            @Override
            public void onError(Throwable t, String str) {

            }

            @Override
            public void onFailure(int state, String msg) {
                // Only 401 is handled: stored preferences are wiped, login opens and this screen
                // closes, so an expired token forces a fresh sign-in. Other failures and errors
                // leave the header unchanged.
                if (state == 401) {
                    sharePreferenceUtil.deleteSharePreference();
                    ActivityStartUtil.startActivity(MainActivity.this, LoginActivity.class);
                    finish();
                }
            }
        });
    }

    private void checkUpdate() {
        // The result may arrive after the user has left the screen, which is why onSuccess checks
        // first that the screen is still listed before showing any dialog.
        RetrofitHttpTask.checkUpdate(RetrofitHttpTask.CHECK_UPDATE_URL, new RetrofitHttpTask.OnResponseListener<UpdateBean>() {
            @Override
            public void onSuccess(final UpdateBean result) {
                // 不再开启新的Activity
                if (!ActivityCollector.isActivityExist(nowClass))
                    return;
                int versionCode = MyUtil.getAppVersionCode(MainActivity.this);
                // Only a result whose force flag is set continues; otherwise no dialog is shown at
                // all.
                if (!result.force)
                    return;
                // A dialog appears only for a newer server version, e.g. installed 12 and server
                // 15 gives a dialog, while server 12 gives none; an installed code of 0 also skips
                // the dialog.
                if (versionCode != 0 && result.versionCode > versionCode)
                    updateDialog(versionCode, result);
            }

            @Override
            public void onError(Throwable t, String str) {
            }

            @Override
            public void onFailure(int state, String msg) {
            }
        });
    }

    private void updateDialog(final int versionCode, final UpdateBean result) {
        // The dialog cannot be dismissed by tapping outside, so the user must pick update or
        // cancel.
        new CustomDialog(this, R.style.dialog).setTitle("检测到新版本").setCancelOutside(false)
                .setContent("版本：" + result.versionName + "\n" + result.info)
                .setPositiveButton("更新", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        updateApk(result.url);
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                // Cancelling still blocks versions at or below stopVersionCode: with installed 12
                // and stop 12 the stop dialog follows, with installed 13 nothing more happens.
                if (versionCode <= result.stopVersionCode) {
                    stopDialog(result);
                }
            }
        }).show();
    }

    private void stopDialog(final UpdateBean result) {
        // Default text used when the server gives no stopVersionReason; a non-empty reason
        // replaces it.
        String str = "当前版本已不再维护，请更新至最新版本";
        if (!TextUtils.isEmpty(result.stopVersionReason)) {
            str = result.stopVersionReason;
        }
        new CustomDialog(this, R.style.dialog).setTitle("提示").setCancelOutside(false)
                .setContent(str).setPositiveButton("更新", new CustomDialog.OnPositiveListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                updateApk(result.url);
                dialog.cancel();
            }
        }).setNegativeButton("退出应用", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                // Leaving the stop dialog without updating finishes this screen, the only other
                // choice it offers.
                finish();
            }
        }).show();
    }

    /*
        如果已下载的 apk 文件存在且版本号比当前版本新,则弹出提示框询问是否安装
        否则直接去下载.
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1004 is the request code that updateApk passes when asking for storage; the url argument
        // is not available here, so the download uses updateUrl saved by updateApk. A denied or
        // empty result leaves the download undone.
        if (requestCode == 1004 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateImpl.download(updateUrl);
        }
    }

    private void updateApk(final String url) {
        // Saved before the permission request, because the grant callback can only reach the
        // address through this field.
        updateUrl = url;
        File file = MyUtil.getInstallApkFile(this);
        // The saved file counts only when its own version code is above the installed one, e.g.
        // installed 12 and file 15 offers install, while a file of 12 or lower leads straight to a
        // new download.
        if (file.exists() &&
                MyUtil.getAppVersionCode(getApplicationContext()) < MyUtil.getDownloadApkVersionCode(getApplicationContext(), file.getAbsolutePath())) {
            CustomDialog customDialog = new CustomDialog(this, R.style.dialog);
            customDialog.setTitle("提示").setContent("检测到新版本已下载，是否安装？")
                    .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            MyUtil.installAPK(getApplicationContext());
                        }
                    }).setNegativeButton("重新下载", new CustomDialog.OnNegativeListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    // Same lazy set-up as the else branch, so the download can start whichever
                    // branch runs first.
                    if (updateImpl == null) {
                        updateImpl = UpdateImpl.getInstance();
                        updateImpl.init(getApplicationContext());
                    }
                    PermissionsUtil permission = new PermissionsUtil();
                    // A true result starts the download at once; otherwise the download waits for
                    // onRequestPermissionsResult with 1004.
                    if (permission.requestAllPermission(MainActivity.this, 1004, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        updateImpl.download(url);
                }
            }).show();
            // Unlike the update and stop dialogs, this one is set so a tap outside may close it;
            // it is called after show.
            customDialog.setCancelOutside(true);
        } else {
            if (updateImpl == null) {
                updateImpl = UpdateImpl.getInstance();
                updateImpl.init(getApplicationContext());
            }
            PermissionsUtil permission = new PermissionsUtil();
            if (permission.requestAllPermission(MainActivity.this, 1004, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                updateImpl.download(url);
        }
    }

    private void judgeLogin() {
        // A stored user id of 0 takes the else branch, hiding both panels, so only the header
        // stays.
        if (sharePreferenceUtil.getUserId() != 0) {
            MyUtil.setAvatar(this, sharePreferenceUtil.getUserPhoto(), userPhoto);
            userName.setText(sharePreferenceUtil.getUserNickname());
            userAccount.setText("账号：" + sharePreferenceUtil.getAccount());
            // The powerMax label shows only with the SA flag and is hidden again when the flag is
            // cleared on a later redraw.
            if (sharePreferenceUtil.getPowerSA()) {
                powerMax.setVisibility(View.VISIBLE);
            } else {
                powerMax.setVisibility(View.GONE);
            }
            // Either the fight or the user-management flag selects the referee panel; a user with
            // neither gets the plain user panel and an empty permission line.
            if (sharePreferenceUtil.getPowerFight() || sharePreferenceUtil.getPowerUser()) {//裁判端
                refereeLayout.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.GONE);
                // Colours go back to their stored originals before the greying below, so a redraw
                // after gaining a permission does not keep entries grey from an earlier call. On
                // the first call the originals are saved before any greying, so the saved colours
                // are never the grey one.
                restoreTextColor(addAccount, manageAccount, ammunitionBox, videoUpload, fence, mapImg,
                        manageFightText, manageTargetText, refereeFightHistoryText);
                StringBuilder str = new StringBuilder();
                str.append("权限：");
                if (sharePreferenceUtil.getPowerUser()) {
                    // Each granted permission adds a label followed by a 、 separator; entries the
                    // user lacks are greyed instead.
                    str.append("管理账号、");
                } else {
                    addAccount.setTextColor(resource.getColor(R.color.colorUnUse));
                    manageAccount.setTextColor(resource.getColor(R.color.colorUnUse));
                }
                if (sharePreferenceUtil.getPowerFight()) {
                    str.append("管理战事、");
                } else {
                    ammunitionBox.setTextColor(resource.getColor(R.color.colorUnUse));
                    videoUpload.setTextColor(resource.getColor(R.color.colorUnUse));
                    fence.setTextColor(resource.getColor(R.color.colorUnUse));
                    mapImg.setTextColor(resource.getColor(R.color.colorUnUse));
                    manageFightText.setTextColor(resource.getColor(R.color.colorUnUse));
                    manageTargetText.setTextColor(resource.getColor(R.color.colorUnUse));
                    refereeFightHistoryText.setTextColor(resource.getColor(R.color.colorUnUse));
                }
                // Drops the trailing 、, e.g. only user power gives 权限：管理账号、 which becomes 权限：管理账号.
                // This branch is entered only when at least one flag is set, so at least one
                // separator is there to remove.
                str.deleteCharAt(str.length() - 1);
                userPower.setText(str);
            } else {
                refereeLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.VISIBLE);
                // Clears any permission text left from an earlier referee redraw.
                userPower.setText("");
            }
        } else {
            refereeLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
        }
    }

    // The first call keeps each view's own colours in its tag. Later calls put those colours back.
    private void restoreTextColor(TextView... views) {
        for (TextView view : views) {
            // A null tag marks a view not yet seen; its tag is then reused only for these colours,
            // so other code setting these tags would break the restore.
            if (view.getTag() == null) {
                view.setTag(view.getTextColors());
            } else {
                view.setTextColor((ColorStateList) view.getTag());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解除订阅
        // These static holders and service instances are cleared when this screen goes away, so a
        // later start builds them anew instead of reusing state from the old session.
        MainApplication.destroyRefereeFightPresenter();
        MainApplication.destroyUserFightPresenter();
        MainApplication.destroyUserFightTargetPresenter();
        MainApplication.destroyRefereeFightTargetPresenter();
        BleService.clearInstance();
        SocketService.clearInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the organization header and the 401 check
        // repeat whenever the user comes back to this screen.
        getOrganization();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Greyed entries stay clickable, so the permission flag is checked again here and a
        // missing permission shows the 没有权限 toast instead of opening the screen.
        switch (view.getId()) {
            case R.id.menu_btn:
                ActivityStartUtil.startActivity(this, UserSettingActivity.class);
                break;
            case R.id.user_photo:
                // The profile editor opens only with a non-empty stored token; otherwise the tap
                // does nothing.
                if (!TextUtils.isEmpty(sharePreferenceUtil.getToken())) {
                    ActivityStartUtil.startActivity(this, ModifyMeMsgActivity.class);
                }
                break;
            case R.id.add_account:
                if (sharePreferenceUtil.getPowerUser()) {
                    ActivityStartUtil.startActivity(this, CreateUserActivity.class);
                } else {
                    MyToast.showText(this, "没有权限");
                }
                break;
            case R.id.manage_account:
                if (sharePreferenceUtil.getPowerUser()) {
                    ActivityStartUtil.startActivity(this, UserListActivity.class);
                } else {
                    MyToast.showText(this, "没有权限");
                }
                break;
            case R.id.ammunition_box:
                if (sharePreferenceUtil.getPowerFight()) {
                    ActivityStartUtil.startActivity(this, RefereeBleConnectActivity.class);
                } else {
                    MyToast.showText(this, "没有权限");
                }
                break;
            case R.id.video_upload:
                if (sharePreferenceUtil.getPowerFight()) {
                    ActivityStartUtil.startActivity(this, RFightVideoActivity.class);
                } else {
                    MyToast.showText(this, "没有权限");
                }
                break;
            case R.id.fence:
                if (sharePreferenceUtil.getPowerFight()) {
                    ActivityStartUtil.startActivity(this, ClubFenceListActivity.class);
                } else {
                    MyToast.showText(this, "没有权限");
                }
                break;
            case R.id.map_img:
                if (sharePreferenceUtil.getPowerFight())
                    ActivityStartUtil.startActivity(this, ClubMapListActivity.class);
                else
                    MyToast.showText(this, "没有权限");
                break;

            case R.id.join_fight:
                ActivityStartUtil.startActivity(this, USelectFightActivity.class);
                break;
            case R.id.join_fight_2:
                ActivityStartUtil.startActivity(this, USelectFightActivity.class);
                break;
            case R.id.join_target:
                // The current user id is handed to the presenter before the room list opens, so
                // the list works for the signed-in user.
                UFightTargetPresenter.getInstance(getApplicationContext()).setUserId(SharePreferenceUtil.getInstance(this).getUserId());
                ActivityStartUtil.startActivity(this, UTargetRoomListActivity.class);
                break;
            case R.id.join_target_2:
                UFightTargetPresenter.getInstance(getApplicationContext()).setUserId(SharePreferenceUtil.getInstance(this).getUserId());
                ActivityStartUtil.startActivity(this, UTargetRoomListActivity.class);
                break;
            case R.id.scan:
                ActivityStartUtil.startActivity(this, ScanLoginQRcodeActivity.class);
                break;
            case R.id.scan_2:
                ActivityStartUtil.startActivity(this, ScanLoginQRcodeActivity.class);
                break;
            case R.id.user_fight_history:
                ActivityStartUtil.startActivity(this, UFightHistoryActivity.class);
                break;
            case R.id.user_fight_history_2:
                ActivityStartUtil.startActivity(this, UFightHistoryActivity.class);
                break;
            case R.id.watch_fight:
                ActivityStartUtil.startActivity(this, RWatchFightActivity.class);
                break;
            case R.id.watch_fight_2:
                ActivityStartUtil.startActivity(this, RWatchFightActivity.class);
                break;
            case R.id.manage_fight:
                if (sharePreferenceUtil.getPowerFight())
                    ActivityStartUtil.startActivity(this, RSelectAllFightActivity.class);
                else
                    MyToast.showText(this, "没有权限");
                break;
            case R.id.manage_target:
                if (sharePreferenceUtil.getPowerFight()) {
                    // As with joining a target, the referee presenter gets the user id first, and
                    // only when the fight permission allows the screen to open.
                    RFightTargetPresenter.getInstance(getApplicationContext()).setUserId(sharePreferenceUtil.getUserId());
                    ActivityStartUtil.startActivity(this, RTargetRoomListActivity.class);
                } else {
                    MyToast.showText(this, "没有权限");
                }
                break;
            case R.id.referee_fight_history:
                if (sharePreferenceUtil.getPowerFight())
                    ActivityStartUtil.startActivity(this, RFightHistoryActivity.class);
                else
                    MyToast.showText(this, "没有权限");
                break;
            case R.id.referee_explain:
                // Both explain buttons open the same article list with the same false argument.
                ActivityStartUtil.startArticleListActivity(this, false);
                break;
            case R.id.user_explain:
                ActivityStartUtil.startArticleListActivity(this, false);
                break;
        }
    }
}
