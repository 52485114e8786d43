/*
 * Shows a referee's result screen for one finished fight, with a red-team list beside a blue-team
 * list. onCreate scales the layout to the screen height, builds both lists with empty data and
 * shows a wait dialog, then calls refreshData. refreshData makes two requests in a chain: first
 * the fight record, then the per-team member results, which fill the header (winner images,
 * alive/total counts, fight duration) and hand each team's list to its adapter. The two inner
 * adapters bind one member per row; they read the shared fightBean for survival times, so rows
 * only appear after the fight record has arrived.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.referee;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RFightHistoryType1NewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fight record from the first request in refreshData; stays null until that request succeeds,
     * and both adapters read its start and stop times when binding rows.
     */
    private FightBean fightBean;

    private LinearLayout topBarLayout;
    private TextView fightTime;

    private FrameLayout topBarLeft;
    private TextView redNum;

    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;

    private FrameLayout topBarRight;
    private TextView blueNum;

    private LinearLayout recyclerLayout;

    private ImageView topBarRedResult;
    private ImageView topBarBlueResult;

    private RecyclerView redRecyclerView;
    private TeamRedAdapter redAdapter;
    /**
     * Starts empty so the list shows no rows until results arrive; refreshData may later point
     * this field at the list taken from the response map, which is then handed to the adapter.
     */
    private List<FightMemberBean> redDataList = new ArrayList<>();

    private RecyclerView blueRecyclerView;
    private TeamBlueAdapter blueAdapter;
    private List<FightMemberBean> blueDataList = new ArrayList<>();

    private LinearLayout btnLayout;
    private ImageView btnBack;
    private ImageView btnRefresh;
    private ImageView btnReview;

    /**
     * Fight id read from the "fight_id" intent extra; it defaults to 0 when the extra is missing,
     * and every request and the review screen use it.
     */
    private int fight;

    private WaitDialogUtil waitDialogUtil;
    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before the content view is set, so these window
        // calls come ahead of super.onCreate and setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_fight_result_h);

        // The preference store supplies the user id and token sent with both requests in
        // refreshData.
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        waitDialogUtil = new WaitDialogUtil(this);
        // Views and both RecyclerViews are set up before any data is requested, so the response
        // callbacks always find adapters to fill.
        initView();
        initRedRecyclerView();
        initBlueRecyclerView();

        Intent intent = getIntent();
        fight = intent.getIntExtra("fight_id", 0);

        // The dialog opened here is closed only by a callback of refreshData; after a successful
        // first request it stays open until the second request ends.
        waitDialogUtil.showProgressDialog("正在结算分数...");
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the header, list container and button views and gives each a size or margins
     * through MyUtil, scaled from screenHeight so the landscape layout keeps its proportions on
     * different screens.
     */
    private void initView() {

        topBarLayout = findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout,
                screenHeight,
                55,
                0,
                0,
                0);

        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime,
                screenHeight,
                0,
                141,
                0,
                20);

        topBarLeft = findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft,
                screenHeight,
                -1,
                77,
                86,
                0,
                0,
                0);

        redNum = findViewById(R.id.red_num);
        MyUtil.setMarginLayoutParamsNoSize(redNum,
                screenHeight,
                0,
                0,
                0,
                100);

        topBarMiddle = findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle,
                screenHeight,
                575,
                225,
                0,
                0,
                0,
                0);

        topBarMiddleImg = findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg,
                screenHeight,
                221,
                45,
                0,
                0,
                0,
                0);

        topBarRight = findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight,
                screenHeight,
                -1,
                77,
                86,
                0,
                0,
                0);

        blueNum = findViewById(R.id.blue_num);
        MyUtil.setMarginLayoutParamsNoSize(blueNum,
                screenHeight,
                0,
                0,
                100,
                0);

        topBarRedResult = findViewById(R.id.top_bar_red_result);
        MyUtil.setMarginLayoutParams(topBarRedResult,
                screenHeight,
                270,
                122,
                60,
                0,
                80,
                0);

        topBarBlueResult = findViewById(R.id.top_bar_blue_result);
        MyUtil.setMarginLayoutParams(topBarBlueResult,
                screenHeight,
                270,
                122,
                60,
                0,
                0,
                80);

        recyclerLayout = findViewById(R.id.recycler_layout);
        // Padding is scaled by screenHeight / 1080 with integer division; on a 720-pixel-high
        // screen, 30 * 720 / 1080 = 20 and 23 * 720 / 1080 = 15 (15.33 truncated).
        recyclerLayout.setPadding(screenHeight * 30 / 1080,
                screenHeight * 30 / 1080,
                screenHeight * 23 / 1080,
                screenHeight * 23 / 1080);

        btnLayout = findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout,
                screenHeight,
                30,
                58,
                72,
                99);

        btnBack = findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack,
                screenHeight,
                295,
                65,
                0,
                0,
                0,
                0);
        // All three buttons share this activity as their click listener; onClick tells them apart
        // by view id.
        btnBack.setOnClickListener(this);

        btnRefresh = findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh,
                screenHeight,
                295,
                65,
                0,
                0,
                18,
                0);
        btnRefresh.setOnClickListener(this);

        btnReview = findViewById(R.id.btn_review);
        MyUtil.setMarginLayoutParams(btnReview,
                screenHeight,
                295,
                65,
                0,
                0,
                0,
                0);
        btnReview.setOnClickListener(this);
    }

    /**
     * Both team lists use a vertical LinearLayoutManager with a 5 dp transparent gap decoration,
     * and each adapter is built over its team's current list.
     */
    private void initRedRecyclerView() {
        redRecyclerView = findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The decoration is added once here, while the lists are set up, so refreshing the data
        // does not stack extra spacing.
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5), resource.getColor(R.color.transparent), 0, false));
        redAdapter = new TeamRedAdapter(redDataList);
        redRecyclerView.setAdapter(redAdapter);
    }

    private void initBlueRecyclerView() {
        blueRecyclerView = findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5), resource.getColor(R.color.transparent), 0, false));
        blueAdapter = new TeamBlueAdapter(blueDataList);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        RetrofitHttpTask.getFight(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean bean) {
                // Callbacks can arrive after the user has left the screen; when ActivityCollector
                // no longer reports nowClass, the response is dropped without touching any view.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }

                fightBean = bean;
                // The middle header image is chosen from the fight type id of the record.
                topBarMiddleImg.setImageResource(MyUtil.getFightListTitleImg(fightBean.fightTypeId));

                // Result request for the same fight id; its map is read by the team names "红队" and
                // "蓝队" as keys.
                RetrofitHttpTask.getFightResultV2(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<Map<String, List<FightMemberBean>>>() {
                    @Override
                    public void onSuccess(Map<String, List<FightMemberBean>> map) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // Both lists are emptied first, so a team that comes back with no members
                        // shows zero rows instead of keeping the previous refresh's rows.
                        if (redDataList.size() > 0) {
                            redDataList.clear();
                        }
                        if (blueDataList.size() > 0) {
                            blueDataList.clear();
                        }
                        // A team list from the map replaces the field only when it is non-empty;
                        // otherwise the cleared list stays in place.
                        if (null != map) {
                            if (map.get("红队").size() > 0) {
                                redDataList = map.get("红队");
                            }
                            if (map.get("蓝队").size() > 0) {
                                blueDataList = map.get("蓝队");
                            }
                        }

                        List<FightMemberBean> users = new ArrayList<>();
                        users.addAll(redDataList);
                        users.addAll(blueDataList);

                        // winTeam picks the header images: empty gives a draw on both sides, "蓝队"
                        // marks blue as winner and red as loser, "红队" does the reverse, and any
                        // other value leaves the images as they were.
                        if (fightBean != null) {
                            //winTeam 蓝队
                            //winTeam 红队
                            if (TextUtils.isEmpty(fightBean.winTeam)) {
                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_draw);
                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_draw);
                            } else if (TextUtils.equals(fightBean.winTeam, "蓝队")) {
                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_failure);
                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_success);
                            } else if (TextUtils.equals(fightBean.winTeam, "红队")) {
                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_success);
                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_failure);
                            }
                        }

                        // Header count reads "alive/total": the first number comes from
                        // MyUtil.getExistNum over the team list and the second is the list size,
                        // so 3 and 5 give "3/5".
                        String redExistNum = MyUtil.getExistNum(redDataList) + "/" + redDataList.size();
                        redNum.setText(redExistNum);
                        String blueExistNum = MyUtil.getExistNum(blueDataList) + "/" + blueDataList.size();
                        blueNum.setText(blueExistNum);

                        // setNewData hands the adapters the current list objects, which matters
                        // because the fields above may now point at the lists taken from the
                        // response map.
                        redAdapter.setNewData(redDataList);
                        blueAdapter.setNewData(blueDataList);

                        // The duration is shown only when both start and stop times are present;
                        // MyUtil.getTimeDistance works out the span between the two strings and
                        // getDistanceTime formats it after the "开战时长：" label.
                        if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                            String fightTimer = "开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(fightBean.startTime, fightBean.stopTime));
                            fightTime.setText(fightTimer);
                        } else {
                            fightTime.setText("开战时长：00:00:00");
                        }

                        // Closes the dialog that was opened before the first request, now that
                        // both requests have finished.
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        // On a failed result request the dialog is closed without a message, and
                        // the lists and header keep whatever they showed before.
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                    }
                });

            }

            // A failed fight-record request closes the dialog and shows the error text in a toast;
            // the result request is never made in this case.
            @Override
            public void onError(Throwable e, String errorMsg) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(RFightHistoryType1NewActivity.this, errorMsg);
            }

            @Override
            public void onFailure(int code, String msg) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(RFightHistoryType1NewActivity.this, msg);
            }
        });
    }

    /**
     * Back closes the screen, refresh shows a wait dialog and runs the two requests again, and
     * review opens the fight-result screen for the same fight id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;
            case R.id.btn_review:
                ActivityStartUtil.starFightResultType1Activity(this, fight);
                break;
        }
    }

    /**
     * Binds one red-team member per row. As an inner class it reads the activity's screenHeight,
     * resource and fightBean, so it only works while the activity holds a fight record.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamRedAdapter(List<FightMemberBean> items) {
            super(R.layout.item_fight_result, items);
        }

        /**
         * Runs on every bind of a recycled row, so every size, text, image and visibility is set
         * again each time to overwrite what the row showed for its previous member.
         */
        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {

            FrameLayout userImgLayout = (FrameLayout) helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout,
                    screenHeight,
                    98,
                    89,
                    0,
                    0,
                    20,
                    19);

            ImageView userImgBg = (ImageView) helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg,
                    screenHeight,
                    98,
                    89,
                    0,
                    0,
                    0,
                    0);

            ImageView userImg = (ImageView) helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg,
                    screenHeight,
                    72,
                    72,
                    0,
                    0,
                    0,
                    0);

            ImageView userOut = (ImageView) helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userOut,
                    screenHeight,
                    72,
                    72,
                    0,
                    0,
                    0,
                    0);

            ImageView userDie = (ImageView) helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userDie,
                    screenHeight,
                    72,
                    72,
                    0,
                    0,
                    0,
                    0);

            ImageView userSex = (ImageView) helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex,
                    screenHeight,
                    22,
                    22,
                    0,
                    5,
                    0,
                    13);

            ImageView userMVP = (ImageView) helper.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMVP,
                    screenHeight,
                    88,
                    57,
                    MyUtil.dip2px(mContext, 3),
                    0,
                    0,
                    MyUtil.dip2px(mContext, 3)
            );

            ProgressBar userBlood = (ProgressBar) helper.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood,
                    screenHeight,
                    0,
                    0,
                    18,
                    200);

            // Only this background colour marks the row as red; the rest of the row layout is
            // shared with the blue adapter.
            helper.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamRed1));

            // The avatar goes into the inner image view; the background, out and die images around
            // it are only sized here.
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);

            //职业相关
            List<String> roles = new ArrayList<>();
            // Each member row holds its own horizontal list of role labels, rebuilt from scratch
            // on every bind.
            RecyclerView roleRecycler = ((RecyclerView) helper.getView(R.id.role_recycler));

            MyUtil.setMarginLayoutParamsNoSize(roleRecycler,
                    screenHeight,
                    0,
                    0,
                    25,
                    170);

            // A single-row horizontal StaggeredGridLayoutManager lays the role labels out side by
            // side.
            roleRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // The previous decoration is removed first so a recycled row does not stack another
            // spacing decoration on every bind.
            if (roleRecycler.getItemDecorationCount() > 0) {
                roleRecycler.removeItemDecorationAt(0);
            }
            // The decoration receives the same roles list object that the loop below fills.
            roleRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roles, false));

            // A fresh adapter is attached over the still-empty roles list; the labels are added
            // afterwards and shown by the notifyDataSetChanged call below.
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roles);
            roleRecycler.setAdapter(roleItemAdapter);

            // Each role string is compared with four RoleData constants and mapped to its label;
            // strings matching none are skipped, and a null role list leaves the row with no
            // labels.
            if (item.role != null) {
                for (String r : item.role) {
                    if (TextUtils.equals(r, RoleData.VIP)) {
                        roles.add("首领");
                    }
                    if (TextUtils.equals(r, RoleData.GUNNER)) {
                        roles.add("炮兵");
                    }
                    if (TextUtils.equals(r, RoleData.MEDIC)) {
                        roles.add("医疗兵");
                    }
                    if (TextUtils.equals(r, RoleData.COMMANDER)) {
                        roles.add("指挥官");
                    }
                }
            }
            roleItemAdapter.notifyDataSetChanged();

            // The name row and the device row below show the member's fields as given, with the
            // device name after the "设备：" label.
            helper.setText(R.id.user_name, item.userName);

            // Survival time is counted from the fight start. A member with hp 0 is timed up to
            // hpTime; any other member is timed up to the fight's stopTime. Two times 12 minutes
            // 30 seconds apart give a distance of 750000 ms, which getDistanceTime formats.
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A null or unparseable timestamp (start, hpTime or stopTime) throws
                // ParseException or NullPointerException, and the catch shows "00:00:00" instead.
                try {
                    Date start = sdf.parse(fightBean.startTime);
                    if (item.hp == 0) {
                        Date dead = sdf.parse(item.hpTime);
                        long distance = dead.getTime() - start.getTime();
                        helper.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(distance));
                    } else {
                        Date end = sdf.parse(fightBean.stopTime);
                        long distance = end.getTime() - start.getTime();
                        helper.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(distance));
                    }
                } catch (ParseException | NullPointerException e) {
                    helper.setText(R.id.exist_time, "生存时长：00:00:00");
                }
            } else {
                helper.setText(R.id.exist_time, "生存时长：00:00:00");
            }

            // Values are shown with labels: "设备：" before the device name, "+" and "Exp" around the
            // score, "血量：" and "%" around hp.
            helper.setText(R.id.device_name, "设备：" + item.bleName);

            // A sex value of 0 shows the girl icon; any other value shows the boy icon.
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }

            // INVISIBLE rather than GONE keeps the MVP badge's space, so rows with and without the
            // badge line up.
            if (item.mvp == 0) {
                userMVP.setVisibility(View.INVISIBLE);
            } else {
                userMVP.setVisibility(View.VISIBLE);
            }

            helper.setText(R.id.user_exp, "+" + item.score + "Exp");

            // The progress bar is set straight from hp, and the label below reads for example
            // "血量：55%".
            userBlood.setProgress(item.hp);

            helper.setText(R.id.user_blood_text, "血量：" + item.hp + "%");
            // hp falls into bands: above 90 uses style5, 71 to 90 style4, 41 to 70 style3, 11 to
            // 40 style2 and 1 to 10 style1. When out is 1, any hp above 0 uses style6 instead, so
            // hp 55 gives style3 with out 0 and style6 with out 1.
            if (item.hp > 90) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                userDie.setVisibility(View.VISIBLE);
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

    /**
     * Same row binding as TeamRedAdapter; it differs only in the blue background colour given to
     * bottom_team.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamBlueAdapter(List<FightMemberBean> items) {
            super(R.layout.item_fight_result, items);
        }

        /**
         * Reapplies every size and state on each bind of a recycled row, in the same order and
         * with the same rules as the red adapter.
         */
        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {

            FrameLayout userImgLayout = (FrameLayout) helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout,
                    screenHeight,
                    98,
                    89,
                    0,
                    0,
                    20,
                    19);

            ImageView userImgBg = (ImageView) helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg,
                    screenHeight,
                    98,
                    89,
                    0,
                    0,
                    0,
                    0);

            ImageView userImg = (ImageView) helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg,
                    screenHeight,
                    72,
                    72,
                    0,
                    0,
                    0,
                    0);

            ImageView userOut = (ImageView) helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userOut,
                    screenHeight,
                    72,
                    72,
                    0,
                    0,
                    0,
                    0);

            ImageView userDie = (ImageView) helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userDie,
                    screenHeight,
                    72,
                    72,
                    0,
                    0,
                    0,
                    0);

            ImageView userSex = (ImageView) helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex,
                    screenHeight,
                    22,
                    22,
                    0,
                    5,
                    0,
                    13);

            ImageView userMVP = (ImageView) helper.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMVP,
                    screenHeight,
                    88,
                    57,
                    MyUtil.dip2px(mContext, 3),
                    0,
                    0,
                    MyUtil.dip2px(mContext, 3)
            );

            ProgressBar userBlood = (ProgressBar) helper.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood,
                    screenHeight,
                    0,
                    0,
                    18,
                    200);

            // The blue team colour on bottom_team is the only visual difference from a red row.
            helper.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamBlue1));

            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);

            //职业相关
            List<String> roles = new ArrayList<>();
            RecyclerView roleRecycler = ((RecyclerView) helper.getView(R.id.role_recycler));

            MyUtil.setMarginLayoutParamsNoSize(roleRecycler,
                    screenHeight,
                    0,
                    0,
                    25,
                    170);

            // A single-row horizontal layout manager is set again on each bind for this row's role
            // labels.
            roleRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // The previous decoration is removed first so a recycled row does not stack another
            // spacing decoration on every bind.
            if (roleRecycler.getItemDecorationCount() > 0) {
                roleRecycler.removeItemDecorationAt(0);
            }
            roleRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roles, false));

            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roles);
            roleRecycler.setAdapter(roleItemAdapter);

            // Role strings map to labels exactly as in the red adapter; unknown strings and a null
            // list add nothing.
            if (item.role != null) {
                for (String r : item.role) {
                    if (TextUtils.equals(r, RoleData.VIP)) {
                        roles.add("首领");
                    }
                    if (TextUtils.equals(r, RoleData.GUNNER)) {
                        roles.add("炮兵");
                    }
                    if (TextUtils.equals(r, RoleData.MEDIC)) {
                        roles.add("医疗兵");
                    }
                    if (TextUtils.equals(r, RoleData.COMMANDER)) {
                        roles.add("指挥官");
                    }
                }
            }
            roleItemAdapter.notifyDataSetChanged();

            helper.setText(R.id.user_name, item.userName);

            // Survival time runs from the fight start to hpTime for a member at 0 hp, otherwise to
            // stopTime; a missing start time or any failed parse shows "00:00:00".
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date start = sdf.parse(fightBean.startTime);
                    if (item.hp == 0) {
                        Date dead = sdf.parse(item.hpTime);
                        long distance = dead.getTime() - start.getTime();
                        helper.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(distance));
                    } else {
                        Date end = sdf.parse(fightBean.stopTime);
                        long distance = end.getTime() - start.getTime();
                        helper.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(distance));
                    }
                } catch (ParseException | NullPointerException e) {
                    helper.setText(R.id.exist_time, "生存时长：00:00:00");
                }

            } else {
                helper.setText(R.id.exist_time, "生存时长：00:00:00");
            }

            helper.setText(R.id.device_name, "设备：" + item.bleName);

            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }

            if (item.mvp == 0) {
                userMVP.setVisibility(View.INVISIBLE);
            } else {
                userMVP.setVisibility(View.VISIBLE);
            }

            helper.setText(R.id.user_exp, "+" + item.score + "Exp");

            userBlood.setProgress(item.hp);

            helper.setText(R.id.user_blood_text, "血量：" + item.hp + "%");
            // Same hp bands as the red adapter: style5 down to style1 from above 90 to 1 to 10,
            // style6 whenever out is 1 and hp is above 0, and style0 with the die overlay at 0.
            if (item.hp > 90) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                userDie.setVisibility(View.VISIBLE);
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

}
