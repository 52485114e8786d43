/*
 * Shows the review of a finished fight in full-screen landscape: a side list of players and a map
 * that draws the selected player's route and hit points. onCreate builds the views and sets up one
 * map provider, chosen by mapType, then refreshData fetches the results for the fight id passed in
 * the intent. The response becomes the list that TeamAdapter shows, with a title row first, and
 * the first player is drawn at once. Tapping a player row makes it the only selected one and calls
 * mapClick, which clears the map, ties each action to a recorded location by time, then draws
 * action markers, the route line, start and end markers, and moves the camera. Every drawing
 * helper branches on mapType between AMap and Baidu, so only the objects set up for that provider
 * are used.
 */
package com.mirozo.qzqfightoutside.me.fightHistory;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
 * Activity that owns both map providers' objects and the player list, and handles list taps and
 * button clicks itself.
 */
public class FightResultType4Activity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private SharePreferenceUtil sharePreferenceUtil;

    private ImageView btnBack,closeTeamList;
    private LinearLayout teamListLayout,recyclerLayout;
    private RecyclerView recyclerView;
    private TeamAdapter adapter;

    /**
     * Last response from the server; it is kept, but drawing reads from playerList.
     */
    private ResultDataBean dataBean;
    /**
     * Fight id read from the intent extra "fight_id"; it is 0 when the extra is missing and is
     * sent as-is to the server.
     */
    private int fight;

    /**
     * Chooses which of the two map setups and drawing branches run. Only the fields of the chosen
     * provider are ever assigned, so the other provider's fields stay null.
     */
    private int mapType = 1;//1高德地图  2 百度地图
    private AMap aMap;
    private com.amap.api.maps.MapView gaoDeMapView;
    private com.baidu.mapapi.map.MapView mMapView;
    private BaiduMap mBaiduMap;

    private MyLocationStyle myLocationStyle;
    private UiSettings uiSettings;

    /**
     * Rows shown by the adapter, with the title row at index 0. refreshData replaces this
     * reference and gives the same list to the adapter, so list positions and adapter positions
     * match.
     */
    private List<ResultDataPlayerBean> playerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or the
        // framework rejects them, so this setup comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fight_result_review);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        // The map provider must be set up before refreshData, because its callback draws on the
        // map as soon as data arrives.
        fight = getIntent().getIntExtra("fight_id", 0);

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
        // Both map views get lifecycle calls only when they were created; the null checks let the
        // provider that was not chosen be skipped.
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState) ，实现地图生命周期管理
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }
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
    }

    /**
     * Finds the back button and the sliding team panel and sizes them through MyUtil from
     * screenHeight, so the sizes follow the screen height rather than fixed pixels.
     */
    private void initView() {
        btnBack = findViewById(R.id.btn_back);                  //返回按钮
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a transparent 5 dp gap between rows.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5),
                resource.getColor(R.color.transparent), 0, false));
        //解决RecycleView数据跳动
        DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        // The cast relies on the RecyclerView still using its default item animator; a different
        // animator would throw ClassCastException here.
        animator.setSupportsChangeAnimations(false);

        // The adapter starts with the empty initial list; rows appear only when refreshData calls
        // setNewData.
        adapter = new TeamAdapter(playerList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets up the Baidu map and shows a small label with the marker's title when a marker is
     * tapped.
     */
    private void initBaiduMapView() {
        mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Location display is turned on here and again below; the second call has no further
        // effect.
        mBaiduMap.setMyLocationEnabled(true);
        //设置地图类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //地图文字不显示
        mBaiduMap.showMapPoi(false);

        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);//地图旋转手势
        uiSettings.setOverlookingGesturesEnabled(false);//地图倾斜手势
        uiSettings.setCompassEnabled(false);//指南针

        //添加Marker点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                TextView tv = new TextView(getApplicationContext());
                tv.setBackgroundResource(R.drawable.solid_0_stroke_0_corner_2);
                tv.setPadding(10, 5, 10, 5);
                tv.setTextSize(8);
                tv.setTextColor(resource.getColor(R.color.colorTextPrimary));
                tv.setText(marker.getTitle());
                // The negative offset, taken from the same size helper used for marker icons,
                // lifts the label above the marker icon instead of covering it.
                InfoWindow mInfoWindow = new InfoWindow(tv, marker.getPosition(), -MyUtil.getFightMapIconSize(screenHeight, 65));
                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning false does not consume the tap, so the map still handles the marker
                // click in its own way after the label is shown.
                return false;
            }
        });
    }

    /**
     * Sets up the AMap view. onCreate must get the saved state before getMap is used, matching the
     * lifecycle forwarding above.
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        gaoDeMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        // Location updates every 1000 ms, with the accuracy circle drawn fully transparent so only
        // the location icon shows.
        myLocationStyle.interval(1000);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    /**
     * Requests the fight review for the stored user and token. On success the rows are rebuilt and
     * the first player row is drawn on the map; the failure and error callbacks do nothing, so the
     * list stays as it was.
     */
    private void refreshData() {
        RetrofitHttpTask.getFightResultReview(sharePreferenceUtil.getUserId(),
                sharePreferenceUtil.getToken(),
                fight, new RetrofitHttpTask.OnResponseListener<ResultDataBean>() {
                    @Override
                    public void onSuccess(ResultDataBean data) {
                        dataBean = data;
                        // The field is reassigned before setNewData, so onItemClick and the title
                        // row count read the same list the adapter shows.
                        playerList = getPlayerSort(data.players);
                        adapter.setNewData(playerList);
                        // Index 0 is the title row, so this finds the first real player, the same
                        // one getPlayerSort marked selected, and draws that player's data.
                        for (int i = 0; i < playerList.size(); i++) {
                            if (playerList.get(i).itemType == 2) {
                                mapClick(playerList.get(i));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int failureCode, String msg) {

                    }

                    @Override
                    public void onError(Throwable e, String errorMessage) {

                    }
                });
    }

    /**
     * Builds the rows for display: a new title row with itemType 1, then the players in server
     * order. For example, players [A, B] give [title, A, B], with A marked selected. It throws if
     * the server sent no player list.
     */
    private List<ResultDataPlayerBean> getPlayerSort(List<ResultDataPlayerBean> list) {
        List<ResultDataPlayerBean> newList = new ArrayList<>();


        //队伍列表标题
        ResultDataPlayerBean titleBean = new ResultDataPlayerBean();
        titleBean.itemType = 1;
        newList.add(titleBean);

        for (int i = 0; i < list.size(); i++) {
            ResultDataPlayerBean bean = list.get(i);
            // The size is 1 only before the first player is added, so only the first player is set
            // as selected here; the isSelect values of the other players are left as they came.
            if (newList.size() == 1) {
                bean.isSelect = true;
            }
            newList.add(bean);
        }

        return newList;
    }


    /**
     * Draws the route as an 8-pixel polyline in the given colour, after turning each MyLatLng into
     * the chosen provider's own LatLng type.
     */
    private void setLine(List<MyLatLng> pointList, int color) {
        if (mapType == 1) {
            List<LatLng> list = new ArrayList<>();
            for (int i = 0; i < pointList.size(); i++) {
                list.add(new LatLng(pointList.get(i).latitude, pointList.get(i).longitude));
            }
            PolylineOptions mPolylineOptions = new PolylineOptions()
                    .width(8)
                    .color(color)
                    .addAll(list);
            aMap.addPolyline(mPolylineOptions);
        } else {
            List<com.baidu.mapapi.model.LatLng> list = new ArrayList<>();
            for (int i = 0; i < pointList.size(); i++) {
                list.add(new com.baidu.mapapi.model.LatLng(pointList.get(i).latitude, pointList.get(i).longitude));
            }
            OverlayOptions option = new com.baidu.mapapi.map.PolylineOptions()
                    .width(8)//线的宽度
                    .color(color)//线的颜色
                    .points(list);//Polyline点集
            mBaiduMap.addOverlay(option);
        }
    }

    /**
     * Adds one marker for each action whose cmd is "HP" and that has a position; actions of any
     * other cmd get no icon and are skipped. The title shows the remaining hp, which the marker
     * label displays.
     */
    private void setActionPoint(List<ResultDataPlayerActionBean> actionList) {
        if (mapType == 1) {
            ArrayList<MarkerOptions> options = new ArrayList<>();
            for (int i = 0; i < actionList.size(); i++) {
                ResultDataPlayerActionBean bean = actionList.get(i);
                // Only lat is checked; lng is parsed without a check, and a text that is not a
                // number throws NumberFormatException.
                if (bean.lat == null) continue;
                LatLng latLng = new LatLng(Double.parseDouble(bean.lat), Double.parseDouble(bean.lng));
                BitmapDescriptor descriptor = null;
                if (TextUtils.equals(bean.cmd, "HP")) {
                    // Icon sizes come from getFightMapIconSize with 60 and 81, the same pair used
                    // for the start and end markers, so all markers share one size.
                    descriptor = BitmapDescriptorFactory
                            .fromBitmap(MyUtil.changeBitmapSize(MyUtil.getBitmap(this, R.mipmap.ic_result_review_hit),
                                    MyUtil.getFightMapIconSize(screenHeight, 60), MyUtil.getFightMapIconSize(screenHeight, 81)));
                }
                if (descriptor != null) {
                    options.add(new MarkerOptions().position(latLng).icon(descriptor).title("剩余血量：" + bean.hp).draggable(false));
                }
            }
            // With false the markers do not move the camera, which backLocate sets afterwards.
            aMap.addMarkers(options, false);
        } else {
            List<OverlayOptions> options = new ArrayList<>();
            for (int i = 0; i < actionList.size(); i++) {
                ResultDataPlayerActionBean bean = actionList.get(i);
                if (bean.lat == null) continue;
                com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(bean.lat), Double.parseDouble(bean.lng));
                com.baidu.mapapi.map.BitmapDescriptor descriptor = null;
                if (TextUtils.equals(bean.cmd, "HP")) {
                    descriptor = com.baidu.mapapi.map.BitmapDescriptorFactory
                            .fromBitmap(MyUtil.changeBitmapSize(MyUtil.getBitmap(this, R.mipmap.ic_result_review_hit),
                                    MyUtil.getFightMapIconSize(screenHeight, 60), MyUtil.getFightMapIconSize(screenHeight, 81)));
                }
                if (descriptor != null) {
                    options.add(new com.baidu.mapapi.map.MarkerOptions().position(latLng).icon(descriptor).zIndex(15)
                            .title("剩余血量：" + bean.hp).draggable(true));
                }
            }
            // Baidu markers get zIndex 15, the same as the start and end markers.
            mBaiduMap.addOverlays(options);
        }
    }

    /**
     * Places one icon marker, used for the route's start and end, using the given drawable and
     * title.
     */
    private void setStartStop(double lat, double lon, int resources, String title) {
        if (mapType == 1) {
            Bitmap bmp = MyUtil.getBitmap(this, resources);
            MarkerOptions markerOption = new MarkerOptions()
                    .position(new com.amap.api.maps.model.LatLng(lat, lon))
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 60), MyUtil.getFightMapIconSize(screenHeight, 81))))
                    .zIndex(15)
                    .title(title)
                    .draggable(true);
            aMap.addMarker(markerOption);
        } else {
            Bitmap bmp = MyUtil.getBitmap(this, resources);
            OverlayOptions mMarkerOption = new com.baidu.mapapi.map.MarkerOptions()
                    .position(new com.baidu.mapapi.model.LatLng(lat, lon))
                    .icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(
                            MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 60), MyUtil.getFightMapIconSize(screenHeight, 81))))
                    .zIndex(15)
                    .title(title)
                    .draggable(true);
            mBaiduMap.addOverlay(mMarkerOption);
        }
    }

    /**
     * Centres the map on a point. AMap moves at once at zoom 22, while Baidu animates to zoom 20.
     */
    private void backLocate(double lat, double lon) {
        if (mapType == 1) {
            LatLng targetLatlng = new LatLng(lat, lon);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(targetLatlng, 22));
        } else {
            MapStatus.Builder builder = new MapStatus.Builder();

            builder.target(new com.baidu.mapapi.model.LatLng(lat, lon)).zoom(20);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps on the title row (itemType 1) are ignored. A player tap leaves exactly that row
        // selected and the rest unselected.
        if (playerList.get(position).itemType == 2) {
            for (int i = 0; i < playerList.size(); i++) {
                if (i == position) {
                    playerList.get(i).isSelect = true;
                } else {
                    playerList.get(i).isSelect = false;
                }
            }
            // A full rebind is needed because both the old and the new highlighted rows change
            // colour.
            adapter.notifyDataSetChanged();
            mapClick(playerList.get(position));
        }
    }

    /**
     * Redraws the map for one player. Clearing first stops the previous player's overlays from
     * stacking under the new ones.
     */
    private void mapClick(ResultDataPlayerBean playerBean) {
        if (mapType == 1) {
            aMap.clear(true);
        } else {
            mBaiduMap.clear();
        }

        List<ResultDataPlayerLocationBean> locations = playerBean.locations;
        List<ResultDataPlayerActionBean> actionList = playerBean.action;

        // Each action takes the position of the first location whose time is at or after the
        // action's time. This relies on locations being in time order. If no location qualifies,
        // the action keeps the lat and lng it arrived with, or else takes the last location.
        for (int i = 0; i < actionList.size(); i++) {
            ResultDataPlayerActionBean action = actionList.get(i);
            for (int j = 0; j < locations.size(); j++) {
                ResultDataPlayerLocationBean location = locations.get(j);

                // A new formatter is made for each pair because SimpleDateFormat is not
                // thread-safe. Both times are read in the same default time zone, so the
                // comparison holds. Example: an action at 10:00:05 with locations at 10:00:00,
                // 10:00:04 and 10:00:07 takes the 10:00:07 position.
                long actionTime = 0;
                try {
                    actionTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(action.time).getTime();
                    long locationTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(location.time).getTime();
                    if (locationTime >= actionTime) {
                        action.lat = location.lat;
                        action.lng = location.lng;
                        break;
                    }
                } catch (ParseException e) {
                    // A time that cannot be parsed only skips this location pair. If the action's
                    // own time is bad, every pair fails and the fallback below decides the
                    // position.
                    e.printStackTrace();
                }
            }
            // The position is written into the action bean itself, so it is kept when the same
            // player is selected again, and setActionPoint can then read it.
            if (action.lat == null && locations.size() > 0) {
                action.lat = locations.get(locations.size() - 1).lat;
                action.lng = locations.get(locations.size() - 1).lng;
            }
        }

        if (actionList.size() > 0) {
            setActionPoint(actionList);
        }

        List<MyLatLng> locationList = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            ResultDataPlayerLocationBean location = locations.get(i);
            locationList.add(new MyLatLng(Double.parseDouble(location.lat), Double.parseDouble(location.lng)));
            if (i == 0) {
                // The camera centres on the first recorded location, even when it is the only one.
                backLocate(Double.parseDouble(location.lat), Double.parseDouble(location.lng));
            }
        }
        // The line and the start and end markers need at least two points. With one location the
        // camera moves but no route is drawn; with none the camera stays where it was.
        if (locationList.size() > 1) {
            setLine(locationList, resource.getColor(R.color.colorFightNewText10));
            setStartStop(locationList.get(0).latitude, locationList.get(0).longitude, R.mipmap.ic_result_review_start, "起点");
            setStartStop(locationList.get(locationList.size() - 1).latitude, locationList.get(locationList.size() - 1).longitude,
                    R.mipmap.ic_result_review_stop, "终点");
        }


    }

    @Override
    public void onClick(View view) {
        // The back button closes the screen. The close button passes the team panel, the width of
        // recyclerLayout and 400 to MyUtil's animation and starts it.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.close_team_list:
                MyUtil.getViewLeftAppearAnim(teamListLayout, recyclerLayout.getWidth(), 400).start();
                break;
            default:
                break;
        }
    }


    /**
     * Two-type adapter: type 1 is the title row and type 2 is a player row, each with its own
     * layout. It reads playerList directly for the head count.
     */
    private class TeamAdapter extends BaseMultiItemQuickAdapter<ResultDataPlayerBean, BaseViewHolder> {

        public TeamAdapter(List<ResultDataPlayerBean> data) {
            super(data);
            this.addItemType(1, R.layout.item_fight_analyse_title);
            this.addItemType(2, R.layout.item_fight_analyse);
        }


        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder holder, ResultDataPlayerBean bean) {
            switch (bean.getItemType()) {
                case 1:
                    holder.setText(R.id.tittle_name, "队伍列表");
                    // The title row is counted in the list, so one is taken off. For example, 4
                    // players give a list of 5 rows and show "人数：4".
                    holder.setText(R.id.tittle_num, "人数：" + (playerList.size() - 1));
                    break;
                case 2:
                    // Player rows show the name and device from the nested bean, which must be
                    // present or binding throws.
                    holder.setText(R.id.user_name, bean.bean.userName);
                    holder.setText(R.id.device_name, "设备：" + bean.bean.bleName);

                    RoundLinearLayout itemLayout = holder.getView(R.id.item_layout);
                    // The background colour shows the selection set by getPlayerSort or
                    // onItemClick.
                    if (bean.isSelect) {
                        itemLayout.setBgWithDownColor(resource.getColor(R.color.colorOtherText2));
                    } else {
                        itemLayout.setBgWithDownColor(resource.getColor(R.color.colorFightNewText14));
                    }
                    ImageView userPhoto = holder.getView(R.id.user_photo);
                    MyUtil.setAvatar(mContext, bean.bean.userPhoto, userPhoto);
                    break;
            }
        }
    }
}
