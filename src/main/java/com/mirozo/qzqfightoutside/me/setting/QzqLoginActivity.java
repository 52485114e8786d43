/*
 * Signs in to a separate admin account and stores its id and token for later screens. On create,
 * the views are wired. Tapping login sends the account and password fields through
 * RetrofitHttpTask.qzqLogin exactly as typed, with no local checks. A success writes the returned
 * _id and token into SharePreferenceUtil as the admin pair and closes the screen. Errors and
 * failures only show their message and leave the screen open for another try.
 */
package com.mirozo.qzqfightoutside.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.me.setting.bean.QzqLoginBean;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.RoundEditTextView;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;

public class QzqLoginActivity extends BaseImmersiveActivity implements View.OnClickListener {
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private RoundEditTextView account,password;
    private RoundTextView login;
    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qzq_login);
        sharePreferenceUtil=SharePreferenceUtil.getInstance(this);
        initView();
    }

    private void initView(){
        actionbarLayout = findViewById(R.id.actionbar_layout);
        //透明状态栏并且设置actionbar的paddingTop值
        setImmersiveBar(actionbarLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        account=findViewById(R.id.account);
        password=findViewById(R.id.password);
        login=findViewById(R.id.login);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.login:
                // Empty fields are not caught here, so a blank account or password still reaches
                // the server, which decides the outcome.
                RetrofitHttpTask.qzqLogin(account.getText().toString(), password.getText().toString(), new RetrofitHttpTask.OnResponseListener<QzqLoginBean>() {
                    @Override
                    public void onSuccess(QzqLoginBean result) {
                        // UserSettingActivity checks that this admin token is non-empty before it
                        // opens the article list or the publishing screen. Signing in here
                        // therefore unlocks those buttons on the next tap.
                        sharePreferenceUtil.setAdmin(result._id);
                        sharePreferenceUtil.setAdminToken(result.token);
                        MyToast.showText(QzqLoginActivity.this,"登录成功");
                        finish();
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        MyToast.showText(QzqLoginActivity.this, errorMsg);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        MyToast.showText(QzqLoginActivity.this, msg);
                    }
                });
                break;
        }
    }
}
