package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import java.util.ArrayList;
import java.util.List;

/**
 * This screen draws teammates, enemy death spots, the fence, the play circles and air raids on
 * AMap when map type is 1, otherwise on Baidu. Each overlay has an AMap field and a Baidu field
 * ending in _b.
 */
public class UFightingV2HActivity extends BaseNfcActivity
        implements IUFightingV2Activity, View.OnClickListener
        , BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    private AMap aMap;
    private Circle circle;
    private Circle circleNext;
    private Overlay circleNext_b;
    private Overlay circle_b;
    private Polygon fencePolygon;
    private Overlay fencePolygon_b;
    private BaiduMap mBaiduMap;
    private UFightingV2Presenter presenter;
    /**
     * These lists hold what the last pass added, so the next pass can remove it before redrawing.
     */
    private List<Overlay> markersList_b;
    private List<Marker> markersList;
    private List<Overlay> enemyMarkersList_b;
    private List<Marker> enemyMarkersList;
    private List<Circle> circleRaidList;
    private List<Marker> airRaidMarkerList;
    private List<Overlay> circleRaidList_b;
    private List<Overlay> airRaidMarkerList_b;

    private void backLocate() {
        if (presenter.getMapType() == 1){
            // AMap jumps at zoom 22, while Baidu animates at zoom 23.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
        } else {
            // The current rotation is reused so that recentering on the player does not turn the
            // map.
            float mapRotate = mBaiduMap.getMapStatus().rotate;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.overlook(180).rotate(mapRotate).target(new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng()))
                    .zoom(23);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * 队员Marker
     * @param memberList
     */
    private void setMarker(List<FightMemberBean> memberList) {
        //清除当前所有Marker
        for (int i = 0; i < markersList_b.size(); i++) {
            markersList_b.get(i).remove();
        }
        // The old markers are cleared before the fight check. With no fight bean the map is left
        // empty rather than stale.
        markersList_b.clear();
        if (presenter.getFightBean() == null) return;
        List<OverlayOptions> options = new ArrayList<>();
        OverlayOptions markerOptions;
        for (int i = 0; i < memberList.size(); i++) {
            FightMemberBean memberBean = memberList.get(i);
            //屏蔽自己
            if (memberBean == null ||memberBean.user == presenter.getUserId()) continue;

            //设置marker
            BitmapDescriptor bitmapDescriptor;
            // Precedence makes this (fightTypeId != 11 && hp == 0) || out == 1. In fight type 11,
            // zero hp alone does not switch to the team icon, but out == 1 always does.
            if (presenter.getFightBean().fightTypeId != 11 && memberBean.hp == 0 || memberBean.out == 1) {
                if (TextUtils.equals(memberBean.team, "红队")){
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(4);
                }
                // The team icon is stored in photoBitmap. Later passes take it from there through
                // the else branch, even when this condition no longer holds.
                if (bitmapDescriptor != null) memberBean.photoBitmap = bitmapDescriptor;
            } else {
                if (memberBean.photoBitmap != null) {
                    bitmapDescriptor = memberBean.photoBitmap;
                } else {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(1);
                }

            }

            // This check also guards getBitmap() in the yOffset below, which would fail on a null
            // descriptor.
            if (bitmapDescriptor == null)continue;
            double lat;
            double lng;
            // Members with empty or unparseable positions are skipped one by one; the rest are
            // still drawn.
            if (TextUtils.isEmpty(memberBean.lat) || TextUtils.isEmpty(memberBean.lng)) continue;
            try {
                lat = Double.parseDouble(memberBean.lat);
                lng = Double.parseDouble(memberBean.lng);
            }  catch (NumberFormatException e) {
                continue;
            }

            com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(lat, lng);
            // The icon is shifted by half its height, for example 40 for an 80-pixel icon. The
            // AMap version centres it with anchor(0.5f, 0.5f) instead.
            markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor)
                    .yOffset(bitmapDescriptor.getBitmap().getHeight() / 2)
                    .title(memberBean.bleName).zIndex(ValueBean.MAP_MARKER_USER_ZINDEX).draggable(true);
            options.add(markerOptions);
        }
        //添加所有Marker
        markersList_b.addAll(mBaiduMap.addOverlays(options));
    }

    /**
     * 队员Marker
     * @param memberList
     */
    private void setGaoDeMarker(List<FightMemberBean> memberList) {
        //清除当前所有Marker
        for (int i = 0; i < markersList.size(); i++) {
            markersList.get(i).remove();
        }
        markersList.clear();
        if (presenter.getFightBean() == null) return;
        ArrayList<com.amap.api.maps.model.MarkerOptions> options = new ArrayList<>();
        com.amap.api.maps.model.MarkerOptions markerOptions;
        for (int i = 0; i < memberList.size(); i++) {
            FightMemberBean memberBean = memberList.get(i);
            //屏蔽自己
            if (memberBean == null || memberBean.user == presenter.getUserId()) continue;

            //设置marker
            com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor;
            // Same precedence as the Baidu version: (fightTypeId != 11 && hp == 0) || out == 1.
            // Type 11 ignores zero hp, and out == 1 always applies.
            if (presenter.getFightBean().fightTypeId != 11 && memberBean.hp == 0 || memberBean.out == 1) {
                if (TextUtils.equals(memberBean.team, "红队")){
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(4);
                }
                // The team icon is stored in gaoDePhotoBitmap. Later passes reuse it through the
                // else branch, even when this condition no longer holds.
                if (bitmapDescriptor != null)memberBean.gaoDePhotoBitmap = bitmapDescriptor;
            } else {
                if (memberBean.gaoDePhotoBitmap != null) {
                    bitmapDescriptor = memberBean.gaoDePhotoBitmap;
                } else {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(1);
                }

            }

            if (bitmapDescriptor == null)continue;

            double lat;
            double lng;
            if (TextUtils.isEmpty(memberBean.lat) || TextUtils.isEmpty(memberBean.lng)) continue;
            try {
                lat = Double.parseDouble(memberBean.lat);
                lng = Double.parseDouble(memberBean.lng);
            }  catch (NumberFormatException e) {
                continue;
            }
            com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(lat, lng);
            markerOptions = new com.amap.api.maps.model.MarkerOptions().position(latLng).icon(bitmapDescriptor)
                    .title(memberBean.bleName).anchor(0.5f, 0.5f).zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                    .draggable(true);
            options.add(markerOptions);
        }
        //添加所有Marker
        markersList.addAll(aMap.addMarkers(options, false));
    }

    /**
     * 敌人阵亡位置
     * */
    private void setEnemyMarker(List<FightMemberBean> memberList) {
        //清除当前所有Marker
        for (int i = 0; i < enemyMarkersList_b.size(); i++) {
            enemyMarkersList_b.get(i).remove();
        }
        enemyMarkersList_b.clear();
        // Enemy death markers are shown only in fight state 2. The old ones are removed first, so
        // they disappear in any other state.
        if (presenter.getFightBean() == null || presenter.getFightStateValue() != 2) return;
        List<OverlayOptions> options = new ArrayList<>();
        OverlayOptions markerOptions;
        for (int i = 0; i < memberList.size(); i++) {
            FightMemberBean memberBean = memberList.get(i);
            //屏蔽自己
            if (memberBean == null ||memberBean.user == presenter.getUserId()) continue;

            // Only members with zero hp or out == 1 get a death marker. Unlike setMarker, fight
            // type 11 gets no exception here.
            if (memberBean.hp != 0 && memberBean.out != 1) continue;

            //设置marker
            BitmapDescriptor bitmapDescriptor;
            if (memberBean.photoBitmap == null) {
                if (TextUtils.equals(memberBean.team, "红队")){
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(4);
                }
                if (bitmapDescriptor != null)memberBean.photoBitmap = bitmapDescriptor;
            } else {
                bitmapDescriptor = memberBean.photoBitmap;
            }
            if (bitmapDescriptor == null)continue;

            double lat;
            double lng;
            // Death markers use the position where the member died, not the current lat and lng.
            if (TextUtils.isEmpty(memberBean.dieLat) || TextUtils.isEmpty(memberBean.dieLng)) continue;
            try {
                lat = Double.parseDouble(memberBean.dieLat);
                lng = Double.parseDouble(memberBean.dieLng);
            }  catch (Exception e) {
                continue;
            }

            com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(lat, lng);
            markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).title(memberBean.bleName)
                    .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX).draggable(true);
            options.add(markerOptions);
        }
        //添加所有Marker
        enemyMarkersList_b.addAll(mBaiduMap.addOverlays(options));
    }

    /**
     * 敌人阵亡位置
     * */
    private void setGaoDeEnemyMarker(List<FightMemberBean> memberList) {
        //清除当前所有Marker
        for (int i = 0; i < enemyMarkersList.size(); i++) {
            enemyMarkersList.get(i).remove();
        }
        enemyMarkersList.clear();
        if (presenter.getFightBean() == null || presenter.getFightStateValue() != 2) return;
        ArrayList<com.amap.api.maps.model.MarkerOptions> options = new ArrayList<>();
        com.amap.api.maps.model.MarkerOptions markerOptions;
        for (int i = 0; i < memberList.size(); i++) {
            FightMemberBean memberBean = memberList.get(i);
            //屏蔽自己
            if (memberBean == null ||memberBean.user == presenter.getUserId()) continue;

            if (memberBean.hp != 0 && memberBean.out != 1) continue;

            //设置marker
            com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor;
            if (memberBean.gaoDePhotoBitmap == null) {
                if (TextUtils.equals(memberBean.team, "红队")){
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(4);
                }
                if (bitmapDescriptor != null)memberBean.gaoDePhotoBitmap = bitmapDescriptor;
            } else {
                bitmapDescriptor = memberBean.gaoDePhotoBitmap;
            }
            if (bitmapDescriptor == null)continue;

            double lat;
            double lng;
            if (TextUtils.isEmpty(memberBean.dieLat) || TextUtils.isEmpty(memberBean.dieLng)) continue;
            try {
                lat = Double.parseDouble(memberBean.dieLat);
                lng = Double.parseDouble(memberBean.dieLng);
            }  catch (Exception e) {
                continue;
            }
            com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(lat, lng);
            markerOptions = new com.amap.api.maps.model.MarkerOptions().position(latLng)
                    .icon(bitmapDescriptor).title(memberBean.bleName).zIndex(ValueBean.MAP_MARKER_USER_ZINDEX).draggable(false);
            options.add(markerOptions);
        }
        //添加所有Marker
        enemyMarkersList.addAll(aMap.addMarkers(options, false));
    }

    /**
     * 设置围栏
     * */
    private void setFence() {
        // Only the fence of the active map type is replaced. A fence on the other map stays until
        // that type is active again.
        if (presenter.getMapType() == 1) {
            if (fencePolygon != null) {
                fencePolygon.remove();
                fencePolygon = null;
            }
            // The old polygon is removed first so that repeated calls do not stack fences.
            fencePolygon = MyUtil.setGaoDeFence(presenter.getFenceList(),aMap);
        } else {
            if (fencePolygon_b != null) {
                fencePolygon_b.remove();
                fencePolygon_b = null;
            }
            fencePolygon_b = MyUtil.setFence(presenter.getFenceList(),mBaiduMap);
        }
    }

    /**
     * 设置圈
     * */
    private void setCircle() {
        // All four circles are removed whatever the map type, so switching map type leaves no
        // circles on the other map.
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (circleNext != null) {
            circleNext.remove();
            circleNext = null;
        }
        if (circle_b != null) {
            circle_b.remove();
            circle_b = null;
        }
        if (circleNext_b != null) {
            circleNext_b.remove();
            circleNext_b = null;
        }

        //当前
        if (!TextUtils.isEmpty(presenter.getFightBean().circleLat) &&
                !TextUtils.isEmpty(presenter.getFightBean().circleLng)){
            if (presenter.getMapType() == 1) {
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                CircleOptions options = new CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(latLng)
                        .strokeColor(resource.getColor(R.color.colorCircleOne))
                        .strokeWidth(2)
                        .radius(presenter.getFightBean().circleR);
                // Keep the returned circle, because the next setCircle call removes it through
                // this field.
                circle = aMap.addCircle(options);
            } else {
                com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(latLng)
                        .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))
                        .radius(presenter.getFightBean().circleR);
                circle_b = mBaiduMap.addOverlay(options);
            }

        }

        //下一个
        if (presenter.getFightBean().nextLat != null && presenter.getFightBean().nextLng != null && presenter.getFightBean().circleR > 10){
            // The next circle's radius is circleR - distance, with a floor of 10. With circleR 200
            // and distance 150 it is drawn at 50. With distance 195 the result is 5, so the else
            // branch draws it at 10.
            if ((presenter.getFightBean().circleR-presenter.getFightBean().distance) >= 10) {
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng2 = new com.amap.api.maps.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    CircleOptions options2 = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng2)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))
                            .strokeWidth(2)
                            .radius(presenter.getFightBean().circleR-presenter.getFightBean().distance);
                    circleNext = aMap.addCircle(options2);
                } else {
                    com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                            .radius(presenter.getFightBean().circleR-presenter.getFightBean().distance);
                    circleNext_b = mBaiduMap.addOverlay(options);
                }
            } else {
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng2 = new com.amap.api.maps.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    CircleOptions options2 = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng2)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))
                            .strokeWidth(2)
                            .radius(10);
                    circleNext = aMap.addCircle(options2);
                } else {
                    com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                            .radius(10);
                    circleNext_b = mBaiduMap.addOverlay(options);
                }
            }
        }
    }

    /**
     * 设置轰炸范围和轰炸图标
     * */
    private void setAirRaid() {
        //清除
        for (int i = 0; i < circleRaidList.size(); i++) {
            circleRaidList.get(i).remove();
        }
        circleRaidList.clear();
        for (int i = 0; i < airRaidMarkerList.size(); i++) {
            airRaidMarkerList.get(i).remove();
        }
        airRaidMarkerList.clear();

        for (int i = 0; i < circleRaidList_b.size(); i++) {
            circleRaidList_b.get(i).remove();
        }
        circleRaidList_b.clear();
        for (int i = 0; i < airRaidMarkerList_b.size(); i++) {
            airRaidMarkerList_b.get(i).remove();
        }
        airRaidMarkerList_b.clear();
        // The return comes after the clearing, so raids that end also vanish from the map.
        if (presenter.getLocationAccept() == null || presenter.getLocationAccept().airRaid == null) return;
        //添加
        for (int i = 0; i < presenter.getLocationAccept().airRaid.size(); i++) {
            LocationAcceptAirRaid location = presenter.getLocationAccept().airRaid.get(i);
            // Empty coordinates are skipped, but non-numeric ones still reach parseDouble and
            // throw.
            if (TextUtils.isEmpty(location.lat) || TextUtils.isEmpty(location.lng)) continue;
            //高德地图
            if (presenter.getMapType() == 1) {
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(location.lat), Double.parseDouble(location.lng));
                CircleOptions circleOptions ;
                // Both times are parsed with the same pattern. A gap of 30000 or less, including a
                // negative gap once bombTime has passed, selects the boom fill with no stroke.
                long startDate = MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", location.bombTime, "yyyy-MM-dd HH:mm:ss");
                if (startDate <= 30000) {
                    circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidBoomHalf))
                            .center(latLng)
                            .radius(location.radius);
                } else {
                    circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(latLng)
                            .strokeColor(resource.getColor(R.color.colorAirRaid))
                            .strokeWidth(2)
                            .radius(location.radius);
                }
                // Each raid adds one circle and one marker, and both are tracked for removal on
                // the next pass.
                circleRaidList.add(aMap.addCircle(circleOptions));

                com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions().position(latLng)
                        .icon(presenter.getGaoDeBitmapDescriptor(8))
                        .title("轰炸").zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);

                airRaidMarkerList.add(aMap.addMarker(markerOptions));
            } else {
                com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(location.lat), Double.parseDouble(location.lng));
                com.baidu.mapapi.map.CircleOptions circleOption ;
                long startTime = MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", location.bombTime, "yyyy-MM-dd HH:mm:ss");
                if (startTime <= 30000) {
                    circleOption = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidBoomHalf))
                            .center(latLng)
                            .radius(location.radius);
                } else {
                    circleOption = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                            .radius(location.radius);
                }
                // Each raid adds one circle and one marker, and both are tracked for removal on
                // the next pass.
                circleRaidList_b.add(mBaiduMap.addOverlay(circleOption));

                MarkerOptions options = new MarkerOptions().position(latLng)
                        .icon(presenter.getBaiduBitmapDescriptor(8))
                        .title("轰炸").zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);
                airRaidMarkerList_b.add(mBaiduMap.addOverlay(options));
            }
        }
    }

}
