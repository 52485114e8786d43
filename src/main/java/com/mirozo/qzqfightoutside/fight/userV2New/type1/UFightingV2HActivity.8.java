package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.app.Dialog;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.QRcode.ScanFightQRcodeActivity;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.fight.userV2New.type11.UFightResultType11HActivity;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.nfc.NfcFightActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightDieDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightRebornDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import java.util.List;

/**
 * Fight screen that the presenter drives through IUFightingV2Activity. Team checks compare against
 * the exact strings "红队" and "蓝队", so any other team value leaves the team views unchanged.
 */
public class UFightingV2HActivity extends BaseNfcActivity implements IUFightingV2Activity, View.OnClickListener , BaseQuickAdapter.OnItemChildClickListener,BaseQuickAdapter.OnItemClickListener{

    // 头部
    private TextView fightState;
    private TextView fightTypeName;
    private TextView fightTime;
    private ImageView compassDirection;
    private ImageView mission;
    private ImageView scan;
    private ImageView speak;
    private ImageView password;

    // 枪
    private RelativeLayout gun;
    private TextView gunState;
    private TextView allKillCount,listAllNumType11,dieCountText;
    private ImageView rebornBtn;

    // 队列
    private FrameLayout teamListTopLayout;
    private FrameLayout teamListTopLayoutType11;

    private TextView redNum;
    private TextView blueNum;
    private TextView listRedNum;
    private TextView listBlueNum;

    // 用户
    private FrameLayout userLayout;
    private ImageView userImg;
    private ImageView userLevel;
    private TextView userName;
    private ImageView userSex;
    private ImageView userImgOut;
    private ProgressBar myBlood;
    private ImageView userImgDie;
    private FrameLayout topBarLeft,topBarLeftReborn;

    private TextView refereeName;
    private ImageView refereeImg;

    private RoleAdapter roleAdapter;
    private List<String> roleList;

    private FightDieDialog fightDieDialog;
    private FightRebornDialog fightRebornDialog;

    private Handler handler;
    private String mapStyleId;

    private UFightingV2Presenter presenter;

