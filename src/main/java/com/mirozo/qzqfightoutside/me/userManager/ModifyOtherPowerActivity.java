/*
 * Edits two permission flags of another account. The target's id, account, name and current flags
 * arrive as intent extras, and initView uses the flags to pre-check the two checkboxes. On
 * confirm, onClick reads both checkbox states, sends them with the caller's id and token and a
 * fixed false third flag. On success it posts OtherPowerChange with the target id and the flags
 * that were sent, so UserListActivity can patch that one row, then closes. The request is sent
 * even if neither box was changed, and errors only show a toast.
 */
package com.mirozo.qzqfightoutside.me.userManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.eventbus.OtherPowerChange;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改其他人权限的页面
 * <p>
 * 能够对其他人的权限进行修改，包括对用户管理与战事管理的权限
 */

public class ModifyOtherPowerActivity extends BaseImmersiveActivity implements View.OnClickListener {

    //自定义titleBar
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;

    /**
     * Intent extra keys for the target's current flags; the caller that starts this page must put
     * the flags under these same names.
     */
    public static String USER_POWER = "user_power";
    public static String FIGHT_POWER = "fight_power";
    private TextView account;
    private TextView name;
    private CheckBox powerUser;
    private CheckBox powerFight;
    private RoundTextView sureBtn;

    /**
     * Falls back to 0 when the "user_id" extra is missing.
     */
    private int targetUser;
    private String userAccount;
    private String userName;
    /**
     * Starting checkbox states, taken from the intent; each is false when its extra is absent.
     */
    private boolean userPower;
    private boolean fightPower;
    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_other_power);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);


        Intent intent = getIntent();
        targetUser = intent.getIntExtra("user_id", 0);
        userAccount = intent.getStringExtra("user_account");
        userName = intent.getStringExtra("user_name");
        userPower = intent.getBooleanExtra(USER_POWER, false);
        fightPower = intent.getBooleanExtra(FIGHT_POWER, false);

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

        account = findViewById(R.id.user_account);
        name = findViewById(R.id.user_name);
        powerUser = findViewById(R.id.power_user);
        powerFight = findViewById(R.id.power_fight);
        sureBtn = findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(this);

        // Pre-checks the boxes with the target's current flags, so pressing confirm without
        // touching them sends the same values back.
        powerUser.setChecked(userPower);
        powerFight.setChecked(fightPower);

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
                // Read into final locals before the request so the callback sees the values that
                // were sent, even if the boxes are toggled while the reply is pending.
                final boolean sentUserPower = powerUser.isChecked();
                final boolean sentFightPower = powerFight.isChecked();
                // The third permission argument is the literal false.
                RetrofitHttpTask.changeOtherPower(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(),
                        targetUser, sentUserPower, sentFightPower, false,
                        new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                            @Override
                            public void onSuccess(BaseResultBean baseResultBean) {
                                MyToast.showText(ModifyOtherPowerActivity.this, "修改成功");
                                // The event carries the checkbox states that were sent. UserListActivity
                                // uses it to update the matching row in place instead of reloading.
                                EventBus.getDefault().post(new OtherPowerChange(targetUser, sentUserPower, sentFightPower));
                                finish();
                            }

                            @Override
                            public void onError(Throwable e, String errorMsg) {
                                // The page stays open after an error or failure so the user can
                                // retry.
                                MyToast.showText(ModifyOtherPowerActivity.this, errorMsg);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                MyToast.showText(ModifyOtherPowerActivity.this, errorMsg);
                            }
                        });
                break;
        }
    }
}
