/*
 * Login screen that fills the organization and account fields from the last saved values. The
 * login button checks the three inputs, shows a wait dialog and calls RetrofitHttpTask.login. Each
 * callback returns early when ActivityCollector reports nowClass missing, otherwise it closes the
 * dialog. On success it stores the session and permissions, opens MainActivity and finishes this
 * screen; errors and failures show the message as a toast. The delete icons clear their matching
 * field and the close icon finishes the activity.
 */
package com.mirozo.qzqfightoutside.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.MainActivity;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.http.HttpResultData.ResultUserBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.sharepreference.LocalParamUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

public class LoginActivity extends BaseImmersiveActivity implements View.OnClickListener {
    private EditText countEdit, passwordEdit, organizationEdit;
    private ImageView loginClose, countEditDelete, passwordEditDelete, organizationEditDelete;
    private TextView loginBtn;
    /**
     * Created in onCreate before initView, since the login click handler both shows and cancels
     * it.
     */
    private WaitDialogUtil waitDialogUtil;
    private LinearLayout actionbarLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        waitDialogUtil = new WaitDialogUtil(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        loginClose = findViewById(R.id.login_close);
        passwordEdit = findViewById(R.id.password_edit);
        passwordEditDelete = findViewById(R.id.password_edit_delete);
        organizationEdit = findViewById(R.id.organization_edit);
        organizationEditDelete = findViewById(R.id.organization_edit_delete);
        countEdit = findViewById(R.id.count_edit);
        countEditDelete = findViewById(R.id.count_edit_delete);
        loginBtn = findViewById(R.id.login_btn);
        // This activity is the single listener for all five clickable views; onClick dispatches on
        // the view id.
        loginBtn.setOnClickListener(this);
        loginClose.setOnClickListener(this);
        countEditDelete.setOnClickListener(this);
        passwordEditDelete.setOnClickListener(this);
        organizationEditDelete.setOnClickListener(this);
        // Prefills from LocalParamUtil, which loginSuccess writes after each successful login, so
        // a returning user only has to type the password.
        organizationEdit.setText(LocalParamUtil.getInstance(this).getLastOZ());
        countEdit.setText(LocalParamUtil.getInstance(this).getLastAccount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Checks run in the order organization, account, password and stop at the first
                // empty one with a toast; TextUtils.isEmpty does not trim, so a field holding only
                // spaces passes.
                if (TextUtils.isEmpty(organizationEdit.getText().toString())) {
                    MyToast.showText(this, resource.getString(R.string.organization_warn));
                    return;
                }
                if (TextUtils.isEmpty(countEdit.getText().toString())) {
                    MyToast.showText(this, resource.getString(R.string.account_warn));
                    return;
                }
                // The password is checked by length only and is sent untrimmed.
                if (passwordEdit.getText().length() <= 0) {
                    MyToast.showText(this, resource.getString(R.string.password_warn5));
                    return;
                }
                // The dialog stays up until a callback cancels it; when the existence check fails
                // first, it is not cancelled here.
                waitDialogUtil.showProgressDialog("登录中...");
                RetrofitHttpTask.login(organizationEdit.getText().toString(),
                        countEdit.getText().toString(), passwordEdit.getText().toString(), new RetrofitHttpTask.OnResponseListener<ResultUserBean>() {
                            @Override
                            public void onSuccess(ResultUserBean resultUserBean) {
                                // Skips every UI step when
                                // ActivityCollector.isActivityExist(nowClass) is false, so no
                                // dialog, toast or navigation touches a screen that is gone.
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                waitDialogUtil.cancelDialog();
                                // loginSuccess starts MainActivity before finish, so the launch
                                // happens while this activity is still running.
                                loginSuccess(resultUserBean);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e, String message) {
                                // Error and failure are handled the same way: the same existence
                                // guard, then the dialog closes and the message is shown as a
                                // toast.
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(LoginActivity.this, message);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(LoginActivity.this, message);
                            }
                        });
                break;

            case R.id.login_close:
                finish();
                break;

            case R.id.count_edit_delete:
                countEdit.setText("");
                break;

            case R.id.password_edit_delete:
                passwordEdit.setText("");
                break;

            case R.id.organization_edit_delete:
                organizationEdit.setText("");
                break;

        }
    }

    /**
     * Saves the typed organization and account for the next prefill, then writes the session
     * values from initUserInfo and opens MainActivity; the fields are read again here rather than
     * taken from the request.
     */
    public void loginSuccess(ResultUserBean initUserInfo) {
        LocalParamUtil.getInstance(this).putLastOZ(organizationEdit.getText().toString());
        LocalParamUtil.getInstance(this).putLastAccount(countEdit.getText().toString());
        // deleteSharePreference is called before the setters, so the token, id, permissions and
        // profile values are all written after it.
        SharePreferenceUtil.getInstance(this).deleteSharePreference();
        SharePreferenceUtil.getInstance(this).setToken(initUserInfo.token);
        SharePreferenceUtil.getInstance(this).setUserId(initUserInfo.userId);
        SharePreferenceUtil.getInstance(this).setAccount(initUserInfo.account);
        SharePreferenceUtil.getInstance(this).setPowerSA(initUserInfo.powerSA);
        SharePreferenceUtil.getInstance(this).setPowerUser(initUserInfo.powerUser);
        SharePreferenceUtil.getInstance(this).setPowerFight(initUserInfo.powerFight);
        SharePreferenceUtil.getInstance(this).setPowerArticle(initUserInfo.powerArticle);
        SharePreferenceUtil.getInstance(this).setSex(initUserInfo.sex);
        SharePreferenceUtil.getInstance(this).setUserNickname(initUserInfo.userName);
        // The stored photo is the result of ImageVideoUtils.getMediaPath on userPhoto, not the raw
        // userPhoto value.
        SharePreferenceUtil.getInstance(this).setUserPhoto(ImageVideoUtils.getMediaPath(initUserInfo.userPhoto));
        ActivityStartUtil.startActivity(LoginActivity.this, MainActivity.class);
    }
}
