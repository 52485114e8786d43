/*
 * Sets a new password for another account, chosen by the id passed in the starting intent.
 * onCreate reads the target's id, account and name from the intent extras before calling initView,
 * because initView copies the account and name into the two read-only labels. onClick rejects an
 * empty password and otherwise sends the caller's id and token together with the target id. Each
 * response callback first asks ActivityCollector whether this activity still exists and returns at
 * once if not, so a reply that arrives after the page has closed neither shows a toast nor calls
 * finish.
 */
package com.mirozo.qzqfightoutside.me.userManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;

/**
 * 修改其他人密码的页面
 * <p>
 * 需要输入新密码，并点击确认完成修改
 */

public class ModifyOtherPasswordActivity extends BaseImmersiveActivity implements View.OnClickListener {

    //自定义titleBar
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;

    private TextView account;
    private TextView name;
    private EditText newPassword;
    private RoundTextView sureBtn;

    /**
     * Source of the caller's id and token; the target's id comes from the intent instead.
     */
    private SharePreferenceUtil sharePreferenceUtil;

    /**
     * Falls back to 0 when the "user_id" extra is missing, and the request is still sent with that
     * value.
     */
    private int targetUser;
    private String userAccount;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_other_pwd);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);


        // The extra keys here must match the ones the caller uses when it builds the intent; a
        // missing string extra leaves the field null.
        Intent intent = getIntent();
        targetUser = intent.getIntExtra("user_id", 0);
        userAccount = intent.getStringExtra("user_account");
        userName = intent.getStringExtra("user_name");

        initView();

    }

    /**
     * 初始化控件，并给返回按钮和确认按钮添加点击事件
     */
    private void initView() {
        //自定义titleBar初始化
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);

        newPassword = findViewById(R.id.new_password);
        sureBtn = findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(this);

        account = findViewById(R.id.user_account);
        name = findViewById(R.id.user_name);

        account.setText(userAccount);
        name.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.sure_btn:
                // Only emptiness is checked; the password goes to the server exactly as typed.
                if (TextUtils.isEmpty(newPassword.getText().toString())) {
                    MyToast.showText(this, "新密码不能为空");
                } else {
                    RetrofitHttpTask.changeOtherPassword(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(),
                            targetUser, newPassword.getText().toString(),
                            new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                                @Override
                                public void onSuccess(BaseResultBean baseResultBean) {
                                    // Guard on this activity still existing, using nowClass and
                                    // ActivityCollector from the base class; it is repeated in all
                                    // three callbacks.
                                    if (!ActivityCollector.isActivityExist(nowClass)) return;
                                    MyToast.showText(ModifyOtherPasswordActivity.this, resource.getString(R.string.password_modify_success));
                                    // The page closes only on success; on error or failure it
                                    // stays open so the user can retry.
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e, String errorMsg) {
                                    if (!ActivityCollector.isActivityExist(nowClass)) return;
                                    MyToast.showText(ModifyOtherPasswordActivity.this, errorMsg);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    if (!ActivityCollector.isActivityExist(nowClass)) return;
                                    MyToast.showText(ModifyOtherPasswordActivity.this, errorMsg);
                                }
                            });
                }
                break;
        }
    }
}
