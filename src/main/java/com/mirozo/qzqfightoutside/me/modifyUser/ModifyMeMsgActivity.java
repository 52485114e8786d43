/*
 * Shows and edits the signed-in user's profile: avatar, nickname and gender, with account and user
 * id shown read-only. onCreate seeds meInformationBean from shared preferences, looks up the
 * views, shows a wait dialog and calls refreshData, whose server response overwrites the bean and
 * fills the views. The nickname dialog, the gender dialog and the picture selector callback change
 * only the bean and the matching view. postChange, run from the save button, sends the bean to the
 * server; on success it writes the response into preferences, posts UserMsgChange on EventBus and
 * closes the screen.
 */
package com.mirozo.qzqfightoutside.me.modifyUser;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.eventbus.UserMsgChange;
import com.mirozo.qzqfightoutside.http.HttpResultData.ResultUserBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.me.modifyUser.bean.MeInformationBean;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.EditDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ModifyMeMsgActivity extends BaseActivity implements View.OnClickListener {

    private ImageView actionbarBack;
    private Button actionbarSave;
    private LinearLayout avatarLayout;
    private ImageView avatar;
    private LinearLayout userIdLayout;
    private TextView userId;
    private LinearLayout accountLayout;
    private TextView account;
    private LinearLayout nickNameLayout;
    private TextView nickName;
    private LinearLayout genderLayout;
    private TextView gender;

    /**
     * Holds the pending edits shared by every dialog, callback and postChange; it starts from the
     * cached preference values, so postChange still has values to send if refreshData fails.
     */
    private MeInformationBean meInformationBean;
    private SharePreferenceUtil sharePreferenceUtil;
    private WaitDialogUtil waitDialogUtil;
    /**
     * Last list returned by the picture selector, passed back into the selector on each avatar
     * tap; it is replaced only when the selector returns a non-empty list.
     */
    private List<LocalMedia> selectMedia = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_msg);

        waitDialogUtil = new WaitDialogUtil(this);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        meInformationBean = new MeInformationBean();
        meInformationBean.photo = sharePreferenceUtil.getUserPhoto();
        meInformationBean.userId = sharePreferenceUtil.getUserId();
        meInformationBean.account = sharePreferenceUtil.getAccount();
        meInformationBean.userName = sharePreferenceUtil.getUserNickname();
        meInformationBean.sex = sharePreferenceUtil.getSex();


        initView();

        // Shown before the request starts; each refreshData callback dismisses it, but only when
        // the activity still exists.
        waitDialogUtil.showProgressDialog("获取信息中...");
        refreshData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the picture selector's cache files when the screen is destroyed.
        PictureFileUtils.deleteAllCacheDirFile(getApplicationContext());
    }

    private void initView() {
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        actionbarSave = (Button) findViewById(R.id.actionbar_save);
        actionbarSave.setOnClickListener(this);
        avatarLayout = (LinearLayout) findViewById(R.id.avatar_layout);
        avatarLayout.setOnClickListener(this);
        avatar = (ImageView) findViewById(R.id.avatar);
        accountLayout = (LinearLayout) findViewById(R.id.account_layout);
        account = (TextView) findViewById(R.id.account);
        userIdLayout = (LinearLayout) findViewById(R.id.user_id_layout);
        userId = (TextView) findViewById(R.id.user_id);
        nickNameLayout = (LinearLayout) findViewById(R.id.nick_name_layout);
        nickNameLayout.setOnClickListener(this);
        nickName = (TextView) findViewById(R.id.nick_name);
        // These lookups repeat earlier ones and return the same views; setOnClickListener replaces
        // the listener, so each view keeps one click handler.
        avatar = (ImageView) findViewById(R.id.avatar);

        nickNameLayout = (LinearLayout) findViewById(R.id.nick_name_layout);
        nickNameLayout.setOnClickListener(this);
        nickName = (TextView) findViewById(R.id.nick_name);
        // Only the avatar, nickname and gender rows get listeners; the account and user id rows
        // have none, so they are display-only.
        genderLayout = (LinearLayout) findViewById(R.id.gender_layout);
        gender = (TextView) findViewById(R.id.gender);
        genderLayout.setOnClickListener(this);
    }

    //获取用户信息
    private void refreshData() {
        RetrofitHttpTask.getDetailMeData(sharePreferenceUtil.getToken(), sharePreferenceUtil.getUserId(), new RetrofitHttpTask.OnResponseListener<ResultUserBean>() {
            @Override
            public void onSuccess(ResultUserBean resultUserBean) {

                // A response can arrive after the screen has closed; the ActivityCollector check
                // skips every view update in that case.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // The server photo goes through getMediaPath, the same conversion used when saving
                // to preferences after a successful change, so an untouched avatar later compares
                // equal to the stored photo in postChange.
                meInformationBean.photo = ImageVideoUtils.getMediaPath(resultUserBean.userPhoto);
                meInformationBean.userName = resultUserBean.userName;
                meInformationBean.account = resultUserBean.account;
                meInformationBean.userId = resultUserBean.userId;
                meInformationBean.sex = resultUserBean.sex;

                meInformationBean.userName = resultUserBean.userName;
                meInformationBean.userId = resultUserBean.userId;
                meInformationBean.sex = resultUserBean.sex;

                MyUtil.setAvatar(ModifyMeMsgActivity.this, meInformationBean.photo, avatar);
                if (TextUtils.isEmpty(meInformationBean.userName)) {
                    nickName.setText(resource.getString(R.string.no_fill_in));
                } else {
                    nickName.setText(meInformationBean.userName);
                }

                account.setText(meInformationBean.account);
                // String concatenation passes text to setText, so a numeric id is shown as a value
                // and not taken as a resource id.
                userId.setText("" + meInformationBean.userId);
                // MyUtil.getSex turns the sex code into a label; an empty label shows the "not
                // filled in" string.
                if (TextUtils.isEmpty(MyUtil.getSex(meInformationBean.sex))) {
                    gender.setText(resource.getString(R.string.no_fill_in));
                } else {
                    gender.setText(MyUtil.getSex(meInformationBean.sex));
                }
                waitDialogUtil.cancelDialog();

            }

            @Override
            public void onError(Throwable e, String errorMsg) {

                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // Errors only dismiss the dialog; the views keep their layout defaults while the
                // bean keeps the preference values that postChange can still send.
                waitDialogUtil.cancelDialog();
            }

            @Override
            public void onFailure(int code, String msg) {

                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                waitDialogUtil.cancelDialog();
            }
        });
    }

    /**
     * id picks which field the confirmed text updates; only R.id.nick_name_layout is handled, so
     * for any other id confirming does nothing and the dialog stays open.
     */
    public void startEditDialog(final int id, String title, String content, String hint, int textLength) {
        EditDialog editDialog = new EditDialog(ModifyMeMsgActivity.this, getLayoutInflater());
        editDialog.init(title, content, hint, InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE, textLength, new EditDialog.OnEditDialogCallBack() {
            @Override
            public void onSure(DialogInterface dialog, String result) {

                if (id == R.id.nick_name_layout) {
                    // Empty input keeps the dialog open and shows a toast; non-empty input updates
                    // the bean and the label and then closes the dialog.
                    if (!TextUtils.isEmpty(result)) {
                        meInformationBean.userName = result;
                        nickName.setText(meInformationBean.userName);
                        dialog.cancel();
                    } else {
                        MyToast.showText(ModifyMeMsgActivity.this, getResources().getString(R.string.no_content_empty));
                    }
                }
            }
        }).show();
    }


    private OnResultCallbackListener<LocalMedia> pictureSelectCallBack = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            // An empty result is ignored; otherwise only the first item is used, and its cropped
            // path replaces the bean photo, so it no longer equals the stored photo and postChange
            // sends it.
            if (result.size() > 0) {
                selectMedia = result;
                meInformationBean.photo = result.get(0).getCutPath();
                refreshImage(meInformationBean.photo);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Loads the picked file as a circle, with the default avatar drawable shown while loading and
     * on error; the application context is used for Glide.
     */
    private void refreshImage(String path) {
        RequestOptions requestOptions = new RequestOptions()
                .circleCrop()
                .placeholder(resource.getDrawable(R.mipmap.ic_avator))
                .error(resource.getDrawable(R.mipmap.ic_avator));
        Glide.with(getApplicationContext()).load(path).apply(requestOptions).into(avatar);
    }

    /*
        性别选择
     */
    public void showSexPickDialog(int oldIndex) {
        // The chosen index is stored directly as the sex code, so index 0 maps to code 0 and index
        // 1 to code 1; oldIndex preselects the current code.
        final String[] items = {"女", "男"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, oldIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                meInformationBean.sex = which;
                if (TextUtils.isEmpty(MyUtil.getSex(meInformationBean.sex))) {
                    gender.setText(resource.getString(R.string.no_fill_in));
                } else {
                    gender.setText(MyUtil.getSex(meInformationBean.sex));
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    //上传修改后信息
    public void postChange() {
        Map<String, Object> map = new HashMap<>();
        // The user id goes in the map under "user" and is also passed separately from preferences.
        map.put("user", meInformationBean.userId);
        // A photo equal to the stored one becomes "", so only a newly picked path is passed to
        // changeMeMsg; for example, a server photo unchanged since refreshData matches preferences
        // and is cleared.
        if (meInformationBean.photo.equals(sharePreferenceUtil.getUserPhoto())) {
            meInformationBean.photo = "";
        }
        if (!TextUtils.isEmpty(meInformationBean.userName)) {
            map.put("userName", meInformationBean.userName);
        }
        // Code 2 is left out of the request; a picked value of 0 or 1 is sent as is.
        if (meInformationBean.sex != 2) {
            map.put("sex", meInformationBean.sex);
        }
        RetrofitHttpTask.changeMeMsg(ModifyMeMsgActivity.this, sharePreferenceUtil.getUserId(),
                sharePreferenceUtil.getToken(), map,
                meInformationBean.photo,
                new RetrofitHttpTask.OnResponseListener<ResultUserBean>() {
                    @Override
                    public void onSuccess(ResultUserBean resultUserBean) {

                        // Preferences are updated from the server response, not from the local
                        // edits, and the event tells listeners to reload before the screen
                        // finishes.
                        meInformationBean.photo = ImageVideoUtils.getMediaPath(resultUserBean.userPhoto);
                        sharePreferenceUtil.setUserNickname(resultUserBean.userName);
                        sharePreferenceUtil.setUserPhoto(ImageVideoUtils.getMediaPath(resultUserBean.userPhoto));
                        sharePreferenceUtil.setSex(resultUserBean.sex);
                        EventBus.getDefault().post(new UserMsgChange());
                        finish();
                        MyToast.showText(ModifyMeMsgActivity.this, "修改成功");
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        // On error or failure the screen stays open and the bean keeps the edits,
                        // so saving can be retried.
                        MyToast.showText(ModifyMeMsgActivity.this, errorMsg);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        MyToast.showText(ModifyMeMsgActivity.this, msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Routes each tap by view id: back closes, save uploads, and each editable row opens its
        // own picker or dialog.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_save:
                postChange();
                break;
            case R.id.avatar_layout:
                // Opens the image selector with the previous selection; its result arrives in
                // pictureSelectCallBack.
                MyUtil.getPictureConfig(ModifyMeMsgActivity.this, PictureMimeType.ofImage(), 1, 9, 1, true,
                        false, selectMedia, pictureSelectCallBack);
                break;
            case R.id.gender_layout:
                showSexPickDialog(meInformationBean.sex);
                break;
            case R.id.nick_name_layout:
                // Opens the edit dialog prefilled with the current nickname, passing 20 as
                // textLength.
                startEditDialog(R.id.nick_name_layout, "修改昵称", meInformationBean.userName, "请填写你的昵称", 20);
                break;
            default:
                break;
        }
    }
}