    /**
     * 0 shows locked and 1 unlocked. 2 changes only the text and keeps the current gun background.
     * Other values are ignored.
     */
    @Override
    public void bleState(int state) {
        switch (state) {
            case 0:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_d);
                gunState.setText("已上锁");
                break;
            case 1:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_u);
                gunState.setText("已解锁");
                break;
            case 2://未知
                gunState.setText(resource.getString(R.string.unknow));
                break;
        }
    }

    /**
     * Hands the time to handler as what 14 with the string in obj instead of writing fightTime
     * directly.
     */
    @Override
    public void refreshFightTime(String time) {
        Message message = Message.obtain();
        message.what = 14;
        message.obj = time;
        handler.sendMessage(message);
    }

    @Override
    public void onRefreshData(FightBean fightBean) {

        // Applies the custom style only when the id is non-empty, differs from the last applied id
        // and the map view exists. mapStyleId is set before the call, so later refreshes with the
        // same id skip it.
        if (!TextUtils.isEmpty(fightBean.mapStyle) && !TextUtils.equals(mapStyleId, fightBean.mapStyle) && mMapView != null) {

            mapStyleId = fightBean.mapStyle;

            mMapView.setMapCustomStyleEnable(true);
            MapCustomStyleOptions options = new MapCustomStyleOptions();
            options.customStyleId(mapStyleId);
            mMapView.setMapCustomStyle(options, new com.baidu.mapapi.map.MapView.CustomMapStyleCallBack() {
                @Override
                public boolean onPreLoadLastCustomMapStyle(String s) {
                    return false;
                }

                @Override
                public boolean onCustomMapStyleLoadSuccess(boolean b, String s) {
                    return false;
                }

                @Override
                public boolean onCustomMapStyleLoadFailed(int i, String s, String s1) {
                    return false;
                }
            });

        }

        // Runs on every refresh. speak is enabled here so that the hp and out checks further down
        // can turn it off again, which means this line must stay ahead of them.
        mission.setOnClickListener(this);
        scan.setOnClickListener(this);
        compassDirection.setOnClickListener(this);
        speak.setEnabled(true);

        // The phase comes from the two timestamps. Both empty means trial, where tryMode 1 means
        // running and anything else ended. A start time with no stop time means fighting. Any stop
        // time means ended.
        if (TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {//体验
            if (fightBean.tryMode == 1) {
                fightState.setText(R.string.try_fight);
            } else {
                fightState.setText(R.string.end_try_fight);
            }
            // Only the trial branch writes the elapsed time here.
            fightTime.setText(MyUtil.getDistanceTime(presenter.getFightTime()));
        } else if (!TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {//开始
            fightState.setText(R.string.fighting);
        } else if (!TextUtils.isEmpty(fightBean.stopTime)) {//结束
            fightState.setText(R.string.end_fight);
            if(fightBean.fightTypeId == 11){
                ActivityStartUtil.startActivity(this, UFightResultType11HActivity.class);
            }else{
                ActivityStartUtil.startActivity(this, UFightResultHActivity.class);
            }
            // finish() does not return, so the rest of this method still runs on the closing
            // screen.
            finish();
        }

        fightTypeName.setText(MyUtil.getFightTypeName(fightBean.fightTypeId));

        userName.setText(fightBean.player.userName);

        // Skips the level icon when the map has no entry for the cut level, which leaves the
        // previous image in place.
        if (MyUtil.getUserLevelImg().get(MyUtil.cutLevel(fightBean.player.level)) != null) {
            userLevel.setImageResource((Integer) MyUtil.getUserLevelImg().get(MyUtil.cutLevel(fightBean.player.level)));
        }

        MyUtil.setImageWithErrorEmpty(getApplicationContext(), fightBean.player.userPhoto, userImg, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);


        if (TextUtils.equals(fightBean.player.team, "红队")) {
            userLayout.setBackgroundResource(R.mipmap.horizontal_fight_user_msg_red_bg);
        } else if (TextUtils.equals(fightBean.player.team, "蓝队")) {
            userLayout.setBackgroundResource(R.mipmap.horizontal_fight_user_msg_blue_bg);
        }

        // Only 0 selects the girl icon; any other value shows the boy icon.
        if (fightBean.player.sex == 0) {
            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
        } else {
            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
        }

        // Reads the presenter's bean rather than the fightBean argument. The password icon shows
        // only for fight types 2 and 3.
        if (presenter.getFightBean().fightTypeId ==2 || presenter.getFightBean().fightTypeId ==3){
            password.setVisibility(View.VISIBLE);
        }else{
            password.setVisibility(View.GONE);
        }

        // Type 11 swaps in the kill count, reborn button, type 11 list header and death count, and
        // hides the standard top bar and header. The else branch is the exact mirror, so the two
        // must stay in step.
        if (presenter.getFightBean().fightTypeId ==11){
            allKillCount.setText(fightBean.killCount+"");
            listAllNumType11.setText(fightBean.killCount+"");
            rebornBtn.setVisibility(View.VISIBLE);
            topBarLeftReborn.setVisibility(View.VISIBLE);
            topBarLeft.setVisibility(View.GONE);
            teamListTopLayoutType11.setVisibility(View.VISIBLE);
            teamListTopLayout.setVisibility(View.GONE);
            dieCountText.setVisibility(View.VISIBLE);
            dieCountText.setText("阵亡:" + presenter.getFightBean().player.dieCount);
        }else{
            rebornBtn.setVisibility(View.GONE);
            topBarLeftReborn.setVisibility(View.GONE);
            topBarLeft.setVisibility(View.VISIBLE);
            teamListTopLayoutType11.setVisibility(View.GONE);
            teamListTopLayout.setVisibility(View.VISIBLE);
            dieCountText.setVisibility(View.GONE);
        }


        setMyRole();

        if (fightBean.player.hp == 0){
            speak.setEnabled(false);
        }

        // out 0 hides the out marker. Any other value shows it and keeps speak disabled.
        if (fightBean.player.out == 0){
            userImgOut.setVisibility(View.GONE);
        }else{
            speak.setEnabled(false);
            userImgOut.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(fightBean.mapPhoto)) {
            String mapPhoto = fightBean.mapPhoto;
        }
        refereeName.setText(presenter.getFightBean().userName);
        MyUtil.setAvatar(getApplicationContext(),presenter.getFightBean().userPhoto,refereeImg);
        // The wait timer is cancelled on both success and failure.
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void onRefreshDataFailure(String message) {
        MyToast.showText(this, message);
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void receiveTeam(String team) {

        if (TextUtils.equals(team, "红队")) {
            userLayout.setBackgroundResource(R.mipmap.horizontal_fight_user_msg_red_bg);
        } else if (TextUtils.equals(team, "蓝队")) {
            userLayout.setBackgroundResource(R.mipmap.horizontal_fight_user_msg_blue_bg);
        }

    }

    @Override
    public void tryFight() {
        fightState.setText(R.string.try_fight);
        MyToast.showText(this, "测试开始");
    }

    @Override
    public void endTryFight() {
        fightState.setText(R.string.end_try_fight);
        MyToast.showText(this, "测试结束");
    }

    @Override
    public void startFight() {
        MyToast.showText(this, "战斗开始");
    }

    /**
     * Same exit path as receiveClose. Type 11 opens its own result screen, then this one finishes.
     */
    @Override
    public void endFight() {
        MyToast.showText(this, "战斗结束");
        if(presenter.getFightBean().fightTypeId == 11){
            ActivityStartUtil.startActivity(this, UFightResultType11HActivity.class);
        }else{
            ActivityStartUtil.startActivity(this, UFightResultHActivity.class);
        }
        finish();
    }

    @Override
    public void meForceOut() {
        userImgOut.setVisibility(View.VISIBLE);
        MyToast.showText(this, "你已出局");
        speak.setEnabled(false);
    }

    @Override
    public void receiveClose() {
        MyToast.showText(this, "战斗结束");
        if(presenter.getFightBean().fightTypeId == 11){
            ActivityStartUtil.startActivity(this, UFightResultType11HActivity.class);
        }else{
            ActivityStartUtil.startActivity(this, UFightResultHActivity.class);
        }
        finish();
    }

    /**
     * Not cancelable, so back does not dismiss it. The key listener consumes only the search key.
     * The only way out is the button, which finishes this screen.
     */
    @Override
    public void receiveDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你已被移出该对局");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Codes 32 and 36 show locked, and 33 and 35 show unlocked, with the same visuals as bleState.
     * Other codes are ignored.
     */
    @Override
    public void refreshGunMode(int mode) {
        switch (mode) {
            // 锁枪
            case 32:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_d);
                gunState.setText("已上锁");
                break;
            // 解枪
            case 33:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_u);
                gunState.setText("已解锁");
                break;
            case 35:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_u);
                gunState.setText("已解锁");
                break;
            case 36:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_d);
                gunState.setText("已上锁");
                break;
        }
    }

    /**
     * Sets the bar first, then picks its drawable by band: above 90 style5, 71 to 90 style4, 41 to
     * 70 style3, 11 to 40 style2, 1 to 10 style1, and 0 style0 plus the die marker. For example,
     * hp 55 while not out gives style3. A negative hp matches no band, so only the progress value
     * changes.
     */
    @Override
    public void refreshMyHp(int hp) {
        myBlood.setProgress(hp);

        if (hp > 90) {
            userImgDie.setVisibility(View.GONE);
            // Any positive hp while out is 1 uses style6. Only type 11 gives speak back on a
            // positive hp, and only when not out.
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp > 70 && hp <= 90) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp > 40 && hp <= 70) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp > 10 && hp <= 40) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp > 0 && hp <= 10) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp == 0) {
            userImgDie.setVisibility(View.VISIBLE);
            myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            speak.setEnabled(false);
        }
    }

    @Override
    public void refreshDieCount(int count) {
        dieCountText.setText("阵亡:" + count);
    }

    private com.baidu.mapapi.map.MapView mMapView;

    /**
     * The dialog is built once and reused. The type listener is attached only on first creation,
     * while the price is set again before every show.
     */
    private void rebornWay(){
        if (fightRebornDialog==null){
            fightRebornDialog = new FightRebornDialog(this, R.style.dialog);
            fightRebornDialog.setScreenHeight(screenHeight)
                    .setCancel(true)
                    .setCancelOutside(false)
                    .setOnTypeListener(new FightRebornDialog.OnTypeListener() {
                        @Override
                        public void onTypeClick(Dialog dialog, int type) {
                            switch (type) {
                                case 0:
                                    dialog.cancel();
                                    break;
                                case 1:
                                    // getDefaultAdapter returns null on devices without NFC. In
                                    // that case, or when NFC is off, the QR scan screen opens
                                    // instead.
                                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(UFightingV2HActivity.this);
                                    if (adapter != null && adapter.isEnabled()){
                                        ActivityStartUtil.startActivity(UFightingV2HActivity.this, NfcFightActivity.class);
                                    }else{
                                        ActivityStartUtil.startActivity(UFightingV2HActivity.this, ScanFightQRcodeActivity.class);
                                    }
                                    dialog.cancel();
                                    break;
                                case 2:
                                    MyToast.showText(UFightingV2HActivity.this, "暂不支持");
                                    dialog.cancel();
                                    break;
                            }
                        }
                    }).setRebornPrice(1).show();
        }else{
            fightRebornDialog.setRebornPrice(1).show();
        }
    }

    /**
     * Created once and reused on later calls.
     */
    private void showDieTipDialog(){
        if (fightDieDialog==null){
            fightDieDialog = new FightDieDialog(this, R.style.dialog);
            fightDieDialog.setScreenHeight(screenHeight).setCancel(true).setCancelOutside(false);
        }
        fightDieDialog.show();
    }


    private WaitDialogUtil waitDialogUtil;

    /**
     * Rebuilds from the presenter's bean; the myRole argument is not read.
     */
    @Override
    public void refreshRole(List<String> myRole) {
        setMyRole();
    }

    /**
     * Clears first, so that repeated refreshes don't stack duplicates. A null role list leaves it
     * empty. Unknown roles are dropped, and a repeated role appears twice. The adapter is notified
     * even when the list ends up empty.
     */
    private void setMyRole() {
        roleList.clear();
        if (presenter.getFightBean().player.role != null) {
            for (String role : presenter.getFightBean().player.role) {
                if (TextUtils.equals(role, RoleData.VIP)) {
                    roleList.add("首领");
                }
                if (TextUtils.equals(role, RoleData.GUNNER)) {
                    roleList.add("炮兵");
                }
                if (TextUtils.equals(role, RoleData.MEDIC)) {
                    roleList.add("医疗兵");
                }
                if (TextUtils.equals(role, RoleData.COMMANDER)) {
                    roleList.add("指挥官");
                }
            }
        }
        roleAdapter.notifyDataSetChanged();
    }

    /**
     * Red goes as what 2 and blue as what 4, with the user in arg1. Other team strings send
     * nothing.
     */
    @Override
    public void refreshOne(String team, int user) {

        if (TextUtils.equals(team, "红队")) {
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = user;
            handler.sendMessage(message);
        } else if (TextUtils.equals(team, "蓝队")) {
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = user;
            handler.sendMessage(message);
        }


    }

    /**
     * Red goes as what 1 and blue as what 3. Other team strings send nothing.
     */
    @Override
    public void refreshList(String team) {
        if (TextUtils.equals(team, "红队")) {
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        } else if (TextUtils.equals(team, "蓝队")) {
            Message message = Message.obtain();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * Does nothing without a bean. Type 11 counts deaths instead and skips the per-team totals.
     */
    @Override
    public void refreshListCalculate(String team) {
        if (presenter.getFightBean() != null) {

            if (presenter.getFightBean().fightTypeId == 11){
                countDie(team);
                return;
            }

            if (TextUtils.equals(team, "红队")) {

                // Header shows alive over total, for example "红队(3/5)" when getExistNum gives 3
                // and the list holds 5.
                redNum.setText("红队(" + MyUtil.getExistNum(presenter.getRedDataList()) + "/" + presenter.getRedDataList().size() + ")");

                String one = "" + MyUtil.getExistNum(presenter.getRedDataList());
                String two = "/" + presenter.getRedDataList().size();

                // The spans cover only the alive count. For "3/5", one is "3", so 0 to 1 gets the
                // color and 18sp size. one must be appended before two for that range to hold.
                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append(one);
                spannableString.append(two);

                spannableString.setSpan(new ForegroundColorSpan(resource.getColor(R.color.colorFightNewText5)), 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(MyUtil.sp2px(this,18)), 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                listRedNum.setText(spannableString);

            } else if (TextUtils.equals(team, "蓝队")) {

                blueNum.setText("蓝队(" + MyUtil.getExistNum(presenter.getBlueDataList()) + "/" + presenter.getBlueDataList().size() + ")");

                String one = "" + MyUtil.getExistNum(presenter.getBlueDataList());
                String two = "/" + presenter.getBlueDataList().size();

                // Same layout as red, with a different color for the alive part.
                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append(one);
                spannableString.append(two);

                spannableString.setSpan(new ForegroundColorSpan(resource.getColor(R.color.colorFightNewText1)), 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(MyUtil.sp2px(this,18)), 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                listBlueNum.setText(spannableString);

            }
        }

    }

}
