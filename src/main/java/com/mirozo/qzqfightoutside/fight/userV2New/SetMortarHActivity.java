/*
 * Runs a landscape aiming screen for firing a mortar in the fight. The device heading rotates the
 * map, and the device pitch is looked up in the selected charge table to get distance, meter,
 * angle and flight time. When the player confirms, the target is found on screen at that distance
 * along the heading, drawn on the map, and sent as a MortarData message through the shared
 * presenter's socket. After onCreate registers this activity, the presenter drives it through the
 * ISetMortarFunActivity callbacks: refreshMeLocate fixes the gunner position, onDirectionChanged
 * drives aiming, refreshMap redraws teammates and mortars, and endFight closes the screen. The
 * isAdjust flag separates the aiming phase from the confirmed phase, and the sure, again, send and
 * next buttons move between them.
 */
package com.mirozo.qzqfightoutside.fight.userV2New;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.fight.socketData.MortarData;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2Presenter;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundLinearLayout;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;

import java.util.ArrayList;
import java.util.List;

public class SetMortarHActivity extends BaseActivity implements View.OnClickListener, ISetMortarFunActivity, BaseQuickAdapter.OnItemClickListener {

    /**
     * AMap controller taken from gaoDeMapView. It is only set when the presenter's map type is 1,
     * and the aiming, target and marker code calls it directly.
     */
    private AMap aMap;
    private MapView gaoDeMapView;
    private BaiduMap mBaiduMap;
    private com.baidu.mapapi.map.MapView mMapView;
    private UiSettings uiSettings;
    private ImageView fightMapType1;
    private ImageView fightMapType2;
    private RoundTextView sureBtn;
    private RoundTextView againBtn;
    private RoundTextView sendBtn;
    private RoundTextView finishBtn;
    private RoundTextView nextBtn;
    private View calibrationLine;
    private RelativeLayout mapLayout;
    private LinearLayout resultLayout;
    private LinearLayout nextLayout;

    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Shared instance read from MainApplication in onCreate. It supplies the map type, fight data,
     * bitmap descriptors and socket sending, and it is cast to UFightingV2Presenter to get the
     * team lists, the mortar list and voice playback.
     */
    private BaseUserFightPresenter presenter;
    private ImageView mapBack;
    private RoundLinearLayout paramLayout;
    private TextView angle;
    private TextView direction;
    private TextView meterText, mi, time;
    private RecyclerView shellRecycler;
    private LinearLayout rightLayout;
    private ShellTypeAdapter adapter;
    private ImageView bombImg;
    private PowerManager pm;
    /**
     * Created and acquired in onResume, then released and set to null in onPause and onDestroy, so
     * each resume gets a fresh lock.
     */
    private PowerManager.WakeLock sCpuWakeLock;
    /**
     * Holds the drawable from the first Glide load in showBombGif, so later shots replay it
     * instead of loading it again.
     */
    private GifDrawable bomGgifDrawable;

    /**
     * One firing solution: a charge number, a distance in metres (used as the range-ring radius
     * and the target search length), a meter value, an angle in degrees (compared with device
     * pitch), and a countDown that is shown as flight time. Rows come from initShell, and
     * getByAngle can also build interpolated instances.
     */
    class ParamBean {
        public ParamBean(int chargeNum, double distance, double meter, double angle, int countDown) {
            this.chargeNum = chargeNum;
            this.distance = distance;
            this.meter = meter;
            this.angle = angle;
            this.countDown = countDown;
        }

        /**
         * Used by getByAngle, which fills every field itself after creating the object.
         */
        public ParamBean() {
        }

        public int chargeNum;
        public double distance;
        public double meter;
        public double angle;
        public int countDown;
    }

    /**
     * One selectable charge entry in the side list. The name is shown by ShellTypeAdapter, the
     * select flag drives the highlight, and paramList is that charge's firing table.
     */
    class ShellTypeBean {
        String name;
        boolean select;
        List<ParamBean> paramList;
    }

    /**
     * Backs the adapter in display order. onItemClick indexes this list directly by adapter
     * position, so the two must stay the same list.
     */
    private List<ShellTypeBean> shellTypeBeanList = new ArrayList<>();
    /**
     * Table of the selected charge. It is the same list instance as that ShellTypeBean's
     * paramList, is swapped in onItemClick, and is read by getByAngle on every direction update
     * while aiming.
     */
    private List<ParamBean> nowParamBeanList = new ArrayList<>();
    /**
     * Gunner position, set only on the first refreshMeLocate call. The range ring, the target
     * search, the dotted line and the sent gunner coordinates all use this first fix.
     */
    private double myLat;
    private double myLng;
    /**
     * Target found by getTargetLatLng. If that method returns early because the layout has no
     * height, the previous values are kept.
     */
    private double nowLat;
    private double nowLng;
    /**
     * Solution for the current pitch. It is null when the pitch falls outside the selected table,
     * which hides sureBtn and makes sure_btn show a toast. It stays frozen while isAdjust is
     * false, because onDirectionChanged returns before the lookup.
     */
    private ParamBean paramBean;
    /**
     * True while aiming. It is false from a sure_btn press until again_btn or next_btn sets it
     * back.
     */
    private boolean isAdjust = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and the fullscreen flag are set before setContentView, because Android
        // does not allow window features to be requested after content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        setContentView(R.layout.activity_mortar_h);
        // The presenter must already be stored on MainApplication before this screen opens, since
        // getMapType is called on it a few lines below.
        presenter = MainApplication.userFightPresenter;

