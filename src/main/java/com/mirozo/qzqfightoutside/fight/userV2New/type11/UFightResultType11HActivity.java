/*
 * Shows the landscape result screen for one finished fight. One second after opening, it requests
 * the fight record and then the per-member results, and uses them to fill a header, two team lists
 * and a panel for the current user. Data from the two chained RetrofitHttpTask calls lands in the
 * shared fields redDataList, blueDataList, fightBean, fightMember and roleList, which the adapters
 * and the header code then read. The current user is found by id in either team and moved to the
 * top of that team's list, and each team's kill total is the other team's summed deaths.
 * receiveMvp can later flag a member as MVP in place, and finish drops any pending refresh and
 * detaches the screen from the presenter.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.type11;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.adapter.RoleItemAdapter;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.IUFightResultActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2Presenter;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener for the back and refresh buttons. It also implements
 * IUFightResultActivity, whose receiveMvp callback edits the already loaded team lists in place.
 */
public class UFightResultType11HActivity extends BaseActivity implements View.OnClickListener, IUFightResultActivity {

    private LinearLayout topBarLayout;
    private FrameLayout topBarLeft;
    private TextView redKillNum;
    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;
    private TextView targetKillCount;
    private FrameLayout topBarRight;
    private TextView blueKillNum;
    private ImageView topBarResult;
    private LinearLayout meLayout;
    private LinearLayout recyclerLayout;
    private RecyclerView redRecyclerView;
    private RecyclerView blueRecyclerView;
    private View userTeam;
    private RecyclerView roleRecyclerView;
    private ImageView userMvp;
    private ImageView userPhotoBg;
    private ImageView userPhoto;
    private ImageView userPhotoOut;
    private ImageView userPhotoDie;
    private ImageView userSex;
    private TextView userName;
    private TextView dieCount;
    private ProgressBar userBlood;
    private TextView userDevice;
    private TextView userExp;
    private TextView redNum;
    private TextView blueNum;
    private LinearLayout btnLayout;
    private ImageView btnBack;
    private ImageView btnRefresh;
    private TextView fightTime;
    private TextView userBloodText;
    /**
     * This handler is created while the activity object is constructed, so it runs the delayed
     * first refresh on the same thread as onCreate, where views may be touched. finish clears
     * everything posted to it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added. That is why the no-title
        // and fullscreen settings come before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Locks the screen to landscape before the layout is inflated, so the horizontal result
        // layout is the one shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fight_result_type11_h);
        // The wait dialog helper is created before any request, so both the first load and the
        // refresh button can show and cancel it.
        waitDialogUtil = new WaitDialogUtil(this);
        // Views, both team lists and the role list must exist before the refresh is scheduled,
        // because the response callbacks write straight into them.
        initView();
        initRedRecyclerView();
        initBlueRecyclerView();
        initRoleRecyclerView();
        // The presenter supplies the user id, token and fight id for both requests. Registering
        // this activity lets it deliver receiveMvp calls here.
        presenter= UFightingV2Presenter.getInstance(getApplicationContext());
        presenter.setIUFightResultNewActivity(this);
        waitDialogUtil.showProgressDialog("正在结算分数...");
        // The first load waits 1000 ms while the progress dialog is already visible. If the page
        // finishes before then, finish removes this runnable and it never runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                /**
                 * 刷新数据(网络请求)
                 */
                refreshData();
            }
        },1000);

    }

    @Override
    public void finish() {
        // Every close through finish, including the back button, runs the cleanup below after the
        // framework call.
        super.finish();
        // Dropping all pending posts stops a delayed refresh from starting after the page is gone.
        handler.removeCallbacksAndMessages(null);
        // The listener is cleared before destroyInstance is called on the same presenter, so this
        // activity is no longer referenced as the result listener.
        presenter.setIUFightResultNewActivity(null);
        presenter.destroyInstance();
    }

    private void initView() {
        // Scales 30 units of a 1080-high design to the real screen height. Multiplying before
        // dividing keeps precision: on a 720-high screen it gives 30 * 720 / 1080 = 20, while 30 /
        // 1080 first would give 0.
        int d30 = 30 * screenHeight / 1080;
        topBarLayout = (LinearLayout) findViewById(R.id.top_bar_layout);
        // The MyUtil layout calls below take screenHeight together with size and margin numbers.
        // The inline paddings in this method use the same n * screenHeight / 1080 pattern.
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 0, 0, 0);
        fightTime = (TextView) findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);
        topBarLeft = (FrameLayout) findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, ViewGroup.LayoutParams.MATCH_PARENT, 77, 86,0,0,0);
        redKillNum = (TextView) findViewById(R.id.red_kill_num);
        MyUtil.setMarginLayoutParamsNoSize(redKillNum, screenHeight,0,0,0, 30);
        topBarMiddle = (FrameLayout) findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 575, 225,0,0,0,0);
        topBarMiddleImg = (ImageView) findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45,0,0,0,0);
        targetKillCount = (TextView) findViewById(R.id.target_kill_count);
        MyUtil.setMarginLayoutParamsNoSize(targetKillCount, screenHeight,0,44,0,0);
        topBarRight = (FrameLayout) findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight,ViewGroup.LayoutParams.WRAP_CONTENT, 77,86,0,0,0);
        blueKillNum = (TextView) findViewById(R.id.blue_kill_num);
        MyUtil.setMarginLayoutParamsNoSize(blueKillNum, screenHeight,0,0,30,0);
        topBarResult = (ImageView) findViewById(R.id.top_bar_result);
        MyUtil.setMarginLayoutParams(topBarResult, screenHeight, 270, 122,0,0,0,0);
        meLayout = (LinearLayout) findViewById(R.id.me_layout);
        // Top padding of 70 design units. On a 1080-high screen that is 70 px; on a 720-high
        // screen it is 46, because the integer division drops the fraction of 46.67.
        meLayout.setPadding(0, 70 * screenHeight / 1080, 0, 0);
        recyclerLayout = (LinearLayout) findViewById(R.id.recycler_layout);
        // Left and top padding use d30, and right and bottom use 23 scaled units. At a height of
        // 1080 this gives 30, 30, 23 and 23 px.
        recyclerLayout.setPadding(d30, d30,
                23 * screenHeight / 1080, 23 * screenHeight / 1080);
        userTeam = findViewById(R.id.user_team);

        userMvp = (ImageView) findViewById(R.id.user_mvp);
        // Unlike the other views, two of the margin arguments here come from dip2px. They depend
        // on screen density, not on screenHeight.
        MyUtil.setMarginLayoutParams(userMvp, screenHeight,
                88, 57, MyUtil.dip2px(this, 6), 0, 0, MyUtil.dip2px(this, 4));
        userPhotoBg = (ImageView) findViewById(R.id.user_photo_bg);
        MyUtil.setMarginLayoutParams(userPhotoBg, screenHeight, 165, 149,0,0,0,0);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        MyUtil.setMarginLayoutParams(userPhoto, screenHeight, 112, 112,0,0,0,0);
        userPhotoOut = (ImageView) findViewById(R.id.user_photo_out);
        MyUtil.setMarginLayoutParams(userPhotoOut, screenHeight, 112, 112,0,0,0,0);
        userPhotoDie = (ImageView) findViewById(R.id.user_photo_die);
        MyUtil.setMarginLayoutParams(userPhotoDie, screenHeight, 112, 112,0,0,0,0);
        userSex = (ImageView) findViewById(R.id.user_sex);
        MyUtil.setMarginLayoutParams(userSex, screenHeight, 32, 32,0,19,0,26);

        userName = (TextView) findViewById(R.id.user_name);
        MyUtil.setMarginLayoutParamsNoSize(userName, screenHeight,10,0,0,0);
        dieCount = (TextView) findViewById(R.id.die_count);
        MyUtil.setMarginLayoutParamsNoSize(dieCount, screenHeight,45,0,0,0);
        userBloodText = (TextView) findViewById(R.id.user_blood_text);
        userBlood = (ProgressBar) findViewById(R.id.user_blood);
        userDevice = (TextView) findViewById(R.id.user_device);
        userExp = (TextView) findViewById(R.id.user_exp);
        redNum = (TextView) findViewById(R.id.red_num);
        blueNum = (TextView) findViewById(R.id.blue_num);
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout, screenHeight,30,58,72,99);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65,0,0,0,0);
        // Both buttons share onClick, which tells them apart by view id.
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65,0,0,18,0);
        btnRefresh.setOnClickListener(this);
    }

    /**
     * Red team list: a vertical LinearLayoutManager plus a VerticalItemDecoration built from 5 dp
     * in pixels and the transparent colour.
     */
    private void initRedRecyclerView() {
        redRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_A);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        redRecyclerView.setLayoutManager(layoutManager);
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(
                MyUtil.dip2px(this, 5), resource.getColor(R.color.transparent), 0,false));
        // The adapter starts on the empty initial list. After each load, setNewData points it at
        // whatever list redDataList then refers to.
        redAdapter = new TeamRedAdapter(redDataList);
        redRecyclerView.setAdapter(redAdapter);
    }

    private void initBlueRecyclerView() {
        blueRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_B);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        blueRecyclerView.setLayoutManager(layoutManager);
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(
                MyUtil.dip2px(this, 5), resource.getColor(R.color.transparent), 0,false));
        // Same setup as the red list, bound to blueDataList.
        blueAdapter = new TeamBlueAdapter(blueDataList);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * Role tag row of the personal panel. Its height comes from the scaled value 40, and its width
     * wraps its content.
     */
    private void initRoleRecyclerView() {
        roleRecyclerView = (RecyclerView) findViewById(R.id.role_recycler);
        MyUtil.setMarginLayoutParamsHeight(roleRecyclerView, screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT, 40,
                0,0,0,0);
        // One span with HORIZONTAL orientation lays all role labels out in a single row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        roleRecyclerView.setLayoutManager(layoutManager);
        // The decoration and the adapter get the same roleList object. The list must therefore be
        // changed in place, never reassigned, or they would stop seeing the labels.
        roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(this, 2), roleList));
        roleAdapter = new RoleItemAdapter(roleList);
        roleRecyclerView.setAdapter(roleAdapter);
    }

    /**
     * Team rows shown by the adapters. refreshData may swap these references for lists from the
     * response, which is why setNewData is always called afterwards.
     */
    private List<FightMemberBean> redDataList = new ArrayList<>();
    private List<FightMemberBean> blueDataList = new ArrayList<>();
    /**
     * Display labels for the current user's roles. The role adapter and its decoration share this
     * list.
     */
    private List<String> roleList = new ArrayList<>();
    private TeamRedAdapter redAdapter;
    private TeamBlueAdapter blueAdapter;
    /**
     * The fight record from the first request. It supplies the title image, the winning team and
     * the start and stop times.
     */
    private FightBean fightBean;
    /**
     * The current user's entry. It is assigned only when a member's user equals
     * presenter.getUserId(), and it drives the result image and the personal panel.
     */
    private FightMemberBean fightMember;
    private WaitDialogUtil waitDialogUtil;
    private UFightingV2Presenter presenter;
    private RoleItemAdapter roleAdapter;
    /**
     * 刷新数据(网络请求)
     */
    public void refreshData(){
        /*战斗详情(网络请求)*/
        RetrofitHttpTask.getFight(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<FightBean>() {
            // Handles the fight record. The second request starts only from here, so fightBean is
            // always set before the member lists are processed.
            @Override
            public void onSuccess(FightBean bean) {
                //页面已关闭则不再处理
                if (!ActivityCollector.isActivityExist(nowClass)){
                    // Returns without touching any view when ActivityCollector no longer holds
                    // this page. In that case the second request is never started.
                    return;
                }
                fightBean=bean;
                // The header title image is chosen from the fight type id through MyUtil.
                topBarMiddleImg.setImageResource(MyUtil.getFightListTitleImg(fightBean.fightTypeId));
                /*获取战斗回顾V2(网络请求)*/
                RetrofitHttpTask.getFightResultV2(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<Map<String, List<FightMemberBean>>>() {
                    // The response map is keyed by team name, "红队" for red and "蓝队" for blue, and
                    // each value is that team's member list.
                    @Override
                    public void onSuccess(Map<String, List<FightMemberBean>> map) {
                        //页面已关闭则不再处理
                        if (!ActivityCollector.isActivityExist(nowClass)){
                            return;
                        }
                        // Both lists are emptied first. A team whose list in the response is empty
                        // then shows zero rows instead of the rows from the last load.
                        if (redDataList.size()>0){
                            redDataList.clear();
                        }
                        if (blueDataList.size()>0){
                            blueDataList.clear();
                        }
                        // A non-empty team list replaces the field by reference. Later steps, such
                        // as moving the user to the front, then act on the response's list object.
                        if (map!=null){
                            if (map.get("红队").size()>0){
                                redDataList=map.get("红队");
                            }
                            if (map.get("蓝队").size()>0){
                                blueDataList=map.get("蓝队");
                            }
                        }
                        /*统计我自己的数据*/
                        List<FightMemberBean> memberList=new ArrayList<>();
                        // Both teams are searched together because the user's team is not known
                        // until the entry is found.
                        memberList.addAll(redDataList);
                        memberList.addAll(blueDataList);
                        for (int i = 0; i < memberList.size(); i++) {
                            // The first entry whose user matches the presenter's user id is taken
                            // as the current user, and the search stops there.
                            if (memberList.get(i).user==presenter.getUserId()){
                                fightMember=memberList.get(i);
                                if (TextUtils.equals(fightMember.team,"红队")){
                                    // Removing and then inserting at index 0 moves the user to the
                                    // top and keeps everyone else in order. For example, red [A,
                                    // B, Me, C] becomes [Me, A, B, C]. The team size stays the
                                    // same.
                                    redDataList.remove(fightMember);
                                    redDataList.add(0,fightMember);
                                }else if (TextUtils.equals(fightMember.team,"蓝队")){
                                    blueDataList.remove(fightMember);
                                    blueDataList.add(0,fightMember);
                                }
                                break;
                            }
                        }
                        /*判断战斗结果*/
                        if (fightBean!=null){
                            // An empty or null winTeam shows the draw image. Otherwise the image
                            // depends on whether winTeam equals the user's team. With no user
                            // entry, the previously set image stays.
                            if (TextUtils.isEmpty(fightBean.winTeam)){
                                topBarResult.setImageResource(R.mipmap.fight_result_review_draw);//平局
                            }else {
                                if (fightMember!=null){
                                    if (TextUtils.equals(fightBean.winTeam,fightMember.team)){
                                        topBarResult.setImageResource(R.mipmap.fight_result_review_success);//胜利
                                    }else {
                                        topBarResult.setImageResource(R.mipmap.fight_result_review_failure);//失败
                                    }
                                }
                            }
                        }
                        /*人数*/
                        redNum.setText("队伍人数：" + redDataList.size());
                        blueNum.setText("队伍人数：" + blueDataList.size());
                        /*统计红蓝击杀数*/
                        countDie("红队");
                        countDie("蓝队");
                        // These calls are needed because the field references may have been
                        // replaced above. Without them the adapters would keep showing the old
                        // lists.
                        redAdapter.setNewData(redDataList);
                        blueAdapter.setNewData(blueDataList);

                        /*开战时长*/
                        if (!TextUtils.isEmpty(fightBean.startTime)&&!TextUtils.isEmpty(fightBean.stopTime)){
                            fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(fightBean.startTime,fightBean.stopTime)));
                        }else {
                            fightTime.setText("开战时长：00:00:00");
                        }
                        // Without a user entry, the dialog is closed here and the personal panel
                        // keeps whatever it showed before.
                        if (fightMember==null){
                            waitDialogUtil.cancelDialog();
                            return;
                        }
                        userName.setText(fightMember.userName);
                        /*阵亡*/
                        dieCount.setText("阵亡：" + fightMember.dieCount);
                        // Only the blue team name picks the blue colour. Any other team value,
                        // including null, gets the red colour.
                        if (TextUtils.equals(fightMember.team,"蓝队")){
                            userTeam.setBackgroundColor(resource.getColor(R.color.colorTeamBlue1));
                        }else {
                            userTeam.setBackgroundColor(resource.getColor(R.color.colorTeamRed1));
                        }
                        /*角色*/
                        roleList.clear();
                        if (fightMember.role!=null){
                            // Each of the four RoleData constants adds its display label. A string
                            // matching none of them adds nothing, and a repeated role adds a
                            // repeated label.
                            for (String role:fightMember.role){
                                if (TextUtils.equals(role,RoleData.VIP)){
                                    roleList.add("首领");
                                }
                                if (TextUtils.equals(role,RoleData.GUNNER)){
                                    roleList.add("炮兵");
                                }
                                if (TextUtils.equals(role,RoleData.MEDIC)){
                                    roleList.add("医疗兵");
                                }
                                if (TextUtils.equals(role,RoleData.COMMANDER)){
                                    roleList.add("指挥官");
                                }
                            }
                        }
                        // The role row is made visible only when there is at least one label. With
                        // none, its visibility is left as it was.
                        if (roleList.size()>0){
                            roleRecyclerView.setVisibility(View.VISIBLE);
                            roleAdapter.setNewData(roleList);
                        }
                        /*设备*/
                        userDevice.setText("设备：" + fightMember.bleName);
                        // A sex value of 0 picks the girl icon. Every other value picks the boy
                        // icon.
                        if (fightMember.sex==0){
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
                        }else {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
                        }
                        /*MVP*/
                        if (fightMember.mvp==0){
                            userMvp.setVisibility(View.INVISIBLE);
                        }else {
                            userMvp.setVisibility(View.VISIBLE);
                        }
                        /*经验*/
                        userExp.setText("经验：+" + fightMember.score + "Exp");
                        /*血量*/
                        userBlood.setProgress(fightMember.hp);
                        userBloodText.setText("血量：" + fightMember.hp + "%");
                        // Bands by hp: above 90 uses style5, 71 to 90 uses style4, 41 to 70 uses
                        // style3, 11 to 40 uses style2, and 1 to 10 uses style1. In every band,
                        // out equal to 1 replaces that drawable with style6. For example, hp 55
                        // with out 0 gives style3, and hp 55 with out 1 gives style6.
                        if (fightMember.hp>90){//>90
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            /*判断是否离线*/
                            if (fightMember.out==1){
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            }else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                            }
                        }else if (fightMember.hp>70&&fightMember.hp<=90){//70-90
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            /*判断是否离线*/
                            if (fightMember.out==1){
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            }else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                            }
                        }else if (fightMember.hp>40&&fightMember.hp<=70){//40-70
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            /*判断是否离线*/
                            if (fightMember.out==1){
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            }else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                            }
                        }else if (fightMember.hp>10&&fightMember.hp<=40){//10-40
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            /*判断是否离线*/
                            if (fightMember.out==1){
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            }else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                            }
                        }else if (fightMember.hp>0&&fightMember.hp<=10){//0-10
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            /*判断是否离线*/
                            if (fightMember.out==1){
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            }else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                            }
                        }else if (fightMember.hp==0){//死亡
                            userPhotoDie.setVisibility(View.VISIBLE);
                            userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
                        }
                        // The dialog is closed only after the whole panel is filled.
                        waitDialogUtil.cancelDialog();
                    }

                    // Errors in the second request only close the dialog, with no message, and
                    // only while the page is still registered.
                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        //页面已关闭则不再处理
                        if (!ActivityCollector.isActivityExist(nowClass)){
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        //页面已关闭则不再处理
                        if (!ActivityCollector.isActivityExist(nowClass)){
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                    }
                });
            }

            // Errors in the first request close the dialog and show the error text as a toast.
            @Override
            public void onError(Throwable e, String errorMsg) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightResultType11HActivity.this, errorMsg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed first request also closes the dialog and shows the returned message.
                // The code is not shown.
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightResultType11HActivity.this, msg);
            }
        });
    }

    /**
     * 统计红蓝击杀数（一方击杀数即另一方阵亡总数）
     */
    private void countDie(String team) {
        // A team's kills are the other team's summed deaths. For example, red members with
        // dieCount 2, 0 and 3 give the blue header a kill count of 5. A team string other than the
        // two names updates nothing.
        if (TextUtils.equals(team,"蓝队")){
            int killCount = 0;//红队阵亡总数即蓝队击杀数
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean member = redDataList.get(i);
                killCount = killCount + member.dieCount;
            }
            blueKillNum.setText("击杀：" + killCount);
        }else if (TextUtils.equals(team,"红队")){
            int killCount = 0;//蓝队阵亡总数即红队击杀数
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean member = blueDataList.get(i);
                killCount = killCount + member.dieCount;
            }
            redKillNum.setText("击杀：" + killCount);
        }
    }

    @Override
    public void onClick(View view) {
        // Back closes the page through finish, which also runs its cleanup. Refresh shows its own
        // dialog and reloads at once, without the one-second delay used at start.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void receiveMvp(int user, String team) {
        // Looks for the user id only in the named team's list. It sets the first match's mvp to 1
        // and redraws that list. Flags already set on other members stay as they are, and an
        // unknown team or id changes nothing.
        if (TextUtils.equals(team,"红队")){
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean member = redDataList.get(i);
                if (member.user==user){
                    member.mvp=1;
                    redDataList.set(i,member);
                    // notifyDataSetChanged rebinds every row, so convert shows the badge for the
                    // changed member.
                    redAdapter.notifyDataSetChanged();
                    //如果是我自己，显示MVP标志
                    if (user==presenter.getUserId()){
                        userMvp.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }else if (TextUtils.equals(team,"蓝队")){
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean member = blueDataList.get(i);
                if (member.user==user){
                    member.mvp=1;
                    blueDataList.set(i,member);
                    blueAdapter.notifyDataSetChanged();
                    //如果是我自己，显示MVP标志
                    if (user==presenter.getUserId()){
                        userMvp.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Binds one red team row from the item_fight_result_type11 layout. It matches TeamBlueAdapter
     * except for the bottom_team colour, so any change to the row must be made in both.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamRedAdapter(@Nullable List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type11, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {
            // Sizes and margins are set again on every bind because rows are recycled views. The
            // photo here uses 72 units where the personal panel uses 112.
            FrameLayout userImgLayout= helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout,screenHeight,98,89,0,0,20,19);

            ImageView userImgBg= helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg,screenHeight,98,89,0,0,0,0);
            ImageView user_img = helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(user_img,screenHeight,72,72,0,0,0,0);
            ImageView userImgOut
                    = helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut,screenHeight,72,72,0,0,0,0);
            ImageView userImgDie
                    = helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie,screenHeight,72,72,0,0,0,0);
            ImageView user_sex= helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(user_sex,screenHeight,22,22,0,5,0,13);

            ImageView userMvp= helper.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp,screenHeight,88,57,
                    MyUtil.dip2px(mContext, 3),0,0,MyUtil.dip2px(mContext, 3));
            ProgressBar userBlood= helper.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood,screenHeight,0,0,18,200);

            // The row's team colour comes from colorTeamRed1, the same colour the panel uses for a
            // red user.
            helper.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color
                    .colorTeamRed1));
            /*头像*/
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, user_img);
            /*用户名*/
            helper.setText(R.id.user_name, item.userName);
            /*阵亡*/
            helper.setText(R.id.die_count, "阵亡：" + item.dieCount);
            /*设备*/
            helper.setText(R.id.device_name, "设备：" + item.bleName);
            // As in the panel, a sex value of 0 picks the girl icon and anything else the boy
            // icon.
            if (item.sex==0){
                user_sex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            }else {
                user_sex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            /*MVP*/
            if (item.mvp==0){
                userMvp.setVisibility(View.INVISIBLE);
            }else {
                userMvp.setVisibility(View.VISIBLE);
            }
            /*角色*/
            List<String> roles = new ArrayList<>();
            RecyclerView roleRecycler = helper.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecycler,screenHeight,0,0,25,170);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            roleRecycler.setLayoutManager(layoutManager);
            // The same view is reused across rows, and each added decoration stacks on top of the
            // previous ones. The earlier decoration is therefore removed before this bind's one is added.
            while (roleRecycler.getItemDecorationCount() > 0) {
                roleRecycler.removeItemDecorationAt(0);
            }
            roleRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roles, false));
            // The adapter and the decoration receive roles while it is still empty. The list is
            // filled below, and the notifyDataSetChanged at the end makes the adapter show the
            // labels.
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roles);
            roleRecycler.setAdapter(roleAdapter);
            // For a role array holding the VIP and MEDIC constants, roles becomes ["首领", "医疗兵"] in
            // that order. Unknown role strings add nothing.
            if (item.role!=null){
                for (String role : item.role){
                    if (TextUtils.equals(role, RoleData.VIP)){
                        roles.add("首领");
                    }
                    if (TextUtils.equals(role,RoleData.GUNNER)){
                        roles.add("炮兵");
                    }
                    if (TextUtils.equals(role,RoleData.MEDIC)){
                        roles.add("医疗兵");
                    }
                    if (TextUtils.equals(role,RoleData.COMMANDER)){
                        roles.add("指挥官");
                    }
                }
            }
            // Needed because the labels were added after setAdapter.
            roleAdapter.notifyDataSetChanged();
            /*经验*/
            helper.setText(R.id.user_exp, "+" + item.score + "Exp");
            /*血量*/
            userBlood.setProgress(item.hp);
            helper.setText(R.id.user_blood_text,"血量："+item.hp+"%");
            if (item.hp>90){//>90
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            }else if (item.hp>70&&item.hp<=90){//70-90
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            }else if (item.hp>40&&item.hp<=70){//40-70
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            }else if (item.hp>10&&item.hp<=40){//10-40
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            }else if (item.hp>0&&item.hp<=10){//0-10
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            }else if (item.hp==0){//死亡
                userImgDie.setVisibility(View.VISIBLE);
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

    /**
     * Blue team counterpart of TeamRedAdapter. Only the bottom_team colour differs.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamBlueAdapter(@Nullable List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type11, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {
            FrameLayout userImgLayout= helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout,screenHeight,98,89,0,0,20,19);

            ImageView userImgBg= helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg,screenHeight,98,89,0,0,0,0);
            ImageView user_img = helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(user_img,screenHeight,72,72,0,0,0,0);
            ImageView userImgOut
                    = helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut,screenHeight,72,72,0,0,0,0);
            ImageView userImgDie
                    = helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie,screenHeight,72,72,0,0,0,0);
            ImageView user_sex= helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(user_sex,screenHeight,22,22,0,5,0,13);

            ImageView userMvp= helper.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp,screenHeight,88,57,
                    MyUtil.dip2px(mContext, 3),0,0,MyUtil.dip2px(mContext, 3));
            ProgressBar userBlood= helper.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood,screenHeight,0,0,18,200);

            // colorTeamBlue1 is also the colour the panel uses for a blue user.
            helper.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color
                    .colorTeamBlue1));

            /*头像*/
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, user_img);
            /*用户名*/
            helper.setText(R.id.user_name, item.userName);
            /*阵亡*/
            helper.setText(R.id.die_count, "阵亡：" + item.dieCount);
            /*设备*/
            helper.setText(R.id.device_name, "设备：" + item.bleName);
            if (item.sex==0){
                user_sex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            }else {
                user_sex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            /*MVP*/
            if (item.mvp==0){
                userMvp.setVisibility(View.INVISIBLE);
            }else {
                userMvp.setVisibility(View.VISIBLE);
            }
            /*角色*/
            List<String> roles = new ArrayList<>();
            RecyclerView roleRecycler = helper.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecycler,screenHeight,0,0,25,170);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            roleRecycler.setLayoutManager(layoutManager);
            // Clears the decorations left from this row's previous bind before adding one tied to
            // the new roles list. Otherwise they would stack on each bind.
            while (roleRecycler.getItemDecorationCount() > 0) {
                roleRecycler.removeItemDecorationAt(0);
            }
            roleRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roles, false));
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roles);
            roleRecycler.setAdapter(roleAdapter);
            // The same mapping from RoleData constants to labels as in the red rows and the panel.
            if (item.role!=null){
                for (String role : item.role){
                    if (TextUtils.equals(role, RoleData.VIP)){
                        roles.add("首领");
                    }
                    if (TextUtils.equals(role,RoleData.GUNNER)){
                        roles.add("炮兵");
                    }
                    if (TextUtils.equals(role,RoleData.MEDIC)){
                        roles.add("医疗兵");
                    }
                    if (TextUtils.equals(role,RoleData.COMMANDER)){
                        roles.add("指挥官");
                    }
                }
            }
            roleAdapter.notifyDataSetChanged();
            /*经验*/
            helper.setText(R.id.user_exp, "+" + item.score + "Exp");
            /*血量*/
            userBlood.setProgress(item.hp);
            helper.setText(R.id.user_blood_text,"血量："+item.hp+"%");
            if (item.hp>90){//>90
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            }else if (item.hp>70&&item.hp<=90){//70-90
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            }else if (item.hp>40&&item.hp<=70){//40-70
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            }else if (item.hp>10&&item.hp<=40){//10-40
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            }else if (item.hp>0&&item.hp<=10){//0-10
                userImgDie.setVisibility(View.INVISIBLE);
                /*判断是否离线*/
                if (item.out==1){
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                }else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            }else if (item.hp==0){//死亡
                userImgDie.setVisibility(View.VISIBLE);
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }
}
