/*
 * Lets a referee set up a new fight (life setting, fight type, duration, end code, kill count,
 * club map, fence and a note) and sends it as a "Fight" command over the shared socket service.
 * onCreate registers the activity as a socket listener under its class name and starts the socket,
 * and onDestroy removes it. The setup button checks input for the chosen type, then setUpFight
 * builds CreateFightData from the views and from the fields life, type, clubMapId and clubFenceId.
 * The reply is parsed into a FightBean, which is handed to the matching presenter singleton before
 * the fight screen opens and this one finishes. showTypePickDialog keeps the visible rows in step
 * with type, and setUpFight reads that visibility when deciding whether to send the end code.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2Presenter;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4Presenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.CreateFightData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;

/**
 * 裁判发起对战
 */


public class RCreateFightActivity extends BaseActivity implements View.OnClickListener, ISocketPresenter {


    private ImageView actionbarBack;
    private EditText selectLife;
    private ImageView selectLifeImg;
    /**
     * Not typed into: a click opens the type picker, and this field only shows the chosen entry of
     * MyUtil.fightTypeArray.
     */
    private EditText selectType;
    private EditText selectTime;
    private EditText finishCode;
    private ImageView deleteCode;
    private EditText selectMap;//俱乐部场地
    private ImageView deleteMap;
    private EditText selectFence;//俱乐部场地围栏
    private ImageView deleteFence;
    private EditText selectMark;
    private Button setupBtn;

    /**
     * Index into MyUtil.lifeArray; setUpFight uses it to choose which LIFE_STYLE_PARAM array
     * supplies life, gun damage and hit damage.
     */
    private int life = 0;//取值为0,1
    /**
     * The type dialog switches its rows on this raw index, while the value sent to the server and
     * used for routing is MyUtil.getFightType of the name at this index.
     */
    private int type = 0;//MyUtil.fightTypeArray 中的下标

    /**
     * Zero means no map is chosen; setUpFight then leaves mapId unset, and the delete button and a
     * type change both reset it to zero.
     */
    private int clubMapId = 0;//俱乐部场地ID
    /**
     * Same zero-means-none rule as clubMapId, but a type change does not reset it; only the delete
     * button does.
     */
    private int clubFenceId = 0;//俱乐部场地围栏ID

    private TextView fightTip;
    private TextView fightRule;

