/*
 * Lets the user pick one image from the device, give it a name and upload it as a new club map.
 * Both select_map and add_map open the picker through MyUtil.getPictureConfig, whose callback
 * stores the result in selectMedia and previews the first image. upload_map checks that an image
 * and a name are present, shows a wait dialog and uploads the path of the first converted media.
 * On success it posts ClubMapChange so the map list reloads, opens the fight-map screen for the
 * new map id and finishes; on error or failure it shows a toast and closes the dialog.
 */
package com.mirozo.qzqfightoutside.fight.map.referee;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.eventbus.ClubMapChange;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.ShapeImageView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传俱乐部地图
 */

public class ClubUploadMapActivity extends BaseActivity implements View.OnClickListener {

    private WaitDialogUtil waitDialogUtil;
    private SharePreferenceUtil sharePreferenceUtil;

    private ImageView actionbarBack;
    private ShapeImageView mapImg;
    private EditText mapName;
    private TextView selectMap;
    private ImageView addMap;
    private TextView uploadMap;

    /**
     * Replaced wholesale by each picker result; while it is empty, upload_map refuses to upload.
     */
    private List<LocalMedia> selectMedia = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waitDialogUtil = new WaitDialogUtil(this);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        setContentView(R.layout.activity_upload_club_map);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the picture library's cache directory when this screen goes away.
        PictureFileUtils.deleteAllCacheDirFile(getApplicationContext());
    }

    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        mapImg = findViewById(R.id.map_img);
        mapName = findViewById(R.id.map_name);
        selectMap = findViewById(R.id.select_map);
        addMap = findViewById(R.id.add_map);
        uploadMap = findViewById(R.id.upload_map);

        actionbarBack.setOnClickListener(this);
        selectMap.setOnClickListener(this);
        addMap.setOnClickListener(this);
        uploadMap.setOnClickListener(this);
    }

    private void uploadClubMap(String mapPhoto){
        // The map name is read from the text field when the request is built; the literal 1 and
        // the photo path are passed as given.
        RetrofitHttpTask.uploadClubMap(this, sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(),
                1, mapName.getText().toString(),mapPhoto, new RetrofitHttpTask.OnResponseListener<ClubMapBean>() {
                    @Override
                    public void onSuccess(ClubMapBean clubMapBean) {
                        // Each callback returns early if ActivityCollector no longer reports this
                        // activity, so a finished screen gets no toast or dialog change.
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(ClubUploadMapActivity.this,"上传成功");
                        waitDialogUtil.cancelDialog();
                        // Posted before finishing so an open map list screen reloads and shows the
                        // new map.
                        EventBus.getDefault().post(new ClubMapChange());
                        // Opens the new map by the id the server returned; the remaining arguments
                        // are passed as given.
                        ActivityStartUtil.startClubFightMapActivity(ClubUploadMapActivity.this,clubMapBean.mapId,0,false,false);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(ClubUploadMapActivity.this, errorMsg);
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onFailure(int reason, String message) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(ClubUploadMapActivity.this, message);
                        waitDialogUtil.cancelDialog();
                    }
                });
    }

    public void showPhotoPick(){
        // Passes the current selectMedia and the callback below, which receives the user's choice.
        MyUtil.getPictureConfig(ClubUploadMapActivity.this, PictureMimeType.ofImage(),1,9,1,false,false,selectMedia, pictureSelectCallBack);
    }

    private OnResultCallbackListener<LocalMedia> pictureSelectCallBack = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            // Swaps the prompt text for the add image; both views open the same picker, so the
            // user can pick again.
            selectMap.setVisibility(View.GONE);
            addMap.setVisibility(View.VISIBLE);
            selectMedia = result;
            RequestOptions options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // Previews only the first picked item and expects the result list to hold at least one
            // item.
            Glide.with(getApplicationContext()).load(result.get(0).getPath()).apply(options).into(mapImg);

        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.select_map:
                showPhotoPick();
                break;
            case R.id.add_map:
                showPhotoPick();
                break;
            case R.id.upload_map:
                // The image is checked before the name, so with neither set only the missing-map
                // toast appears.
                if(selectMedia.size() == 0){
                    MyToast.showText(this,"没有选择地图");
                    break;
                }

                // TextUtils.isEmpty rejects only an empty string, so a name made only of spaces
                // passes.
                if(TextUtils.isEmpty(mapName.getText().toString())){
                    MyToast.showText(this,"没有填写地图名称");
                    break;
                }
                // The dialog is shown before the request starts, and each of the three callbacks
                // closes it.
                waitDialogUtil.showProgressDialog("");
                // Only the first converted media is uploaded, and its path is passed on as the map
                // photo.
                Media media = MyUtil.localMediaToMedia(selectMedia).get(0);
                uploadClubMap(media.path);
                break;
            default:
                break;
        }
    }
}
