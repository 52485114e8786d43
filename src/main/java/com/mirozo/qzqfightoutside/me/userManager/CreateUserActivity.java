/*
 * Shows a form for creating an account from an account name, nickname and password plus two
 * permission checkboxes, and sends it to the server. onCreate gets the preference helper before
 * building the views, so the logged-in user's id and token are ready when onClick runs. onClick
 * checks the three text fields, then sends the request with the caller's own id and token. On
 * success it posts a CreateUser event so the user list can reload, then closes the page. On error
 * or failure it only shows the message and leaves the form open for another try.
 */
package com.mirozo.qzqfightoutside.me.userManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.eventbus.CreateUser;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建新用户的页面
 * <p>
 * 需要输入账号、用户名字及用户密码，并设置权限
 */

public class CreateUserActivity extends BaseImmersiveActivity implements View.OnClickListener {

    //自定义titleBar
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;

    private EditText userAccount;
    private EditText userName;
    private EditText userPassword;
    private CheckBox powerUser;
    private CheckBox powerFight;
    private RoundTextView createBtn;

    /**
     * Supplies the logged-in user's id and token that authorise the create request.
     */
    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);

        setContentView(R.layout.activity_create_user);
        initView();
    }

    /**
     * 初始化控件，并给返回按钮和创建按钮添加点击事件
     */
    private void initView() {
        //自定义titleBar初始化
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);

        userAccount = findViewById(R.id.user_account);
        userName = findViewById(R.id.user_name);
        userPassword = findViewById(R.id.user_password);
        powerUser = findViewById(R.id.power_user);
        powerFight = findViewById(R.id.power_fight);
        createBtn = findViewById(R.id.create_btn);
        createBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.create_btn:
                // Fields are checked in the order account, nickname, password, and only the first
                // empty one is reported; TextUtils.isEmpty treats only a zero-length string as
                // empty, so a field holding only spaces passes.
                if (TextUtils.isEmpty(userAccount.getText().toString())) {
                    MyToast.showText(this, "账号不能为空");
                } else if (TextUtils.isEmpty(userName.getText().toString())) {
                    MyToast.showText(this, "昵称不能为空");
                } else if (TextUtils.isEmpty(userPassword.getText().toString())) {
                    MyToast.showText(this, "密码不能为空");
                } else {
                    // The two checkbox states become the first two permission flags; the third
                    // flag is passed as the literal false.
                    RetrofitHttpTask.createUser(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(),
                            userAccount.getText().toString(), userName.getText().toString(), userPassword.getText().toString(),
                            powerUser.isChecked(), powerFight.isChecked(), false,
                            new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                                @Override
                                public void onSuccess(BaseResultBean baseResultBean) {
                                    MyToast.showText(CreateUserActivity.this, "创建成功");
                                    // UserListActivity subscribes to CreateUser and reloads its
                                    // list from the server, so the new account shows up without a
                                    // manual refresh; the event carries no data.
                                    EventBus.getDefault().post(new CreateUser());
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e, String errorMsg) {
                                    // Nothing is cleared, so the user can correct the input and
                                    // press create again.
                                    MyToast.showText(CreateUserActivity.this, errorMsg);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    MyToast.showText(CreateUserActivity.this, errorMsg);
                                }
                            });
                }
                break;
        }
    }
}
