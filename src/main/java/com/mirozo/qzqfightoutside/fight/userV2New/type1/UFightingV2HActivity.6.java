package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.widget.CustomImageView.FightImageView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UFightingV2HActivity
    extends BaseNfcActivity
    implements IUFightingV2Activity, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {



    //地图Mark
    private List<Marker> airDropMarkerList;
    /**
     * Lists ending in _b hold Baidu overlays. Their counterparts without the suffix hold AMap
     * objects of the same role.
     */
    private List<Overlay> airDropMarkerList_b;
    private List<Circle> innerCircleMortarList;
    private List<Circle> circleMortarList;
    private List<Marker> mortarMarkerList;
    private List<Overlay> innerCircleMortarList_b;
    private List<Overlay> circleMortarList_b;
    private List<Overlay> mortarMarkerList_b;
    private List<Circle> innerEnemyCircleMortarList;
    private List<Circle> circleEnemyMortarList;
    private List<Marker> mortarEnemyMarkerList;
    private List<Overlay> innerEnemyCircleMortarList_b;
    private List<Overlay> circleEnemyMortarList_b;
    private List<Overlay> mortarEnemyMarkerList_b;

    /**
     * 设置空投信息
     */
    private void setAirDrop() {
        // Each overlay must be removed from the map before the list is cleared. Clearing alone
        // would drop the only reference while the marker stays drawn. Both the AMap and Baidu
        // lists are emptied whatever the current map type, so nothing from the other map type is
        // left behind.
        for (int i = 0; i < airDropMarkerList.size(); i++) {
            airDropMarkerList.get(i).remove();
        }
        airDropMarkerList.clear();

        for (int i = 0; i < airDropMarkerList_b.size(); i++) {
            airDropMarkerList_b.get(i).remove();
        }
        airDropMarkerList_b.clear();

        // A null location payload or a null airDrop list simply leaves the map with no air drop
        // markers.
        if (presenter.getLocationAccept() != null) {
            if (presenter.getLocationAccept().airDrop != null) {
                for (int i = 0; i < presenter.getLocationAccept().airDrop.size(); i++) {
                    LocationAcceptAirDrop mAirDrop = presenter.getLocationAccept().airDrop.get(i);

                    // Only empty or null coordinates are skipped. A non-numeric lat or lng makes
                    // parseDouble throw NumberFormatException.
                    if (!TextUtils.isEmpty(mAirDrop.lat) && !TextUtils.isEmpty(mAirDrop.lng)) {
                        // Map type 1 draws on AMap. Any other value draws on Baidu.
                        if (presenter.getMapType() == 1) {
                            //高德地图
                            LatLng latLng = new LatLng(
                                Double.parseDouble(mAirDrop.lat), Double.parseDouble(mAirDrop.lng));
                            MarkerOptions airDropMarker = new MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getGaoDeBitmapDescriptor(7))
                                .title("空投")
                                .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                                .draggable(false);
                            airDropMarkerList.add(aMap.addMarker(airDropMarker));
                        } else {
                            //百度地图
                            com.baidu.mapapi.model.LatLng latLng =
                                new com.baidu.mapapi.model.LatLng(Double.parseDouble(mAirDrop.lat),
                                    Double.parseDouble(mAirDrop.lng));
                            com.baidu.mapapi.map.MarkerOptions airDropMarker = new com.baidu.mapapi.map.MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getBaiduBitmapDescriptor(7))
                                .title("空投")
                                .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                                .draggable(false);
                            airDropMarkerList_b.add(mBaiduMap.addOverlay(airDropMarker));
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置迫击炮 Point
     */
    private void setMortar() {
        // Same remove-then-clear rule as for air drops, applied to all six own-mortar lists.
        for (int n = 0; n < innerCircleMortarList.size(); n++) {
            innerCircleMortarList.get(n).remove();
        }
        innerCircleMortarList.clear();

        for (int n = 0; n < circleMortarList.size(); n++) {
            circleMortarList.get(n).remove();
        }
        circleMortarList.clear();

        for (int i = 0; i < mortarMarkerList.size(); i++) {
            mortarMarkerList.get(i).remove();
        }
        mortarMarkerList.clear();

        for (int n = 0; n < innerCircleMortarList_b.size(); n++) {
            innerCircleMortarList_b.get(n).remove();
        }
        innerCircleMortarList_b.clear();

        for (int n = 0; n < circleMortarList_b.size(); n++) {
            circleMortarList_b.get(n).remove();
        }
        circleMortarList_b.clear();

        for (int i = 0; i < mortarMarkerList_b.size(); i++) {
            mortarMarkerList_b.get(i).remove();
        }
        mortarMarkerList_b.clear();

        int moterBomb_color;
        int moterUnBomb_color;
        int moterUnBomb_center_color;

        if (presenter.getMortarList() != null) {
            for (int i = 0; i < presenter.getMortarList().size(); i++) {
                // Entries are cast to LocationAcceptMortar, so any other element type throws
                // ClassCastException here.
                LocationAcceptMortar mortarMarker = (LocationAcceptMortar) presenter.getMortarList().get(i);

                // Only mortars belonging to the current player are drawn here. The rest are drawn
                // by setEnemyMortar.
                if (presenter.getFightBean().player.user == mortarMarker.user) {

                    // Outer fill: colorMortarBomb once the mortar has exploded. Before that it is
                    // the full blue color for team "蓝队" and the full red color for any other team,
                    // including a null team.
                    moterBomb_color = resource.getColor(R.color.colorMortarBomb);
                    if (!mortarMarker.isBomb) {
                        if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                            moterBomb_color = resource.getColor(R.color.colorBlueMortar);
                        } else {
                            moterBomb_color = resource.getColor(R.color.colorRedMortar);
                        }
                    }

                    // Inner fill follows the same rule but uses the half colors before the
                    // explosion. After it, inner and outer share colorMortarBomb.
                    moterUnBomb_color = resource.getColor(R.color.colorMortarBomb);
                    if (!mortarMarker.isBomb) {
                        if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                            moterUnBomb_color = resource.getColor(R.color.colorBlueMortarHalf);
                        } else {
                            moterUnBomb_color = resource.getColor(R.color.colorRedMortarHalf);
                        }
                    }

                    // Team color, used only as the outer stroke once the mortar has exploded.
                    moterUnBomb_center_color = resource.getColor(R.color.colorRedMortar);
                    if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                        moterUnBomb_center_color = resource.getColor(R.color.colorBlueMortar);
                    }

                    if (!TextUtils.isEmpty(mortarMarker.lat) && !TextUtils.isEmpty(mortarMarker.lng)) {

                        if (presenter.getMapType() == 1) {
                            //高德地图
                            LatLng latLng = new LatLng(
                                Double.parseDouble(mortarMarker.lat), Double.parseDouble(mortarMarker.lng));

                            // The inner circle has half the outer radius and is added before the
                            // outer one. It shows the half-tone core inside the full range.
                            CircleOptions mInnerCircleOptions = new CircleOptions().fillColor(moterUnBomb_color)
                                .strokeWidth(0)
                                .center(latLng)
                                .radius(mortarMarker.radius / 2);
                            innerCircleMortarList.add(aMap.addCircle(mInnerCircleOptions));

                            CircleOptions mCircleOptions = new CircleOptions().fillColor(moterBomb_color)
                                .center(latLng)
                                .radius(mortarMarker.radius);
                            // On AMap, only an exploded mortar gets a 5-pixel outer ring in its
                            // team color.
                            if (mortarMarker.isBomb) {
                                mCircleOptions.strokeWidth(5).strokeColor(moterUnBomb_center_color);
                            } else {
                                mCircleOptions.strokeWidth(0);
                            }
                            circleMortarList.add(aMap.addCircle(mCircleOptions));

                            // On AMap, the mortar icon appears only after the explosion.
                            if (mortarMarker.isBomb) {
                                MarkerOptions mortarMarkers = new MarkerOptions()
                                    .position(latLng)
                                    .icon(presenter.getGaoDeBitmapDescriptor(9))
                                    .title("迫击炮")
                                    .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                    .draggable(false);
                                mortarMarkerList.add(aMap.addMarker(mortarMarkers));
                            }
                        } else {
                            //百度地图
                            com.baidu.mapapi.model.LatLng latLng =
                                new com.baidu.mapapi.model.LatLng(Double.parseDouble(mortarMarker.lat),
                                    Double.parseDouble(mortarMarker.lng));

                            com.baidu.mapapi.map.CircleOptions mInnerCircleOptions =
                                new com.baidu.mapapi.map.CircleOptions()
                                    .fillColor(moterUnBomb_color)
                                    .center(latLng)
                                    .radius(mortarMarker.radius / 2);
                            innerCircleMortarList_b.add(mBaiduMap.addOverlay(mInnerCircleOptions));

                            com.baidu.mapapi.map.CircleOptions mCircleOptions = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(moterBomb_color)
                                .center(latLng)
                                .radius(mortarMarker.radius);
                            circleMortarList_b.add(mBaiduMap.addOverlay(mCircleOptions));

                            // On Baidu, the own-mortar icon depends on isBombThree, not isBomb.
                            // The two flags can therefore give different icon visibility across
                            // map types.
                            if (mortarMarker.isBombThree) {
                                com.baidu.mapapi.map.MarkerOptions mortarMarkers = new com.baidu.mapapi.map.MarkerOptions()
                                    .position(latLng)
                                    .icon(presenter.getBaiduBitmapDescriptor(9))
                                    .title("迫击炮")
                                    .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                    .draggable(false);
                                mortarMarkerList_b.add(mBaiduMap.addOverlay(mortarMarkers));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置敌方迫击炮 Point
     */
    private void setEnemyMortar(List<LocationAcceptMortar> mortarList) {
        // Removes every enemy overlay from the previous call before redrawing, on both map types.
        for (int n = 0; n < innerEnemyCircleMortarList.size(); n++) {
            innerEnemyCircleMortarList.get(n).remove();
        }
        innerEnemyCircleMortarList.clear();

        for (int n = 0; n < circleEnemyMortarList.size(); n++) {
            circleEnemyMortarList.get(n).remove();
        }
        circleEnemyMortarList.clear();

        for (int i = 0; i < mortarEnemyMarkerList.size(); i++) {
            mortarEnemyMarkerList.get(i).remove();
        }
        mortarEnemyMarkerList.clear();

        for (int n = 0; n < innerEnemyCircleMortarList_b.size(); n++) {
            innerEnemyCircleMortarList_b.get(n).remove();
        }
        innerEnemyCircleMortarList_b.clear();

        for (int n = 0; n < circleEnemyMortarList_b.size(); n++) {
            circleEnemyMortarList_b.get(n).remove();
        }
        circleEnemyMortarList_b.clear();

        for (int i = 0; i < mortarEnemyMarkerList_b.size(); i++) {
            mortarEnemyMarkerList_b.get(i).remove();
        }
        mortarEnemyMarkerList_b.clear();

        int moterBomb_color;
        int moterUnBomb_color;
        int moterUnBomb_center_color;

        // A null list clears all enemy mortars and draws none.
        if (mortarList != null) {
            for (int i = 0; i < mortarList.size(); i++) {
                LocationAcceptMortar mortarMarker = mortarList.get(i);

                // The inverse of the filter in setMortar: only mortars from users other than the
                // current player are drawn.
                if (presenter.getFightBean().player.user != mortarMarker.user) {

                    moterBomb_color = resource.getColor(R.color.colorMortarBomb);
                    if (!mortarMarker.isBomb) {
                        if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                            moterBomb_color = resource.getColor(R.color.colorBlueMortar);
                        } else {
                            moterBomb_color = resource.getColor(R.color.colorRedMortar);
                        }
                    }

                    moterUnBomb_color = resource.getColor(R.color.colorMortarBomb);
                    if (!mortarMarker.isBomb) {
                        if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                            moterUnBomb_color = resource.getColor(R.color.colorBlueMortarHalf);
                        } else {
                            moterUnBomb_color = resource.getColor(R.color.colorRedMortarHalf);
                        }
                    }

                    moterUnBomb_center_color = resource.getColor(R.color.colorRedMortar);
                    if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                        moterUnBomb_center_color = resource.getColor(R.color.colorBlueMortar);
                    }

                    if (!TextUtils.isEmpty(mortarMarker.lat) && !TextUtils.isEmpty(mortarMarker.lng)) {

                        if (presenter.getMapType() == 1) {
                            //高德地图
                            LatLng latLng = new LatLng(
                                Double.parseDouble(mortarMarker.lat), Double.parseDouble(mortarMarker.lng));

                            CircleOptions mInnerCircleOptions = new CircleOptions().fillColor(moterUnBomb_color)
                                .strokeWidth(0)
                                .center(latLng)
                                .radius(mortarMarker.radius / 2);
                            innerEnemyCircleMortarList.add(aMap.addCircle(mInnerCircleOptions));

                            CircleOptions mCircleOptions = new CircleOptions().fillColor(moterBomb_color)
                                .center(latLng)
                                .radius(mortarMarker.radius);
                            if (mortarMarker.isBomb) {
                                mCircleOptions.strokeWidth(5).strokeColor(moterUnBomb_center_color);
                            } else {
                                mCircleOptions.strokeWidth(0);
                            }
                            circleEnemyMortarList.add(aMap.addCircle(mCircleOptions));

                            // Unlike own mortars, an enemy mortar icon is added whether or not it
                            // has exploded.
                            MarkerOptions mortarMarkers = new MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getGaoDeBitmapDescriptor(9))
                                .title("迫击炮")
                                .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                .draggable(false);
                            mortarEnemyMarkerList.add(aMap.addMarker(mortarMarkers));
                        } else {
                            //百度地图
                            com.baidu.mapapi.model.LatLng latLng =
                                new com.baidu.mapapi.model.LatLng(Double.parseDouble(mortarMarker.lat),
                                    Double.parseDouble(mortarMarker.lng));

                            com.baidu.mapapi.map.CircleOptions mInnerCircleOptions =
                                new com.baidu.mapapi.map.CircleOptions()
                                    .fillColor(moterUnBomb_color)
                                    .center(latLng)
                                    .radius(mortarMarker.radius / 2);
                            innerEnemyCircleMortarList_b.add(mBaiduMap.addOverlay(mInnerCircleOptions));

                            com.baidu.mapapi.map.CircleOptions mCircleOptions = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(moterBomb_color)
                                .center(latLng)
                                .radius(mortarMarker.radius);
                            circleEnemyMortarList_b.add(mBaiduMap.addOverlay(mCircleOptions));

                            com.baidu.mapapi.map.MarkerOptions mortarMarkers = new com.baidu.mapapi.map.MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getBaiduBitmapDescriptor(9))
                                .title("迫击炮")
                                .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                .draggable(false);
                            // Baidu enemy icons are likewise added for every enemy mortar with
                            // coordinates.
                            mortarEnemyMarkerList_b.add(mBaiduMap.addOverlay(mortarMarkers));
                        }
                    }
                }
            }
        }
    }


    private Handler handler;
    private PowerManager pm;
    private PowerManager.WakeLock sCpuWakeLock;
    /**
     * dialog Instance
     */
    private WaitDialogUtil waitDialogUtil;
    //Presenter
    private UFightingV2Presenter presenter;

    //高德地图View
    private MapView gaoDeMapView;
    //高德地图实例
    private AMap aMap;

    //百度地图View
    private com.baidu.mapapi.map.MapView mMapView;
    //百度地图实例
    private BaiduMap mBaiduMap;

    //Wound Bleed
    private FightImageView fightBleed;

    //放置迫击炮
    private ImageView setMortar;

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }

        if (mMapView != null) {
            mMapView.onResume();
        }

        //保持屏幕常亮
        if (pm == null) {
            // The PowerManager is looked up once and reused on later resumes.
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }

        if (sCpuWakeLock == null) {
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the fight screen is in the
            // foreground.
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mirozo:qzqLock");
            // Without reference counting, one release() frees the lock however many times
            // acquire() ran. Repeated onResume calls therefore need no matching releases.
            sCpuWakeLock.setReferenceCounted(false);
        }
        // Acquired with no timeout, so the lock is held until onPause or onDestroy releases it.
        sCpuWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }

        if (mMapView != null) {
            mMapView.onPause();
        }

        if (sCpuWakeLock != null) {
            // Setting the field to null makes the next onResume create a fresh lock. It also stops
            // onDestroy from releasing this one a second time.
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A null token drops every pending callback and message, so none runs against the
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);

        //取消订阅
        EventBus.getDefault().unregister(this);
        // Drops the presenter's reference to this activity, so it no longer points at the
        // destroyed instance.
        presenter.setIUFightingV2NewActivity(null);

        waitDialogUtil.cancelTimer();

        cancelInternetDialog();

        fightBleed.stopAnim();

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (gaoDeMapView != null) {
            gaoDeMapView.onDestroy();
        }

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        // Covers the case where the lock is still held at destroy time. Normally onPause has
        // already released it and set it to null.
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
