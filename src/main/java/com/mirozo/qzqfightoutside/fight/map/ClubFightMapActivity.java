/*
 * Shows a club's fight map full-screen in landscape: it fetches a map record for the club map id
 * from the intent, loads the record's picture through Glide with signed request headers into a
 * zoomable image, and overlays one labelled circle per map point on a square frame sized to the
 * screen height. onCreate reads the intent extras and calls initView, which wires the views and
 * makes the first refreshData call. refreshData runs again on every ClubMapChange event, clearing
 * the old points first. With the need_compass extra set, orientation readings rotate a compass
 * image between onResume and onPause, and a switch toggles between zooming the map and showing the
 * point overlay at scale 1.
 */
package com.mirozo.qzqfightoutside.fight.map;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.eventbus.ClubMapChange;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapPoint;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomImageView.MapImageView;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.imageDetail.photoView.PhotoViewAttacher;
import com.mirozo.qzqfightoutside.widget.switchButton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubFightMapActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
    private ImageView actionbarBack;
    private TextView editMap;
    private ImageView compassMap,compassDirection,compassLayout;
    private MapImageView mapImg;
    private  FrameLayout effectiveMap;
    /**
     * Holds the most recent successful server response; it is replaced on each refresh.
     */
    private ClubMapBean clubMapBean;
    /**
     * Defaults to 0 when the intent lacks the extra, and is passed both to the map request and to
     * the edit screen.
     */
    private int clubMapId;
    private int fightTypeId;
    private boolean needCompass;
    private boolean needEditMap;
    /**
     * Stores the negated azimuth offset last applied to the compass image.
     */
    private float currentDegree = 0f;
    /**
     * Assigned only when needCompass is true; onResume and onPause test the same flag, so it is
     * never touched otherwise.
     */
    private SensorManager mSensorManager;
    private SwitchButton effectiveBtn;
    private LinearLayout effectiveLayout,switchLayout;
    private SharePreferenceUtil sharePreferenceUtil;
    private String mapName;

    /**
     * After a load this refers to the server's point list itself, not a copy, so clearing it
     * clears that list.
     */
    private List<ClubMapPoint> dataList=new ArrayList<>();
    /**
     * Stays null until the first map image finishes loading, which is why the switch listener
     * checks it before use.
     */
    private PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView further down, so this must
        // stay ahead of it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //全屏设置，横屏显示
        // Paired with the unregister in onDestroy, so map-change events reach this screen for its
        // whole lifetime, including while it is paused.
        EventBus.getDefault().register(this);
        clubMapId=getIntent().getIntExtra("club_map_id",0);
        fightTypeId=getIntent().getIntExtra("fight_type_id", 0);
        needCompass=getIntent().getBooleanExtra("need_compass",false);
        needEditMap=getIntent().getBooleanExtra("need_edit_map",false);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        setContentView(R.layout.activity_club_fight_map);
        initView();
    }

    /**
     * MAIN thread mode makes refreshData and the view changes it causes run on the UI thread,
     * whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubMapChange(ClubMapChange clubMapChange){
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needCompass) {
            // Registering here and unregistering in onPause keeps the sensor running only while
            // the screen is visible.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(needCompass){
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        actionbarBack= (ImageView) findViewById(R.id.actionbar_back);
        editMap= (TextView) findViewById(R.id.edit_map);
        editMap.setOnClickListener(this);
        compassMap= (ImageView) findViewById(R.id.compass_map);
        compassDirection= (ImageView) findViewById(R.id.compass_direction);
        compassLayout= (ImageView) findViewById(R.id.compass_layout);

        // The width and height of 312 are units of a 1080-tall screen, and the margins are also
        // divided by 1080 after dip2px converts them. The argument order gives a top and right
        // margin only; at a 720-pixel screen height each compass image is 208 pixels square.
        setRelativeLayout(compassMap,312,312,MyUtil.dip2px(this,10f),0,0,MyUtil.dip2px(this,10f));
        setRelativeLayout(compassDirection,312,312,MyUtil.dip2px(this,10f),0,0,MyUtil.dip2px(this,10f));
        setRelativeLayout(compassLayout,312,312,MyUtil.dip2px(this,10f),0,0,MyUtil.dip2px(this,10f));
        mapImg= (MapImageView) findViewById(R.id.map_img);
        effectiveLayout= (LinearLayout) findViewById(R.id.effective_layout);
        effectiveMap= (FrameLayout) findViewById(R.id.effective_map);
        switchLayout= (LinearLayout) findViewById(R.id.switch_layout);
        effectiveBtn= (SwitchButton) findViewById(R.id.effective_btn);
        actionbarBack.setOnClickListener(this);
        mapImg.setOnClickListener(this);
        mapImg.setXyScale(screenHeight/screenWidth);
        // Every branch, default included, hides the switch row; only needEditMap below makes it
        // visible again.
        switch (fightTypeId){
            case 5:
                switchLayout.setVisibility(View.GONE);
                break;
            case 11:
                switchLayout.setVisibility(View.GONE);
                break;
            case 1:
                switchLayout.setVisibility(View.GONE);
                break;
            case 2:
                switchLayout.setVisibility(View.GONE);
                break;
            case 3:
                switchLayout.setVisibility(View.GONE);
                break;
            case 4:
                switchLayout.setVisibility(View.GONE);
                break;
            default:
                switchLayout.setVisibility(View.GONE);
                break;
        }
        // Checking the switch resets the image to scale 1 and locks zooming while the overlay
        // layout is visible; unchecking hides the overlay and allows zooming again.
        effectiveBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    if(photoViewAttacher!=null){
                        photoViewAttacher.setScale(1.0f);
                        photoViewAttacher.setZoomable(false);
                    }
                    effectiveLayout.setVisibility(View.VISIBLE);
                }else{
                    if(photoViewAttacher!=null){
                        photoViewAttacher.setZoomable(true);
                    }
                    effectiveLayout.setVisibility(View.GONE);
                }

            }
        });
        // Makes the overlay frame a screenHeight square, the same unit the point positions are
        // multiplied by in refreshData.
        setMapView(effectiveMap);
        if(needCompass){
            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            compassMap.setVisibility(View.VISIBLE);
            compassDirection.setVisibility(View.VISIBLE);
            compassLayout.setVisibility(View.VISIBLE);
        }
        if(needEditMap){
            editMap.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.VISIBLE);
        }
        refreshData();
    }

    /**
     * 设置按比例布局
     * @param view 控件
     * @param width 宽
     * @param height 高
     * @param top 上外边距
     * @param bottom 下外边距
     * @param left 左外边距
     * @param right 右外边距
     */
    private void setRelativeLayout(View view, int width, int height, int top, int bottom, int left, int right){
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Multiplying before dividing keeps integer precision, and the height is derived from the
        // width so the width:height ratio survives rounding.
        params.width=screenHeight*width/1080;
        params.height=params.width*height/width;
        params.topMargin=screenHeight*top/1080;
        params.bottomMargin=screenHeight*bottom/1080;
        params.leftMargin=screenHeight*left/1080;
        params.rightMargin=screenHeight*right/1080;
        view.setLayoutParams(params);
    }
    //刷新数据
    private void refreshData(){
        // The fourth argument is passed as a fixed 0; the listener receives the result
        // asynchronously.
        RetrofitHttpTask.getClubMap(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), clubMapId, 0, new RetrofitHttpTask.OnResponseListener<ClubMapBean>() {
            @Override
            public void onSuccess(final ClubMapBean bean) {
                // The response can arrive after this screen has closed; in that case it is dropped
                // so no views of a finished activity are touched.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                clubMapBean=bean;
                // Removes the previous points and their circles so a refresh redraws them rather
                // than adding duplicates.
                if(dataList.size()>0){
                    dataList.clear();
                    removeAllViews();
                }
                RequestOptions options = new RequestOptions()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);//只缓存最终的图片
                // The signature is computed from the user id, this millisecond timestamp and the
                // token, and the same values go into the User and TimeStamp headers.
                long time = System.currentTimeMillis();
                int userId = SharePreferenceUtil.getInstance(ClubFightMapActivity.this).getUserId();
                String token = SharePreferenceUtil.getInstance(ClubFightMapActivity.this).getToken();
                GlideUrl glideUrl = new GlideUrl(ImageVideoUtils.getMediaPath(bean.mapPhoto), new LazyHeaders.Builder()
                        .addHeader("User", "" + userId)
                        .addHeader("TimeStamp", "" + time)
                        .addHeader("Signature", RetrofitHttpTask.getSignature(userId, time, token).trim())
                        .build());
                Glide.with(ClubFightMapActivity.this)
                        .load(glideUrl)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide, so nothing is
                                // shown beyond its defaults.
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // A new attacher is built on every successful load so zoom state
                                // matches the newly set drawable. Returning false lets Glide still
                                // put the drawable into mapImg.
                                photoViewAttacher = new PhotoViewAttacher(mapImg);
                                photoViewAttacher.update();
                                return false;
                            }
                        })
                        .into(mapImg);

                // With a null or empty point list the overlay stays empty, since old points were
                // already cleared above.
                if(clubMapBean.mapPoints!=null&&clubMapBean.mapPoints.size()>0){
                    dataList=clubMapBean.mapPoints;
                    for (int i=0;i<dataList.size();i++){
                        //设置真实位置
                        float left=Float.parseFloat(dataList.get(i).lat)*(float)screenHeight;
                        // Despite its name, this value becomes the top margin of the point, not a
                        // right offset.
                        float right=Float.parseFloat(dataList.get(i).lng)*(float)screenHeight;
                        setPointView(left,right,dataList.get(i).pointName);
                    }
                }
            }

            @Override
            public void onError(Throwable e, String errorInfo) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(ClubFightMapActivity.this, errorInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(ClubFightMapActivity.this, msg);
            }
        });
    }
    /**
     * Each point is a circle screenHeight/19 pixels square (56 at 1080). The margins place its
     * top-left corner, not its centre, at the point position.
     */
    private void setPointView(float left, float right, String pointName) {
        TextView textView = new TextView(this);
        textView.setText(pointName);
        textView.setTextSize(9f);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.solid_circle_0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                screenHeight/19,
                screenHeight/19);

        params.setMargins((int) (left),(int) (right), 0, 0);
        textView.setLayoutParams(params);
        effectiveMap.addView(textView);
    }
    private void removeAllViews(){
        effectiveMap.removeAllViews();
    }
    /**
     * LinearLayout parameters are used, so the view passed in must sit inside a LinearLayout.
     */
    private void setMapView(View view){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenHeight,
                screenHeight);
        view.setLayoutParams(params);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.edit_map:
                // Passes both ids so the edit screen works on the same map and fight type.
                ActivityStartUtil.startClubEditFightMapActivity(this,clubMapId,fightTypeId);
                break;
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){
            // values[0] is the azimuth in degrees. With an azimuth of 300 the offset is 30, and
            // the compass image turns by -30 so it counter-rotates against the device.
            float degree = event.values[0]-270;
            compassLayout.setRotation(-degree);
            currentDegree = -degree;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
