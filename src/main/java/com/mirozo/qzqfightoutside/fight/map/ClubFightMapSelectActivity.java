/*
 * Shows one club map by id with its named points laid over it, and lets the user confirm that map
 * as this screen's result. onCreate reads the map and fight-type ids from the launching intent,
 * builds the views and calls refreshData. refreshData fetches the map record, loads its photo with
 * signed headers into a zoomable image, and adds one circular label per point to a square frame
 * screenHeight pixels on each side. A switch shows that overlay and freezes zoom while it is
 * visible. A ClubMapChange event on the bus reruns the same refresh, and the confirm button sends
 * the id and name back through the original intent.
 */
package com.mirozo.qzqfightoutside.fight.map;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ClubFightMapSelectActivity extends BaseActivity implements View.OnClickListener {

    private ImageView actionbarBack;
    private Button actionbarSure;
    private FrameLayout effectiveMap;
    private MapImageView mapImg;

    /**
     * Created only once a photo has finished loading, so it stays null until then and every use
     * checks for null first.
     */
    private PhotoViewAttacher photoViewAttacher;

    private SharePreferenceUtil sharePreferenceUtil;

    /**
     * Holds the points of the last successful response; its size tells refreshData whether old
     * markers must be removed before new ones are drawn.
     */
    private List<ClubMapPoint> dataList = new ArrayList<ClubMapPoint>();
    /**
     * Both come from intent extras and default to 0 when absent; fightTypeId 0 falls into the
     * default branch of the switch in initView.
     */
    private int clubMapId, fightTypeId;
    private LinearLayout switchLayout, effectiveLayout;
    private TextView editMap;
    private SwitchButton effectiveBtn;

    /**
     * Kept so the confirm button can return its result in the same Intent object that started this
     * screen.
     */
    private Intent intent;
    /**
     * Stays null until the first successful fetch; the confirm button does nothing while it is
     * null.
     */
    private ClubMapBean clubMapBean;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Registered here and unregistered in onDestroy, so ClubMapChange events reach this screen
        // for its whole lifetime.
        EventBus.getDefault().register(this);
        intent = getIntent();
        clubMapId = intent.getIntExtra("club_map_id", 0);
        fightTypeId = intent.getIntExtra("fight_type_id", 0);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_club_fight_map);
        initView();
        refreshData();
    }

    /**
     * Delivered on the main thread, so refreshData and the view changes that follow it run where
     * views may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubMapChange(ClubMapChange event) {
        refreshData();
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
        actionbarSure = (Button) findViewById(R.id.actionbar_sure);
        mapImg = (MapImageView) findViewById(R.id.map_img);
        effectiveLayout = (LinearLayout) findViewById(R.id.effective_layout);
        effectiveMap = (FrameLayout) findViewById(R.id.effective_map);
        switchLayout = (LinearLayout) findViewById(R.id.switch_layout);
        editMap = (TextView) findViewById(R.id.edit_map);
        effectiveBtn = (SwitchButton) findViewById(R.id.effective_btn);
        actionbarBack.setOnClickListener(this);
        actionbarSure.setVisibility(View.VISIBLE);
        actionbarSure.setOnClickListener(this);
        editMap.setOnClickListener(this);
        mapImg.setOnClickListener(this);
        // Tells the map view the screen's height-to-width ratio.
        mapImg.setXyScale(screenHeight / screenWidth);
        // Fight types 1, 2, 3, 4, 5 and 11 hide both the edit link and the overlay switch; any
        // other value, including the default 0, shows them.
        switch (fightTypeId) {
            case 1: {
                editMap.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                break;
            }
            case 2: {
                editMap.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                editMap.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                break;
            }
            case 4: {
                editMap.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                break;
            }
            case 5: {
                editMap.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                break;
            }
            case 11: {
                editMap.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                break;
            }
            default: {
                editMap.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Turning the switch on resets the map to scale 1 and locks zoom, so the image stays at
        // its base size while the point overlay is shown; turning it off unlocks zoom and hides
        // the overlay again.
        effectiveBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (isChecked) {
                    if (photoViewAttacher != null) {
                        photoViewAttacher.setScale(1.0f);
                        photoViewAttacher.setZoomable(false);
                    }
                    effectiveLayout.setVisibility(View.VISIBLE);
                } else {
                    if (photoViewAttacher != null) {
                        photoViewAttacher.setZoomable(true);
                    }
                    effectiveLayout.setVisibility(View.GONE);
                }
            }
        });
        // Makes the point frame a square screenHeight pixels wide and high, the same unit used to
        // turn point coordinates into pixels.
        setMapView(effectiveMap);
    }

    /**
     * Asks the server for the map record and redraws the photo and all point markers from it; it
     * is called once at start and again on each ClubMapChange event.
     */
    private void refreshData() {
        RetrofitHttpTask.getClubMap(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), clubMapId, 0,
                new RetrofitHttpTask.OnResponseListener<ClubMapBean>() {
                    @Override
                    public void onSuccess(ClubMapBean response) {
                        // The response can arrive after this screen has closed; in that case it
                        // returns at once and touches no views.
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        clubMapBean = response;
                        // Without this clear, a second refresh would stack a new marker on top of
                        // each old one.
                        if (dataList.size() > 0) {
                            dataList.clear();
                            removeAllViews();
                        }
                        RequestOptions options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                        long timeStamp = System.currentTimeMillis();
                        int userId = SharePreferenceUtil.getInstance(ClubFightMapSelectActivity.this).getUserId();
                        String token = SharePreferenceUtil.getInstance(ClubFightMapSelectActivity.this).getToken();
                        // Each photo request carries the user id, the current time in milliseconds
                        // and a signature built from both plus the token, so a fresh timestamp is
                        // computed on every load.
                        GlideUrl imgUrl = new GlideUrl(ImageVideoUtils.getMediaPath(response.mapPhoto), new LazyHeaders.Builder()
                                .addHeader("User", userId + "")
                                .addHeader("TimeStamp", timeStamp + "")
                                .addHeader("Signature", RetrofitHttpTask.getSignature(userId, timeStamp, token).trim())
                                .build());
                        // Both callbacks return false, which leaves Glide to put the drawable into
                        // mapImg itself.
                        Glide.with(getApplicationContext()).load(imgUrl).apply(options).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The zoom helper is attached only after the drawable is ready, so
                                // it works from the loaded image rather than an empty view.
                                photoViewAttacher = new PhotoViewAttacher(mapImg);
                                photoViewAttacher.update();
                                return false;
                            }
                        }).into(mapImg);
                        if (clubMapBean.mapPoints != null && clubMapBean.mapPoints.size() > 0) {
                            // The list now refers to the response's own point list instead of a
                            // copy.
                            dataList = clubMapBean.mapPoints;
                            for (int i = 0; i < dataList.size(); i++) {
                                // The lat and lng strings are fractions of the square frame's
                                // side; with lat "0.5", lng "0.25" and screenHeight 1080, the
                                // marker goes at 540, 270. A string that is not a number makes
                                // parseFloat throw.
                                float cx = Float.parseFloat(dataList.get(i).lat) * screenHeight;
                                float cy = Float.parseFloat(dataList.get(i).lng) * screenHeight;
                                setPointView(cx, cy, dataList.get(i).pointName);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(ClubFightMapSelectActivity.this, msg);
                    }

                    @Override
                    public void onError(Throwable t, String errorMsg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(ClubFightMapSelectActivity.this, errorMsg);
                    }
                });
    }

    /**
     * 设置点模版
     *
     * @param cx
     * @param cy
     * @param pointName
     */
    private void setPointView(float cx, float cy, String pointName) {
        // Builds one small centred circular label for a point and adds it to the overlay frame.
        TextView textView = new TextView(this);
        textView.setText(pointName);
        textView.setTextSize(9);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.solid_circle_0);
        // Each marker is a square one nineteenth of the screen height; at 1080 that is 56 pixels
        // after integer division.
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(screenHeight / 19, screenHeight / 19);
        // The coordinates become the left and top margins, so they fix the marker's top-left
        // corner, not its centre.
        fParams.setMargins((int) cx, (int) cy, 0, 0);
        textView.setLayoutParams(fParams);
        effectiveMap.addView(textView);
    }

    /**
     * 移除所有点
     */
    private void removeAllViews() {
        effectiveMap.removeAllViews();
    }

    private void setMapView(View view) {
        // Uses LinearLayout params, so the view passed in must sit inside a LinearLayout.
        view.setLayoutParams(new LinearLayout.LayoutParams(screenHeight, screenHeight));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_sure: {
                // Before the first fetch succeeds there is no map name to return, so the tap is
                // ignored and the screen stays open.
                if (clubMapBean == null) {
                    break;
                }
                // The id echoes the one received at launch, and the name comes from the fetched
                // record.
                intent.putExtra("club_map_id", clubMapId);
                intent.putExtra("club_map_name", clubMapBean.mapName);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.edit_map:
                // Opens the editor for this map; any change it reports as a ClubMapChange event
                // makes this screen refetch.
                ActivityStartUtil.startClubEditFightMapActivity(this, clubMapId, fightTypeId);
                break;
        }
    }

}
