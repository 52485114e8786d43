/*
 * Runs the settings menu: version label, update check, password change, privacy page, logout, and
 * two buttons reserved for one organization value. initView wires every button to the shared
 * onClick switch and shows the installed version name. The update path starts in checkUpdate,
 * which asks the server for the latest build and offers a dialog. It then goes to updateApk, which
 * either installs an already downloaded package or downloads again after asking for storage access
 * under request code 1004. updateUrl and the lazily created updateImpl are shared between
 * updateApk and onRequestPermissionsResult, so a grant that arrives later can resume the same
 * download.
 */
package com.mirozo.qzqfightoutside.me.setting;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.community.IssueRichActivity;
import com.mirozo.qzqfightoutside.eventbus.Logout;
import com.mirozo.qzqfightoutside.http.HttpResultData.UpdateBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.login.LoginActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import com.mirozo.qzqfightoutside.widget.widgetUtils.UpdateImpl;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UserSettingActivity extends BaseImmersiveActivity implements View.OnClickListener {
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private TextView changePassword, logout, versionCode, checkUpdate, issueBtn,policyBtn,deleteBtn;
    /**
     * Created on first need in updateApk through getInstance and init with the application
     * context, never in onCreate.
     */
    private UpdateImpl updateImpl;
    // the address updateApk was given, downloaded once the storage grant (1004) arrives
    private String updateUrl;
    private WaitDialogUtil waitDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_menu);
        waitDialogUtil = new WaitDialogUtil(this);
        initView();
    }

    private void initView() {
        actionbarLayout = findViewById(R.id.actionbar_layout);
        //透明状态栏并且设置actionbar的paddingTop值
        setImmersiveBar(actionbarLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        deleteBtn=findViewById(R.id.delete_btn);
        issueBtn = findViewById(R.id.issue_btn);
        policyBtn=findViewById(R.id.policy_btn);
        checkUpdate = findViewById(R.id.check_update);
        changePassword = findViewById(R.id.change_password);
        logout = findViewById(R.id.logout);
        deleteBtn.setOnClickListener(this);
        issueBtn.setOnClickListener(this);
        policyBtn.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        logout.setOnClickListener(this);
        versionCode = findViewById(R.id.version_code);

        // The version name comes from this package's own info. If the lookup throws, the stack
        // trace is printed and the label keeps whatever the layout set.
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            String versionName = "Ver " + packageInfo.versionName;
            versionCode.setText("当前版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only an organization value of exactly 1 shows the publish and delete buttons; every
        // other value hides them.
        if (SharePreferenceUtil.getInstance(this).getOrganization() == 1) {
            issueBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        }
        else {
            issueBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.delete_btn:
                // Both the delete and publish buttons need a non-empty admin token. A null or
                // empty token sends the user to QzqLoginActivity, and they must tap again after
                // signing in there.
                String adminToken=SharePreferenceUtil.getInstance(this).getAdminToken();
                if (!TextUtils.isEmpty(adminToken)){
                    ActivityStartUtil.startArticleListActivity(this,true);
                }
                else {
                    ActivityStartUtil.startActivity(this, QzqLoginActivity.class);
                }
                break;
            case R.id.check_update:
                checkUpdate();
                break;
            case R.id.change_password:
                ActivityStartUtil.startActivity(this, ModifyMePasswordActivity.class);
                break;
            case R.id.issue_btn:
                String adminToken1=SharePreferenceUtil.getInstance(this).getAdminToken();
                if (!TextUtils.isEmpty(adminToken1)){
                    ActivityStartUtil.startActivity(this, IssueRichActivity.class);
                }
                else {
                    ActivityStartUtil.startActivity(this, QzqLoginActivity.class);
                }
                break;
            case R.id.policy_btn:
                ActivityStartUtil.startWebViewActivity(this, RetrofitHttpTask.getPrivacyRule(), "隐私政策");
                break;
            case R.id.logout:
                // Same logout order as after a password change: stored preferences cleared, Logout
                // posted on EventBus, LoginActivity opened, then this screen closed.
                SharePreferenceUtil.getInstance(UserSettingActivity.this).deleteSharePreference();
                EventBus.getDefault().post(new Logout());
                ActivityStartUtil.startActivity(this, LoginActivity.class);
                finish();
                break;
        }
    }

    private void checkUpdate() {
        // Every callback cancels the progress dialog opened here, and onSuccess does so before the
        // existence check, so the dialog is dismissed even when the screen has gone.
        waitDialogUtil.showProgressDialog("");
        RetrofitHttpTask.checkUpdate(RetrofitHttpTask.CHECK_UPDATE_URL, new RetrofitHttpTask.OnResponseListener<UpdateBean>() {
            @Override
            public void onSuccess(UpdateBean result) {
                waitDialogUtil.cancelDialog();
                if (!ActivityCollector.isActivityExist(nowClass)) return;
                int appVersionCode = MyUtil.getAppVersionCode(UserSettingActivity.this);
                // A local version code of 0 ends the check with no dialog and no toast.
                if (appVersionCode == 0) {
                    return;
                }
                // Only a strictly greater server code triggers the prompt. A server code of 12
                // against an installed 11 offers the update, while 11 against 11 falls through to
                // the already-latest toast.
                if (result.versionCode > appVersionCode) {
                    CustomDialog customDialog = new CustomDialog(UserSettingActivity.this, R.style.dialog);
                    customDialog.setTitle("检测到新版本")
                            .setContent("版本：" + result.versionName + "\n" + result.info)
                            .setPositiveButton("更新", new CustomDialog.OnPositiveListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    // updateApk decides between installing a cached package and
                                    // downloading anew; the dialog is cancelled right after.
                                    updateApk(result.url);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                                @Override
                                public void onNegativeClick(Dialog dialog) {
                                    //do nothing
                                }
                            })
                            .show();
                    customDialog.setCancelOutside(true);
                } else {
                    MyToast.showText(UserSettingActivity.this, "当前已是最新版本");
                }
            }

            @Override
            public void onError(Throwable e, String errorMsg) {
                MyToast.showText(UserSettingActivity.this, errorMsg);
                waitDialogUtil.cancelDialog();
            }

            @Override
            public void onFailure(int code, String msg) {
                MyToast.showText(UserSettingActivity.this, msg);
                waitDialogUtil.cancelDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, which matches the single storage permission asked
        // for under 1004. updateImpl was already created by updateApk before that request.
        if (requestCode == 1004 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateImpl.download(updateUrl);
        }
    }

    private void updateApk(final String url) {
        // Saved before any dialog or permission request, so the permission callback downloads the
        // same address.
        updateUrl = url;
        File installApkFile = MyUtil.getInstallApkFile(this);
        // A cached package is offered only when it exists and its version code is above the
        // installed one. For example, installed 11 with file 12 prompts, while file 11 or no file
        // goes straight to downloading.
        if (installApkFile.exists() && MyUtil.getAppVersionCode(getApplicationContext()) <
                MyUtil.getDownloadApkVersionCode(getApplicationContext(), installApkFile.getAbsolutePath())) {
            CustomDialog customDialog = new CustomDialog(this, R.style.dialog);
            customDialog.setTitle("提示")
                    .setContent("检测到新版本已下载，是否安装？")
                    .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            // Installing uses the cached package that MyUtil locates, not the url
                            // just received.
                            MyUtil.installAPK(getApplicationContext());
                        }
                    })
                    .setNegativeButton("重新下载", new CustomDialog.OnNegativeListener() {
                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            // Re-download repeats the lazy set-up, since updateImpl is still null
                            // if no download has run yet in this activity.
                            if (updateImpl == null) {
                                updateImpl = UpdateImpl.getInstance();
                                updateImpl.init(UserSettingActivity.this.getApplicationContext());
                            }
                            PermissionsUtil permissionsUtil = new PermissionsUtil();
                            // When requestAllPermission returns true the download starts at once.
                            // Otherwise it is left to onRequestPermissionsResult, which uses
                            // updateUrl under the same code 1004.
                            if (permissionsUtil.requestAllPermission(UserSettingActivity.this, 1004, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                updateImpl.download(url);
                            }
                        }
                    })
                    .show();
            customDialog.setCancelOutside(true);
        } else {
            if (updateImpl == null) {
                updateImpl = UpdateImpl.getInstance();
                updateImpl.init(UserSettingActivity.this.getApplicationContext());
            }
            // Same lazy set-up and permission gate as the re-download button. Both paths reach
            // UpdateImpl.download only after requestAllPermission returns true or the 1004 grant
            // arrives.
            PermissionsUtil permissionsUtil = new PermissionsUtil();
            if (permissionsUtil.requestAllPermission(this, 1004, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                updateImpl.download(url);
            }
        }
    }
}
