package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.CustomImageView.FightImageView;
import java.util.List;

/**
 * Fight screen in its landscape layout. The activity is itself the click listener for every view
 * wired in initView and the item listener for the lists, so all of those clicks arrive at this one
 * instance.
 */
public class UFightingV2HActivity extends BaseNfcActivity implements IUFightingV2Activity,View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private LinearLayout fightStateLayout;
    private RecyclerView chatRecyclerView;
    private FightChatAdapter fightChatAdapter;
    private FrameLayout teamListTopLayoutType11;
    private TextView listBlueNum;
    private TextView listRedNum;
    private TextView listBlueNumType11;
    private TextView listRedNumType11;
    private TextView listAllNumType11;
    private TextView allKillCount;
    private TextView blueNum;
    private TextView blueRebornNum;
    private ImageView bombImg;
    private ImageView closeClub;
    private ImageView closeTeamList;
    private ImageView clubMsgBtn;
    private LinearLayout clubMsgLayout;
    private LinearLayout clubMsgTopLayout;
    private ImageView compassDirection;
    private ImageView compassLayout;
    private ImageView compassMap;
    private RelativeLayout device;
    private FrameLayout deviceLayout;
    private TextView deviceName;
    private ProgressBar deviceProgress;
    private ImageView deviceSetting;
    private TextView deviceState;
    private TextView dieCountText;
    private LinearLayoutManager enemyChatLayoutManager;
    private RecyclerView enemyChatRecyclerView;
    private TextView enemyChatShow;
    private ImageView fightBack;
    private FightImageView fightBleed;
    private FightEnemyChatAdapter fightEnemyChatAdapter;
    private LinearLayout fightEnemyChatRecyclerLayout;
    private ImageView fightMapType1;
    private ImageView fightMapType2;
    private TextView fightState;
    private TextView fightTime;
    private TextView fightTypeName;
    private RelativeLayout gun;
    private TextView gunState;
    private RelativeLayout helmet;
    private ProgressBar helmetProgress;
    private TextView helmetState;
    private ImageView internet;
    private ImageView locateBtn;
    private ImageView locateLock;
    private ImageView locateLockTip;
    private ImageView mission;
    private TextView missionCount;
    private ProgressBar myBlood;
    private FrameLayout myBloodLayout;
    private FrameLayout myMsgImgLayout;
    private LinearLayout myMsgLayout;
    private ImageView password;
    private UFightingV2Presenter presenter;
    private ImageView rebornBtn;
    private LinearLayout recordDialog;
    private TextView recordText;
    private ImageView recordVolume;
    private TextView redNum;
    private TextView redRebornNum;
    private ImageView refereeImg;
    private ImageView refereeLevel;
    private ImageView refereeMark;
    private TextView refereeName;
    private ImageView refreshBtn;
    private ImageView scan;
    private ImageView setMedical;
    private ImageView setMortar;
    private ImageView skill;
    private ImageView speak;
    private TextView speakErrorTip;
    private LinearLayout teamListLayout;
    private View teamListLayoutBg;
    private FrameLayout teamListTopLayout;
    private ImageView teamMsgBtn;
    private FrameLayout topBarLeft;
    private FrameLayout topBarLeftReborn;
    private FrameLayout topBarRight;
    private ImageView userImg;
    private ImageView userImgDie;
    private ImageView userImgLayer;
    private ImageView userImgOut;
    private FrameLayout userLayout;
    private ImageView userLevel;
    private TextView userName;
    private ImageView userSex;
    private TextView voiceNotice;

    /**
     * Binds one chat entry: its time and content text go into the two fields of
     * item_fight_chat_detail.
     */
    private class FightChatAdapter extends BaseQuickAdapter<FightChatBean, BaseViewHolder> {
        public FightChatAdapter(List<FightChatBean> data) {
            super(R.layout.item_fight_chat_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightChatBean item) {
            helper.setText(R.id.time, item.time);
            helper.setText(R.id.content, item.content);
        }
    }

    /**
     * Binds every view and sizes it by screenHeight, so the layout follows the screen height.
     * Where the scaling is done inline it is value * screenHeight / 1080. presenter must be
     * assigned before this runs, because both chat lists are read from it here; a null presenter
     * throws NullPointerException.
     */
    private void initView() {

        fightBleed = findViewById(R.id.fight_bleed);
        // The three bleed frames are passed as one array, in this order.
        fightBleed.setData(new Integer[]{R.mipmap.horizontal_fight_bleed1,R.mipmap.horizontal_fight_bleed2,R.mipmap.horizontal_fight_bleed3});

        bombImg = findViewById(R.id.bomb_img);
        MyUtil.setMarginLayoutParams(bombImg, screenHeight, 1440, 1080, 0, 0, 0, 0);

        voiceNotice = findViewById(R.id.voice_notice);
        MyUtil.setMarginLayoutParamsNoSize(voiceNotice, screenHeight, 212, 0, 0, 0);
        ///////////////////////////////////////////////////////Top bar
        speakErrorTip = findViewById(R.id.speak_error_tip);

        topBarLeft = findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParams(topBarLeft, screenHeight, 558, 82, 18, 0, 24, 0);
        topBarLeftReborn = findViewById(R.id.top_bar_left_reborn);
        MyUtil.setMarginLayoutParams(topBarLeftReborn, screenHeight, 588, 82, 18, 0, 24, 0);
        topBarRight = findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParams(topBarRight, screenHeight, 1281, 81, 18, 0, 0, 17);

        fightTypeName = findViewById(R.id.fight_type_name);
        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTypeName, screenHeight, 0, 0, 284, 0);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 0, 507, 0);

        internet = findViewById(R.id.internet);

        refreshBtn = findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);

        MyUtil.setMarginLayoutParams(internet, screenHeight, 174, 54, 0, 0, 0, 210);
        MyUtil.setMarginLayoutParams(refreshBtn, screenHeight, 174, 54, 0, 0, 0, 27);

        redNum = findViewById(R.id.red_num);
        blueNum = findViewById(R.id.blue_num);
        MyUtil.setMarginLayoutParamsNoSize(redNum, screenHeight, 0, 0, 0, 33);
        MyUtil.setMarginLayoutParamsNoSize(blueNum, screenHeight, 0, 0, 33, 0);
        redRebornNum = findViewById(R.id.red_reborn_num);
        blueRebornNum = findViewById(R.id.blue_reborn_num);
        MyUtil.setMarginLayoutParamsNoSize(redRebornNum, screenHeight, 6, 0, 0, 126);
        MyUtil.setMarginLayoutParamsNoSize(blueRebornNum, screenHeight, 6, 0, 126, 0);
        allKillCount = findViewById(R.id.all_kill_count);
        MyUtil.setMarginLayoutParamsNoSize(allKillCount, screenHeight, 0, 2, 0, 0);

        fightBack = findViewById(R.id.fight_back);
        fightBack.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightBack, screenHeight, 72, 72, 113, 0, 33, 0);
        password = findViewById(R.id.password);
        password.setOnClickListener(this);
        // The password and reborn buttons get the same size and margins, so they sit in the same
        // slot over each other.
        MyUtil.setMarginLayoutParams(password, screenHeight, 216, 72, 113, 0, 118, 0);
        rebornBtn = findViewById(R.id.reborn_btn);
        rebornBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(rebornBtn, screenHeight, 216, 72, 113, 0, 118, 0);

        teamMsgBtn= findViewById(R.id.team_msg_btn);
        teamMsgBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(teamMsgBtn, screenHeight, 90, 90, 218, 0, 8, 0);
        clubMsgBtn= findViewById(R.id.club_msg_btn);
        clubMsgBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(clubMsgBtn, screenHeight, 90, 90, 320, 0, 8, 0);

        fightMapType1 = findViewById(R.id.fight_map_type_1);
        fightMapType2 = findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 66, 150, 162, 0, 0, 14);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 66, 150, 312, 0, 0, 14);

        fightStateLayout = findViewById(R.id.fight_state_layout);
        MyUtil.setMarginLayoutParams(fightStateLayout, screenHeight, 344, 65, 0, 528, 0, 117);
        fightState = findViewById(R.id.fight_state);
        chatRecyclerView = findViewById(R.id.fight_chat_recycler);
        MyUtil.setMarginLayoutParams(chatRecyclerView, screenHeight, 454, 250, 0, 269, 0, 14);
        // The cast in the next statement holds only while the RecyclerView keeps its default
        // DefaultItemAnimator; any other animator makes it throw ClassCastException. With change
        // animations off, an item that is updated in place is redrawn without the cross-fade.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((DefaultItemAnimator) chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Opens on the newest message. The size check keeps scrollToPosition from getting -1 when
        // the list is empty.
        fightChatAdapter = new FightChatAdapter(presenter.getFightChatList());
        chatRecyclerView.setAdapter(fightChatAdapter);
        if (presenter.getFightChatList().size() > 0){
            chatRecyclerView.scrollToPosition(presenter.getFightChatList().size() - 1);
        }

        enemyChatShow = findViewById(R.id.enemy_chat_show);
        enemyChatShow.setOnClickListener(this);
        // The initial state is kept on the view as a Boolean tag, so code that reads the tag must
        // cast it to Boolean.
        enemyChatShow.setTag(new Boolean(false));
        fightEnemyChatRecyclerLayout = findViewById(R.id.fight_enemy_chat_recycler_layout);
        MyUtil.setMarginLayoutParamsNoSize(fightEnemyChatRecyclerLayout,screenHeight,113,0,0,0);

        enemyChatRecyclerView = findViewById(R.id.fight_enemy_chat_recycler);
        enemyChatLayoutManager = new LinearLayoutManager(this);
        // Same animator cast and rule as for the main chat list. Unlike that list, this one is not
        // scrolled to its last entry on open.
        enemyChatRecyclerView.setLayoutManager(enemyChatLayoutManager);
        ((DefaultItemAnimator) enemyChatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        fightEnemyChatAdapter = new FightEnemyChatAdapter(presenter.getFightEnemyChatList());
        enemyChatRecyclerView.setAdapter(fightEnemyChatAdapter);

        compassMap = findViewById(R.id.compass_map);
        compassDirection = findViewById(R.id.compass_direction);
        compassLayout = findViewById(R.id.compass_layout);
        // The map, the direction needle and the frame all get the same 312 by 312 box, so they are
        // drawn stacked over each other.
        MyUtil.setMarginLayoutParams(compassMap, screenHeight, 312, 312, 157, 0, 0, 109);
        MyUtil.setMarginLayoutParams(compassDirection, screenHeight, 312, 312, 157, 0, 0, 109);
        MyUtil.setMarginLayoutParams(compassLayout, screenHeight, 312, 312, 157, 0, 0, 109);
        ///////////////////////////////////////////////////右侧的操作
        speak = findViewById(R.id.speak);
        MyUtil.setMarginLayoutParams(speak, screenHeight, 312, 312, 0, 36, 37, 0);
        locateLock = findViewById(R.id.locate_lock);
        locateLock.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateLock, screenHeight, 156, 60, 0, 336, 8, 0);
        locateLockTip = findViewById(R.id.locate_lock_tip);
        locateLockTip.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateLockTip, screenHeight, 302, 57, 0, 254, 0, 0);
        locateBtn = findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 159, 159, 0, 338, 20, 0);
        skill = findViewById(R.id.skill);
        skill.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(skill, screenHeight, 159, 159, 0, 342, 205, 0);
        setMortar = findViewById(R.id.set_mortar);
        setMortar.setOnClickListener(this);
        // The mortar and medical buttons share one size and position, so they occupy the same
        // spot.
        MyUtil.setMarginLayoutParams(setMortar, screenHeight, 90, 90, 0, 380, 236, 0);

        mission = findViewById(R.id.mission);
        MyUtil.setMarginLayoutParams(mission, screenHeight, 159, 159, 0, 39, 360, 0);
        setMedical = findViewById(R.id.set_medical);
        setMedical.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setMedical, screenHeight, 90, 90, 0, 380, 236, 0);
        scan = findViewById(R.id.scan);
        MyUtil.setMarginLayoutParams(scan, screenHeight, 159, 159, 0, 221, 343, 0);
        missionCount = findViewById(R.id.mission_count);
        MyUtil.setMarginLayoutParamsNoSize(missionCount, screenHeight, 0, 165, 481, 0);
        ///////////////////////////////////////////////////////////底部的血条和武器，和右下角的数字显示
        userLayout = findViewById(R.id.user_layout);
        MyUtil.setMarginLayoutParams(userLayout, screenHeight, 537, 162, 0, 30, 0, 14);
        dieCountText = findViewById(R.id.die_count_text);
        MyUtil.setMarginLayoutParams(dieCountText, screenHeight, 148, 38, 0, 197, 0, 367);
        // The left padding is scaled like the layout values. At screenHeight 720 it is 720*10/1080
        // = 7200/1080 = 6 px, because integer division truncates 6.67.
        dieCountText.setPadding(screenHeight*10/1080,0,0,0);
        myMsgImgLayout = findViewById(R.id.my_msg_img_layout);
        MyUtil.setMarginLayoutParams(myMsgImgLayout, screenHeight, 132, 132, 0, 15, 54, 0);
        userImg = findViewById(R.id.user_img);
        // The avatar, out and die images are 122 square and sit inside the 132 frame, and the 132
        // layer covers all three.
        MyUtil.setMarginLayoutParams(userImg, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgOut = findViewById(R.id.user_img_out);
        MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgDie = findViewById(R.id.user_img_die);
        MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgLayer = findViewById(R.id.user_img_layer);
        MyUtil.setMarginLayoutParams(userImgLayer, screenHeight, 132, 132, 0, 0, 0, 0);

        userSex = findViewById(R.id.user_sex);
        userName = findViewById(R.id.user_name);
        userLevel = findViewById(R.id.user_level);
        myMsgLayout = findViewById(R.id.my_msg_layout);
        MyUtil.setMarginLayoutParamsNoSize(myMsgLayout, screenHeight, 0, 0, 0, 7);
        myBloodLayout = findViewById(R.id.my_blood_layout);
        MyUtil.setMarginLayoutParams(myBloodLayout, screenHeight, 330, 63, 11, 21, 0, 0);
        myBlood = findViewById(R.id.my_blood);
        MyUtil.setMarginLayoutParams(myBlood, screenHeight, 213, 22, 23, 0, 74, 0);

        deviceLayout = findViewById(R.id.device_layout);
        MyUtil.setMarginLayoutParams(deviceLayout, screenHeight, 597, 210, 0, 30, 0, 0);
        deviceSetting = findViewById(R.id.device_setting);
        MyUtil.setMarginLayoutParams(deviceSetting, screenHeight, 72, 198, 0, 0, 2, 0);
        deviceSetting.setOnClickListener(this);
        deviceName = findViewById(R.id.device_name);
        MyUtil.setMarginLayoutParams(deviceName, screenHeight, 510, 48, 0, 0, 2, 0);
        gun = findViewById(R.id.gun);
        MyUtil.setMarginLayoutParams(gun, screenHeight, 240, 147, 0, 0, 2, 0);
        gunState = findViewById(R.id.gun_state);
        MyUtil.setMarginLayoutParamsNoSize(gunState, screenHeight, 0, 10, 0, 0);
        helmet = findViewById(R.id.helmet);
        MyUtil.setMarginLayoutParams(helmet, screenHeight, 129, 147, 0, 0, 6, 0);
        helmetProgress = findViewById(R.id.helmet_progress);
        helmetState = findViewById(R.id.helmet_state);
        MyUtil.setMarginLayoutParamsNoSize(helmetState, screenHeight, 0, 10, 0, 0);
        device = findViewById(R.id.device);
        MyUtil.setMarginLayoutParams(device, screenHeight, 129, 147, 0, 0, 6, 0);
        deviceProgress = findViewById(R.id.device_progress);
        deviceState = findViewById(R.id.device_state);
        MyUtil.setMarginLayoutParamsNoSize(deviceState, screenHeight, 0, 10, 0, 0);

        //////////////////////////////////////与团队有关的布局
        teamListLayoutBg = findViewById(R.id.team_list_layout_bg);
        teamListLayout = findViewById(R.id.team_list_layout);
        MyUtil.setMarginLayoutParams(teamListLayout, screenHeight, 1155, 938, 114, 0, 0, 0);
        // Starts the panel off-screen to the left. The offset has to equal the panel width of 1155
        // given above, or part of the panel stays visible. At screenHeight 720 this is
        // -(1155*720/1080) = -770. The multiplication comes before the division because 720/1080
        // alone is 0 in integer arithmetic.
        teamListLayout.setTranslationX(-(1155* screenHeight/1080));
        teamListTopLayout = findViewById(R.id.team_list_top_layout);
        MyUtil.setMarginLayoutParams(teamListTopLayout, screenHeight, 1086, 193, 0, 0, 0, 0);
        listRedNum = findViewById(R.id.list_red_num);
        MyUtil.setMarginLayoutParamsNoSize(listRedNum, screenHeight, 0, 35, 0, 175);
        listBlueNum = findViewById(R.id.list_blue_num);
        MyUtil.setMarginLayoutParamsNoSize(listBlueNum, screenHeight, 0, 35, 175, 0);

        // This header is the taller variant (228 against 193), and its red and blue counts are set
        // further apart (235 against 175).
        teamListTopLayoutType11 = findViewById(R.id.team_list_top_layout_type11);
        MyUtil.setMarginLayoutParams(teamListTopLayoutType11, screenHeight, 1086, 228, 0, 0, 0, 0);
        listRedNumType11 = findViewById(R.id.list_red_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listRedNumType11, screenHeight, 0, 35, 0, 235);
        listBlueNumType11 = findViewById(R.id.list_blue_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listBlueNumType11, screenHeight, 0, 35, 235, 0);
        listAllNumType11 = findViewById(R.id.list_all_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listAllNumType11, screenHeight, 0, 15, 0, 0);



        closeTeamList = findViewById(R.id.close_team_list);
        MyUtil.setMarginLayoutParams(closeTeamList, screenHeight, 69, 192, 0, 0, 0, 0);
        closeTeamList.setOnClickListener(this);
        //////////////////////////////////////与社团有关的布局
        clubMsgLayout = findViewById(R.id.club_msg_layout);
        MyUtil.setMarginLayoutParams(clubMsgLayout, screenHeight, 585, 235, 200, 0, 0, 0);
        // Same off-screen start as the team panel. The offset of 585 must match this panel's width
        // of 585.
        clubMsgLayout.setTranslationX(-(585* screenHeight/1080));
        clubMsgTopLayout = findViewById(R.id.club_msg_top_layout);
        MyUtil.setMarginLayoutParams(clubMsgTopLayout, screenHeight, 516, 235, 0, 0, 0, 0);
        // Left padding of 30 scaled by the height. At a height of 1080 it is exactly 30 px.
        clubMsgTopLayout.setPadding(screenHeight*30/1080,0,0,0);
        refereeMark = findViewById(R.id.referee_mark);
        MyUtil.setMarginLayoutParams(refereeMark, screenHeight, 126, 33, 25, 10, 0, 0);

        closeClub = findViewById(R.id.close_club);
        MyUtil.setMarginLayoutParams(closeClub, screenHeight, 69, 192, 0, 0, 0, 0);
        closeClub.setOnClickListener(this);
        refereeImg = findViewById(R.id.referee_img);
        refereeName = findViewById(R.id.referee_name);
        refereeLevel = findViewById(R.id.referee_level);
        //////////////////////////////////////录制语音界面
        recordDialog = findViewById(R.id.record_dialog);
        recordText = findViewById(R.id.record_text);
        recordVolume = findViewById(R.id.record_volume);
        // The scan click listener is registered here at the end. It only needs scan to be bound
        // first, which happens earlier in this method.
        scan.setOnClickListener(this);
    }

}