    private LinearLayout selectTimeLayout;
    private LinearLayout finishCodeLayout;
    private LinearLayout killCountLayout;
    private EditText killCount;
    /**
     * Shared singleton from SocketService.getInstance, so the connection outlives this screen.
     */
    private SocketService socketService;
    private WaitDialogUtil waitDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_fight);
        waitDialogUtil = new WaitDialogUtil(this);
        initView();

        socketService = SocketService.getInstance(getApplicationContext());
        // The class name is the registration key, and onDestroy removes the listener with the same
        // key, so both calls must build it the same way.
        socketService.addISocketPresenter(this.getClass().getName(), this);
        socketService.setVersion(2);
        socketService.initSocket(true, RetrofitHttpTask.serverPort);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socketService.removeISocketPresenter(this.getClass().getName());
        // Stops the wait dialog's timer, so the timeout callback in setUpFight, which
        // re-initialises the socket and shows a toast, is not left pending once the screen is
        // gone.
        waitDialogUtil.cancelTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化
     */
    private void initView() {
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        selectLife = (EditText) findViewById(R.id.select_life);
        selectLifeImg = (ImageView) findViewById(R.id.select_life_img);
        selectType = (EditText) findViewById(R.id.select_type);
        selectTime = (EditText) findViewById(R.id.select_time);
        finishCode = (EditText) findViewById(R.id.finish_code);
        deleteCode = (ImageView) findViewById(R.id.delete_code);
        selectTimeLayout = (LinearLayout) findViewById(R.id.select_time_layout);
        finishCodeLayout = (LinearLayout) findViewById(R.id.finish_code_layout);
        killCountLayout = (LinearLayout) findViewById(R.id.kill_count_layout);
        killCount = (EditText) findViewById(R.id.kill_count);


        selectMap = (EditText) findViewById(R.id.select_map);
        deleteMap = (ImageView) findViewById(R.id.delete_map);

        selectFence = (EditText) findViewById(R.id.select_fence);
        deleteFence = (ImageView) findViewById(R.id.delete_fence);

        selectMark = (EditText) findViewById(R.id.select_mark);
        setupBtn = (Button) findViewById(R.id.setup_btn);

        fightTip = (TextView) findViewById(R.id.fight_tip);
        fightRule = (TextView) findViewById(R.id.fight_rule);

        setupBtn.setOnClickListener(this);
        actionbarBack.setOnClickListener(this);
        selectLife.setOnClickListener(this);
        selectType.setOnClickListener(this);
        selectMap.setOnClickListener(this);
        selectFence.setOnClickListener(this);
        deleteCode.setOnClickListener(this);
        deleteMap.setOnClickListener(this);
        deleteFence.setOnClickListener(this);

        // The starting state matches type index 0: first life option, first fight type, the type-1
        // rule text, and the end code and kill count rows hidden.
        selectLife.setText(MyUtil.lifeArray[life]);
        selectType.setText(MyUtil.fightTypeArray[type]);

        fightRule.setText(resource.getString(R.string.fight_rule_type1));

        finishCodeLayout.setVisibility(View.GONE);
        killCountLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.select_life:
                showLifePickDialog();
                break;
            case R.id.select_type:
                showTypePickDialog();
                break;
            case R.id.setup_btn:
                // Checks are chosen by the type's display name. "求生模式" sends a duration of 0
                // without reading the time field. "重生战场" also needs a non-empty kill count, and
                // every other type needs only the time.
                if (TextUtils.equals(MyUtil.fightTypeArray[type], "求生模式")) {
                    setUpFight(0);
                } else if (TextUtils.equals(MyUtil.fightTypeArray[type], "重生战场")) {
                    if (TextUtils.isEmpty(killCount.getText().toString())) {
                        MyToast.showText(this, "击杀人数不能为空");
                    } else if (TextUtils.isEmpty(selectTime.getText().toString())) {
                        MyToast.showText(this, "对局时间不能为空");
                    } else if (MyUtil.isNumber(selectTime.getText().toString()) && selectTime.getText().toString().length() <= 4) {
                        setUpFight(Integer.valueOf(selectTime.getText().toString()));
                    } else {
                        MyToast.showText(this, "对局时间设置不合法");
                    }
                } else {
                    if (TextUtils.isEmpty(selectTime.getText().toString())) {
                        MyToast.showText(this, "对局时间不能为空");
                    } else if (MyUtil.isNumber(selectTime.getText().toString()) && selectTime.getText().toString().length() <= 4) {
                        setUpFight(Integer.valueOf(selectTime.getText().toString()));
                    } else {
                        MyToast.showText(this, "对局时间设置不合法");
                    }
                }
                break;
            case R.id.select_map:
                // The map picker is given the current map id and the fight type id derived from
                // the selected name.
                ActivityStartUtil.startSelectClubMapActivity(this, clubMapId, MyUtil.getFightType(MyUtil.fightTypeArray[type]));
                break;
            case R.id.select_fence:
                ActivityStartUtil.startSelectClubFenceActivity(this, clubFenceId);
                break;
            case R.id.delete_code:
                // Clearing the text is enough here, because setUpFight sends the end code only
                // when the text is non-empty.
                finishCode.setText("");
                break;
            case R.id.delete_map:
                selectMap.setText("");
                clubMapId = 0;
                break;
            case R.id.delete_fence:
                selectFence.setText("");
                clubFenceId = 0;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with the matching request code updates the selection, so a
        // cancelled picker keeps the previous map or fence. A missing id extra falls back to 0,
        // which means none.
        if (requestCode == 2004 && resultCode == RESULT_OK) {
            selectMap.setText(data.getStringExtra("club_map_name"));
            clubMapId = data.getIntExtra("club_map_id", 0);
        } else if (requestCode == 2012 && resultCode == RESULT_OK) {
            selectFence.setText(data.getStringExtra("club_fence_name"));
            clubFenceId = data.getIntExtra("club_fence_id", 0);
        }
    }

    /**
     * 开始创建对战
     */
    private void setUpFight(int time) {
        // The wait dialog is shown before the fields are read. Because of that, each early return
        // below and each reply callback must cancel its timer, or the timeout callback would later
        // reconnect the socket and tell the user to retry.
        waitDialogUtil.showDialogWithTime("正在创建", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
                MyToast.showText(RCreateFightActivity.this, "超时,请重试");
            }
        });
        CreateFightData createFightData = new CreateFightData();
        createFightData.cmd = "Fight";
        createFightData.user = SharePreferenceUtil.getInstance(this).getUserId();
        // The duration is whatever the caller passed: 0 for "求生模式", otherwise the parsed time
        // field.
        createFightData.duration = time;
        createFightData.fightTypeId = MyUtil.getFightType(MyUtil.fightTypeArray[type]);

        // The end code is sent only when its row is shown and non-empty, as a one-element array.
        if (finishCodeLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(finishCode.getText().toString())) {
            createFightData.password = new String[1];
            createFightData.password[0] = finishCode.getText().toString();
        }

        // Fields that are not set here keep CreateFightData's defaults, so a zero map or fence id
        // is simply not filled in.
        if (clubMapId != 0) {
            createFightData.mapId = clubMapId;
        }

        //俱乐部围栏ID
        if (clubFenceId != 0) {
            createFightData.mapFenceId = clubFenceId;
        }
        // Positions 0, 1 and 2 of the chosen LIFE_STYLE_PARAM array are read as life, gun damage
        // and hit damage, in that order.
        if (life == 0) {
            createFightData.life = MyUtil.LIFE_STYLE_PARAM_ONE[0];
            createFightData.gunDamage = MyUtil.LIFE_STYLE_PARAM_ONE[1];
            createFightData.hitDamage = MyUtil.LIFE_STYLE_PARAM_ONE[2];
        } else if (life == 1) {
            createFightData.life = MyUtil.LIFE_STYLE_PARAM_TWO[0];
            createFightData.gunDamage = MyUtil.LIFE_STYLE_PARAM_TWO[1];
            createFightData.hitDamage = MyUtil.LIFE_STYLE_PARAM_TWO[2];
        }

        //重生战场设置击杀人数
        if (TextUtils.equals(MyUtil.fightTypeArray[type], "重生战场")) {
            try {
                int killCountInt = Integer.parseInt(killCount.getText().toString());
                if (killCountInt > 1000) {
                    MyToast.showText(this, "击杀人数最多1000");
                    waitDialogUtil.cancelTimer();
                    return;
                }
                createFightData.killCount = killCountInt;
            } catch (Exception e) {
                MyToast.showText(this, "击杀人数参数出错");
                waitDialogUtil.cancelTimer();
                return;
            }
        }

        // The note is sent only when non-empty; otherwise mark keeps its default.
        if (!TextUtils.isEmpty(selectMark.getText().toString())) {
            createFightData.mark = selectMark.getText().toString();
        }

        MyUtil.closeKeyboard(this);

        // The per-message callback below drives the whole outcome; the ISocketPresenter methods
        // further down do nothing for this screen.
        socketService.sendSocketMsg(createFightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                waitDialogUtil.cancelTimer();
                // The TypeToken keeps the generic SocketBean<FightBean> type, which Gson needs in
                // order to build FightBean as data. This local `type` shadows the field of the
                // same name.
                Type type = new TypeToken<SocketBean<FightBean>>() {
                }.getType();
                SocketBean<FightBean> fightSocketBean = new Gson().fromJson(msg, type);
                FightBean fightBean = fightSocketBean.data;
                // The reply is routed by the server's fightTypeId. Id 4 goes to the type-4
                // presenter and screen, while ids 1, 2, 3, 5 and 11 all go to RFightingV2Presenter
                // and RFightingV2HActivity. initData runs before the screen starts so that the new
                // screen can use the fight data.
                if (fightBean.fightTypeId == 4) {
                    RFightingV2Type4Presenter.getInstance(getApplicationContext()).initData(fightBean.fight);

                    ActivityStartUtil.startActivity(RCreateFightActivity.this, RFightingV2Type4HActivity.class);
                } else if (fightBean.fightTypeId == 5) {
                    RFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight);
                    ActivityStartUtil.startActivity(RCreateFightActivity.this, RFightingV2HActivity.class);
                } else if (fightBean.fightTypeId == 11) {
                    RFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight);
                    ActivityStartUtil.startActivity(RCreateFightActivity.this, RFightingV2HActivity.class);
                } else if (fightBean.fightTypeId == 1
                        || fightBean.fightTypeId == 2
                        || fightBean.fightTypeId == 3) {
                    RFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight);
                    ActivityStartUtil.startActivity(RCreateFightActivity.this, RFightingV2HActivity.class);
                } else {
                    // Any other id only shows the version-too-old message, yet the screen still
                    // finishes below.
                    MyToast.showText(RCreateFightActivity.this, resource.getString(R.string.version_too_old));
                }
                finish();
            }

            @Override
            public void sendMsgFailure(String msg) {
                // A late failure reply can arrive after the screen has closed; checking
                // ActivityCollector for nowClass first keeps the callback from touching the dialog
                // or showing a toast then.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                waitDialogUtil.cancelTimer();
                MyToast.showText(RCreateFightActivity.this, msg);
            }

            @Override
            public void sendMsgInvalid(String msg) {
                // Same guard as the failure path. After it, the timer is cancelled so the timeout
                // toast does not follow the server's message.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                waitDialogUtil.cancelTimer();
                MyToast.showText(RCreateFightActivity.this, msg);
            }
        });


    }

    /**
     * 显示生命值设置Dialog
     */
    private void showLifePickDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The current life index is preselected. Choosing an option stores its index and mirrors
        // its label into the field.
        builder.setSingleChoiceItems(MyUtil.lifeArray, life, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                life = which;
                selectLife.setText(MyUtil.lifeArray[life]);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 显示类型Dialog
     */
    public void showTypePickDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setSingleChoiceItems(MyUtil.fightTypeArray, type, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any type change clears the map selection, because the map picker is opened with
                // the fight type id. Each branch below also resets life to the first option.
                type = which;
                selectType.setText(MyUtil.fightTypeArray[type]);
                clubMapId = 0;
                selectMap.setText("");
                if (type == 0) {
                    life = 0;
                    selectLife.setText(MyUtil.lifeArray[life]);
                    selectLife.setEnabled(true);
                    selectLife.setTextColor(resource.getColor(R.color.colorTextPrimary));
                    selectLifeImg.setVisibility(View.VISIBLE);
                    finishCodeLayout.setVisibility(View.GONE);
                    killCountLayout.setVisibility(View.GONE);
                    selectTimeLayout.setVisibility(View.VISIBLE);
                } else if (type == 1) {
                    life = 0;
                    selectLife.setText(MyUtil.lifeArray[life]);
                    selectLife.setEnabled(true);
                    selectLife.setTextColor(resource.getColor(R.color.colorTextPrimary));
                    selectLifeImg.setVisibility(View.VISIBLE);
                    finishCodeLayout.setVisibility(View.VISIBLE);
                    killCountLayout.setVisibility(View.GONE);
                    selectTimeLayout.setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    life = 0;
                    selectLife.setText(MyUtil.lifeArray[life]);
                    selectLife.setEnabled(true);
                    selectLife.setTextColor(resource.getColor(R.color.colorTextPrimary));
                    selectLifeImg.setVisibility(View.VISIBLE);
                    finishCode.setText("");
                    finishCodeLayout.setVisibility(View.VISIBLE);
                    killCountLayout.setVisibility(View.GONE);
                    selectTimeLayout.setVisibility(View.VISIBLE);
                } else if (type == 3) {
                    life = 0;
                    selectLife.setText(MyUtil.lifeArray[life]);
                    selectLife.setEnabled(false);
                    selectLife.setTextColor(resource.getColor(R.color.colorUnUse));
                    selectLifeImg.setVisibility(View.GONE);
                    finishCode.setText("");
                    selectTime.setText("");
                    finishCodeLayout.setVisibility(View.GONE);
                    killCountLayout.setVisibility(View.GONE);
                    selectTimeLayout.setVisibility(View.GONE);
                } else if (type == 4) {
                    life = 0;
                    selectLife.setText(MyUtil.lifeArray[life]);
                    selectLife.setEnabled(true);
                    selectLife.setTextColor(resource.getColor(R.color.colorTextPrimary));
                    selectLifeImg.setVisibility(View.VISIBLE);
                    finishCodeLayout.setVisibility(View.GONE);
                    killCountLayout.setVisibility(View.GONE);
                    selectTimeLayout.setVisibility(View.VISIBLE);
                } else if (type == 5) {
                    life = 0;
                    selectLife.setText(MyUtil.lifeArray[life]);
                    selectLife.setEnabled(true);
                    selectLife.setTextColor(resource.getColor(R.color.colorTextPrimary));
                    selectLifeImg.setVisibility(View.VISIBLE);
                    finishCodeLayout.setVisibility(View.GONE);
                    killCountLayout.setVisibility(View.VISIBLE);
                    selectTimeLayout.setVisibility(View.VISIBLE);
                }
                // The rule text is looked up from the fight type id rather than from the list
                // index.
                fightRule.setText(resource.getString(MyUtil.getFightRule(MyUtil.getFightType(MyUtil.fightTypeArray[type]))));
                //按对战类型显示提示
                switch (MyUtil.getFightType(MyUtil.fightTypeArray[type])) {
                    case 1:
                        fightTip.setVisibility(View.GONE);
                        break;
                    case 2:
                        fightTip.setVisibility(View.VISIBLE);
                        fightTip.setText(resource.getString(R.string.fight_tip1));
                        break;
                    case 3:
                        fightTip.setVisibility(View.VISIBLE);
                        fightTip.setText(resource.getString(R.string.fight_tip1));
                        break;
                    case 4:
                        fightTip.setVisibility(View.VISIBLE);
                        fightTip.setText(resource.getString(R.string.fight_tip2));
                        break;
                    case 5:
                        fightTip.setVisibility(View.GONE);
                        break;
                    case 11:
                        fightTip.setVisibility(View.VISIBLE);
                        fightTip.setText(resource.getString(R.string.fight_tip4));
                        break;
                    default:
                        fightTip.setVisibility(View.VISIBLE);
                        fightTip.setText(resource.getString(R.string.fight_tip3));
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The connection callbacks are empty because this screen reacts only to the reply callback of
     * its own sendSocketMsg call. Registering still puts it in the service's listener set until
     * onDestroy.
     */
    @Override
    public void connectSuccess() {

    }

    @Override
    public void disConnect() {

    }

    @Override
    public void reConnectSuccess() {

    }

    @Override
    public void reConnectFail() {

    }

    /**
     * Messages pushed by the server are ignored here; only the direct reply to the create request
     * is handled.
     */
    @Override
    public void receiveMsg(String msg, String from) {

    }

    @Override
    public void exceptionCatch(Throwable cause) {

    }

    @Override
    public void connectIng() {

    }

    @Override
    public void connectFail() {

    }
}