        initView();
        // The AMap is built and the activity registered only for map type 1. For other types
        // neither happens, and onDestroy still calls setMortarActivity(null).
        if (presenter.getMapType() == 1) {
            initGaoDeMapView(savedInstanceState);
            presenter.setMortarActivity(SetMortarHActivity.this);
        }
    }

    private void initView() {
        mapLayout = findViewById(R.id.map_layout);

        mapBack = findViewById(R.id.map_back);
        mapBack.setOnClickListener(this);
        // Sizes and margins are passed as design values and scaled against screenHeight by MyUtil,
        // so the layout follows the screen height rather than fixed pixels.
        MyUtil.setMarginLayoutParams(mapBack, screenHeight, 90, 90, 41, 0, 32, 0);
        rightLayout = findViewById(R.id.right_layout);
        MyUtil.setMarginLayoutParamsNoSize(rightLayout, screenHeight, 0, 97, 0, 40);

        fightMapType1 = findViewById(R.id.fight_map_type_1);
        fightMapType2 = findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 66, 150, 0, 0, 0, 0);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 66, 150, 0, 0, 0, 0);

        calibrationLine = findViewById(R.id.calibration_line);

        sureBtn = findViewById(R.id.sure_btn);
        MyUtil.setMarginLayoutParams(sureBtn, screenHeight, 265, 120, 0, 90, 0, 0);
        sureBtn.setOnClickListener(this);

        resultLayout = findViewById(R.id.result_layout);
        MyUtil.setMarginLayoutParamsNoSize(resultLayout, screenHeight, 0, 90, 0, 0);

        againBtn = findViewById(R.id.again_btn);
        MyUtil.setMarginLayoutParams(againBtn, screenHeight, 265, 120, 0, 0, 0, 60);
        againBtn.setOnClickListener(this);

        sendBtn = findViewById(R.id.send_btn);
        MyUtil.setMarginLayoutParams(sendBtn, screenHeight, 265, 120, 0, 0, 0, 0);
        sendBtn.setOnClickListener(this);


        nextLayout = findViewById(R.id.next_layout);
        MyUtil.setMarginLayoutParamsNoSize(nextLayout, screenHeight, 0, 90, 0, 0);

        finishBtn = findViewById(R.id.finish_btn);
        MyUtil.setMarginLayoutParams(finishBtn, screenHeight, 265, 120, 0, 0, 0, 60);
        finishBtn.setOnClickListener(this);

        nextBtn = findViewById(R.id.next_btn);
        MyUtil.setMarginLayoutParams(nextBtn, screenHeight, 265, 120, 0, 0, 0, 0);
        nextBtn.setOnClickListener(this);


        paramLayout = findViewById(R.id.param_layout);
        MyUtil.setMarginLayoutParamsNoSize(paramLayout, screenHeight, 0, 80, 32, 0);
        MyUtil.setViewPadding(paramLayout, screenHeight, 20, 20, 20, 20);
        angle = findViewById(R.id.angle);
        direction = findViewById(R.id.direction);
        meterText = findViewById(R.id.meter);
        mi = findViewById(R.id.mi);
        time = findViewById(R.id.time);

        bombImg = findViewById(R.id.bomb_img);
        MyUtil.setMarginLayoutParams(bombImg, screenHeight, 1140, 1080, 0, 0, 0, 0);
        // initShell must run before the adapter is built, because it fills shellTypeBeanList and
        // points nowParamBeanList at the default table.
        initShell();
        shellRecycler = findViewById(R.id.shell_recycler);
        MyUtil.setMarginLayoutParamsNoSize(shellRecycler, screenHeight, 107, 0, 0, 40);
        shellRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Item spacing is 30 design units scaled by screenHeight / 1080. For example, a
        // 1440-pixel-high screen gets 1440 * 30 / 1080 = 40 px between items (integer division).
        shellRecycler.addItemDecoration(new VerticalItemDecoration(screenHeight * 30 / 1080, resource.getColor(R.color.transparent), 0, false));
        adapter = new ShellTypeAdapter(shellTypeBeanList);
        adapter.setOnItemClickListener(this);
        shellRecycler.setAdapter(adapter);
    }

    /**
     * Builds the four charge tables. In each table, distance rises and angle falls row by row, so
     * the first row has the highest angle and the last row the lowest. getByAngle relies on this
     * order for both its range check and its interpolation. shell0 is selected by default, which
     * matches nowParamBeanList.
     */
    private void initShell() {
        ShellTypeBean shell0 = new ShellTypeBean();
        shell0.name = "0号药";
        shell0.select = true;
        List<ParamBean> paramBean0 = new ArrayList<>();
        // Row arguments, in order: chargeNum, distance, meter, angle, countDown. For this table
        // the angle span is 83.52 down to 51.24, covering distances 150 to 650.
        paramBean0.add(new ParamBean(0, 150.0, 358.0, 83.52, 17));
        paramBean0.add(new ParamBean(0, 200.0, 395.0, 81.30, 17));
        paramBean0.add(new ParamBean(0, 250.0, 433.0, 79.02, 17));
        paramBean0.add(new ParamBean(0, 300.0, 472.0, 76.68, 16));
        paramBean0.add(new ParamBean(0, 350.0, 514.0, 74.16, 16));
        paramBean0.add(new ParamBean(0, 400.0, 558.0, 71.52, 16));
        paramBean0.add(new ParamBean(0, 450.0, 605.0, 68.70, 16));
        paramBean0.add(new ParamBean(0, 500.0, 657.0, 65.58, 15));
        paramBean0.add(new ParamBean(0, 550.0, 716.0, 62.04, 15));
        paramBean0.add(new ParamBean(0, 600.0, 788.0, 57.72, 14));
        paramBean0.add(new ParamBean(0, 650.0, 896.0, 51.24, 13));
        shell0.paramList = paramBean0;
        // Makes the default table the live one before any click, so aiming works as soon as
        // direction updates arrive.
        nowParamBeanList = paramBean0;
        shellTypeBeanList.add(shell0);

        ShellTypeBean shell1 = new ShellTypeBean();
        shell1.name = "1号药";
        shell1.select = false;
        List<ParamBean> paramBean1 = new ArrayList<>();
        // Angle span 84.66 down to 47.52 covers distances 250 to 1350. A pitch outside that span
        // gives no solution for this charge.
        paramBean1.add(new ParamBean(1, 250.0, 339.0, 84.66, 24));
        paramBean1.add(new ParamBean(1, 300.0, 358.0, 83.52, 24));
        paramBean1.add(new ParamBean(1, 350.0, 376.0, 82.44, 24));
        paramBean1.add(new ParamBean(1, 400.0, 394.0, 81.36, 24));
        paramBean1.add(new ParamBean(1, 450.0, 413.0, 80.22, 24));
        paramBean1.add(new ParamBean(1, 500.0, 432.0, 79.08, 24));
        paramBean1.add(new ParamBean(1, 550.0, 452.0, 77.88, 24));
        paramBean1.add(new ParamBean(1, 600.0, 471.0, 76.74, 24));
        paramBean1.add(new ParamBean(1, 650.0, 492.0, 75.48, 24));
        paramBean1.add(new ParamBean(1, 700.0, 512.0, 74.28, 24));
        paramBean1.add(new ParamBean(1, 750.0, 534.0, 72.96, 23));
        paramBean1.add(new ParamBean(1, 800.0, 556.0, 71.64, 23));
        paramBean1.add(new ParamBean(1, 850.0, 578.0, 70.32, 23));
        paramBean1.add(new ParamBean(1, 900.0, 602.0, 68.88, 23));
        paramBean1.add(new ParamBean(1, 950.0, 627.0, 67.38, 23));
        paramBean1.add(new ParamBean(1, 1000.0, 653.0, 65.82, 22));
        paramBean1.add(new ParamBean(1, 1050.0, 681.0, 64.14, 22));
        paramBean1.add(new ParamBean(1, 1100.0, 710.0, 62.40, 22));
        paramBean1.add(new ParamBean(1, 1150.0, 743.0, 60.42, 21));
        paramBean1.add(new ParamBean(1, 1200.0, 779.0, 58.26, 21));
        paramBean1.add(new ParamBean(1, 1250.0, 822.0, 55.68, 20));
        paramBean1.add(new ParamBean(1, 1300.0, 875.0, 52.50, 20));
        paramBean1.add(new ParamBean(1, 1350.0, 958.0, 47.52, 18));
        shell1.paramList = paramBean1;
        shellTypeBeanList.add(shell1);

        ShellTypeBean shell2 = new ShellTypeBean();
        shell2.name = "2号药";
        shell2.select = false;
        List<ParamBean> paramBean2 = new ArrayList<>();
        // Angle span 84.96 down to 49.44 covers distances 350 to 2000.
        paramBean2.add(new ParamBean(2, 350.0, 334.0, 84.96, 30));
        paramBean2.add(new ParamBean(2, 400.0, 346.0, 84.24, 30));
        paramBean2.add(new ParamBean(2, 450.0, 358.0, 83.52, 30));
        paramBean2.add(new ParamBean(2, 500.0, 370.0, 82.80, 30));
        paramBean2.add(new ParamBean(2, 550.0, 383.0, 82.02, 30));
        paramBean2.add(new ParamBean(2, 600.0, 395.0, 81.30, 30));
        paramBean2.add(new ParamBean(2, 650.0, 408.0, 80.52, 30));
        paramBean2.add(new ParamBean(2, 700.0, 420.0, 79.80, 30));
        paramBean2.add(new ParamBean(2, 750.0, 433.0, 79.02, 30));
        paramBean2.add(new ParamBean(2, 800.0, 446.0, 78.24, 30));
        paramBean2.add(new ParamBean(2, 850.0, 459.0, 77.46, 30));
        paramBean2.add(new ParamBean(2, 900.0, 472.0, 76.68, 30));
        paramBean2.add(new ParamBean(2, 950.0, 486.0, 75.84, 30));
        paramBean2.add(new ParamBean(2, 1000.0, 499.0, 75.06, 30));
        paramBean2.add(new ParamBean(2, 1050.0, 513.0, 74.22, 30));
        paramBean2.add(new ParamBean(2, 1100.0, 528.0, 73.32, 29));
        paramBean2.add(new ParamBean(2, 1150.0, 542.0, 72.48, 29));
        paramBean2.add(new ParamBean(2, 1200.0, 557.0, 71.58, 29));
        paramBean2.add(new ParamBean(2, 1250.0, 572.0, 70.68, 29));
        paramBean2.add(new ParamBean(2, 1300.0, 588.0, 69.72, 29));
        paramBean2.add(new ParamBean(2, 1350.0, 604.0, 68.76, 29));
        paramBean2.add(new ParamBean(2, 1400.0, 620.0, 67.80, 28));
        paramBean2.add(new ParamBean(2, 1450.0, 637.0, 66.78, 28));
        paramBean2.add(new ParamBean(2, 1500.0, 655.0, 65.70, 28));
        paramBean2.add(new ParamBean(2, 1550.0, 673.0, 64.62, 28));
        paramBean2.add(new ParamBean(2, 1600.0, 693.0, 63.42, 28));
        paramBean2.add(new ParamBean(2, 1650.0, 713.0, 62.22, 27));
        paramBean2.add(new ParamBean(2, 1700.0, 735.0, 60.90, 27));
        paramBean2.add(new ParamBean(2, 1750.0, 758.0, 59.52, 27));
        paramBean2.add(new ParamBean(2, 1800.0, 783.0, 58.02, 26));
        paramBean2.add(new ParamBean(2, 1850.0, 810.0, 56.40, 26));
        paramBean2.add(new ParamBean(2, 1900.0, 842.0, 54.48, 25));
        paramBean2.add(new ParamBean(2, 1950.0, 879.0, 52.26, 25));
        paramBean2.add(new ParamBean(2, 2000.0, 926.0, 49.44, 24));
        shell2.paramList = paramBean2;
        shellTypeBeanList.add(shell2);

        ShellTypeBean shell3 = new ShellTypeBean();
        shell3.name = "3号药";
        shell3.select = false;
        List<ParamBean> paramBean3 = new ArrayList<>();
        // Angle span 75.30 down to 45.66 covers distances 1250 to 2600. A steep pitch such as 80
        // is above the first row, so it is invalid for this charge.
        paramBean3.add(new ParamBean(3, 1250.0, 495.0, 75.30, 34));
        paramBean3.add(new ParamBean(3, 1300.0, 506.0, 74.64, 34));
        paramBean3.add(new ParamBean(3, 1350.0, 517.0, 73.98, 34));
        paramBean3.add(new ParamBean(3, 1400.0, 528.0, 73.32, 34));
        paramBean3.add(new ParamBean(3, 1450.0, 540.0, 72.60, 34));
        paramBean3.add(new ParamBean(3, 1500.0, 551.0, 71.94, 34));
        paramBean3.add(new ParamBean(3, 1550.0, 563.0, 71.22, 33));
        paramBean3.add(new ParamBean(3, 1600.0, 575.0, 70.50, 33));
        paramBean3.add(new ParamBean(3, 1650.0, 587.0, 69.78, 33));
        paramBean3.add(new ParamBean(3, 1700.0, 600.0, 69.00, 33));
        paramBean3.add(new ParamBean(3, 1750.0, 613.0, 68.22, 33));
        paramBean3.add(new ParamBean(3, 1800.0, 626.0, 67.44, 33));
        paramBean3.add(new ParamBean(3, 1850.0, 639.0, 66.66, 32));
        paramBean3.add(new ParamBean(3, 1900.0, 653.0, 65.82, 32));
        paramBean3.add(new ParamBean(3, 1950.0, 668.0, 64.92, 32));
        paramBean3.add(new ParamBean(3, 2000.0, 683.0, 64.02, 32));
        paramBean3.add(new ParamBean(3, 2050.0, 698.0, 63.12, 32));
        paramBean3.add(new ParamBean(3, 2100.0, 714.0, 62.16, 31));
        paramBean3.add(new ParamBean(3, 2150.0, 731.0, 61.14, 31));
        paramBean3.add(new ParamBean(3, 2200.0, 749.0, 60.06, 31));
        paramBean3.add(new ParamBean(3, 2250.0, 768.0, 58.92, 30));
        paramBean3.add(new ParamBean(3, 2300.0, 788.0, 57.72, 30));
        paramBean3.add(new ParamBean(3, 2350.0, 810.0, 56.40, 30));
        paramBean3.add(new ParamBean(3, 2400.0, 834.0, 54.96, 29));
        paramBean3.add(new ParamBean(3, 2450.0, 861.0, 53.34, 29));
        paramBean3.add(new ParamBean(3, 2500.0, 893.0, 51.42, 28));
        paramBean3.add(new ParamBean(3, 2550.0, 931.0, 49.14, 27));
        paramBean3.add(new ParamBean(3, 2600.0, 989.0, 45.66, 26));
        shell3.paramList = paramBean3;
        shellTypeBeanList.add(shell3);
    }

    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        // The AMap MapView must receive onCreate with the saved state before getMap is used; the
        // other lifecycle methods below forward the matching calls.
        gaoDeMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        aMap.setMyLocationEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // Scrolling is disabled and pinch zoom is fixed on the map centre, so the gunner position
        // set by refreshMeLocate stays at the screen centre. getTargetLatLng depends on this when
        // it walks up from the centre pixel.
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.getUiSettings().setLogoBottomMargin(-100);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }
        if (pm == null) {
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        if (sCpuWakeLock == null) {
            // The screen-dim wake lock keeps the display on while the sensors drive aiming.
            // Because it is not reference counted, a single release undoes any number of acquire
            // calls.
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mirozo:qzqLock");
            sCpuWakeLock.setReferenceCounted(false);
        }
        sCpuWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        // Releasing and setting the lock to null here means the next onResume creates and acquires
        // a new one.
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Forwards the saved state to the AMap MapView, which pairs with the savedInstanceState
        // passed to its onCreate.
        super.onSaveInstanceState(outState);
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onDestroy();
        }
        // Unregisters from the shared presenter so that its callbacks no longer reach this
        // finished activity.
        presenter.setMortarActivity(null);
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    /**
     * Keeps a single selection: every entry is cleared, then the tapped one is set and becomes the
     * live table. The current paramBean is not recomputed here; the new table is used on the next
     * onDirectionChanged.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        for (int i = 0; i < shellTypeBeanList.size(); i++) {
            shellTypeBeanList.get(i).select = false;
        }
        shellTypeBeanList.get(position).select = true;
        nowParamBeanList = shellTypeBeanList.get(position).paramList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The map style buttons go to the AMap or Baidu setter according to the presenter's
            // map type.
            case R.id.fight_map_type_1:
                if (presenter.getMapType() == 1) {
                    setGaoDeMapType(1);
                } else {
                    setMapType(1);
                }
                break;
            case R.id.fight_map_type_2:
                if (presenter.getMapType() == 1) {
                    setGaoDeMapType(2);
                } else {
                    setMapType(2);
                }
                break;
            case R.id.map_back:
                finish();
                break;
            case R.id.sure_btn:
                // sureBtn is only visible while paramBean is non-null, but this guard also covers
                // a tap that lands after a direction update has cleared it.
                if (paramBean == null) {
                    MyToast.showText(this, "无效参数");
                    return;
                }
                // The target is computed while the camera is still in the aiming state: centred on
                // the gunner, rotated to the heading, at the user's zoom. Moving the camera first
                // would change the projection that getTargetLatLng reads.
                getTargetLatLng();
                setNowMortar(nowLat, nowLng);
                // After confirming, scrolling is enabled and zoom is no longer fixed on the
                // centre, so the user can move around the target. The camera jumps to zoom 21 on
                // the target.
                aMap.getUiSettings().setScrollGesturesEnabled(true);
                aMap.getUiSettings().setGestureScaleByMapCenter(false);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(nowLat, nowLng), 21));
                sureBtn.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                calibrationLine.setVisibility(View.GONE);
                // The range ring is removed and isAdjust is cleared, so later direction updates
                // neither redraw the ring nor change paramBean.
                clearDistanceCircle();
                isAdjust = false;
                break;
            case R.id.again_btn:
                // Returns to aiming: clears the target overlays, locks the map back onto the
                // gunner at zoom 16 and restores the centre line. sureBtn reappears on the next
                // direction update that yields a solution.
                clearNowMortar();
                aMap.getUiSettings().setScrollGesturesEnabled(false);
                aMap.getUiSettings().setGestureScaleByMapCenter(true);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLat, myLng), 16));
                resultLayout.setVisibility(View.GONE);
                calibrationLine.setVisibility(View.VISIBLE);
                isAdjust = true;
                break;
            case R.id.send_btn:
                // Builds the message from the frozen paramBean and from gunner and target
                // coordinates passed through MyUtil.getSixDecimal and turned into strings.
                // paramBean is non-null here, because resultLayout only appears after sure_btn has
                // checked it.
                MortarData mortarData = new MortarData();
                mortarData.cmd = "Mortar";
                mortarData.fight = presenter.getFight();
                mortarData.user = sharePreferenceUtil.getUserId();
                mortarData.angle = paramBean.angle;
                mortarData.meter = paramBean.meter;
                mortarData.distance = paramBean.distance;
                mortarData.chargeNum = paramBean.chargeNum;
                mortarData.countDown = paramBean.countDown;
                mortarData.gunnerLat = String.valueOf(MyUtil.getSixDecimal(myLat));
                mortarData.gunnerLng = String.valueOf(MyUtil.getSixDecimal(myLng));
                mortarData.lat = String.valueOf(MyUtil.getSixDecimal(nowLat));
                mortarData.lng = String.valueOf(MyUtil.getSixDecimal(nowLng));
                presenter.sendSocketMsg(mortarData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        ((UFightingV2Presenter) presenter).playLocalVoice("发射迫击炮", R.raw.v2_mortar_send, false);
                        showBombGif();
                        MyToast.showText(SetMortarHActivity.this, "发射迫击炮成功");
                        resultLayout.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextLayout.setVisibility(View.VISIBLE);
                                clearNowMortar();
                            }
                        }, 1350);
                    }

                    @Override
                    public void sendMsgFailure(String msg) {
                        // Failure and invalid results only show the message and leave resultLayout
                        // visible, so the same shot can be sent again.
                        MyToast.showText(SetMortarHActivity.this, msg);
                    }

                    @Override
                    public void sendMsgInvalid(String msg) {
                        MyToast.showText(SetMortarHActivity.this, msg);
                    }
                });
                break;
            case R.id.finish_btn:
                finish();
                break;
            case R.id.next_btn:
                // Same reset as again_btn, but it hides the next layout that appears after a
                // successful send.
                clearNowMortar();
                aMap.getUiSettings().setScrollGesturesEnabled(false);
                aMap.getUiSettings().setGestureScaleByMapCenter(true);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLat, myLng), 16));
                nextLayout.setVisibility(View.GONE);
                calibrationLine.setVisibility(View.VISIBLE);
                isAdjust = true;
                break;
        }
    }

    /**
     * Shows the explosion animation once per call. The first call loads the gif with Glide into
     * bombImg; later calls replay the cached drawable. In both paths, the animation-end callback
     * hides the image again.
     */
    private void showBombGif() {
        bombImg.setVisibility(View.VISIBLE);
        if (bomGgifDrawable == null) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.mortar_send)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide continue its normal handling of the
                            // failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            bomGgifDrawable = resource;
                            // A loop count of 1 makes the gif play once, so onAnimationEnd fires
                            // and hides bombImg. Returning false below lets Glide still set the
                            // drawable into bombImg.
                            bomGgifDrawable.setLoopCount(1);
                            Log.d("wewewewqe", "1");
                            bomGgifDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                                @Override
                                public void onAnimationStart(Drawable drawable) {
                                    super.onAnimationStart(drawable);
                                }

                                @Override
                                public void onAnimationEnd(Drawable drawable2) {
                                    super.onAnimationEnd(drawable2);
                                    Log.d("wewewewqe", "2");
                                    bombImg.setVisibility(View.GONE);
                                }
                            });
                            return false;
                        }
                    })
                    .apply(options)
                    .into(bombImg);
        } else {
            // bombImg was made visible above, and start replays the drawable kept from the first
            // load.
            bomGgifDrawable.start();
        }

    }

    /**
     * Finds the target as the first screen point straight above the centre whose ground distance
     * from the gunner reaches paramBean.distance. Because the camera is centred on the gunner and
     * rotated to the heading, moving up the screen moves along the firing direction. For example,
     * with a 1920x1080 map layout, the search starts at (960, 539) and moves one pixel row per
     * step. It stops at the first row at least, for instance, 228.5 m away, so the result can pass
     * the distance by up to one pixel's ground length.
     */
    private void getTargetLatLng() {
        int width = mapLayout.getWidth() / 2;
        int height = mapLayout.getHeight() / 2;
        // A zero height means the layout has not been measured yet. In that case nowLat and nowLng
        // keep their previous values.
        if (height == 0) {
            return;
        }
        LatLng pixLatLng = new LatLng(myLat, myLng);
        // walk up from the screen centre until the point is at the firing distance
        while (true) {
            height--;
            pixLatLng = aMap.getProjection().fromScreenLocation(new Point(width, height));
            if (AMapUtils.calculateLineDistance(new LatLng(myLat, myLng), pixLatLng) >= paramBean.distance) {
                nowLat = pixLatLng.latitude;
                nowLng = pixLatLng.longitude;
                return;
            }
        }
    }

    private MyLocationStyle myLocationStyle;
    /**
     * Lets refreshMeLocate act on the first location callback only.
     */
    private boolean isFirstLoc = true;

    /**
     * Range ring around the gunner. Each direction update removes it and draws a new one while
     * aiming.
     */
    private Circle distanceCircle;
    /**
     * Last raw heading and pitch from onDirectionChanged, stored before the heading is normalised.
     */
    private float zDegree;
    private float yDegree;

    @Override
    public void refreshMeLocate(double latitude, double longitude) {
        if (presenter.getMapType() == 1) {
            if (isFirstLoc) {
                isFirstLoc = false;
                this.myLat = latitude;
                this.myLng = longitude;
                LatLng now = new LatLng(this.myLat, this.myLng);//获取经纬度
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(now)
                        .icon(presenter.getGaoDeBitmapDescriptor(6))
                        .title("轰炸")
                        .anchor(0.5f, 0.5f)
                        .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);
                aMap.addMarker(markerOptions);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.myLat, this.myLng), 16));//可视范围变化
            }
        }
    }

    /**
     * Overlays for the current, not yet sent, target. setNowMortar creates them and clearNowMortar
     * removes them.
     */
    private Circle innerCircleMortar = null;
    private Circle circleMortar = null;
    private Marker mortarMarker = null;
    private Polyline mortarPolyline = null;

    /**
     * Draws the confirmed target. clearNowMortar runs first so repeated confirmations never stack
     * overlays. The colours are the blue set when the player's team equals "蓝队" and the red set
     * otherwise. On AMap, a 5 m half-colour inner circle and a 10 m full-colour circle are drawn
     * at the target, plus a dotted line back to the gunner.
     */
    private void setNowMortar(double targetLat, double targetLng) {
        clearNowMortar();
        int circleRed = resource.getColor(R.color.colorRedMortar);
        if (TextUtils.equals(presenter.getFightBean().player.team, "蓝队")) {
            circleRed = resource.getColor(R.color.colorBlueMortar);
        }
        int innerColor = resource.getColor(R.color.colorRedMortarHalf);
        if (TextUtils.equals(presenter.getFightBean().player.team, "蓝队")) {
            innerColor = resource.getColor(R.color.colorBlueMortarHalf);
        }
        if (presenter.getMapType() == 1) {
            LatLng targetLatLng = new LatLng(targetLat, targetLng);
            //画圆形
            CircleOptions circleOptions = new CircleOptions()
                    .fillColor(innerColor)
                    .strokeWidth(0f)
                    .center(targetLatLng)
                    .radius(5);
            innerCircleMortar = aMap.addCircle(circleOptions);

            CircleOptions circleOptions1 = new CircleOptions()
                    .fillColor(circleRed)
                    .strokeWidth(0f)
                    .center(targetLatLng)
                    .radius(10);
            circleMortar = aMap.addCircle(circleOptions1);

            List<LatLng> latLngList = new ArrayList<>();
            // The line uses the nowLat and nowLng fields rather than the parameters. The only
            // caller passes those same fields.
            latLngList.add(new LatLng(nowLat, nowLng));
            latLngList.add(new LatLng(myLat, myLng));
            //构建折线对象
            PolylineOptions polylineOptions = new PolylineOptions().addAll(latLngList).width(10).color(Color.parseColor("#03DCFF")).setDottedLine(true);
            mortarPolyline = aMap.addPolyline(polylineOptions);
        }

    }

    /**
     * Removes both the AMap target overlays and the Baidu ones, then sets each field to null. The
     * null checks mean extra calls, such as the delayed one after a send, do nothing more.
     */
    private void clearNowMortar() {
        if (innerCircleMortar != null) {
            innerCircleMortar.remove();
        }
        innerCircleMortar = null;
        if (circleMortar != null) {
            circleMortar.remove();
        }
        circleMortar = null;
        if (mortarMarker != null) {
            mortarMarker.remove();
        }
        mortarMarker = null;
        if (mortarPolyline != null) {
            mortarPolyline.remove();
        }
        mortarPolyline = null;


        if (innerCircleMortar_b != null) {
            innerCircleMortar_b.remove();
        }
        innerCircleMortar_b = null;
        if (circleMortar_b != null) {
            circleMortar_b.remove();
        }
        circleMortar_b = null;
        if (mortarMarker_b != null) {
            mortarMarker_b.remove();
        }
        mortarMarker_b = null;
    }

    /**
     * Baidu version of the style switch: type 1 selects the normal map and any other value selects
     * satellite. The two button images swap between their d and u variants to show which style is
     * active.
     */
    private void setMapType(int type) {
        if (type == 1) {
            if (mBaiduMap != null) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            }
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
        } else {
            if (mBaiduMap != null) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            }
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
        }
    }

    /**
     * AMap version of the same switch, with the same type mapping and button images.
     */
    private void setGaoDeMapType(int type) {
        if (type == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
        }
    }


    /**
     * Removes the range ring if one is drawn; the null check makes repeated calls harmless.
     */
    private void clearDistanceCircle() {
        if (distanceCircle != null) {
            distanceCircle.remove();
            distanceCircle = null;
        }
    }

    @Override
    public void onDirectionChanged(float zDegree, float yDegree) {
        this.zDegree = zDegree;
        this.yDegree = yDegree;
        if (presenter.getMapType() == 1) {
            if (aMap != null) {
                if (!isAdjust) {
                    sureBtn.setVisibility(View.GONE);
                    return;
                }
                // The raw heading is used as the bearing, which turns the map so the heading
                // points up the screen. getTargetLatLng relies on this.
                aMap.moveCamera(CameraUpdateFactory.changeBearing(zDegree));
                clearDistanceCircle();
                // The pitch is passed through MyUtil.setDoubleScale before the table lookup, so
                // the lookup sees the same value that is later stored as paramBean.angle.
                double nowPitch = MyUtil.setDoubleScale(yDegree, 2, 1);
                paramBean = getByAngle(nowParamBeanList, nowPitch);
                // Normalisation only affects the shown direction. For example, -30 becomes 330.
                if (zDegree < 0) {
                    zDegree = 360 + zDegree;
                }
                float nowDirection = MyUtil.setFloatScale(zDegree, 2, 1);
                direction.setText("方        向：" + nowDirection);
                // Without a solution, sureBtn is hidden and every value shows the invalid marker.
                // No ring is drawn, because clearDistanceCircle already removed the old one.
                if (paramBean == null) {
                    sureBtn.setVisibility(View.GONE);
                    meterText.setText("表        尺：无效");
                    angle.setText("角        度：无效");
                    mi.setText("距        离：无效");
                    time.setText("飞行时间：无效");
                } else {
                    sureBtn.setVisibility(View.VISIBLE);
                    meterText.setText("表        尺：" + paramBean.meter);
                    angle.setText("角        度：" + paramBean.angle);
                    mi.setText("距        离：" + paramBean.distance);
                    time.setText("飞行时间：" + paramBean.countDown);
                    // The ring is centred on the gunner's first fix, and its radius is the
                    // solution distance in metres. It shows how far the shot will land in every
                    // direction.
                    LatLng distanceLatLng = new LatLng(myLat, myLng);
                    CircleOptions circleOptions = new CircleOptions()
                            .center(distanceLatLng)
                            .strokeColor(Color.parseColor("#03DCFF"))
                            .strokeWidth(6)
                            .radius(paramBean.distance);
                    distanceCircle = aMap.addCircle(circleOptions);
                }
            }
        }
    }


    @Override
    public void endFight() {
        // Called when the fight ends; it closes this screen, and onDestroy then unregisters from
        // the presenter.
        finish();
    }

    /**
     * Returns the table row whose angle equals nowAngle, or a new bean linearly interpolated
     * between the two rows around it. It returns null for an empty or null list, or for an angle
     * outside the span from the last row to the first. Example with the charge-0 table and
     * nowAngle 80.0: rows 81.30 (200, 395) and 79.02 (250, 433) bracket it. The distance slope is
     * 50 / 2.28 ≈ 21.93 per degree, giving 200 + 21.93 * 1.30 ≈ 228.5. The meter is 395 + 16.67 *
     * 1.30 ≈ 416.7, before the rounding done by MyUtil.
     */
    private ParamBean getByAngle(List<ParamBean> paramBeanList, double nowAngle) {
        ParamBean paramBean = null;
        if (paramBeanList == null || paramBeanList.size() == 0) {
            return null;
        }
        // The last row holds the lowest angle and the first row the highest, so these two checks
        // reject any pitch outside the table.
        if (nowAngle < paramBeanList.get(paramBeanList.size() - 1).angle) {
            return null;
        }
        if (nowAngle > paramBeanList.get(0).angle) {
            return null;
        }
        for (int i = 0; i < paramBeanList.size(); i++) {
            if (nowAngle == paramBeanList.get(i).angle) {
                paramBean = paramBeanList.get(i);
                break;
            }
            // This is the first row with a lower angle than nowAngle. i is at least 1 here,
            // because an angle equal to the first row matched above, and a lower one is not
            // greater than row 0. So row i-1 always exists and has the higher angle.
            if (nowAngle > paramBeanList.get(i).angle) {
                // interpolate between the two table rows around the angle
                ParamBean paramBean_1 = paramBeanList.get(i);
                ParamBean paramBean_2 = paramBeanList.get(i - 1);
                double angle_1 = paramBean_1.angle;
                double angle_2 = paramBean_2.angle;
                double distance_1 = paramBean_1.distance;
                double distance_2 = paramBean_2.distance;
                double meter_1 = paramBean_1.meter;
                double meter_2 = paramBean_2.meter;

                paramBean = new ParamBean();
                paramBean.angle = nowAngle;
                // Moves from the higher-angle row toward the lower-angle one by the slope times
                // (higher angle - nowAngle). The slope comes from MyUtil.div and the result from
                // MyUtil.setDoubleScale.
                paramBean.distance = MyUtil.setDoubleScale(distance_2 + (MyUtil.div((distance_1 - distance_2), (angle_2 - angle_1),2)) * (angle_2 - nowAngle),2);
                paramBean.meter = MyUtil.setDoubleScale(meter_2 + (MyUtil.div((meter_1 - meter_2), (angle_2 - angle_1),2)) * (angle_2 - nowAngle),2);
                Log.d("afasdaefasdfsa", (MyUtil.div((meter_1 - meter_2), (angle_2 - nowAngle),2)) * (angle_2 - nowAngle) + "   " + (MyUtil.div((meter_1 - meter_2), (angle_2 - nowAngle),2)) + "  " + (angle_2 - nowAngle));
                // The charge and countDown are not interpolated; they are copied from the
                // lower-angle row.
                paramBean.chargeNum = paramBean_1.chargeNum;
                paramBean.countDown = paramBean_1.countDown;
                break;
            }
        }
        // Reached only if the loop neither matched a row nor found one with a lower angle; the
        // last row is then returned.
        if (paramBean == null) {
            paramBean = paramBeanList.get(paramBeanList.size() - 1);
        }
        return paramBean;
    }

    @Override
    public void refreshMap(LocationAcceptCircle mCircleData, List<LocationAcceptAirRaid> airRaidDataList, List<LocationAcceptAirDrop> airDropList) {
        if (presenter.getMapType() == 1) {
            if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                setGaoDeMarker(((UFightingV2Presenter) presenter).getRedDataList());
            } else {
                setGaoDeMarker(((UFightingV2Presenter) presenter).getBlueDataList());
            }
        }
        setMortar();
    }

    /**
     * Teammate markers from the last setGaoDeMarker call, removed and rebuilt on each refresh.
     */
    private List<Marker> markersList = new ArrayList<>();

    /**
     * Replaces every teammate marker with a fresh set built from memberBeanList and skips the
     * player's own entry. All markers are added in one addMarkers call with moveToCenter false, so
     * the camera stays where the aiming code put it.
     */
    private void setGaoDeMarker(List<FightMemberBean> memberBeanList) {
        if (markersList != null) {
            for (int j = 0; j < markersList.size(); j++) {
                markersList.get(j).remove();
            }
        }
        markersList.clear();
        if (presenter.getFightBean() != null) {
            ArrayList<MarkerOptions> mMarkerOption = new ArrayList<>();
            for (int i = 0; i < memberBeanList.size(); i++) {
                FightMemberBean fightMemberBean = memberBeanList.get(i);
                if (fightMemberBean != null) {
                    if (fightMemberBean.user != presenter.getUserId()) {
                        BitmapDescriptor descriptor;
                        // A member counts as active when the fight type is 11 or hp is non-zero,
                        // and out is not 1. Active members show their stored photo descriptor, or
                        // descriptor 1 when they have none.
                        if ((presenter.getFightBean().fightTypeId == 11 || fightMemberBean.hp != 0) && fightMemberBean.out != 1) {
                            if (fightMemberBean.gaoDePhotoBitmap != null) {
                                descriptor = fightMemberBean.gaoDePhotoBitmap;
                            } else {
                                descriptor = presenter.getGaoDeBitmapDescriptor(1);
                            }
                        } else {
                            // Inactive members get the team descriptor: 3 when the team equals
                            // "红队", otherwise 4. It is also written into gaoDePhotoBitmap, so
                            // later refreshes read that same descriptor from the field.
                            if (TextUtils.equals(fightMemberBean.team, "红队")) {
                                descriptor = presenter.getGaoDeBitmapDescriptor(3);
                            } else {
                                descriptor = presenter.getGaoDeBitmapDescriptor(4);
                            }
                            if (descriptor != null) {
                                fightMemberBean.gaoDePhotoBitmap = descriptor;
                            }
                        }

                        if (descriptor != null && !TextUtils.isEmpty(fightMemberBean.lat) && !TextUtils.isEmpty(fightMemberBean.lng)) {
                            double myLatitude = 0;
                            double myLongitude = 0;
                            try {
                                myLatitude = Double.parseDouble(fightMemberBean.lat);
                                myLongitude = Double.parseDouble(fightMemberBean.lng);
                            } catch (NumberFormatException e) {
                                // A member whose coordinates do not parse is skipped, while the
                                // others still get markers.
                                continue;
                            }
                            LatLng latLng = new LatLng(myLatitude, myLongitude);
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(latLng)
                                    .icon(descriptor)
                                    .title(fightMemberBean.bleName)
                                    .anchor(0.5f, 0.5f)
                                    .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                                    .draggable(true);
                            mMarkerOption.add(markerOptions);
                        }
                    }
                }
            }
            markersList.addAll(aMap.addMarkers(mMarkerOption, false));
        }
    }

    /**
     * AMap overlays for mortars, rebuilt from scratch by each setMortar call.
     * distanceCircleMortarListList keeps one ring list per exploded shell.
     */
    private List<Circle> innerCircleMortarList = new ArrayList<>();
    private List<Circle> circleMortarList = new ArrayList<>();
    private List<Marker> mortarMarkerList = new ArrayList<>();
    private List<List<Circle>> distanceCircleMortarListList = new ArrayList<>();

    /**
     * Baidu counterparts of the mortar overlays. The three single fields are the ones cleared in
     * clearNowMortar.
     */
    private Overlay innerCircleMortar_b = null;
    private Overlay circleMortar_b = null;
    private Overlay mortarMarker_b = null;
    private List<Overlay> innerCircleMortarList_b = new ArrayList<>();
    private List<Overlay> circleMortarList_b = new ArrayList<>();
    private List<Overlay> mortarMarkerList_b = new ArrayList<>();

    /**
     * Enemy markers shown because they are within 100 m of an exploded shell.
     */
    private List<Marker> mortarUserList = new ArrayList<>();

    /**
     * Clears every mortar overlay from the last refresh, then redraws the mortars fired by this
     * player from the presenter's mortar list. It ends by marking active enemies that are near any
     * exploded shell.
     */
    private void setMortar() {
        if (innerCircleMortarList != null) {
            for (int i = 0; i < innerCircleMortarList.size(); i++) {
                innerCircleMortarList.get(i).remove();
            }
        }
        innerCircleMortarList.clear();
        if (circleMortarList != null) {
            for (int i = 0; i < circleMortarList.size(); i++) {
                circleMortarList.get(i).remove();
            }
        }
        circleMortarList.clear();
        if (mortarMarkerList != null) {
            for (int i = 0; i < mortarMarkerList.size(); i++) {
                mortarMarkerList.get(i).remove();
            }
        }
        mortarMarkerList.clear();
        if (distanceCircleMortarListList != null) {
            for (int i = 0; i < distanceCircleMortarListList.size(); i++) {
                List<Circle> circleMortars = distanceCircleMortarListList.get(i);
                for (int j = 0; j < circleMortars.size(); j++) {
                    circleMortars.get(j).remove();
                }
            }
        }
        distanceCircleMortarListList.clear();

        if (innerCircleMortarList_b != null) {
            for (int i = 0; i < innerCircleMortarList_b.size(); i++) {
                innerCircleMortarList_b.get(i).remove();
            }
        }
        innerCircleMortarList_b.clear();
        if (circleMortarList_b != null) {
            for (int i = 0; i < circleMortarList_b.size(); i++) {
                circleMortarList_b.get(i).remove();
            }
        }
        circleMortarList_b.clear();
        if (mortarMarkerList_b != null) {
            for (int i = 0; i < mortarMarkerList_b.size(); i++) {
                mortarMarkerList_b.get(i).remove();
            }
        }
        mortarMarkerList_b.clear();

        if (mortarUserList != null) {
            for (int i = 0; i < mortarUserList.size(); i++) {
                mortarUserList.get(i).remove();
            }
        }
        mortarUserList.clear();


        List<LocationAcceptMortar> mortarList = ((UFightingV2Presenter) presenter).getMortarList();
        // The return comes after all clearing, so old overlays disappear when the presenter's list
        // becomes empty.
        if (mortarList == null || mortarList.size() == 0) {
            return;
        }
        // The opposing team: the red list by default, the blue list when the player's team equals
        // "红队".
        List<FightMemberBean> allPlayerList = ((UFightingV2Presenter) presenter).getRedDataList();
        if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
            allPlayerList = ((UFightingV2Presenter) presenter).getBlueDataList();
        }

        List<FightMemberBean> mortarRadiusPlayerList = new ArrayList<>();

        for (int i = 0; i < mortarList.size(); i++) {
            LocationAcceptMortar locationAcceptMortar = mortarList.get(i);
            // Only shells whose user matches this player are drawn. Shells from everyone still
            // count in the proximity check below.
            if (presenter.getFightBean().player.user == locationAcceptMortar.user) {
                // Exploded shells use the shared bomb colour for both fills. Pending shells use
                // the half and full colours of the shell's team.
                int circleMortarColor = resource.getColor(R.color.colorMortarBomb);
                if (!locationAcceptMortar.isBomb) {
                    if (TextUtils.equals(locationAcceptMortar.team, "蓝队")) {
                        circleMortarColor = resource.getColor(R.color.colorBlueMortar);
                    } else {
                        circleMortarColor = resource.getColor(R.color.colorRedMortar);
                    }
                }

                int innerColorMortar = resource.getColor(R.color.colorMortarBomb);
                if (!locationAcceptMortar.isBomb) {
                    if (TextUtils.equals(locationAcceptMortar.team, "蓝队")) {
                        innerColorMortar = resource.getColor(R.color.colorBlueMortarHalf);
                    } else {
                        innerColorMortar = resource.getColor(R.color.colorRedMortarHalf);
                    }
                }

                int bombRadiusColor = resource.getColor(R.color.colorRedMortar);
                if (TextUtils.equals(locationAcceptMortar.team, "蓝队")) {
                    bombRadiusColor = resource.getColor(R.color.colorBlueMortar);
                }

                int defaultRadiusColor = resource.getColor(R.color.colorAirRaid);
                if (TextUtils.equals(locationAcceptMortar.team, "蓝队")) {
                    defaultRadiusColor = resource.getColor(R.color.colorCircleTwo);
                }

                if (!TextUtils.isEmpty(locationAcceptMortar.lat) && !TextUtils.isEmpty(locationAcceptMortar.lng)) {
                    if (presenter.getMapType() == 1) {
                        LatLng latLng = new LatLng(Double.parseDouble(locationAcceptMortar.lat), Double.parseDouble(locationAcceptMortar.lng));
                        CircleOptions innerCircleM = new CircleOptions()
                                .fillColor(innerColorMortar)
                                .strokeWidth(0f)
                                .center(latLng)
                                .radius(locationAcceptMortar.radius / 2);
                        innerCircleMortarList.add(aMap.addCircle(innerCircleM));

                        CircleOptions circleD = new CircleOptions()
                                .fillColor(circleMortarColor)
                                .center(latLng)
                                .radius(locationAcceptMortar.radius);
                        // Only exploded shells get an outline in the team colour; pending ones
                        // have none.
                        if (locationAcceptMortar.isBomb) {
                            circleD.strokeWidth(5).strokeColor(bombRadiusColor);
                        } else {
                            circleD.strokeWidth(0f);
                        }
                        circleMortarList.add(aMap.addCircle(circleD));

                        if (locationAcceptMortar.isBomb) {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(latLng)
                                    .icon(presenter.getGaoDeBitmapDescriptor(9))
                                    .title("迫击炮")
                                    .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                    .draggable(false);
                            mortarMarkerList.add(aMap.addMarker(markerOptions));


                            List<Circle> circleList = new ArrayList<>();
                            // Rings run from the shell radius up to 100 m in 10 m steps, and the
                            // 50 m ring is drawn thicker. A radius of 30 gives rings at 30, 40,
                            // 50, 60, 70, 80, 90 and 100. A radius of 25 gives 25, 35 and so on up
                            // to 95, which never hits 50, so no thick ring is drawn. A radius
                            // above 100 gives no rings.
                            for (int j = locationAcceptMortar.radius; j <= 100; j += 10) {
                                if (j == 50) {
                                    CircleOptions innerCircleD = new CircleOptions()
                                            .strokeColor(defaultRadiusColor)
                                            .strokeWidth(6)
                                            .center(latLng)
                                            .radius(j);
                                    circleList.add(aMap.addCircle(innerCircleD));
                                } else {
                                    CircleOptions innerCircleD = new CircleOptions()
                                            .strokeColor(defaultRadiusColor)
                                            .strokeWidth(2)
                                            .center(latLng)
                                            .radius(j);
                                    circleList.add(aMap.addCircle(innerCircleD));
                                }
                            }
                            distanceCircleMortarListList.add(circleList);
                        }
                    } else {
                        // The Baidu branch draws the same two circles and the bomb marker, but no
                        // outline and no distance rings.
                        com.baidu.mapapi.model.LatLng latLng_b = new com.baidu.mapapi.model.LatLng(Double.parseDouble(locationAcceptMortar.lat), Double.parseDouble(locationAcceptMortar.lng));
                        com.baidu.mapapi.map.CircleOptions innerCircleM_b = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(innerColorMortar)
                                .center(latLng_b)
                                .radius(locationAcceptMortar.radius / 2);
                        innerCircleMortarList_b.add(mBaiduMap.addOverlay(innerCircleM_b));

                        com.baidu.mapapi.map.CircleOptions circleD_b = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(circleMortarColor)
                                .center(latLng_b)
                                .radius(locationAcceptMortar.radius);

                        circleMortarList_b.add(mBaiduMap.addOverlay(circleD_b));

                        if (locationAcceptMortar.isBomb) {
                            com.baidu.mapapi.map.MarkerOptions markerOptions_b = new com.baidu.mapapi.map.MarkerOptions()
                                    .position(latLng_b)
                                    .icon(presenter.getBaiduBitmapDescriptor(9))
                                    .title("迫击炮")
                                    .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                    .draggable(false);
                            mortarMarkerList_b.add(mBaiduMap.addOverlay(markerOptions_b));
                        }
                    }
                }
            }
        }


        // Each enemy with coordinates is tested against every exploded shell. An enemy within
        // range of several shells is added once per shell.
        for (int i = 0; i < allPlayerList.size(); i++) {
            FightMemberBean bean = allPlayerList.get(i);
            if (TextUtils.isEmpty(bean.lat) || TextUtils.isEmpty(bean.lng)) {
                continue;
            }
            for (int j = 0; j < mortarList.size(); j++) {
                LocationAcceptMortar locationAcceptMortar = mortarList.get(j);
                if (locationAcceptMortar.isBomb && !TextUtils.isEmpty(locationAcceptMortar.lat) && !TextUtils.isEmpty(locationAcceptMortar.lng)) {
                    // The 100 m limit matches the outermost distance ring drawn above.
                    if (MyUtil.getGaoDeRoundDistance(Double.parseDouble(locationAcceptMortar.lat), Double.parseDouble(locationAcceptMortar.lng), Double.parseDouble(bean.lat), Double.parseDouble(bean.lng)) <= 100) {
                        mortarRadiusPlayerList.add(bean);
                    }
                }
            }
        }

        // The method stops here when no enemy is in range, after the old enemy markers were
        // already removed at the top.
        if (mortarRadiusPlayerList.size() == 0) {
            return;
        }
        ArrayList<MarkerOptions> mMarkerOption = new ArrayList<>();
        for (int i = 0; i < mortarRadiusPlayerList.size(); i++) {
            FightMemberBean fightMemberBean = mortarRadiusPlayerList.get(i);
            // Only enemies that are not the player, have non-zero hp and are not out get a marker.
            // The photo descriptor is used when present, otherwise descriptor 1.
            if (fightMemberBean.user != presenter.getUserId()) {// 不是自己
                if (fightMemberBean.hp != 0 && fightMemberBean.out != 1) {// 非死亡非退出
                    BitmapDescriptor descriptor;
                    if (fightMemberBean.gaoDePhotoBitmap != null) {
                        descriptor = fightMemberBean.gaoDePhotoBitmap;
                    } else {
                        descriptor = presenter.getGaoDeBitmapDescriptor(1);
                    }

                    if (descriptor != null && !TextUtils.isEmpty(fightMemberBean.lat) && !TextUtils.isEmpty(fightMemberBean.lng)) {
                        double myLatitude = 0;
                        double myLongitude = 0;
                        try {
                            myLatitude = Double.parseDouble(fightMemberBean.lat);
                            myLongitude = Double.parseDouble(fightMemberBean.lng);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        LatLng latLng = new LatLng(myLatitude, myLongitude);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng)
                                .icon(descriptor)
                                .title(fightMemberBean.bleName)
                                .anchor(0.5f, 0.5f)
                                .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                                .draggable(true);
                        mMarkerOption.add(markerOptions);
                    }
                }
            }
        }
        // Added in one call with moveToCenter false, like the teammate markers.
        mortarUserList.addAll(aMap.addMarkers(mMarkerOption, false));
    }


    /**
     * Renders each ShellTypeBean as a scaled rounded label. The selected entry gets a different
     * background colour from the others, and onItemClick refreshes the whole list after a
     * selection changes.
     */
    public class ShellTypeAdapter extends BaseQuickAdapter<ShellTypeBean, BaseViewHolder> {

        public ShellTypeAdapter(@Nullable List<ShellTypeBean> data) {
            super(R.layout.item_shell_type, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, ShellTypeBean item) {
            RoundTextView shellItem = helper.getView(R.id.shell_item);
            MyUtil.setMarginLayoutParams(shellItem, screenHeight, 195, 90, 0, 0, 0, 0);
            shellItem.setText(item.name);
            // Only the select flag decides the background, so exactly one highlighted item depends
            // on onItemClick clearing all the others.
            if (item.select) {
                shellItem.setBgColor(Color.parseColor("#B30577B0"));
            } else {
                shellItem.setBgColor(Color.parseColor("#293E65"));
            }
        }
    }
}
