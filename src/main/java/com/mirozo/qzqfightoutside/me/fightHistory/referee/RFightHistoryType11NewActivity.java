/*
 * Shows the result screen for one finished fight in landscape full screen. The top bar holds each
 * team's kill total, the target kill count, win, lose or draw badges and the fight duration, and
 * below it each team has a list of member cards. onCreate finds and sizes the views, gives each
 * team list an adapter over the shared redDataList and blueDataList, reads the fight id, then
 * calls refreshData. refreshData chains two RetrofitHttpTask requests: it first fetches the fight
 * record into fightBean, and only when that succeeds does it fetch the per-team members and then
 * update the header, the kill totals from countDie and both adapters. The refresh button reruns
 * the same chain.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.referee;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so the three bottom buttons share one onClick that tells
 * them apart by view id.
 */
public class RFightHistoryType11NewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fight id read from the "fight_id" intent extra, 0 when the extra is absent; both requests in
     * refreshData send it and the review button passes it on.
     */
    private int fight;
    private SharePreferenceUtil sharePreferenceUtil;
    private WaitDialogUtil waitDialogUtil;
    /**
     * Fight record from the first request, kept in a field because the nested result callback
     * reads winTeam, startTime and stopTime from it.
     */
    private FightBean fightBean;
    /**
     * Member lists shown by the two adapters; refreshData clears them and may replace them with
     * the server's lists, and countDie sums dieCount over them.
     */
    private List<FightMemberBean> redDataList = new ArrayList<>();
    private List<FightMemberBean> blueDataList = new ArrayList<>();
    private TeamRedAdapter redAdapter;
    private TeamBlueAdapter blueAdapter;

    //封装成布局参数的view对象
    private LinearLayout topBarLayout;
    private TextView fightTime;
    private FrameLayout topBarLeft;
    private TextView redKillNum;
    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;
    private TextView targetKillCount;
    private FrameLayout topBarRight;
    private TextView blueKillNum;
    private ImageView topBarRedResult;
    private ImageView topBarBlueResult;
    private LinearLayout recyclerLayout;
    private TextView redNum;
    private RecyclerView redRecyclerView;
    private TextView blueNum;
    private RecyclerView blueRecyclerView;
    private LinearLayout btnLayout;
    private ImageView btnBack;
    private ImageView btnRefresh;
    private ImageView btnReview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        // The title removal, full-screen flags and orientation are requested first because window
        // features have to be requested before any content is set; keep these steps ahead of
        // setContentView.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_referee_fight_result_type11_h);//xml与java关联
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);//本地存储
        waitDialogUtil = new WaitDialogUtil(this);

        // Views are found and sized before the lists are set up, and both lists get their adapters
        // before any data arrives, so the response callback only has to swap in data.
        initView();
        //初始化红队列表并绑定适配器
        initRedRecyclerView();
        //初始化蓝队列表并绑定适配器
        initBlueRecyclerView();
        Intent intent = getIntent();
        // Read before refreshData because refreshData sends this field with both requests.
        this.fight = intent.getIntExtra("fight_id", 0);
        // The dialog opened here is closed by whichever callback ends the request chain, on
        // success or on error.
        waitDialogUtil.showProgressDialog("正在结算分数...");
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {//为了适配不同的分辨率手机，所以动态修改各个view的大小以及padding、margin
        topBarLayout = findViewById(R.id.top_bar_layout);
        // Each view is passed to a MyUtil sizing helper together with screenHeight, the same input
        // the explicit padding further down scales by.
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 0, 0, 0);

        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);

        topBarLeft = findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, ViewGroup.LayoutParams.MATCH_PARENT, 77, 86, 0, 0, 0);

        redKillNum = findViewById(R.id.red_kill_num);
        MyUtil.setMarginLayoutParamsNoSize(redKillNum, screenHeight, 0, 0, 0, 30);

        topBarMiddle = findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 575, 225, 0, 0, 0, 0);

        topBarMiddleImg = findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45, 0, 0, 0, 0);

        targetKillCount = findViewById(R.id.target_kill_count);
        MyUtil.setMarginLayoutParamsNoSize(targetKillCount, screenHeight, 0, 44, 0, 0);

        topBarRight = findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight, ViewGroup.LayoutParams.MATCH_PARENT, 77, 86, 0, 0, 0);

        blueKillNum = findViewById(R.id.blue_kill_num);
        MyUtil.setMarginLayoutParamsNoSize(blueKillNum, screenHeight, 0, 0, 30, 0);

        topBarRedResult = findViewById(R.id.top_bar_red_result);
        MyUtil.setMarginLayoutParams(topBarRedResult, screenHeight, 270, 122, 60, 0, 80, 0);

        topBarBlueResult = findViewById(R.id.top_bar_blue_result);
        MyUtil.setMarginLayoutParams(topBarBlueResult, screenHeight, 270, 122, 60, 0, 0, 80);

        recyclerLayout = findViewById(R.id.recycler_layout);
        //按1080的设计高度等比换算padding
        recyclerLayout.setPadding(screenHeight * 30 / 1080, screenHeight * 10 / 1080, screenHeight * 30 / 1080,
                screenHeight * 23 / 1080);

        // Neither team count label gets a sizing call; they are filled in with the member count
        // after the result request.
        redNum = findViewById(R.id.red_num);//红队人数
        blueNum = findViewById(R.id.blue_num);

        btnLayout = findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout, screenHeight, 30, 58, 72, 99);

        btnBack = findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65, 0, 0, 0, 0);
        // All three buttons route to this activity's onClick.
        btnBack.setOnClickListener(this);

        btnRefresh = findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65, 0, 0, 18, 0);
        btnRefresh.setOnClickListener(this);

        btnReview = findViewById(R.id.btn_review);
        MyUtil.setMarginLayoutParams(btnReview, screenHeight, 295, 65, 0, 0, 0, 0);
        btnReview.setOnClickListener(this);
    }

    /**
     * 初始化红队recyclerView并绑定适配器
     */
    private void initRedRecyclerView() {//设置纵向排布和间距，并先设置适配器，后面再更新适配器里面的数据
        redRecyclerView = findViewById(R.id.recyclerView_A);
        //创建默认的线性 LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        redRecyclerView.setLayoutManager(layoutManager);
        // A 5dp gap with a transparent colour, so only the space between cards shows, not a
        // visible divider.
        VerticalItemDecoration verticalDecoration_1 = new VerticalItemDecoration(
                MyUtil.dip2px(this, 5),//间距
                resource.getColor(R.color.transparent),
                0,
                false);
        redRecyclerView.addItemDecoration(verticalDecoration_1);
        // The adapter receives the redDataList instance that exists at this moment; later data
        // reaches it through setNewData in refreshData, not through this reference.
        redAdapter = new TeamRedAdapter(redDataList);
        redRecyclerView.setAdapter(redAdapter);
    }

    /**
     * 初始化蓝队recyclerView并绑定适配器
     */
    private void initBlueRecyclerView() {
        blueRecyclerView = findViewById(R.id.recyclerView_B);
        //创建默认的线性 LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        blueRecyclerView.setLayoutManager(layoutManager);
        VerticalItemDecoration verticalDecoration_1 = new VerticalItemDecoration(
                MyUtil.dip2px(this, 5),//间距
                resource.getColor(R.color.transparent),
                0,
                false);
        blueRecyclerView.addItemDecoration(verticalDecoration_1);
        // Built the same way as the red list, over blueDataList.
        blueAdapter = new TeamBlueAdapter(blueDataList);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * 刷新数据------------------------------------------------------------- 刷新数据
     */
    public void refreshData() {
        // The user id and token are read from local storage on every call, so a refresh always
        // sends the currently stored credentials.
        RetrofitHttpTask.getFight(
                sharePreferenceUtil.getUserId(),//获取本地储存的user_id
                sharePreferenceUtil.getToken(),//获取本地储存的token
                fight,//获取到上一个页面打包传来的int值
                new RetrofitHttpTask.OnResponseListener<FightBean>() {
                    @Override
                    public void onSuccess(FightBean fightBean) {
                        // Returns without touching any view when
                        // ActivityCollector.isActivityExist(nowClass) reports false.
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // Stored before the second request starts, so fightBean is already set
                        // when the result callback runs.
                        RFightHistoryType11NewActivity.this.fightBean = fightBean;
                        //根据枪战类型拿到本次枪战的标题图片
                        topBarMiddleImg.setImageResource(MyUtil.getFightListTitleImg(RFightHistoryType11NewActivity.this.fightBean.fightTypeId));
                        //显示本场枪战要完成的杀敌数
                        targetKillCount.setText(RFightHistoryType11NewActivity.this.fightBean.killCount + "");

                        // Issued only from the success path of the fight request; if the first
                        // request fails, the member lists and badges keep their previous content.
                        RetrofitHttpTask.getFightResultV2(
                                sharePreferenceUtil.getUserId(),
                                sharePreferenceUtil.getToken(),
                                fight,
                                new RetrofitHttpTask.OnResponseListener<Map<String, List<FightMemberBean>>>() {
                                    /**
                                     *
                                     * @param stringListMap 按队伍名称（红队，蓝队）分组的成员列表
                                     */
                                    @Override
                                    public void onSuccess(Map<String, List<FightMemberBean>> stringListMap) {
                                        if (!ActivityCollector.isActivityExist(nowClass)) {
                                            return;
                                        }
                                        // Both lists are emptied first, so a team missing from a
                                        // new response cannot keep members from an earlier
                                        // refresh.
                                        if (redDataList.size() > 0) {//如果列表数据不为空，就清空
                                            redDataList.clear();
                                        }
                                        if (blueDataList.size() > 0) {
                                            blueDataList.clear();
                                        }

                                        if (stringListMap != null) {//如果返回的分组数据不为空
                                            // The map is keyed by the team names "红队" and "蓝队",
                                            // the same strings compared in winTeam and countDie. A
                                            // list is taken from the map only when it has members;
                                            // otherwise the list just cleared stays, so that team
                                            // shows count 0 and no cards.
                                            if (stringListMap.get("红队").size() > 0) {//如果红队有成员
                                                redDataList = stringListMap.get("红队");//获取红队信息列表
                                            }
                                            if (stringListMap.get("蓝队").size() > 0) {//如果蓝队有成员
                                                blueDataList = stringListMap.get("蓝队");//获取蓝队信息列表
                                            }
                                        }
                                        List<FightMemberBean> dataList = new ArrayList<>();
                                        dataList.addAll(redDataList);
                                        dataList.addAll(blueDataList);

                                        if (RFightHistoryType11NewActivity.this.fightBean != null) {///如果拿到的枪战实体类不为空
                                            // An empty winTeam shows the draw badge on both sides.
                                            // "蓝队" marks red as failure and blue as success, and
                                            // "红队" does the reverse. Any other value changes
                                            // neither badge.
                                            if (TextUtils.isEmpty(RFightHistoryType11NewActivity.this.fightBean.winTeam)) {//如果获胜者为空
                                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_draw);//显示平局
                                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_draw);
                                            } else if (TextUtils.equals(RFightHistoryType11NewActivity.this.fightBean.winTeam, "蓝队")) {//如果蓝队获胜
                                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_failure);
                                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_success);
                                            } else if (TextUtils.equals(RFightHistoryType11NewActivity.this.fightBean.winTeam, "红队")) {//如果红队获胜
                                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_success);
                                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_failure);
                                            }
                                        }

                                        // Counts come from the lists just set, so a team with no
                                        // members in the response shows 0.
                                        redNum.setText("队伍人数：" + redDataList.size());
                                        blueNum.setText("队伍人数：" + blueDataList.size());
                                        // Each call shows the totals of the opposite team's
                                        // deaths, so both lists must be final before these two
                                        // calls.
                                        countDie("红队");
                                        countDie("蓝队");

                                        // setNewData gives each adapter the list now held in the
                                        // field and redraws its cards.
                                        redAdapter.setNewData(redDataList);//重新绑定新的数据
                                        blueAdapter.setNewData(blueDataList);

                                        if (!TextUtils.isEmpty(RFightHistoryType11NewActivity.this.fightBean.startTime)
                                                &&
                                                !TextUtils.isEmpty(RFightHistoryType11NewActivity.this.fightBean.stopTime)) {
                                            // The duration is shown only when both timestamps are
                                            // non-empty. MyUtil.getTimeDistance takes start and
                                            // stop, and its result is formatted by
                                            // MyUtil.getDistanceTime; otherwise a zero duration is
                                            // shown.
                                            fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(RFightHistoryType11NewActivity.this.fightBean.startTime, RFightHistoryType11NewActivity.this.fightBean.stopTime)));
                                        } else {
                                            fightTime.setText("开战时长：00:00:00");
                                        }
                                        // Closed only after every view has been updated, so the
                                        // wait dialog covers the whole update.
                                        waitDialogUtil.cancelDialog();//拿到网络请求数据之后就去掉等待对话框
                                    }

                                    @Override
                                    public void onError(Throwable e, String errorMsg) {
                                        // Result request errors only close the dialog and show no
                                        // message, unlike the fight request's errors below.
                                        if (!ActivityCollector.isActivityExist(nowClass)) {
                                            return;
                                        }
                                        waitDialogUtil.cancelDialog();
                                    }

                                    @Override
                                    public void onFailure(int code, String errorMsg) {
                                        if (!ActivityCollector.isActivityExist(nowClass)) {
                                            return;
                                        }
                                        waitDialogUtil.cancelDialog();
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        // Closes the dialog and shows the server's error text. This callback has
                        // no activity check before touching the dialog and the toast.
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(RFightHistoryType11NewActivity.this, errorMsg);
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // Same handling as onError for a response with a failure code.
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(RFightHistoryType11NewActivity.this, errorMsg);
                    }
                });
    }


    /**
     * 统计击杀数-------------------------------------------------------------统计击杀数
     *
     * @param cuiTeam 要统计击杀数的队伍（红队或蓝队）
     */
    private void countDie(String cuiTeam) {//一队的击杀数等于对方队伍成员的阵亡次数之和
        if (TextUtils.equals(cuiTeam, "蓝队")) {//如果现在正在操作的是蓝队
            int dieCount = 0;
            for (int i = 0; i < redDataList.size(); i++) {//遍历红队列表
                dieCount += redDataList.get(i).dieCount;//让dieCount的值加上红队的死亡人数
            }
            blueKillNum.setText("击杀：" + dieCount);
        } else if (TextUtils.equals(cuiTeam, "红队")) {//如果现在正在操作的是红队
            int dieCount = 0;
            for (int i = 0; i < blueDataList.size(); i++) {//同上
                dieCount += blueDataList.get(i).dieCount;
            }
            redKillNum.setText("击杀：" + dieCount);
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids other than the three buttons do nothing.
        switch (view.getId()) {
            case R.id.btn_back://返回
                finish();
                break;
            case R.id.btn_refresh://刷新
                // Reopens the wait dialog and reruns both requests; the current cards stay on
                // screen until the new member data replaces them.
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;
            case R.id.btn_review://回顾枪战
                // Opens the fight review screen for the same fight id; this screen stays in the
                // back stack.
                ActivityStartUtil.starFightResultType1Activity(RFightHistoryType11NewActivity.this, fight);
                break;
            default:
                break;
        }
    }

    /**
     * Binds one red-team member card. The only difference from TeamBlueAdapter is the colour
     * behind bottom_team.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamRedAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type11, data);//传入当前项目的布局和要写入的数据
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {
            FrameLayout userImgLayout = helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 98, 89, 0, 0, 20, 19);
            ImageView userImgBg = helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg, screenHeight, 98, 89, 0, 0, 0, 0);
            ImageView userImg = helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userImgOut = helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userImgDie = helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userSex = helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 5, 0, 13);
            ImageView userMvp = helper.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3), 0, 0, MyUtil.dip2px(mContext, 3));
            ProgressBar userBlool = helper.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlool, screenHeight, 0, 0, 18, 200);

            // The team colour sits on the bottom_team view, which is what tells red cards from
            // blue cards.
            helper.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamRed1));
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);
            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.die_count, "阵亡：" + item.dieCount);
            helper.setText(R.id.device_name, "设备：" + item.bleName);

            // Any sex value other than 0 gets the boy icon.
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            // A new role list for each bind; the decoration and RoleItemAdapter both receive this
            // same instance before it is filled.
            List<String> roleList = new ArrayList<>();
            // The nested role list is configured again on each bind because the row view may come
            // from a different member.
            RecyclerView roleRecyclerView = helper.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView, screenHeight, 0, 0, 25, 170);
            //横向单行排布的 LayoutManager
            roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // Rows are recycled, so the previous decoration is removed first. Adding one on every
            // bind without that would stack the spacing.
            if (roleRecyclerView.getItemDecorationCount() > 0) {//避免复用时重复添加分隔装饰
                roleRecyclerView.removeItemDecorationAt(0);
            }
            HorizontalItemDecoration horizontalDecoration = new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleList, false);
            roleRecyclerView.addItemDecoration(horizontalDecoration);
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roleList);
            roleRecyclerView.setAdapter(roleAdapter);
            // Each role string is compared with all four RoleData constants. An unmatched role
            // adds no label, a repeated role adds its label twice, and a null role array leaves
            // the list empty.
            if (item.role != null) {
                for (String role : item.role) {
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
            // Needed because roleList was filled after the adapter was attached.
            roleAdapter.notifyDataSetChanged();

            // INVISIBLE rather than GONE keeps the badge's space, so cards with and without MVP
            // keep the same layout.
            if (item.mvp == 0) {//如果人是mvp，则显示，否者隐藏
                userMvp.setVisibility(View.INVISIBLE);
            } else {
                userMvp.setVisibility(View.VISIBLE);
            }

            helper.setText(R.id.user_exp, "+" + item.score + "Exp");//经验值
            // The bar and the label both show item.hp; the label appends a percent sign to the raw
            // number.
            userBlool.setProgress(item.hp);//血槽
            helper.setText(R.id.user_blood_text, "血量：" + item.hp + "%");
            //根据血量和是否出局更换人物血槽进度条
            if (item.hp > 90) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {//血量为0
                userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }


        }
    }

    /**
     * Blue-team card binder with the same layout and binding steps as TeamRedAdapter.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamBlueAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type11, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {
            FrameLayout userImgLayout = helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 98, 89, 0, 0, 20, 19);
            ImageView userImgBg = helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg, screenHeight, 98, 89, 0, 0, 0, 0);
            ImageView userImg = helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userImgOut = helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userImgDie = helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userSex = helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 5, 0, 13);
            ImageView userMvp = helper.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3), 0, 0, MyUtil.dip2px(mContext, 3));
            ProgressBar userBlool = helper.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlool, screenHeight, 0, 0, 18, 200);

            // Blue background under bottom_team; this is the only value that differs from the red
            // binder.
            helper.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamBlue1));
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);
            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.die_count, "阵亡：" + item.dieCount);
            helper.setText(R.id.device_name, "设备：" + item.bleName);
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }

            // As in the red binder, this list is handed to the decoration and the adapter first
            // and filled afterwards.
            List<String> roleList = new ArrayList<>();
            RecyclerView roleRecyclerView = helper.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView, screenHeight, 0, 0, 25, 170);
            //横向单行排布的 LayoutManager
            roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // With the old decoration removed, each bind leaves exactly one decoration on the role
            // list.
            if (roleRecyclerView.getItemDecorationCount() > 0) {
                roleRecyclerView.removeItemDecorationAt(0);
            }
            HorizontalItemDecoration horizontalDecoration = new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleList, false);
            roleRecyclerView.addItemDecoration(horizontalDecoration);
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roleList);
            roleRecyclerView.setAdapter(roleAdapter);

            // The role labels are the same four as on red cards, mapped from the same RoleData
            // constants.
            if (item.role != null) {
                for (String role : item.role) {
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
            // Tells the role adapter that roleList has now been filled.
            roleAdapter.notifyDataSetChanged();

            if (item.mvp == 0) {//如果人是mvp，则显示，否者隐藏
                userMvp.setVisibility(View.INVISIBLE);
            } else {
                userMvp.setVisibility(View.VISIBLE);
            }


            helper.setText(R.id.user_exp, "+" + item.score + "Exp");//经验值
            userBlool.setProgress(item.hp);//血槽
            helper.setText(R.id.user_blood_text, "血量：" + item.hp + "%");
            //根据血量和是否出局更换人物血槽进度条
            if (item.hp > 90) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                if (item.out == 1) {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {//血量为0
                userBlool.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }

        }
    }

}
