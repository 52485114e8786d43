/*
 * Lets a signed-in user change their password and then forces a fresh sign-in. On create, the
 * shared preference helper is fetched and the views are wired. Tapping the confirm button checks
 * both fields locally, then sends the stored user id and token with the old and new password
 * through RetrofitHttpTask. Each response callback first asks ActivityCollector whether this
 * screen still exists and returns early if not, so a late reply never touches a closed screen. A
 * success wipes the stored preferences, posts Logout on EventBus, opens LoginActivity and closes
 * this screen. Errors and failures only show the message they carry.
 */
package com.mirozo.qzqfightoutside.me.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.eventbus.Logout;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.login.LoginActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;

import org.greenrobot.eventbus.EventBus;

public class ModifyMePasswordActivity extends BaseImmersiveActivity implements View.OnClickListener {
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private EditText oldPassword,newPassword;
    private RoundTextView sureBtn;
    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // Kept as a field because the confirm handler reads the user id and token from it, and the
        // success callback clears it.
        sharePreferenceUtil=SharePreferenceUtil.getInstance(this);
        initView();
    }

    private void initView(){
        actionbarLayout = findViewById(R.id.actionbar_layout);
        //透明状态栏并且设置actionbar的paddingTop值
        setImmersiveBar(actionbarLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        oldPassword=findViewById(R.id.old_password);
        newPassword=findViewById(R.id.new_password);
        sureBtn=findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.sure_btn:
                // The old password is checked first, so with both fields empty only its message
                // shows. Only a zero-length field is rejected, so text made of spaces passes and
                // is sent as typed.
                if (TextUtils.isEmpty(oldPassword.getText().toString())){
                    MyToast.showText(this,"旧密码不能为空");
                }
                else if (TextUtils.isEmpty(newPassword.getText().toString())){
                    MyToast.showText(this,"新密码不能为空");
                }
                else {
                    // The request carries the id and token saved at login, so it depends on a
                    // session being present in the preferences.
                    RetrofitHttpTask.changeMePassword(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), oldPassword.getText().toString(),
                            newPassword.getText().toString(), new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                                @Override
                                public void onSuccess(BaseResultBean result) {
                                    //使用ActivityCollector工具来判断当前Activity是否还存在
                                    boolean isActivityExist = ActivityCollector.isActivityExist(nowClass);
                                    if (!isActivityExist) return;
                                    // The stored preferences are cleared before Logout is posted
                                    // and LoginActivity is opened, so the old session is already
                                    // gone when the login screen and any Logout subscribers run.
                                    sharePreferenceUtil.deleteSharePreference();
                                    EventBus.getDefault().post(new Logout());
                                    ActivityStartUtil.startActivity(ModifyMePasswordActivity.this, LoginActivity.class);
                                    MyToast.showText(ModifyMePasswordActivity.this, resource.getString(R.string.password_modify_success));
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e, String errorMsg) {
                                    //使用ActivityCollector工具来判断当前Activity是否还存在
                                    boolean isActivityExist = ActivityCollector.isActivityExist(nowClass);
                                    if (!isActivityExist) return;
                                    // onError and onFailure differ only in what they receive. Both
                                    // just show the text and leave the typed fields in place for a
                                    // retry.
                                    MyToast.showText(ModifyMePasswordActivity.this, errorMsg);
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    //使用ActivityCollector工具来判断当前Activity是否还存在
                                    boolean isActivityExist = ActivityCollector.isActivityExist(nowClass);
                                    if (!isActivityExist) return;
                                    MyToast.showText(ModifyMePasswordActivity.this, msg);
                                }
                            });
                }
                break;
        }
    }
}
