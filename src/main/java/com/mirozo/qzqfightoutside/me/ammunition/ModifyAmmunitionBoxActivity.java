/*
 * Lets the user read and rewrite an ammunition box's settings over Bluetooth through the shared
 * RBleService. onCreate registers the activity as the service's callback, fills nine option lists,
 * binds each one to a grid, and asks the device for its current settings if a link is up. The
 * reply comes back through getAmmunitionBox, which ticks the matching option in each list. Option
 * taps and the two count dialogs change that same in-memory state, and the save icon packs the
 * selected types and counts into one setAmmunitionBox message. A success reply or a lost link
 * shows a dialog whose only button closes the screen.
 */
package com.mirozo.qzqfightoutside.me.ammunition;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.me.ammunition.bleState.ModifyBleStateBean;
import com.mirozo.qzqfightoutside.widget.CustomDialog.EditDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the Bluetooth service's callback target, the click handler for the back icon, save icon
 * and both count fields, and the shared item-click listener for all nine option grids.
 */
public class ModifyAmmunitionBoxActivity extends BaseActivity implements IModifyAmmunitionBoxActivity
        , View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Singleton obtained in onCreate; it holds the current device and connection, and this
     * activity is registered on it until onDestroy.
     */
    private RBleService rBleService;
    private ImageView actionbarBack;
    private TextView bleName;
    private LinearLayout baseLayout;//基本布局
    private ImageView setAmmunition;//修改子弹箱数据

    private RecyclerView gunTypeRecycler;//枪支类型recycler
    /**
     * Each option list is the only record of the user's choice: at most one bean should have
     * select set, and its type is what gets sent. The same list object is handed to its adapter,
     * so changing a bean and notifying the adapter is enough to redraw.
     */
    private List<AmmunitionBean> gunTypeList = new ArrayList<>();
    private AmmunitionAdapter gunTypeAdapter;//枪支类型的adapter

    private RecyclerView gunCountRecycler;//枪支连发recycler
    private List<AmmunitionBean> gunCountList = new ArrayList<>();
    private AmmunitionAdapter gunCountAdapter;//枪支连发的adapter

    private RecyclerView gunVoiceRecycler;//枪响声音recycler
    private List<AmmunitionBean> gunVoiceList = new ArrayList<>();
    private AmmunitionAdapter gunVoiceAdapter;//枪响声音的adapter

    private RecyclerView openVoiceRecycler;//游戏开始播音recycler
    private List<AmmunitionBean> openVoiceList = new ArrayList<>();
    private AmmunitionAdapter openVoiceAdapter;//游戏开始播音的adapter

    private RecyclerView bulletTypeRecycler;//子弹类型recycler
    private List<AmmunitionBean> bulletTypeList = new ArrayList<>();
    private AmmunitionAdapter bulletTypeAdapter;//子弹类型的adapter

    private RecyclerView laserPowerRecycler;//激光功率recycler
    private List<AmmunitionBean> laserPowerList = new ArrayList<>();
    private AmmunitionAdapter laserPowerAdapter;//激光功率的adapter

    private RecyclerView bulletProvideTypeRecycler;//供弹类型recycler
    private List<AmmunitionBean> bulletProvideTypeList = new ArrayList<>();
    private AmmunitionAdapter bulletProvideTypeAdapter;//供弹类型的adapter

    private EditText gunBulletCount;//枪子弹数量

    private RecyclerView boxRestoreRecycler;//弹药箱是否再生recycler
    private List<AmmunitionBean> boxRestoreList = new ArrayList<>();
    private AmmunitionAdapter boxRestoreAdapter;//弹药箱是否再生

    private RecyclerView lockGunRecycler;//锁枪是否能操作recycler
    private List<AmmunitionBean> lockGunList = new ArrayList<>();
    private AmmunitionAdapter lockGunAdapter;//锁枪是否能操作的adapter

    private EditText ammunitionBulletCount;//弹药箱子弹数量


    /**
     * 在屏幕上显示数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView and initRecyclerView look up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ammunition_box);
        rBleService = RBleService.getInstance(this);
        // Registering first means replies and connection events from the service reach this
        // activity; onDestroy undoes it.
        rBleService.setIModifyAmmunitionBoxActivity(this);
        initView();
        // The lists are filled before the adapters are created, so each grid shows its options on
        // first layout.
        getData();
        initRecyclerView();
        // Reading settings needs both a remembered device and a live link; in either failing case
        // the disconnect dialog is shown and its button ends the activity.
        if (rBleService.getBluetoothDevice() != null) {//之前有设备连接
            if (rBleService.isBleConnect()) {//目前蓝牙连接正常
                // Requests the box's current settings; the answer arrives later in
                // getAmmunitionBox.
                rBleService.sendMsg(ModifyBleStateBean.GET_AMMUNITION_BOX);
                bleName.setText("已连接，战甲名：" + rBleService.getBluetoothDevice().getName());
                bleName.setTextColor(resource.getColor(R.color.white));
            } else {
                bleName.setText("蓝牙已断开");
                bleName.setTextColor(resource.getColor(R.color.colorBleStateU));
                reConnectBle();//提示蓝牙已断开并退出
            }
        } else {//之前无设备连接
            bleName.setText("蓝牙已断开");
            bleName.setTextColor(resource.getColor(R.color.colorBleStateU));
            reConnectBle();//提示蓝牙已断开并退出
        }
    }

    /**
     * Each option grid follows the same steps: nested scrolling is turned off so the grids scroll
     * with their parent layout, and every adapter reports taps to this activity, which tells the
     * grids apart in onItemClick. The bullet-type grid uses two columns and the others use three.
     */
    private void initRecyclerView() {
        gunTypeRecycler = findViewById(R.id.gun_type_recycler);
        gunTypeRecycler.setNestedScrollingEnabled(false);
        gunTypeRecycler.setLayoutManager(new GridLayoutManager(this,3));
        gunTypeAdapter = new AmmunitionAdapter(gunTypeList);
        gunTypeAdapter.setOnItemClickListener(this);
        gunTypeRecycler.setAdapter(gunTypeAdapter);

        gunCountRecycler = findViewById(R.id.gun_count_recycler);
        gunCountRecycler.setNestedScrollingEnabled(false);
        gunCountRecycler.setLayoutManager(new GridLayoutManager(this,3));
        gunCountAdapter = new AmmunitionAdapter(gunCountList);
        gunCountAdapter.setOnItemClickListener(this);
        gunCountRecycler.setAdapter(gunCountAdapter);

        gunVoiceRecycler = findViewById(R.id.gun_voice_recycler);
        gunVoiceRecycler.setNestedScrollingEnabled(false);
        gunVoiceRecycler.setLayoutManager(new GridLayoutManager(this,3));
        gunVoiceAdapter = new AmmunitionAdapter(gunVoiceList);
        gunVoiceAdapter.setOnItemClickListener(this);
        gunVoiceRecycler.setAdapter(gunVoiceAdapter);

        openVoiceRecycler = findViewById(R.id.open_voice_recycler);
        openVoiceRecycler.setNestedScrollingEnabled(false);
        openVoiceRecycler.setLayoutManager(new GridLayoutManager(this,3));
        openVoiceAdapter = new AmmunitionAdapter(openVoiceList);
        openVoiceAdapter.setOnItemClickListener(this);
        openVoiceRecycler.setAdapter(openVoiceAdapter);

        bulletTypeRecycler = findViewById(R.id.bullet_type_recycler);
        bulletTypeRecycler.setNestedScrollingEnabled(false);
        bulletTypeRecycler.setLayoutManager(new GridLayoutManager(this,2));
        bulletTypeAdapter = new AmmunitionAdapter(bulletTypeList);
        bulletTypeAdapter.setOnItemClickListener(this);
        bulletTypeRecycler.setAdapter(bulletTypeAdapter);

        laserPowerRecycler = findViewById(R.id.laser_power_recycler);
        laserPowerRecycler.setNestedScrollingEnabled(false);
        laserPowerRecycler.setLayoutManager(new GridLayoutManager(this,3));
        laserPowerAdapter = new AmmunitionAdapter(laserPowerList);
        laserPowerAdapter.setOnItemClickListener(this);
        laserPowerRecycler.setAdapter(laserPowerAdapter);

        bulletProvideTypeRecycler = findViewById(R.id.bullet_provide_type_recycler);
        bulletProvideTypeRecycler.setNestedScrollingEnabled(false);
        bulletProvideTypeRecycler.setLayoutManager(new GridLayoutManager(this,3));
        bulletProvideTypeAdapter = new AmmunitionAdapter(bulletProvideTypeList);
        bulletProvideTypeAdapter.setOnItemClickListener(this);
        bulletProvideTypeRecycler.setAdapter(bulletProvideTypeAdapter);

        gunBulletCount = findViewById(R.id.gun_bullet_count);
        // The two count fields open a validating dialog on click instead of taking their value
        // from a plain edit.
        gunBulletCount.setOnClickListener(this);

        boxRestoreRecycler = findViewById(R.id.box_restore_recycler);
        boxRestoreRecycler.setNestedScrollingEnabled(false);
        boxRestoreRecycler.setLayoutManager(new GridLayoutManager(this,3));
        boxRestoreAdapter = new AmmunitionAdapter(boxRestoreList);
        boxRestoreAdapter.setOnItemClickListener(this);
        boxRestoreRecycler.setAdapter(boxRestoreAdapter);

        lockGunRecycler = findViewById(R.id.lock_gun_recycler);
        lockGunRecycler.setNestedScrollingEnabled(false);
        lockGunRecycler.setLayoutManager(new GridLayoutManager(this,3));
        lockGunAdapter = new AmmunitionAdapter(lockGunList);
        lockGunAdapter.setOnItemClickListener(this);
        lockGunRecycler.setAdapter(lockGunAdapter);

        ammunitionBulletCount = findViewById(R.id.ammunition_bullet_count);
        ammunitionBulletCount.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback so the service no longer calls into a destroyed activity, then
        // drops the Bluetooth link.
        super.onDestroy();
        rBleService.setIModifyAmmunitionBoxActivity(null);
        rBleService.disConnectBle();
    }

    /**
     * Builds the option beans for every setting. Each list starts with a type-0 "not set" entry,
     * and types run 0, 1, 2 and so on, the same as list positions. onItemClick and
     * setGunBulletByType select by position while initData and getSendData work by type, so this
     * equality must hold if options are added or reordered. Lists are only appended to, so a
     * second call would duplicate every entry.
     */
    public void getData() {
        AmmunitionBean gunType1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean gunType2 = new AmmunitionBean("单发狙", 1, false);
        AmmunitionBean gunType3 = new AmmunitionBean("连发狙", 2, false);
        AmmunitionBean gunType4 = new AmmunitionBean("步枪", 3, false);
        AmmunitionBean gunType5 = new AmmunitionBean("冲锋枪", 4, false);
        AmmunitionBean gunType6 = new AmmunitionBean("手枪", 5, false);
        gunTypeList.add(gunType1);
        gunTypeList.add(gunType2);
        gunTypeList.add(gunType3);
        gunTypeList.add(gunType4);
        gunTypeList.add(gunType5);
        gunTypeList.add(gunType6);

        AmmunitionBean gunCount1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean gunCount2 = new AmmunitionBean("单发", 1, false);
        AmmunitionBean gunCount3 = new AmmunitionBean("连发", 2, false);
        AmmunitionBean gunCount4 = new AmmunitionBean("四连发", 3, false);
        gunCountList.add(gunCount1);
        gunCountList.add(gunCount2);
        gunCountList.add(gunCount3);
        gunCountList.add(gunCount4);

        AmmunitionBean gunVoice1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean gunVoice2 = new AmmunitionBean("声音关闭", 1, false);
        AmmunitionBean gunVoice3 = new AmmunitionBean("60分贝", 2, false);
        AmmunitionBean gunVoice4 = new AmmunitionBean("90分贝", 3, false);
        AmmunitionBean gunVoice5 = new AmmunitionBean("110分贝", 4, false);
        gunVoiceList.add(gunVoice1);
        gunVoiceList.add(gunVoice2);
        gunVoiceList.add(gunVoice3);
        gunVoiceList.add(gunVoice4);
        gunVoiceList.add(gunVoice5);

        AmmunitionBean openVoice1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean openVoice2 = new AmmunitionBean("开启", 1, false);
        AmmunitionBean openVoice3 = new AmmunitionBean("关闭", 2, false);
        openVoiceList.add(openVoice1);
        openVoiceList.add(openVoice2);
        openVoiceList.add(openVoice3);

        AmmunitionBean bulletType1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean bulletType2 = new AmmunitionBean("上弹后直接使用", 1, false);
        AmmunitionBean bulletType3 = new AmmunitionBean("上弹后拉枪栓使用", 2, false);
        bulletTypeList.add(bulletType1);
        bulletTypeList.add(bulletType2);
        bulletTypeList.add(bulletType3);

        AmmunitionBean laserPower1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean laserPower2 = new AmmunitionBean("激光全功率", 1, false);
        AmmunitionBean laserPower3 = new AmmunitionBean("激光限功率", 2, false);
        laserPowerList.add(laserPower1);
        laserPowerList.add(laserPower2);
        laserPowerList.add(laserPower3);

        AmmunitionBean bulletProvideType1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean bulletProvideType2 = new AmmunitionBean("弹药箱供弹", 1, false);
        AmmunitionBean bulletProvideType3 = new AmmunitionBean("拉枪栓供弹", 2, false);
        bulletProvideTypeList.add(bulletProvideType1);
        bulletProvideTypeList.add(bulletProvideType2);
        bulletProvideTypeList.add(bulletProvideType3);

        AmmunitionBean boxRestore1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean boxRestore2 = new AmmunitionBean("使用", 1, false);
        AmmunitionBean boxRestore3 = new AmmunitionBean("不使用", 2, false);
        boxRestoreList.add(boxRestore1);
        boxRestoreList.add(boxRestore2);
        boxRestoreList.add(boxRestore3);

        AmmunitionBean lockGun1 = new AmmunitionBean("不设置", 0, false);
        AmmunitionBean lockGun2 = new AmmunitionBean("使用", 1, false);
        AmmunitionBean lockGun3 = new AmmunitionBean("不使用", 2, false);
        lockGunList.add(lockGun1);
        lockGunList.add(lockGun2);
        lockGunList.add(lockGun3);
    }

    /**
     * Finds the header views and wires the back and save icons.
     */
    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        bleName = findViewById(R.id.ble_name);
        baseLayout = findViewById(R.id.base_layout);
        // Side padding scales with screen width as 49/1080 of it with integer division: 49 px on a
        // 1080 px screen, and 49*720/1080 = 32 px on a 720 px screen.
        baseLayout.setPadding(49 * screenWidth / 1080, 0, 49 * screenWidth / 1080, 0);
        setAmmunition = findViewById(R.id.set_ammunition);
        setAmmunition.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.gun_bullet_count:
                // The current text is passed as the dialog's starting content, so an empty field
                // opens blank with the "not set" hint.
                setEditMsg(gunBulletCount, "枪支子弹数量(0-100)", gunBulletCount.getText().toString(), "不设置");
                break;
            case R.id.ammunition_bullet_count:
                setEditMsg(ammunitionBulletCount, "弹药箱补给子弹数量(0-100)", ammunitionBulletCount.getText().toString(), "不设置");
                break;
            case R.id.set_ammunition:
                // Sends every setting in one message. The leading 0 is a fixed first argument,
                // each list contributes its selected type (0 if none), and an empty count field is
                // sent as -1. The box count goes before the gun count, the same order as the
                // ammoBoxNum and gunAmmo parameters received in getAmmunitionBox.
                rBleService.sendMsg(ModifyBleStateBean.setAmmunitionBox(
                        0
                        , getSendData(gunTypeList)
                        , getSendData(gunCountList)
                        , getSendData(gunVoiceList)
                        , getSendData(openVoiceList)
                        , getSendData(bulletTypeList)
                        , getSendData(laserPowerList)
                        , getSendData(bulletProvideTypeList)
                        , getSendData(boxRestoreList)
                        , getSendData(lockGunList)
                        , getEditMsg(ammunitionBulletCount)
                        , getEditMsg(gunBulletCount)));
                break;
        }
    }

    /**
     * Opens an edit dialog and writes its result into editText only when the input is acceptable.
     * Empty input is accepted and clears the field, which getEditMsg later reads as -1. A number
     * from 0 to 100 inclusive is accepted, so "100" is stored while "150" or "-3" shows a toast
     * and leaves the dialog open. Text that is not an integer, such as "abc", also only shows a
     * toast.
     */
    private void setEditMsg(EditText editText, String title, String content, String hint) {
        new EditDialog(this, getLayoutInflater()).init(title, content, hint, 2, 3, new EditDialog.OnEditDialogCallBack() {
            @Override
            public void onSure(DialogInterface dialog, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    editText.setText(msg);
                    dialog.cancel();
                } else {
                    try {
                        int editMsg = Integer.parseInt(msg);
                        if (editMsg < 0) {
                            MyToast.showText(ModifyAmmunitionBoxActivity.this, "输入数值不能小于0");
                        } else if (editMsg > 100) {
                            MyToast.showText(ModifyAmmunitionBoxActivity.this, "输入数值不能大于100");
                        } else {
                            editText.setText(msg);
                            dialog.cancel();
                        }
                    } catch (NumberFormatException e) {
                        MyToast.showText(ModifyAmmunitionBoxActivity.this, "参数设置出错");
                    }
                }
            }
        }).show();
    }

    /**
     * Converts a count field to the value sent to the device: an empty field gives -1, and any
     * other text is parsed as a decimal integer.
     */
    private int getEditMsg(EditText editText) {
        String editMsg = editText.getText().toString();
        if (TextUtils.isEmpty(editMsg)) {
            return -1;
        } else {
            return Integer.parseInt(editMsg);
        }
    }

    /**
     * 获取要发送的数据
     *
     * @param ammunitionBeans List<AmmunitionBean>
     * @return int
     */
    private int getSendData(List<AmmunitionBean> ammunitionBeans){
        for (int i = 0; i < ammunitionBeans.size(); i++) {
            if (ammunitionBeans.get(i).select){
                return ammunitionBeans.get(i).type;
            }
        }
        return 0;
    }

    @Override
    public void bleConnectResult(BluetoothDevice bluetoothDevice) {
        MyToast.showText(this, "战甲已连接");
        bleName.setText("已连接，战甲名：" + bluetoothDevice.getName());
        bleName.setTextColor(resource.getColor(R.color.white));
        rBleService.sendMsg(ModifyBleStateBean.GET_AMMUNITION_BOX);
    }

    @Override
    public void bleDisConnect() {
        MyToast.showText(this, "战甲已断开");
        bleName.setText("蓝牙已断开");
        bleName.setTextColor(resource.getColor(R.color.colorBleStateU));
        reConnectBle();
    }

    /**
     * Modal notice that the link is gone. It cannot be cancelled, and the key listener consumes
     * the search key so that key cannot dismiss it either; only the button closes it, which
     * finishes the activity.
     */
    private void reConnectBle(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("蓝牙已断开");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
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

    /**
     * Same modal pattern as reConnectBle, confirming a successful write. Its button disconnects
     * and then finishes; onDestroy then calls disConnectBle a second time.
     */
    private void modifySuccess(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("修改成功");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rBleService.disConnectBle();
                finish();
            }
        }).show();
    }

    /**
     * 显示读取到的弹药箱数据
     * @param gunType       枪支类型
     * @param gunTimes      枪支连发
     * @param gunVoice      枪响声音
     * @param openVoice     游戏开始播音
     * @param ammoType      子弹类型
     * @param laserPower    激光功率
     * @param ammoProvision 弹药箱供弹
     * @param ammoBoxRegen  弹药箱是否再生
     * @param gunLock       锁枪是否能操作
     * @param ammoBoxNum    弹药箱子弹数量
     * @param gunAmmo       枪支子弹数量
     */
    @Override
    public void getAmmunitionBox(int boxType, int gunType, int gunTimes, int gunVoice
            , int openVoice, int ammoType, int laserPower, int ammoProvision
            , int ammoBoxRegen, int gunLock, int ammoBoxNum, int gunAmmo) {
        // Each grid is set from the device value by type. For example gunVoice 3 ticks the "90分贝"
        // entry. A value that matches no type leaves the grid with nothing selected, and a later
        // save sends 0 for it.
        initData(gunTypeAdapter,gunTypeList,gunType);
        initData(gunCountAdapter,gunCountList,gunTimes);
        initData(gunVoiceAdapter,gunVoiceList,gunVoice);
        initData(openVoiceAdapter,openVoiceList,openVoice);
        initData(bulletTypeAdapter,bulletTypeList,ammoType);
        initData(laserPowerAdapter,laserPowerList,laserPower);
        initData(bulletProvideTypeAdapter,bulletProvideTypeList,ammoProvision);
        // Negative counts leave the field as it was; otherwise the number is shown as text, so 30
        // becomes "30".
        if (gunAmmo >= 0){
            gunBulletCount.setText(gunAmmo + "");
        }
        initData(boxRestoreAdapter,boxRestoreList,ammoBoxRegen);
        initData(lockGunAdapter,lockGunList,gunLock);
        if (ammoBoxNum >= 0){
            ammunitionBulletCount.setText(ammoBoxNum + "");
        }
    }

    /**
     * Selects every bean whose type equals select and clears the rest, then redraws the whole
     * grid. Because types are unique within each list, at most one bean ends up selected.
     */
    private void initData(BaseQuickAdapter adapter, List<AmmunitionBean> dataList,int select){
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).type == select){
                dataList.get(i).select = true;
            }else {
                dataList.get(i).select = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 弹药箱设置返回信息
     * @param gunType       枪支类型
     * @param gunTimes      枪支连发
     * @param gunVoice      枪响声音
     * @param openVoice     游戏开始播音
     * @param ammoType      子弹类型
     * @param laserPower    激光功率
     * @param ammoProvision 弹药箱供弹
     * @param ammoBoxRegen  弹药箱是否再生
     * @param gunLock       锁枪是否能操作
     * @param ammoBoxNum    弹药箱子弹数量
     * @param gunAmmo       枪支子弹数量
     */
    @Override
    public void setAmmunitionBoxSuccess(int boxType, int gunType, int gunTimes, int gunVoice
            , int openVoice, int ammoType, int laserPower, int ammoProvision
            , int ammoBoxRegen, int gunLock, int ammoBoxNum, int gunAmmo) {
        // The echoed values are not shown; the write is treated as done once this reply arrives.
        modifySuccess();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == gunTypeAdapter){
            // The gun preset runs before the gun type is selected, and it also overwrites the
            // bullet count and the fire-mode grid, so any earlier choice in those two is replaced.
            setGunBulletByType(position);
            notifyAdapter(gunTypeAdapter, gunTypeList, position);
        }else if (adapter == gunCountAdapter){
            notifyAdapter(gunCountAdapter, gunCountList, position);
        }else if (adapter == gunVoiceAdapter){
            notifyAdapter(gunVoiceAdapter, gunVoiceList, position);
        }else if (adapter == openVoiceAdapter){
            notifyAdapter(openVoiceAdapter, openVoiceList, position);
        }else if (adapter == bulletTypeAdapter){
            notifyAdapter(bulletTypeAdapter, bulletTypeList, position);
        }else if (adapter == laserPowerAdapter){
            notifyAdapter(laserPowerAdapter, laserPowerList, position);
        }else if (adapter == bulletProvideTypeAdapter){
            notifyAdapter(bulletProvideTypeAdapter, bulletProvideTypeList, position);
        }else if (adapter == boxRestoreAdapter){
            notifyAdapter(boxRestoreAdapter, boxRestoreList, position);
        }else if (adapter == lockGunAdapter){
            notifyAdapter(lockGunAdapter, lockGunList, position);
        }
    }

    /**
     * Applies a preset for the chosen gun-type position: it fills the bullet count and selects a
     * fire-mode position. Positions 1 and 2 give 10 and 20 rounds with fire mode 1, position 3
     * gives 30 rounds with mode 2, 4 gives 25 with mode 2, and 5 gives 14 with mode 1. Position 0
     * clears the count and resets the fire mode to "not set". Any other position changes nothing.
     */
    private void setGunBulletByType(int position){
        switch (position){
            case 1:
                gunBulletCount.setText("10");
                notifyAdapter(gunCountAdapter, gunCountList, 1);
                break;
            case 2:
                gunBulletCount.setText("20");
                notifyAdapter(gunCountAdapter, gunCountList, 1);
                break;
            case 3:
                gunBulletCount.setText("30");
                notifyAdapter(gunCountAdapter, gunCountList, 2);
                break;
            case 4:
                gunBulletCount.setText("25");
                notifyAdapter(gunCountAdapter, gunCountList, 2);
                break;
            case 5:
                gunBulletCount.setText("14");
                notifyAdapter(gunCountAdapter, gunCountList, 1);
                break;
            case 0:
                gunBulletCount.setText("");
                notifyAdapter(gunCountAdapter, gunCountList, 0);
                break;
        }
    }

    /**
     * Single-choice selection by list position: every bean is cleared and only the one at position
     * is set. The position must lie inside the list, because list.get throws for one that does
     * not.
     */
    private void notifyAdapter(BaseQuickAdapter adapter, List<AmmunitionBean> list, int position){
        for (int i = 0; i < list.size(); i++) {
            list.get(i).select = false;
        }
        list.get(position).select = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws one option as its label plus an image that shows whether it is selected; the image is
     * set in both branches, so a recycled row never keeps its previous state.
     */
    private class AmmunitionAdapter extends BaseQuickAdapter<AmmunitionBean, BaseViewHolder> {

        public AmmunitionAdapter(List<AmmunitionBean> data) {
            super(R.layout.item_ammunition_bean, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AmmunitionBean item) {
            helper.setText(R.id.name, item.name);
            if (item.select){
                helper.setImageResource(R.id.select_img, R.mipmap.ammunition_btn_d);
            }else {
                helper.setImageResource(R.id.select_img, R.mipmap.ammunition_btn_u);
            }
        }
    }
}
