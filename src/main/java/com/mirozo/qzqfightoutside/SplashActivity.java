/*
 * Launch screen. When it is relaunched while the app is already running, it only closes. On first
 * use a privacy dialog must be accepted, with back and outside touches blocked, before the app is
 * initialised and routing begins; later launches skip straight to that step. Routing sends users
 * with no stored token to login after 500 ms. With a token, it fetches the user's details: success
 * caches them and opens MainActivity, an error opens MainActivity, and a failure clears stored
 * preferences and opens login.
 */
package com.mirozo.qzqfightoutside;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.http.HttpResultData.ResultUserBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.login.LoginActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.sharepreference.LocalParamUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;

public class SplashActivity extends BaseActivity {
    private LocalParamUtil localParamUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after finish skips the layout, the privacy check and the routing.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {//应用已在运行，仅被带到前台时直接关闭
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        localParamUtil = new LocalParamUtil(this);
        // MainApplication.initCreate runs only here or after consent is given, so initialisation
        // never happens before the privacy dialog has been accepted.
        if (!localParamUtil.getIsFirstUse()) {
            judgeLoginTimeOut();
            MainApplication.application.initCreate();
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle("隐私政策");
        customDialog.setContent("1、为了更好的提供服务，枪战圈会根据实际需要手机必要的用户信息。\n" +
                "2、基于您的授权，我们可能会根据不同功能获取您的不同权限，涉及位置、存储、相册等权限。您有权拒绝或者取消授权。\n" +
                "3、未经您同意，我们不会从第三方获取或向其提供您的信息。", false);
        customDialog.setPositiveButton("同意并继续", new CustomDialog.OnPositiveListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // The consent flag is stored first so the next launch skips the dialog, then
                // routing and initialisation start, and only then is the dialog closed.
                localParamUtil.putIsFirstUse();
                judgeLoginTimeOut();
                MainApplication.application.initCreate();
                dialog.cancel();
            }
        });
        customDialog.setNegativeButton("退出", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                // Exiting leaves the first-use flag unset, so the dialog appears again on the next
                // launch.
                finish();
            }
        });
        customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events with a zero repeat count are consumed, so back cannot dismiss
                // the dialog; auto-repeated events return false and go to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The content height is capped at two thirds of screenHeight, for example 1280 px on a
        // 1920 px screen.
        customDialog.setContentMaxHeight(screenHeight * 2 / 3);
        customDialog.setCancelOutside(false);
        customDialog.show();
    }

    private void judgeLoginTimeOut() {
        // With no stored token no request is made, and the user goes to login after a short delay.
        if (TextUtils.isEmpty(SharePreferenceUtil.getInstance(this).getToken())) {
            delayStartMainActivity();
            return;
        }
        // The response may arrive after the user has left this screen, so each callback first
        // checks that nowClass is still registered in ActivityCollector before touching
        // preferences or starting a screen.
        RetrofitHttpTask.getDetailMeData(SharePreferenceUtil.getInstance(this).getToken(), SharePreferenceUtil.getInstance(this).getUserId(),
                new RetrofitHttpTask.OnResponseListener<ResultUserBean>() {
                    @Override
                    public void onSuccess(ResultUserBean userBean) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // On success, permission flags, sex, nickname and a photo path resolved
                        // through ImageVideoUtils are cached before MainActivity opens.
                        SharePreferenceUtil.getInstance(SplashActivity.this).setPowerSA(userBean.powerSA);
                        SharePreferenceUtil.getInstance(SplashActivity.this).setPowerUser(userBean.powerUser);
                        SharePreferenceUtil.getInstance(SplashActivity.this).setPowerFight(userBean.powerFight);
                        SharePreferenceUtil.getInstance(SplashActivity.this).setPowerArticle(userBean.powerArticle);
                        SharePreferenceUtil.getInstance(SplashActivity.this).setSex(userBean.sex);
                        SharePreferenceUtil.getInstance(SplashActivity.this).setUserNickname(userBean.userName);
                        SharePreferenceUtil.getInstance(SplashActivity.this).setUserPhoto(ImageVideoUtils.getMediaPath(userBean.userPhoto));
                        ActivityStartUtil.startActivity(SplashActivity.this, MainActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // On an error the cached session is kept and MainActivity still opens, so
                        // the user is not logged out.
                        ActivityStartUtil.startActivity(SplashActivity.this, MainActivity.class);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // On a failure the stored preferences are cleared through
                        // deleteSharePreference, and the user is sent to login.
                        SharePreferenceUtil.getInstance(SplashActivity.this).deleteSharePreference();
                        ActivityStartUtil.startActivity(SplashActivity.this, LoginActivity.class);
                        finish();
                    }
                });
    }

    /**
     * Despite its name, this opens LoginActivity after 500 ms and then closes the splash screen;
     * the runnable is not cancelled anywhere in this class.
     */
    private void delayStartMainActivity() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ActivityStartUtil.startActivity(SplashActivity.this, LoginActivity.class);
                finish();
            }
        };
        handler.postDelayed(runnable, 500);
    }
}
