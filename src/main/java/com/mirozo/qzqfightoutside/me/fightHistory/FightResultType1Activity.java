/*
 * Shows a finished fight's replay on a full-screen landscape screen, with a side list of players
 * grouped under red and blue team header rows and a map that draws the selected player's track and
 * hit points. onCreate sets up the views, the list and one of two map SDKs (AMap or Baidu, chosen
 * by mapType), then requests the result for the fight_id intent extra. getPlayerSort splits the
 * response into red and blue sections and hands them to TeamAdapter, and mapClick draws the first
 * player row. Tapping another player row moves the selection and calls mapClick again. mapClick
 * clears the map, pins each action to a track point by time, then draws markers, the polyline and
 * start and end icons through helpers that each branch on mapType.
 */
package com.mirozo.qzqfightoutside.me.fightHistory;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.bean.MyLatLng;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.me.fightHistory.bean.ResultDataBean;
import com.mirozo.qzqfightoutside.me.fightHistory.bean.ResultDataPlayerActionBean;
import com.mirozo.qzqfightoutside.me.fightHistory.bean.ResultDataPlayerBean;
import com.mirozo.qzqfightoutside.me.fightHistory.bean.ResultDataPlayerLocationBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that acts as its own list item click listener (player rows) and view click listener
 * (back and close buttons).
 */
