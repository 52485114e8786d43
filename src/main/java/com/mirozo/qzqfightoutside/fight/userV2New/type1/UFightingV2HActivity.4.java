package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightFeelLevelBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.socketData.VoltageData;
import com.mirozo.qzqfightoutside.fight.voice.VoiceAudioTouch;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightInternetDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightMissionDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightUDeviceSettingDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;
import com.mirozo.qzqfightoutside.widget.switchButton.SwitchButton;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Fight screen: red and blue team lists, a role strip, an air-drop list, push-to-talk voice, a
 * device-setting dialog and either a Baidu or a GaoDe map. Most state and all socket, BLE and
 * location work are reached through presenter.
 */
public class UFightingV2HActivity extends BaseNfcActivity implements IUFightingV2Activity,
        View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private UFightingV2Presenter presenter;


    private RecyclerView redRecyclerView;
    private RecyclerView blueRecyclerView;
    private RecyclerView roleRecyclerView;

    private TeamBlueAdapter blueAdapter;
    private TeamRedAdapter redAdapter;
    private RoleAdapter roleAdapter;
    private LinearLayout airDropLayout;
    private RecyclerView airDropRecycler;
    private ImageView airDropBtn;
    private AirDropAdapter airDropAdapter;
    private LinearLayout recordDialog;
    private ImageView recordVolume;
    private TextView recordText;
    private ImageView speak;
    private com.baidu.mapapi.map.MapView mMapView;
    private MapView gaoDeMapView;
    private BaiduMap mBaiduMap;
    private FrameLayout airRaidLayout;
    private com.amap.api.maps.AMap aMap;
    private MyLocationStyle myLocationStyle;
    private UiSettings uiSettings;

    private List<String> roleList;

    private FightMissionDialog fightMissionDialog;
    private FightInternetDialog fightInternetDialog;
    private FightUDeviceSettingDialog fightUDeviceSettingDialog;
    private WaitDialogUtil waitDialogUtil;
    private TextView airRaidTime;
    /**
     * Shows each role string as the text of a round label.
     */
    public class RoleAdapter extends BaseQuickAdapter<String, BaseViewHolder>{

        public RoleAdapter(List<String> data) {
            super(R.layout.item_fight_role, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            RoundTextView roundTextView = holder.getView(R.id.role_img);
            roundTextView.setText(item);

        }
    }

    /**
     * One-row horizontal strip. The same roleList instance is handed to the decoration and the
     * adapter, so both read the same entries.
     */
    private void initRoleRecyclerView() {
        roleRecyclerView = findViewById(R.id.role_recycler);
        MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView,screenHeight,0,197,0,0);
        roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(this,2),roleList));
        roleAdapter = new RoleAdapter(roleList);
        roleRecyclerView.setAdapter(roleAdapter);
    }

    private void initRedRecyclerView() {
        redRecyclerView = findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Five dp transparent gap between rows. The line after it turns off change animations so
        // item updates redraw without a cross-fade. Its cast assumes the RecyclerView still has
        // its default animator.
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this,5),resource.getColor(R.color.transparent),0,false));
        ((DefaultItemAnimator) redRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        MyUtil.setMarginLayoutParamsNoSize(redRecyclerView,screenHeight,0,0,0,36);
        redAdapter = new TeamRedAdapter(presenter.getRedDataList());
        redRecyclerView.setAdapter(redAdapter);

    }
    private void initBlueRecyclerView() {
        blueRecyclerView = findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this,5),resource.getColor(R.color.transparent),0,false));
        MyUtil.setMarginLayoutParamsNoSize(blueRecyclerView,screenHeight,0,0,36,0);
        ((DefaultItemAnimator) blueRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        blueAdapter = new TeamBlueAdapter(presenter.getBlueDataList());
        blueRecyclerView.setAdapter(blueAdapter);
    }

    private void initAirDropRecyclerView() {
        airDropLayout = findViewById(R.id.air_drop_layout);
        MyUtil.setMarginLayoutParamsNoSize(airDropLayout,screenHeight,240,0,0,500);
        airDropBtn = findViewById(R.id.air_drop_btn);
        MyUtil.setMarginLayoutParams(airDropBtn,screenHeight,264,90,0,18,0,0);
        airDropBtn.setOnClickListener(this);
        airDropRecycler = findViewById(R.id.air_drop_recycler);
        airDropRecycler.setLayoutManager(new LinearLayoutManager(this));
        airDropRecycler.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this,2),resource.getColor(R.color.transparent),0,false));
        ((DefaultItemAnimator) airDropRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Starts with an empty list; clicks on its items go to this activity's onItemClick.
        airDropAdapter = new AirDropAdapter(new ArrayList<>());
        airDropAdapter.setOnItemClickListener(this);
        airDropRecycler.setAdapter(airDropAdapter);
    }

    /**
     * Built once; later calls keep the first dialog and its listener.
     */
    private void initDeviceSettingDialog() {
        if(fightUDeviceSettingDialog == null){
            fightUDeviceSettingDialog = new FightUDeviceSettingDialog(this, R.style.dialog);
            fightUDeviceSettingDialog.setScreenHeight(screenHeight)
                    .setCancel(true)
                    .setCancelOutside(true)
                    .setOnChooseListener(new FightUDeviceSettingDialog.OnChooseListener() {
                        @Override
                        public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
                            final List<FightFeelLevelBean> feelLevelList = adapter.getData();
                            // 仅在未开战的状态下允许修改
                            if(presenter.getFightStateValue() == 0 || presenter.getFightStateValue() == 1){
                                // Exactly one level is left selected. The flags are changed before
                                // the send, but only the success path calls notifyDataSetChanged.
                                for (int i = 0; i < feelLevelList.size(); i++) {
                                    feelLevelList.get(i).isSelect = false;
                                }
                                feelLevelList.get(position).isSelect = true;
                                VoltageData voltageData = new VoltageData();
                                voltageData.cmd = "Voltage";
                                voltageData.fight = presenter.getFight();
                                voltageData.user = presenter.getUserId();
                                // Target and sender are the same user, so this sets the local
                                // player's own level.
                                voltageData.targetUser = presenter.getUserId();
                                voltageData.voltage = feelLevelList.get(position).level;
                                // The band and the local fight bean are updated only after the
                                // socket send succeeds, so the band never takes a level the server
                                // did not accept.
                                presenter.sendSocketMsg(voltageData, new MessageQueen.OnSendMsgCallback() {
                                    @Override
                                    public void sendMsgSuccess(String msg) {
                                        //设置手环
                                        presenter.sendBleMsg(BleStateBean.setHitLevel(feelLevelList.get(position).level));
                                        presenter.getFightBean().player.voltage = feelLevelList.get(position).level;
                                        adapter.notifyDataSetChanged();
                                        MyToast.showText(UFightingV2HActivity.this,"成功");
                                    }

                                    @Override
                                    public void sendMsgFailure(String msg) {
                                        MyToast.showText(UFightingV2HActivity.this,msg);
                                    }

                                    @Override
                                    public void sendMsgInvalid(String msg) {
                                        MyToast.showText(UFightingV2HActivity.this,"对局已结束");
                                    }
                                });
                            }else{
                                MyToast.showText(UFightingV2HActivity.this,"开战中不能修改");
                            }
                        }

                        @Override
                        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                            // The choice is stored first, then the band is told through the
                            // delayed BLE queue.
                            presenter.setVoiceCheck(isChecked);
                            if(isChecked){
                                presenter.sendBleMsgDelay(BleStateBean.V2_SET_VOICE_OPEN);
                            }else{
                                presenter.sendBleMsgDelay(BleStateBean.V2_SET_VOICE_CLOSE);
                            }
                        }
                    });
        }
    }


    /**
     * Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in the dialog bring up the soft keyboard.
     */
    private void initFightMissionDialog() {
        fightMissionDialog = new FightMissionDialog(this, R.style.dialog,screenHeight,this.getLayoutInflater(),false);
        fightMissionDialog.setCancel(true)
                .setCancelOutside(true);
        fightMissionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initInternetDialog() {
        fightInternetDialog = new FightInternetDialog(this, R.style.dialog);
        fightInternetDialog.setCancel(true)
                .setCancelOutside(true);
        fightInternetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        fightInternetDialog.setOnCloseListener(new FightInternetDialog.OnCloseListener() {
            @Override
            public void onCloseClick(Dialog dialog) {
                // The dialog is closed, then a forced socket re-init is requested, then the screen
                // finishes.
                dialog.cancel();
                presenter.initSocketEnforce(true);
                finish();
            }
        });
    }

    private void initAirRaidView() {
        airRaidLayout = findViewById(R.id.air_raid_layout);
        MyUtil.setMarginLayoutParams(airRaidLayout,screenHeight,475,76,170,0,0,0);
        // Sizes are given against a 1080-high layout and scaled by screenHeight, multiplying
        // before dividing. With screenHeight 720, the left padding is 104*720/1080 = 69 px and the
        // right is 43*720/1080 = 28 px after integer truncation. Dividing first would give
        // 720/1080 = 0 and no padding.
        airRaidLayout.setPadding(screenHeight *104/1080,0,screenHeight *43/1080,0);
        airRaidTime = findViewById(R.id.air_raid_time);
    }

    /**
     * speak, recordDialog, recordText and recordVolume are dereferenced in these callbacks, so
     * they must already be bound.
     */
    private void initVoice() {
        speak.setOnTouchListener(new VoiceAudioTouch(this, new VoiceAudioTouch.VoiceRecordListener() {
            @Override
            public void startRecord() {
                recordDialog.setVisibility(View.VISIBLE);
                recordText.setText("正在录音");
            }

            @Override
            public void recordSuccess(String path, int longTime) {
                recordText.setText("录音成功");
                // The upload needs the player's team; without a fight bean and player, nothing is
                // sent and the user is asked to refresh.
                if (presenter.getFightBean() != null && presenter.getFightBean().player != null) {
                    RetrofitHttpTask.sendFightVoice(UFightingV2HActivity.this, presenter.getToken(), presenter.getFight(), presenter.getUserId(), WebSocketFileAccept.FILE_TYPE_VOICE, presenter.getFightBean().player.team, "", path, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean result) {
                            MyToast.showText(UFightingV2HActivity.this,"已发送");
                        }

                        @Override
                        public void onError(Throwable e, String errorMsg) {
                            MyToast.showText(UFightingV2HActivity.this, errorMsg);
                        }

                        @Override
                        public void onFailure(int code, String res) {
                            MyToast.showText(UFightingV2HActivity.this, res);
                        }
                    });
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "发送失败，请刷新界面");
                }
            }

            @Override
            public void recordVolume(int value) {
                // 0 clears the icon and 1 to 7 pick the matching image. Any other value leaves the
                // current image in place.
                switch (value) {
                    case 0:
                        recordVolume.setImageDrawable(null);
                        break;
                    case 1:
                        recordVolume.setImageResource(R.mipmap.volume1);
                        break;
                    case 2:
                        recordVolume.setImageResource(R.mipmap.volume2);
                        break;
                    case 3:
                        recordVolume.setImageResource(R.mipmap.volume3);
                        break;
                    case 4:
                        recordVolume.setImageResource(R.mipmap.volume4);
                        break;
                    case 5:
                        recordVolume.setImageResource(R.mipmap.volume5);
                        break;
                    case 6:
                        recordVolume.setImageResource(R.mipmap.volume6);
                        break;
                    case 7:
                        recordVolume.setImageResource(R.mipmap.volume7);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void recordTooShort() {
                recordText.setText("录音时间过短");
                MyToast.showText(UFightingV2HActivity.this, "录音时间过短");
            }

            @Override
            public void recordTooLong() {
                recordText.setText("录音时间过长");
                MyToast.showText(UFightingV2HActivity.this, "录音时间过长");
            }

            @Override
            public void cancelRecord() {
                recordText.setText("向上滑动取消录音");
            }

            @Override
            public void recordError(Exception e) {
                recordText.setText("录音出错");
                MyToast.showText(UFightingV2HActivity.this, "录音出错");
            }

            @Override
            public void actionCancel() {
                // The other callbacks only change the text, so the record panel stays visible
                // until this runs.
                recordDialog.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Only when initSocket(true) returns true: a wait dialog is shown with a value of 4, and its
     * timeout forces a socket re-init. The locate and refresh requests are sent after the dialog
     * is up.
     */
    private void initSocket() {
        if(presenter.initSocket(true)){
            waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            presenter.sendLocate();
            presenter.refreshData();
        }
    }

    private void initWebSocket() {
        presenter.initWebSocket();
    }

    private void initBaiduMapView() {
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);  //取消地图旋转手势
        uiSettings.setOverlookingGesturesEnabled(false);  //取消地图俯仰手势操作
        uiSettings.setCompassEnabled(false);
        mMapView.showZoomControls(false);// 去除缩放按钮
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
                TextView markerTextView = new TextView(getApplicationContext());
                markerTextView.setBackgroundResource(R.drawable.solid_0_stroke_0_corner_2);
                markerTextView.setPadding(10, 5, 10, 5);
                markerTextView.setTextSize(8);
                markerTextView.setTextColor(resource.getColor(R.color.colorTextPrimary));
                markerTextView.setText(marker.getTitle());
                // The negative y offset lifts the window above the marker by an amount scaled from
                // screenHeight.
                InfoWindow infoWindow = new InfoWindow(markerTextView, marker.getPosition(), -MyUtil.getFightMapIconSize(screenHeight,65));
                mBaiduMap.showInfoWindow(infoWindow);
                return false;
            }
        });
        // If the presenter has no icon for 6, the map keeps its default location style.
        BitmapDescriptor myLocationIcon = presenter.getBaiduBitmapDescriptor(6);
        if(myLocationIcon != null){
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, myLocationIcon);
            mBaiduMap.setMyLocationConfiguration(config);
        }
        presenter.initLocation();
    }

    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        // The GaoDe MapView must get onCreate with the saved state before getMap is used.
        gaoDeMapView.onCreate(savedInstanceState);
        // An existing aMap is kept; the map is only fetched when none is held yet.
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        myLocationStyle.myLocationType(3);
        // Location refresh every 1000 ms.
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationIcon(presenter.getGaoDeBitmapDescriptor(6));
        // Zero alpha on stroke and fill hides the accuracy circle and leaves only the icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-100);
        presenter.initGaoDeLocation();
    }

    /**
     * A map type of exactly 1.0 selects GaoDe location, and any other value selects Baidu.
     * Locating starts either way.
     */
    private void initLocation() {
        if(presenter.getMapType() == 1.0){
            presenter.initGaoDeLocation();
        }else{
            presenter.initLocation();
        }
        presenter.startLocate();
    }

}
