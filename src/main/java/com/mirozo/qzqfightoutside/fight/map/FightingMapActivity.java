/*
 * Shows a full-screen landscape map photo whose path comes from the launching intent, with an
 * optional compass overlay. onCreate reads the photo path and the need_compass flag, then initView
 * sizes the three compass images against screen height and calls refreshData. refreshData loads
 * the photo with signed request headers and attaches the zoom helper once it is ready. When the
 * compass is needed, the orientation sensor is registered in onResume and released in onPause, and
 * each reading rotates the compass image. A ClubMapChange event reloads the same photo path.
 */
package com.mirozo.qzqfightoutside.fight.map;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.eventbus.ClubMapChange;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomImageView.MapImageView;
import com.mirozo.qzqfightoutside.widget.imageDetail.photoView.PhotoViewAttacher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FightingMapActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {

    private ImageView actionbarBack, compassMap, compassDirection, compassLayout;
    private MapImageView mapImg;

    private PhotoViewAttacher photoViewAttacher;

    private SharePreferenceUtil sharePreferenceUtil;
    private SensorManager mSensorManager;

    private String clubMapPhoto;
    /**
     * Decides both whether the compass images are shown and whether mSensorManager is ever
     * obtained; the sensor calls in onResume and onPause check it for that reason.
     */
    private boolean needCompass;
    /**
     * Holds the rotation last applied to the compass image, in degrees.
     */
    private float currentDegree = 0f;
    private String mapName;
    private ClubMapBean clubMapBean;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        EventBus.getDefault().register(this);
        clubMapPhoto = getIntent().getStringExtra("club_map_photo");
        // Defaults to false, so without this extra the compass stays hidden and no sensor is used.
        needCompass = getIntent().getBooleanExtra("need_compass", false);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        setContentView(R.layout.activity_fighting_map);
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubMapChange(ClubMapChange event) {
        // Only the image is reloaded; the photo path is the one from the intent, so the same
        // address is fetched again with new headers.
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 为系统的方向传感器注册监听器
         */
        if (needCompass)
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 取消注册
         */
        if (needCompass)
            mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void initView() {
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        compassMap = (ImageView) findViewById(R.id.compass_map);
        compassDirection = (ImageView) findViewById(R.id.compass_direction);
        compassLayout = (ImageView) findViewById(R.id.compass_layout);
        // The 312 by 312 size and the margins are given for a 1080-pixel-high screen and are
        // scaled by setRelativeLayout; the dip2px results become the top and right margins.
        setRelativeLayout(compassMap, 312, 312, MyUtil.dip2px(this, 10), 0, 0, MyUtil.dip2px(this, 10));
        setRelativeLayout(compassDirection, 312, 312, MyUtil.dip2px(this, 10), 0, 0, MyUtil.dip2px(this, 10));
        setRelativeLayout(compassLayout, 312, 312, MyUtil.dip2px(this, 10), 0, 0, MyUtil.dip2px(this, 10));
        mapImg = (MapImageView) findViewById(R.id.map_img);
        actionbarBack.setOnClickListener(this);
        mapImg.setOnClickListener(this);
        mapImg.setXyScale(screenHeight / screenWidth);
        if (needCompass) {
            /**
             * 获得传感器的管理器
             */
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            compassMap.setVisibility(View.VISIBLE);
            compassDirection.setVisibility(View.VISIBLE);
            compassLayout.setVisibility(View.VISIBLE);
        }
        refreshData();
    }

    /**
     * Scales a design size made for a 1080-pixel screen height to the real one, keeping the
     * width-to-height ratio. With screenHeight 720 and w = h = 312, the width is 720 * 312 / 1080
     * = 208 and the height 208 * 312 / 312 = 208. The view's parent must be a RelativeLayout, or
     * the cast throws.
     */
    private void setRelativeLayout(View view, int w, int h, int top, int bottom, int left, int right) {
        RelativeLayout.LayoutParams tvi = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Multiplying before dividing keeps integer precision; only the final division truncates.
        tvi.width = screenHeight * w / 1080;
        // Height comes from the already scaled width, so the shape stays the same whatever the
        // screen size.
        tvi.height = tvi.width * h / w;
        tvi.topMargin = screenHeight * top / 1080;
        tvi.bottomMargin = screenHeight * bottom / 1080;
        tvi.leftMargin = screenHeight * left / 1080;
        tvi.rightMargin = screenHeight * right / 1080;
        view.setLayoutParams(tvi);
    }

    /**
     * Builds a signed GlideUrl from the user id, the current time in milliseconds and the stored
     * token, and loads it into the map view.
     */
    private void refreshData() {
        RequestOptions options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        long timeStamp = System.currentTimeMillis();
        int userId = SharePreferenceUtil.getInstance(this).getUserId();
        String token = SharePreferenceUtil.getInstance(this).getToken();
        GlideUrl imgUrl = new GlideUrl(ImageVideoUtils.getMediaPath(clubMapPhoto), new LazyHeaders.Builder()
                .addHeader("User", userId + "")
                .addHeader("TimeStamp", timeStamp + "")
                .addHeader("Signature", RetrofitHttpTask.getSignature(userId, timeStamp, token).trim())
                .build());
        Glide.with(this).load(imgUrl).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Created after the drawable is ready so the zoom helper works on the loaded
                // image; it replaces any helper from an earlier load.
                photoViewAttacher = new PhotoViewAttacher(mapImg);
                photoViewAttacher.update();
                return false;
            }
        }).into(mapImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] is the heading in degrees from the orientation sensor; subtracting 270 and
            // negating it sets the compass image's rotation. A heading of 300 gives degree 30 and
            // a rotation of -30; a heading of 90 gives -180 and a rotation of 180.
            float degree = event.values[0] - 270;
            compassLayout.setRotation(-degree);
            currentDegree = -degree;
        }
    }
}
