package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MyLocationStyle;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.QRcode.ScanFightMedicQRcodeActivity;
import com.mirozo.qzqfightoutside.QRcode.ScanFightQRcodeActivity;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.fight.userV2New.SetMortarHActivity;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.nfc.NfcFightActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.EditDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightMissionDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightUDeviceSettingDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import java.util.List;

/**
 * 地图模式
 */
public class UFightingV2HActivity extends BaseNfcActivity implements IUFightingV2Activity, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    private BaiduMap mBaiduMap;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    /**
     * This flag is cleared only on the Baidu path in onDirectionChanged, after the first centring.
     */
    private boolean isFirstLoc;//是否首次定位
    private ImageView fightMapType1, fightMapType2;
    private boolean isFollow;
    private ImageView skill, scan, password, mission, compassLayout, locateLock, locateLockTip;
    private ImageView setMortar, setMedical;
    private RecyclerView airDropRecycler, enemyChatRecyclerView;
    private ImageView airDropBtn;
    private LinearLayoutManager enemyChatLayoutManager;
    private UFightingV2Presenter presenter;
    private WaitDialogUtil waitDialogUtil;
    private TextView enemyChatShow;
    private FightUDeviceSettingDialog fightUDeviceSettingDialog;
    private EditDialog editDialog;
    private FightMissionDialog fightMissionDialog;
    private LinearLayout teamListLayout, clubMsgLayout;
    private View teamListLayoutBg;

    /**
     * This is the number of enemy-chat rows shown when the list is expanded and holds at least
     * that many messages.
     */
    private int MOST_ENEMY_CHAT_ROW;//敌台聊天最大可展开行数

    /**
     * This list is filled on the first skill click from the player's roles and then reused.
     */
    List<View> skillViewList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fight_back:
                finish();
                break;
            case R.id.fight_map_type_1:
                // Map type 1 means AMap and anything else means Baidu. The same button drives
                // whichever map is active.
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
            case R.id.locate_btn://定位
                backLocate();
                break;
            case R.id.refresh_btn://刷新
                // The socket only gets a location when connected. The web socket gets a heartbeat
                // when connected, and is reconnected otherwise.
                if (presenter.isSocketConnect()) {
                    presenter.sendLocate();
                }
                if (presenter.isWebSocketConnect()) {
                    presenter.sendWebHeart();
                } else {
                    presenter.reConnectWebSocket();
                }
                // If the timer ends, the user sees a timeout and the socket connection is forced
                // to reconnect. The dialog is shown before refreshData so the timer covers the
                // refresh.
                waitDialogUtil.showDialogWithTime("刷新中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                    @Override
                    public void onFinish() {
                        MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
                        //重连一下
                        presenter.initSocketEnforce(true);
                    }
                });
                presenter.refreshData();
                break;
            case R.id.skill:
                skillClick();
                break;
            case R.id.scan:
                // The out check must come before the hp check, so an eliminated player never
                // reaches the reborn path.
                if (presenter.getFightBean() == null || presenter.getFightBean().player == null) {
                    MyToast.showText(UFightingV2HActivity.this, "出错，请刷新...");
                } else if (presenter.getFightBean().player.out == 1) {
                    MyToast.showText(UFightingV2HActivity.this, "你已出局");
                } else if (presenter.getFightBean().player.hp == 0) {
                    // Only fight type 11 lets a dead player revive through the scan button.
                    if (presenter.getFightBean().fightTypeId == 11) {
                        rebornWay();
                    } else {
                        MyToast.showText(UFightingV2HActivity.this, "你已阵亡");
                    }
                } else {
                    // NFC is used when the adapter exists and is enabled; otherwise it falls back
                    // to QR scanning.
                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
                    if (adapter != null && adapter.isEnabled()) {
                        ActivityStartUtil.startActivity(UFightingV2HActivity.this, NfcFightActivity.class);
                    } else {
                        ActivityStartUtil.startActivity(UFightingV2HActivity.this, ScanFightQRcodeActivity.class);
                    }
                }
                break;
            case R.id.password:
                // Fight type 1 has no password. Otherwise a password is accepted only in state 2,
                // the in-fight state.
                if (presenter.getFightBean().fightTypeId == 1) {
                    MyToast.showText(UFightingV2HActivity.this, "歼灭模式没有密码");
                } else if (presenter.getFightStateValue() == 2) {
                    sendPassword();
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "未开战");
                }
                break;
            case R.id.mission:
                fightMissionDialog.show(presenter.getFight()
                        , resource.getString(MyUtil.getFightRule(presenter.getFightBean().fightTypeId))
                        , WebSocketFileAccept.FILE_TYPE_MISSION, presenter.getFightBean().player.team);
                // The unread mission count is cleared once the mission dialog has been shown.
                presenter.setMissionMsgCount(0);
                break;
            case R.id.device_setting:
                // Device settings can change only in states 0 and 1, never during the fight.
                if (presenter.getFightStateValue() == 0 || presenter.getFightStateValue() == 1) {
                    fightUDeviceSettingDialog.show(presenter.getFightBean().player.voltage, presenter.getVoiceCheck());
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "开战中不能修改");
                }
                break;
            case R.id.set_mortar:
                ActivityStartUtil.startActivity(UFightingV2HActivity.this, SetMortarHActivity.class);
                break;
            case R.id.set_medical:
                ActivityStartUtil.startActivity(UFightingV2HActivity.this, ScanFightMedicQRcodeActivity.class);
                break;
            case R.id.compass_direction:
                if (presenter.getFightBean() == null || TextUtils.isEmpty(presenter.getFightBean().mapPhoto)) {
                    MyToast.showText(UFightingV2HActivity.this, "本局没有设置地图");
                } else {
                    ActivityStartUtil.startFightingMapActivity(UFightingV2HActivity.this, presenter.getFightBean().mapPhoto, true);
                }
                break;
            case R.id.team_msg_btn:
                // Opening and closing both start the same animation; only the backdrop visibility
                // differs between them.
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 500).start();
                teamListLayoutBg.setVisibility(View.VISIBLE);
                break;
            case R.id.close_team_list:
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 500).start();
                teamListLayoutBg.setVisibility(View.GONE);
                break;
            case R.id.club_msg_btn:
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.close_club:
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.enemy_chat_show:
                if (presenter.getFightEnemyChatList().size() == 0) {
                    break;
                }
                //利用第一条可见消息的高度计算收起和展开时的高度
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) enemyChatLayoutManager);
                // Row height comes from the first visible message. Example: a 40 px row, 8 px top
                // and bottom padding and MOST_ENEMY_CHAT_ROW of 3 give 56 px collapsed and 136 px
                // expanded.
                View view = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
                int closeHeight = view.getHeight() + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                int currentHeight = view.getHeight() * MOST_ENEMY_CHAT_ROW + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                // The tag must already hold a Boolean before the first click, because a null tag
                // throws when it is unboxed here. True means expanded.
                if ((boolean) enemyChatShow.getTag()) {
                    //收起
                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                    lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lParams.height = closeHeight;
                    enemyChatRecyclerView.setLayoutParams(lParams);
                    enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);
                    enemyChatShow.setText("展开");
                    enemyChatShow.setTag(new Boolean(false));
                } else {
                    //展开，判断消息数是否达到最大行数
                    if (presenter.getFightEnemyChatList().size() >= MOST_ENEMY_CHAT_ROW) {
                        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lParams.height = currentHeight;
                        enemyChatRecyclerView.setLayoutParams(lParams);
                        enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);
                    } else {
                        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;//根据内容全部展开
                        enemyChatRecyclerView.setLayoutParams(lParams);
                    }
                    enemyChatShow.setText("收起");
                    enemyChatShow.setTag(new Boolean(true));
                }
                // Both branches end scrolled to the newest message, so the last line stays in view
                // after a resize.
                enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);
                break;
            case R.id.air_drop_btn://空投点击
                if (airDropRecycler.getVisibility() == View.VISIBLE) {
                    airDropRecycler.setVisibility(View.GONE);
                    airDropBtn.setImageResource(R.mipmap.horizontal_fight_drop_catch);
                } else {
                    airDropRecycler.setVisibility(View.VISIBLE);
                    airDropBtn.setImageResource(R.mipmap.horizontal_fight_drop_close);
                }
                break;
            //锁定
            case R.id.locate_lock:
                // locate_lock and locate_lock_tip share isFollow, so either button toggles the
                // same follow state. On Baidu, follow is applied in onDirectionChanged.
                if (isFollow) {
                    isFollow = false;
                    locateLock.setImageResource(R.mipmap.horizontal_fight_locate_lock_u);
                    locateLockTip.setVisibility(View.GONE);
                    // The AMap location style is switched only when AMap (type 1) is the active
                    // map.
                    if (presenter.getMapType() == 1.0) {
                        myLocationStyle.myLocationType(7);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                } else {
                    isFollow = true;
                    locateLock.setImageResource(R.mipmap.horizontal_fight_locate_lock_d);
                    locateLockTip.setVisibility(View.VISIBLE);
                    if (presenter.getMapType() == 1.0) {
                        myLocationStyle.myLocationType(3);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                }
                break;
            case R.id.locate_lock_tip:
                if (isFollow) {
                    isFollow = false;
                    locateLockTip.setImageResource(R.mipmap.horizontal_fight_locate_lock_tips_u);
                    if (presenter.getMapType() == 1.0) {
                        myLocationStyle.myLocationType(7);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                } else {
                    isFollow = true;
                    locateLockTip.setImageResource(R.mipmap.horizontal_fight_locate_lock_tips_d);
                    if (presenter.getMapType() == 1.0) {
                        myLocationStyle.myLocationType(3);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                }
                break;
            case R.id.reborn_btn:
                if (presenter.getFightBean() != null && presenter.getFightBean().player != null) {
                    if (presenter.getFightBean().player.out == 1) {
                        MyToast.showText(UFightingV2HActivity.this, "已出局，无法使用");
                    } else if (presenter.getFightBean().player.hp == 0) {
                        rebornWay();
                    } else if (presenter.getFightBean().player.hp != 0) {
                        MyToast.showText(UFightingV2HActivity.this, "未阵亡，无需复活");
                    }
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "出错，请刷新...");
                }
                break;
        }
    }

    /**
     * Any value other than 1 selects satellite, and the two buttons' images are swapped to match.
     */
    private void setMapType(int i) {
        switch (i) {
            case 1:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
                fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
                break;
            default:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
                fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
                break;
        }
    }


    /**
     * Same as setMapType, but for AMap: 1 selects normal and any other value selects satellite.
     */
    private void setGaoDeMapType(int i) {
        if (i == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
        }
    }

    private void sendPassword() {
        // The dialog is created once and reused for later password entries.
        if (editDialog == null)
            editDialog = new EditDialog(UFightingV2HActivity.this, UFightingV2HActivity.this.getLayoutInflater());
        editDialog.init("输入密码", "", "", 262144, 0, new EditDialog.OnEditDialogCallBack() {
            @Override
            public void onSure(DialogInterface dialogInterface, String content) {
                if (TextUtils.isEmpty(content)) {
                    MyToast.showText(UFightingV2HActivity.this, resource.getString(R.string.no_content_empty));
                } else {
                    // The fight state is checked again on confirm, because it may have changed
                    // while the dialog was open.
                    if (presenter.getFightStateValue() != 2) {
                        MyToast.showLongText(UFightingV2HActivity.this, "战斗未开始");
                    } else {
                        if (!TextUtils.isEmpty(content.toString())) {
                            UFightingV2HActivity.this.endByPassword(content.toString());
                        } else {
                            MyToast.showText(UFightingV2HActivity.this, "密码不能为空");
                        }
                    }
                    // The dialog closes only when something was typed. Empty input leaves it open
                    // with a toast.
                    dialogInterface.cancel();
                }
            }
        }).show();
    }

    private void skillClick() {
        // The fight counts as not started only when both startTime and stopTime are empty.
        if (TextUtils.isEmpty(presenter.getFightBean().startTime)
                && TextUtils.isEmpty(presenter.getFightBean().stopTime)) {
            MyToast.showText(UFightingV2HActivity.this, "未开战，不可使用");
            return;
        }
        // The list is built only while it is empty. A player with no gunner or medic role leaves
        // it empty, so roles are read again on every click.
        if (skillViewList.size() == 0) {
            boolean isMortar = false, isMedical = false;
            if (presenter.getFightBean().player.role != null) {
                for (String role : presenter.getFightBean().player.role) {
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        isMortar = true;
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        isMedical = true;
                    }
                }
            }
            // Add order sets stack order: the mortar is always above medical when both are
            // present.
            if (isMortar) {
                skillViewList.add(setMortar);
            }

            if (isMedical) {
                skillViewList.add(setMedical);
            }
        }
        if (skillViewList.size() == 0) {
            MyToast.showText(UFightingV2HActivity.this, "当前无技能");
        } else {
            for (int i = 0; i < skillViewList.size(); i++) {
                // The offset scales a 1080-pixel reference to this screen's height, stacking each
                // skill 110 units below the previous one. Example: with screenHeight 1080, the
                // first view moves 140 and the second 250.
                MyUtil.getViewTranslateYAnim(skillViewList.get(i), this.screenHeight * (30 + (i + 1) * 110) / 1080, 300).start();
            }
        }
    }

    @Override
    public void onDirectionChanged(float direction) {
        if (compassLayout == null) {
            return;
        }
        // The compass is rotated opposite to the heading so it keeps pointing the same way on
        // screen.
        compassLayout.setRotation(-direction);
        // Only the Baidu map (type 2) is driven by heading here. The AMap path relies on the
        // MyLocationStyle set on the lock buttons.
        if (presenter.getMapType() == 2) {
            // Both coordinates at 0 is treated as no fix yet, so the Baidu map is not moved.
            if (presenter.getMyLat() == 0 && presenter.getMyLng() == 0)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(direction)
                    .accuracy(0)
                    .latitude(presenter.getMyLat())
                    .longitude(presenter.getMyLng())
                    .build();
            mBaiduMap.setMyLocationData(locData);

            float zoom = mBaiduMap.getMapStatus().zoom;
            com.baidu.mapapi.model.LatLng ll = mBaiduMap.getMapStatus().target;

            // The first fix centres on the player at zoom 23. After that the user's current zoom
            // and target are kept unless follow mode re-centres.
            if (isFirstLoc) {
                isFirstLoc = false;
                zoom = 23;
                ll = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(),
                        presenter.getMyLng());
            }
            if (isFollow) {
                ll = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(),
                        presenter.getMyLng());
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.overlook(180f);
            builder.rotate(direction);
            builder.target(ll)
                    .zoom(zoom);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Connect and disconnect both redraw the helmet and armor state with the same arguments.
     */
    @Override
    public void bleConnectResult(BluetoothDevice device) {
        refreshHelmetArmor(false, false);
    }

    @Override
    public void bleDisConnect() {
        refreshHelmetArmor(false, false);
    }

    @Override
    public void bleReconnectFailure() {
        // The dialog cannot be cancelled and swallows the search key, so the only way out is the
        // OK button, which finishes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(UFightingV2HActivity.this);
        builder.setMessage("蓝牙已断开且重连失败，点击确定退出开战界面，重连蓝牙后再进入开战");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }


}