public class FightResultType1Activity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener,
        View.OnClickListener {
    private int mapType = 1;//1 高德 2 百度

    /**
     * Only one of the two map views is set up, chosen by mapType, so the other stays null and the
     * lifecycle methods below skip it.
     */
    private com.baidu.mapapi.map.MapView mMapView;
    private MapView gaoDeMapView;
    private BaiduMap mBaiduMap;

    private SharePreferenceUtil sharePreferenceUtil;

    private ImageView btnBack;
    private LinearLayout recyclerLayout;
    private LinearLayout teamListLayout;
    private ImageView closeTeamList;

    private RecyclerView recyclerView;

    /**
     * Fight id from the "fight_id" intent extra; it is 0 when the extra is missing and is sent
     * as-is to the review request.
     */
    private int fight;

    private ResultDataBean dataBean;
    /**
     * Rows shown by the adapter, made of headers and players. refreshData replaces this reference
     * and passes the new list to the adapter, so onItemClick's positions index the same list the
     * adapter shows.
     */
    private List<ResultDataPlayerBean> playerList = new ArrayList<>();
    /**
     * Each team list holds its own header row at index 0 and is rebuilt by getPlayerSort;
     * TeamAdapter reads their sizes for the head counts.
     */
    private List<ResultDataPlayerBean> redPlayerList = new ArrayList<>();
    private List<ResultDataPlayerBean> bluePlayerList = new ArrayList<>();

    private TeamAdapter adapter;

    /**
     * Gesture and compass settings of the Baidu map; only assigned on the Baidu path.
     */
    private UiSettings uiSettings;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so the no-title, fullscreen
        // and landscape setup comes before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fight_result_review);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        fight = getIntent().getIntExtra("fight_id", 0);
        // The views must exist before the recycler and map setup look them up, and the adapter
        // must exist before refreshData's callback calls setNewData on it.
        initView();
        initRecyclerView();
        if (mapType == 1) {
            initGaoDeMapView(savedInstanceState);
        } else {
            initBaiduMapView();
        }
        refreshData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the AMap view receives saved state, matching the savedInstanceState that
        // initGaoDeMapView passes into its onCreate.
        if (gaoDeMapView != null) gaoDeMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both map SDKs' views need the host's pause, resume and destroy forwarded; the null
        // checks let the same code serve whichever map was created.
        if (mMapView != null) mMapView.onPause();
        if (gaoDeMapView != null) gaoDeMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
        if (gaoDeMapView != null) gaoDeMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) mMapView.onDestroy();
        if (gaoDeMapView != null) gaoDeMapView.onDestroy();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        // Sizes and margins come from MyUtil using screenHeight and fixed design values; the same
        // pattern repeats for the panels and the close button.
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65, 30, 0, 0, 30);
        btnBack.setOnClickListener(this);
        teamListLayout = findViewById(R.id.team_list_layout);
        MyUtil.setMarginLayoutParamsWidth(teamListLayout, screenHeight, 657, -1, 0, 0, 0, 0);
        recyclerLayout = findViewById(R.id.recycler_layout);
        MyUtil.setMarginLayoutParamsWidth(recyclerLayout, screenHeight, 588, -1, 0, 0, 0, 0);
        closeTeamList = findViewById(R.id.close_team_list);
        MyUtil.setMarginLayoutParams(closeTeamList, screenHeight, 69, 192, 0, 0, 0, 0);
        closeTeamList.setOnClickListener(this);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a transparent 5dp gap between rows.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5), resource.getColor(R
                .color.transparent), 0, false));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Starts out bound to the empty initial list; real rows arrive through setNewData once the
        // request succeeds.
        adapter = new TeamAdapter(playerList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化百度地图
     */
    private void initBaiduMapView() {
        mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        //隐藏地图上的poi（标志性建筑比如酒店）
        mBaiduMap.showMapPoi(false);

        uiSettings = mBaiduMap.getUiSettings();
        //禁用地图旋转
        uiSettings.setRotateGesturesEnabled(false);
        //禁用地图俯视
        uiSettings.setOverlookingGesturesEnabled(false);
        //隐藏指南针
        uiSettings.setCompassEnabled(false);

        // Tapping a Baidu marker shows its title, either the remaining HP text or the start or end
        // label, in a small text bubble. The bubble is raised by the negative offset, which uses
        // the same scaled value as the marker icons.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                TextView textView = new TextView(getApplicationContext());
                textView.setBackgroundResource(R.drawable.solid_0_stroke_0_corner_2);
                textView.setPadding(10, 5, 10, 5);
                textView.setTextSize(8);
                textView.setTextColor(resource.getColor(R.color.colorTextPrimary));
                textView.setText(marker.getTitle());
                InfoWindow mInfoWindow = new InfoWindow(textView, marker.getPosition(), -MyUtil
                        .getFightMapIconSize(screenHeight, 81));
                mBaiduMap.showInfoWindow(mInfoWindow);
                return false;
            }
        });
    }

    /**
     * 初始化高德地图
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        // The AMap view must receive onCreate before getMap is used, otherwise the map is not
        // ready.
        gaoDeMapView.onCreate(savedInstanceState);

        // Only fetches the map the first time; a later call keeps the existing instance.
        if (aMap == null) aMap = gaoDeMapView.getMap();

        //初始化地图标志样式
        myLocationStyle = new MyLocationStyle();
        //连续定位、蓝点不会移动到地图中心点，并且蓝点会跟随设备移动
        myLocationStyle.myLocationType(5);
        //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒
        myLocationStyle.interval(1000);
        //设置定位蓝点精度圈的边框颜色的方法。
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //设置定位蓝点精度圈的填充颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true);//设为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        //隐藏缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //禁用地图旋转
        aMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    private void refreshData() {
        // Sends user id, token and fight id. Only success changes the screen; on failure or error
        // the list stays empty and the map shows nothing drawn.
        RetrofitHttpTask.getFightResultReview(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight,
                new RetrofitHttpTask.OnResponseListener<ResultDataBean>() {
                    @Override
                    public void onSuccess(ResultDataBean bean) {
                        dataBean = bean;
                        // Replaces the field and the adapter data together so later clicks and
                        // redraws use the sorted list.
                        playerList = getPlayerSort(bean.players);
                        adapter.setNewData(playerList);
                        // Draws the first player row found, which is the first red player when red
                        // has any players, otherwise the first blue player.
                        for (int i = 0; i < playerList.size(); i++) {
                            if (playerList.get(i).itemType == 2) {
                                mapClick(playerList.get(i));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int stateCode, String message) {

                    }

                    @Override
                    public void onError(Throwable e, String message) {

                    }
                });
    }

    /**
     * Builds one flat list of red header, red players, blue header, blue players. For example,
     * players [A:blue, B:red, C:red] become [red header, B, C, blue header, A].
     */
    private List<ResultDataPlayerBean> getPlayerSort(List<ResultDataPlayerBean> tempList) {
        redPlayerList.clear();
        bluePlayerList.clear();
        ResultDataPlayerBean redBean = new ResultDataPlayerBean();
        redBean.itemType = 1;
        redBean.teamName = "红队";
        redPlayerList.add(redBean);
        ResultDataPlayerBean blueBean = new ResultDataPlayerBean();
        blueBean.itemType = 1;
        blueBean.teamName = "蓝队";
        bluePlayerList.add(blueBean);
        for (int i = 0; i < tempList.size(); i++) {
            // Only the exact team "蓝队" goes to blue; any other team value, null included, lands in
            // red.
            if (TextUtils.equals(tempList.get(i).bean.team, "蓝队")) {
                bluePlayerList.add(tempList.get(i));
            } else {
                ResultDataPlayerBean bean = tempList.get(i);
                // Size 1 means only the header is present yet, so only the first red player is
                // pre-selected, matching the row refreshData draws first.
                if (redPlayerList.size() == 1) bean.isSelect = true;
                redPlayerList.add(bean);
            }
        }

        List<ResultDataPlayerBean> playerList = new ArrayList<>();
        playerList.addAll(redPlayerList);
        playerList.addAll(bluePlayerList);
        return playerList;
    }

    /**
     * Converts the track points to the active SDK's LatLng type and adds one polyline 8 pixels
     * wide in the given color.
     */
    private void setLine(List<MyLatLng> mLatLngs, int color) {
        if (mapType == 1) {
            List<LatLng> points = new ArrayList<>();
            for (int i = 0; i < mLatLngs.size(); i++) {
                points.add(new LatLng(mLatLngs.get(i).latitude, mLatLngs.get(i).longitude));
            }
            PolylineOptions polylineOptions = new PolylineOptions().width(8).color(color).addAll(points);
            aMap.addPolyline(polylineOptions);
        } else {
            //创建折线的坐标点描述类
            List<com.baidu.mapapi.model.LatLng> points = new ArrayList<>();
            for (int i = 0; i < mLatLngs.size(); i++) {
                points.add(new com.baidu.mapapi.model.LatLng(mLatLngs.get(i).latitude, mLatLngs.get(i).longitude));
            }
            //构造折线描述类
            com.baidu.mapapi.map.PolylineOptions polyLine = new com.baidu.mapapi.map.PolylineOptions().width(8)
                    .color(color).points
                            (points);
            //在地图上（BaiduMap对象）画出折线
            mBaiduMap.addOverlay(polyLine);
        }
    }

    /**
     * Only actions with cmd "HP" get a hit icon marker whose title shows the remaining HP. Other
     * commands leave bitmap null and are skipped, as are actions that mapClick could not place
     * (null lat).
     */
    private void setActionPoint(List<ResultDataPlayerActionBean> actions) {
        if (mapType == 1) {
            ArrayList<MarkerOptions> markerOptionList = new ArrayList<>();
            for (int i = 0; i < actions.size(); i++) {
                ResultDataPlayerActionBean tempBean = actions.get(i);
                if (tempBean.lat == null) continue;
                LatLng latLng = new LatLng(Double.parseDouble(tempBean.lat), Double.parseDouble(tempBean.lng));
                BitmapDescriptor bitmap = null;
                if (TextUtils.equals(tempBean.cmd, "HP")) {
                    // The icon is loaded and resized again for each qualifying action, using the
                    // same scaled sizes as the start and end icons.
                    bitmap = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(MyUtil.getBitmap(this, R
                            .mipmap.ic_result_review_hit), MyUtil.getFightMapIconSize(screenHeight, 60), MyUtil
                            .getFightMapIconSize(screenHeight, 81)));
                }
                if (bitmap != null) {
                    //创建自定义Marker图标点
                    MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap).title("剩余血量：" +
                            tempBean.hp).draggable(false);
                    markerOptionList.add(options);
                }
            }
            // All hit markers are added in one batch after the loop.
            aMap.addMarkers(markerOptionList, false);
        } else {
            List<OverlayOptions> markerOptionList = new ArrayList<>();
            for (int i = 0; i < actions.size(); i++) {
                ResultDataPlayerActionBean tempBean = actions.get(i);
                if (tempBean.lat == null) continue;
                com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(tempBean
                        .lat), Double.parseDouble(tempBean.lng));
                com.baidu.mapapi.map.BitmapDescriptor bitmap = null;
                if (TextUtils.equals(tempBean.cmd, "HP")) {
                    bitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(MyUtil
                            .getBitmap(this, R.mipmap.ic_result_review_hit), MyUtil.getFightMapIconSize(screenHeight,
                            60), MyUtil.getFightMapIconSize(screenHeight, 81)));
                }
                if (bitmap != null) {
                    //创建自定义Marker图标点
                    OverlayOptions options = new com.baidu.mapapi.map.MarkerOptions().position(latLng).icon(bitmap)
                            .zIndex(15).title("剩余血量：" + tempBean.hp).draggable(true);
                    markerOptionList.add(options);
                }
            }
            //在地图上批量添加
            mBaiduMap.addOverlays(markerOptionList);
        }
    }

    /**
     * Adds one marker at the given point with a resized icon from the given resource and a title,
     * which the Baidu click handler shows.
     */
    private void setStartStop(double lat, double lng, int bitmap, String title) {
        if (mapType == 1) {
            Bitmap bmp = MyUtil.getBitmap(this, bitmap);
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory
                    .fromBitmap(MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 60), MyUtil
                            .getFightMapIconSize(screenHeight, 81)))).zIndex(15).title(title).draggable(true);
            aMap.addMarker(options);
        } else {
            //起点图标
            Bitmap bmp = MyUtil.getBitmap(this, bitmap);
            OverlayOptions options = new com.baidu.mapapi.map.MarkerOptions().position(new com.baidu.mapapi.model
                    .LatLng(lat, lng)).icon
                    (com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bmp, MyUtil
                            .getFightMapIconSize(screenHeight, 60), MyUtil.getFightMapIconSize(screenHeight, 81))))
                    .zIndex(15).title
                            (title).draggable(true);
            mBaiduMap.addOverlay(options);
        }
    }

    /**
     * Centers on the point. AMap jumps there at zoom 22; Baidu animates there at zoom 20.
     */
    private void backLocate(double lat, double lng) {
        if (mapType == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 22));
        } else {
            //定义地图状态
            MapStatus.Builder build = new MapStatus.Builder();
            build.target(new com.baidu.mapapi.model.LatLng(lat, lng)).zoom(20);
            MapStatus mMapStatus = build.build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * RecyclerView点击事件
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Header rows (itemType 1) ignore taps; a player tap makes that row the only selected one.
        if (playerList.get(position).itemType == 2) {
            for (int i = 0; i < playerList.size(); i++) {
                if (i == position) {
                    playerList.get(i).isSelect = true;
                } else {
                    playerList.get(i).isSelect = false;
                }
            }
            // A full refresh is needed because the old selected row, wherever it is, must repaint
            // its background too.
            adapter.notifyDataSetChanged();
            mapClick(playerList.get(position));
        }
    }

    /**
     * Redraws the map for one player. Clearing first means only this player's track and markers
     * are shown.
     */
    private void mapClick(ResultDataPlayerBean bean) {
        if (mapType == 1) {
            aMap.clear(true);
        } else {
            mBaiduMap.clear();
        }
        List<ResultDataPlayerLocationBean> locations = bean.locations;
        List<ResultDataPlayerActionBean> action = bean.action;

        //查找对应的lat和lng
        for (int i = 0; i < action.size(); i++) {
            ResultDataPlayerActionBean bean1 = action.get(i);
            for (int i1 = 0; i1 < locations.size(); i1++) {
                ResultDataPlayerLocationBean bean2 = locations.get(i1);
                try {
                    // Both timestamps must match "yyyy-MM-dd HH:mm:ss". A pair that fails to parse
                    // is only logged, and the search moves on to the next location.
                    long time1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bean1.time).getTime();
                    long time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bean2.time).getTime();
                    if (time2 >= time1) {
                        bean1.lat = bean2.lat;
                        bean1.lng = bean2.lng;
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // When no location is late enough, for example an action at 10:00:10 in the case
            // above, the last location is used. Because the beans are mutated, coordinates set by
            // an earlier call survive a redraw and this fallback then does not run.
            if (bean1.lat == null && locations.size() > 0) {
                bean1.lat = locations.get(locations.size() - 1).lat;
                bean1.lng = locations.get(locations.size() - 1).lng;
            }
        }

        //打点
        if (action.size() > 0) setActionPoint(action);

        //画线
        List<MyLatLng> mLatLngs = new ArrayList<>();
        // Each location becomes a track point, and the first one also moves the camera. With no
        // locations the camera stays where it was.
        for (int i = 0; i < locations.size(); i++) {
            ResultDataPlayerLocationBean tempBean = locations.get(i);
            mLatLngs.add(new MyLatLng(Double.parseDouble(tempBean.lat), Double.parseDouble(tempBean.lng)));
            if (i == 0) {
                //拉到起点
                backLocate(Double.parseDouble(tempBean.lat), Double.parseDouble(tempBean.lng));
            }
        }
        // A line and the start and end icons need at least two points. A single location only
        // moves the camera, and any hit markers are drawn alone.
        if (mLatLngs.size() > 1) {
            setLine(mLatLngs, resource.getColor(R.color.colorFightNewText10));

            //起点结束点
            setStartStop(mLatLngs.get(0).latitude, mLatLngs.get(0).longitude, R.mipmap.ic_result_review_start, "起点");
            setStartStop(mLatLngs.get(mLatLngs.size() - 1).latitude, mLatLngs.get(mLatLngs.size() - 1).longitude, R
                    .mipmap.ic_result_review_stop, "终点");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.close_team_list:
                // Starts the MyUtil animation on the team list panel, passing the recycler panel's
                // current width and 400.
                MyUtil.getViewLeftAppearAnim(teamListLayout, recyclerLayout.getWidth(), 400).start();
                break;
        }
    }

    /**
     * 分组recyclerView适配器
     */
    private class TeamAdapter extends BaseMultiItemQuickAdapter<ResultDataPlayerBean, BaseViewHolder> {

        public TeamAdapter(List<ResultDataPlayerBean> data) {
            super(data);
            addItemType(1, R.layout.item_fight_analyse_title);
            addItemType(2, R.layout.item_fight_analyse);
        }

        @Override
        protected void convert(BaseViewHolder helper, ResultDataPlayerBean item) {
            switch (item.getItemType()) {
                case 1:
                    helper.setText(R.id.tittle_name, item.teamName);
                    if (TextUtils.equals(item.teamName, "蓝队")) {
                        helper.setTextColor(R.id.tittle_name, resource.getColor(R.color.colorTeamBlue1));
                        // Subtracts one to leave out the header row, so a list of header plus
                        // three players reads "人数：3".
                        helper.setText(R.id.tittle_num, "人数：" + (bluePlayerList.size() - 1));
                    } else {
                        helper.setTextColor(R.id.tittle_name, resource.getColor(R.color.colorTeamRed1));
                        helper.setText(R.id.tittle_num, "人数：" + (redPlayerList.size() - 1));
                    }
                    break;
                case 2:
                    Log.d("FightResultType1",item.bean.userName);
                    helper.setText(R.id.user_name, item.bean.userName);
                    helper.setText(R.id.device_name, "设备：" + item.bean.bleName);
                    RoundLinearLayout itemLayout = helper.getView(R.id.item_layout);
                    // The background color marks the selected row; onItemClick keeps exactly one
                    // player selected.
                    if (item.isSelect) {
                        itemLayout.setBgWithDownColor(resource.getColor(R.color.colorOtherText2));
                    } else {
                        itemLayout.setBgWithDownColor(resource.getColor(R.color.colorFightNewText14));
                    }
                    ImageView userPhoto = helper.getView(R.id.user_photo);
                    MyUtil.setAvatar(mContext, item.bean.userPhoto, userPhoto);
                    break;
            }
        }
    }
}
