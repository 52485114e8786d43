/*
 * Shows one finished match's result full-screen in landscape: the current user's own card, both
 * team rosters, kill counts and a win, loss or draw badge. refreshData makes two requests in a
 * chain. The first loads the match record into fightBean, and its success starts the second, which
 * loads the rosters keyed by team name. That second callback fills the two team lists and the
 * fightMember and roleList fields, which the adapters and the user card then read. The refresh
 * button runs the same chain again, and each completed chain closes the wait dialog that its
 * caller opened.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.user;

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
 * Acts as the click listener for the back and refresh buttons. The two row adapters are inner
 * classes so they can use screenHeight and resource, which this activity inherits rather than
 * declares.
 */
public class UFightHistoryType11NewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View references are bound once in initView and the init*RecyclerView methods. The network
     * callbacks write into them later, so they must be bound before refreshData first runs.
     */
    private LinearLayout topBarLayout;
    private TextView fightTime;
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
    private ImageView userMvp;
    private ImageView userPhotoBg;
    private ImageView userPhoto;
    private ImageView userPhotoOut;
    private ImageView userPhotoDie;
    private ImageView userSex;
    private TextView userName;
    private TextView dieCount;
    private TextView userBloodText;
    private ProgressBar userBlood;
    private TextView userDevice;
    private TextView userExp;
    private RecyclerView roleRecyclerView;
    private TextView redNum;
    private TextView blueNum;
    private LinearLayout btnLayout;
    private ImageView btnBack;
    private ImageView btnRefresh;

    /**
     * Match record from the first request. It is set before the second request is sent, and that
     * request's callback reads the winner and the start and stop times from it.
     */
    private FightBean fightBean;
    /**
     * Progress dialog opened in onCreate and by the refresh button. It is closed by the roster
     * callbacks and by the match-record error callbacks.
     */
    private WaitDialogUtil waitDialogUtil;

    /**
     * Both adapters use the same row layout and differ only in team colour and in how the death
     * overlay is set.
     */
    private TeamRedAdapter redAdapter;
    private TeamBlueAdapter blueAdapter;
    /**
     * Team rosters. The roster callback can replace these references with the lists from the
     * response map, so the adapters get the current lists through setNewData and do not rely on
     * the instances passed at construction.
     */
    private List<FightMemberBean> redDataList = new ArrayList<>();
    private List<FightMemberBean> blueDataList = new ArrayList<>();

    /**
     * This is the current user's row from the latest result. It is only assigned when the user's
     * id is found in a roster. The result callback fills the user card only when it is set.
     */
    private FightMemberBean fightMember;

    private RoleItemAdapter roleAdapter;
    /**
     * One list instance shared by the role strip's adapter and its item decoration. The roster
     * callback clears and refills it in place so both keep seeing the same entries.
     */
    private List<String> roleList = new ArrayList<>();
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Match id from the fight_id intent extra, or 0 when the extra is absent. It is sent with both
     * requests.
     */
    private int fight;

    /**
     * Sets up the window, binds views and lists, reads the match id, and starts the first load
     * with the dialog already showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature, the fullscreen flag and landscape orientation are requested before
        // super.onCreate and setContentView, because window features must be requested before any
        // content is added.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fight_result_type11_h);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        waitDialogUtil = new WaitDialogUtil(this);
        initView();
        initRedRecyclerView();
        initBlueRecyclerView();
        initRoleRecyclerView();
        // Read after the views and adapters exist and before refreshData, which sends this id with
        // both requests.
        fight = getIntent().getIntExtra("fight_id", 0);
        // Opened here because refreshData expects the dialog to be showing already and only its
        // callbacks close it.
        waitDialogUtil.showProgressDialog("正在结算分数...");
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds every view and sizes most of them through MyUtil against screenHeight. The explicit
     * padding below scales design pixels by screenHeight/1080. For example, 70 becomes 46 px on a
     * 720 px high screen: 70*720/1080 is 46.67, which integer division cuts to 46.
     */
    private void initView() {
        topBarLayout = (LinearLayout) findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 0, 0, 0);
        fightTime = (TextView) findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);
        topBarLeft = (FrameLayout) findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, -1, 77, 86, 0, 0, 0);
        redKillNum = (TextView) findViewById(R.id.red_kill_num);
        MyUtil.setMarginLayoutParamsNoSize(redKillNum, screenHeight, 0, 0, 0, 30);
        topBarMiddle = (FrameLayout) findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 575, 225, 0, 0, 0, 0);
        topBarMiddleImg = (ImageView) findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45, 0, 0, 0, 0);
        targetKillCount = (TextView) findViewById(R.id.target_kill_count);
        MyUtil.setMarginLayoutParamsNoSize(targetKillCount, screenHeight, 0, 44, 0, 0);
        topBarRight = (FrameLayout) findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight, -2, 77, 86, 0, 0, 0);
        blueKillNum = (TextView) findViewById(R.id.blue_kill_num);
        MyUtil.setMarginLayoutParamsNoSize(blueKillNum, screenHeight, 0, 0, 30, 0);
        topBarResult = (ImageView) findViewById(R.id.top_bar_result);
        MyUtil.setMarginLayoutParams(topBarResult, screenHeight, 270, 122, 0, 0, 0, 0);

        meLayout = (LinearLayout) findViewById(R.id.me_layout);
        // Multiplication comes before division so small design values are not rounded to 0 first.
        // Computing 70/1080 first would give 0 for any screen.
        meLayout.setPadding(0, screenHeight * 70 / 1080, 0, 0);
        recyclerLayout = (LinearLayout) findViewById(R.id.recycler_layout);
        // Same scaling for each side. At screenHeight 1080 the padding is exactly 30, 30, 23 and
        // 23 px, and on a 720 px screen it is 20, 20, 15 and 15.
        recyclerLayout.setPadding(screenHeight * 30 / 1080, screenHeight * 30 / 1080, screenHeight * 23 / 1080, screenHeight * 23 / 1080);

        userTeam = findViewById(R.id.user_team);
        userMvp = (ImageView) findViewById(R.id.user_mvp);
        MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(this, 6.0F), 0, 0, MyUtil.dip2px(this, 4.0F));
        userPhotoBg = (ImageView) findViewById(R.id.user_photo_bg);
        MyUtil.setMarginLayoutParams(userPhotoBg, screenHeight, 165, 149, 0, 0, 0, 0);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        MyUtil.setMarginLayoutParams(userPhoto, screenHeight, 112, 112, 0, 0, 0, 0);
        userPhotoOut = (ImageView) findViewById(R.id.user_photo_out);
        MyUtil.setMarginLayoutParams(userPhotoOut, screenHeight, 112, 112, 0, 0, 0, 0);
        userPhotoDie = (ImageView) findViewById(R.id.user_photo_die);
        MyUtil.setMarginLayoutParams(userPhotoDie, screenHeight, 112, 112, 0, 0, 0, 0);
        userSex = (ImageView) findViewById(R.id.user_sex);
        MyUtil.setMarginLayoutParams(userSex, screenHeight, 32, 32, 0, 19, 0, 26);
        userName = (TextView) findViewById(R.id.user_name);
        MyUtil.setMarginLayoutParamsNoSize(userName, screenHeight, 10, 0, 0, 0);
        dieCount = (TextView) findViewById(R.id.die_count);
        MyUtil.setMarginLayoutParamsNoSize(dieCount, screenHeight, 45, 0, 0, 0);
        userBloodText = (TextView) findViewById(R.id.user_blood_text);
        userBlood = (ProgressBar) findViewById(R.id.user_blood);
        userDevice = (TextView) findViewById(R.id.user_device);
        userExp = (TextView) findViewById(R.id.user_exp);

        redNum = (TextView) findViewById(R.id.red_num);
        blueNum = (TextView) findViewById(R.id.blue_num);

        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout, screenHeight, 30, 58, 72, 99);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65, 0, 0, 0, 0);
        // Both buttons go through onClick, which tells them apart by view id.
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65, 0, 0, 18, 0);
        btnRefresh.setOnClickListener(this);
    }

    /**
     * Vertical list of red-team rows with 5 dp transparent spacing. The adapter starts with the
     * initial, empty redDataList.
     */
    private void initRedRecyclerView() {
        redRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5.0F), resource.getColor(R.color.transparent), 0, false));
        redAdapter = new TeamRedAdapter(redDataList);
        redRecyclerView.setAdapter(redAdapter);
    }

    /**
     * Mirrors the red list for the blue team, with the same spacing and its own adapter.
     */
    private void initBlueRecyclerView() {
        blueRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5.0F), resource.getColor(R.color.transparent), 0, false));
        blueAdapter = new TeamBlueAdapter(blueDataList);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * One-row horizontal strip of the current user's role labels. The decoration and the adapter
     * both receive roleList, so it must stay the same instance that the roster callback refills.
     */
    private void initRoleRecyclerView() {
        roleRecyclerView = (RecyclerView) findViewById(R.id.role_recycler);
        MyUtil.setMarginLayoutParamsHeight(roleRecyclerView, screenHeight, -2, 40, 0, 0, 0, 0);
        // A staggered grid with one span and horizontal orientation lays the labels out as a
        // single horizontal row.
        roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(this, 2.0F), roleList));
        roleAdapter = new RoleItemAdapter(roleList);
        roleRecyclerView.setAdapter(roleAdapter);
    }

    /**
     * Sends getFight with the stored user id, token and fight id. Only on its success does it send
     * getFightResultV2 with the same three values, so the roster step never runs without a match
     * record. Callers must open the wait dialog first. Error paths close the dialog, and a
     * successful roster response closes it after the screen is filled.
     */
    public void refreshData() {
        RetrofitHttpTask.getFight(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean data) {
                // A response can arrive after the activity has closed. When ActivityCollector no
                // longer reports this class, the response is dropped and no view is touched.
                if (!ActivityCollector.isActivityExist(UFightHistoryType11NewActivity.this.nowClass)) {
                    return;
                }
                fightBean = data;
                // The title image is chosen from the match type by MyUtil.
                topBarMiddleImg.setImageResource(MyUtil.getFightListTitleImg(fightBean.fightTypeId));
                // Sent from inside this callback so that fightBean is already assigned when the
                // roster callback reads winTeam, startTime and stopTime.
                RetrofitHttpTask.getFightResultV2(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<Map<String, List<FightMemberBean>>>() {
                    @Override
                    public void onSuccess(Map<String, List<FightMemberBean>> bean) {
                        if (!ActivityCollector.isActivityExist(UFightHistoryType11NewActivity.this.nowClass)) {
                            return;
                        }
                        // Both lists are cleared in place first. When a team's list in the
                        // response is empty, the cleared list is kept, so no rows from an earlier
                        // refresh stay on screen.
                        if (redDataList.size() > 0) {
                            redDataList.clear();
                        }
                        if (blueDataList.size() > 0) {
                            blueDataList.clear();
                        }
                        if (bean != null) {
                            // The map is read under the red-team and blue-team names. A non-empty
                            // team list replaces the field reference outright, so the adapter goes
                            // on showing its old list until setNewData is called below.
                            if (bean.get("红队").size() > 0) {
                                redDataList = bean.get("红队");
                            }

                            if (bean.get("蓝队").size() > 0) {
                                blueDataList = bean.get("蓝队");
                            }
                        }
                        // Move the current user to the top of their team's list
                        List<FightMemberBean> fightMemberBeans = new ArrayList<>();
                        // Red and then blue are merged so one scan can find the first member whose
                        // user matches the stored user id. The scan stops at that first match.
                        fightMemberBeans.addAll(redDataList);
                        fightMemberBeans.addAll(blueDataList);
                        for (int i = 0; i < fightMemberBeans.size(); i++) {
                            if (fightMemberBeans.get(i).user == sharePreferenceUtil.getUserId()) {
                                fightMember = fightMemberBeans.get(i);
                                // The target list is chosen by the member's team field, not by the
                                // list the member was found in. A team value matching neither name
                                // leaves both lists in response order. For example, a red user at
                                // index 3 is removed and reinserted at index 0, and the members at
                                // 0 to 2 shift down by one.
                                if (TextUtils.equals(fightMember.team, "红队")) {
                                    redDataList.remove(fightMember);
                                    redDataList.add(0, fightMember);
                                } else {
                                    if (TextUtils.equals(fightMember.team, "蓝队")) {
                                        blueDataList.remove(fightMember);
                                        blueDataList.add(0, fightMember);
                                    }
                                }
                                break;
                            }
                        }
                        // An empty winTeam shows the draw badge. Otherwise the badge is success
                        // when winTeam equals the user's team and failure when it does not. If the
                        // user was not found, the badge is left as it was.
                        if (fightBean != null) {
                            if (TextUtils.isEmpty(fightBean.winTeam)) {
                                topBarResult.setImageResource(R.mipmap.fight_result_review_draw);
                            } else {
                                if (fightMember != null) {
                                    if (TextUtils.equals(fightBean.winTeam, fightMember.team)) {
                                        topBarResult.setImageResource(R.mipmap.fight_result_review_success);
                                    } else {
                                        topBarResult.setImageResource(R.mipmap.fight_result_review_failure);
                                    }
                                }
                            }
                        }
                        // The sizes are unchanged by the reordering above, because a member is
                        // only removed and re-added in the same list.
                        redNum.setText("队伍人数：" + redDataList.size());
                        blueNum.setText("队伍人数：" + blueDataList.size());
                        // Each call writes the opposing team's total deaths into one side's kill
                        // label. It must run after the lists are replaced so the sums use this
                        // response.
                        countDie("红队");
                        countDie("蓝队");
                        // Hands the adapters the current list references, which may be new
                        // instances taken from the response map.
                        redAdapter.setNewData(redDataList);
                        blueAdapter.setNewData(blueDataList);
                        // If either time is missing, the label shows 00:00:00. Otherwise MyUtil
                        // measures the gap between start and stop and formats it.
                        if (TextUtils.isEmpty(fightBean.startTime) || TextUtils.isEmpty(fightBean.stopTime)) {
                            fightTime.setText("开战时长：" + "00:00:00");
                        } else {
                            fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(fightBean.startTime, fightBean.stopTime)));
                        }

                        // The user card is filled only when the user was found in a roster above.
                        if (fightMember == null) {
                            waitDialogUtil.cancelDialog();
                            return;
                        }
                        userName.setText(fightMember.userName);
                        dieCount.setText("阵亡：" + fightMember.dieCount);
                        // Any team other than blue, including an unknown value, gets the red card
                        // background.
                        if (TextUtils.equals(fightMember.team, "蓝队")) {
                            userTeam.setBackgroundColor(resource.getColor(R.color.colorTeamBlue1));
                        } else {
                            userTeam.setBackgroundColor(resource.getColor(R.color.colorTeamRed1));
                        }

                        // Cleared before refilling so labels from an earlier refresh do not pile
                        // up. Each role equal to one of the four RoleData constants adds one
                        // label, in the order received, and any other role adds nothing.
                        roleList.clear();
                        if (fightMember.role != null) {
                            for (String role : fightMember.role) {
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
                        // The strip is switched to visible and given the list only when at least
                        // one role mapped to a label.
                        if (roleList.size() > 0) {
                            roleRecyclerView.setVisibility(View.VISIBLE);
                            roleAdapter.setNewData(roleList);
                        }
                        userDevice.setText("设备：" + fightMember.bleName);
                        // A sex of 0 shows the girl icon, and every other value shows the boy
                        // icon.
                        if (fightMember.sex == 0) {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
                        } else {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
                        }
                        // INVISIBLE rather than GONE keeps the badge's space, so the card layout
                        // does not shift between MVP and non-MVP players.
                        if (fightMember.mvp == 0) {
                            userMvp.setVisibility(View.INVISIBLE);
                        } else {
                            userMvp.setVisibility(View.VISIBLE);
                        }

                        // The score is shown as the experience gained, for example "+120Exp" for a
                        // score of 120.
                        userExp.setText("经验：+" + fightMember.score + "Exp");
                        userBlood.setProgress(fightMember.hp);
                        userBloodText.setText("血量：" + fightMember.hp + "%");
                        // Health bands pick the bar drawable: style5 above 90, style4 for 71 to
                        // 90, style3 for 41 to 70, style2 for 11 to 40, style1 for 1 to 10, and
                        // style0 at exactly 0, where the death overlay is also shown. For any
                        // positive hp, out == 1 replaces the band's drawable with style6. For
                        // example, hp 55 gives style3 when out is 0 and style6 when out is 1. A
                        // negative hp matches no branch, so the drawable and overlay stay as they
                        // were.
                        if (fightMember.hp > 90) {
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                            }
                        } else if (fightMember.hp > 70 && fightMember.hp <= 90) {
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                            }
                        } else if (fightMember.hp > 40 && fightMember.hp <= 70) {
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                            }
                        } else if (fightMember.hp > 10 && fightMember.hp <= 40) {
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                            }
                        } else if (fightMember.hp > 0 && fightMember.hp <= 10) {
                            userPhotoDie.setVisibility(View.INVISIBLE);
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                            }
                        } else if (fightMember.hp == 0) {
                            userPhotoDie.setVisibility(View.VISIBLE);
                            userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
                        }
                        // Closed only after the whole user card is filled. The early return above
                        // closes it on its own path.
                        waitDialogUtil.cancelDialog();

                    }

                    @Override
                    public void onError(Throwable throwable, String s) {
                        // A roster error only closes the dialog, with no toast, and only while the
                        // activity is still reported as present.
                        if (!ActivityCollector.isActivityExist(UFightHistoryType11NewActivity.this.nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        if (!ActivityCollector.isActivityExist(UFightHistoryType11NewActivity.this.nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                    }
                });
            }

            @Override
            public void onError(Throwable throwable, String s) {
                // A match-record error closes the dialog and shows the message from the callback.
                // The roster request is never sent on this path.
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightHistoryType11NewActivity.this, s);
            }

            @Override
            public void onFailure(int i, String s) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightHistoryType11NewActivity.this, s);
            }
        });
    }

    // A team's kill count is the total deaths of the opposing team
    private void countDie(String team) {
        // Any team value other than the two team names changes nothing. For example, blue death
        // counts of 2, 0 and 3 give the red label 击杀：5.
        if (TextUtils.equals(team, "蓝队")) {
            int redCount = 0;
            for (int i = 0; i < redDataList.size(); i++) {
                redCount += redDataList.get(i).dieCount;
            }
            blueKillNum.setText("击杀：" + redCount);
        } else if (TextUtils.equals(team, "红队")) {
            int blueCount = 0;
            for (int i = 0; i < blueDataList.size(); i++) {
                blueCount += blueDataList.get(i).dieCount;
            }
            redKillNum.setText("击杀：" + blueCount);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;
        }
    }

    /**
     * Binds one red-team row from item_fight_result_type11. It differs from TeamBlueAdapter in the
     * bottom strip colour and in how the death overlay is set.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamRedAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type11, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, FightMemberBean item) {
            // Sizes are reapplied on every bind because rows are recycled and every value depends
            // on screenHeight.
            FrameLayout userImgLayout = (FrameLayout) baseViewHolder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 98, 89, 0, 0, 20, 19);
            ImageView userImgBg = (ImageView) baseViewHolder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg, screenHeight, 98, 89, 0, 0, 0, 0);
            ImageView userImg = (ImageView) baseViewHolder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userImgOut = (ImageView) baseViewHolder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userImgDie = (ImageView) baseViewHolder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userSex = (ImageView) baseViewHolder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 5, 0, 13);
            ImageView userMvp = (ImageView) baseViewHolder.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3.0F), 0, 0, MyUtil.dip2px(mContext, 3.0F));
            ProgressBar userBlood = (ProgressBar) baseViewHolder.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood, screenHeight, 0, 0, 18, 200);
            // The red strip colour marks this adapter's rows. The blue adapter sets colorTeamBlue1
            // at the same spot.
            baseViewHolder.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamRed1));

            // The avatar is loaded with the application context rather than the row's context.
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);
            baseViewHolder.setText(R.id.user_name, item.userName);
            baseViewHolder.setText(R.id.die_count, "阵亡：" + item.dieCount);
            baseViewHolder.setText(R.id.device_name, "设备：" + item.bleName);
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            if (item.mvp == 0) {
                userMvp.setVisibility(View.INVISIBLE);
            } else {
                userMvp.setVisibility(View.VISIBLE);
            }

            // A new label list, layout manager and RoleItemAdapter are built on each bind, so a
            // recycled row never keeps the previous member's roles.
            List<String> roleList = new ArrayList<>();
            RecyclerView roleRecyclerView = (RecyclerView) baseViewHolder.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView, screenHeight, 0, 0, 25, 170);
            roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // The previous decoration is removed first so a recycled row does not stack another
            // spacing decoration on every bind.
            if (roleRecyclerView.getItemDecorationCount() > 0) {
                roleRecyclerView.removeItemDecorationAt(0);
            }
            // The new decoration gets the same list as the adapter, so both see the labels added
            // below.
            roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2.0F), roleList, false));
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roleList);
            roleRecyclerView.setAdapter(roleAdapter);
            // Labels are added after setAdapter, which is why notifyDataSetChanged follows the
            // loop. It uses the same role-to-label mapping as the user card.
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
            roleAdapter.notifyDataSetChanged();

            baseViewHolder.setText(R.id.user_exp, "+" + item.score + "Exp");
            userBlood.setProgress(item.hp);
            baseViewHolder.setText(R.id.user_blood_text, "血量：" + item.hp + "%");

            // The overlay is set once for every hp value: shown only at exactly 0, and hidden for
            // all others, including negative values.
            userImgDie.setVisibility(item.hp == 0 ? View.VISIBLE : View.INVISIBLE);
            // Same bands as the user card: thresholds at 90, 70, 40, 10 and 0, with out == 1
            // replacing any positive band by style6. For example, hp 8 with out 0 gives style1.
            if (item.hp > 90) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

    /**
     * Binds one blue-team row with the same steps as TeamRedAdapter, using the blue strip colour.
     * Here the death overlay is set inside each health band, so a negative hp matches no band and
     * changes neither the overlay nor the drawable.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamBlueAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type11, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, FightMemberBean item) {
            // Sizes are reapplied on every bind, as in the red adapter, because recycled rows keep
            // their old layout params.
            FrameLayout userImgLayout = (FrameLayout) baseViewHolder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 98, 89, 0, 0, 20, 19);
            ImageView userImgBg = (ImageView) baseViewHolder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg, screenHeight, 98, 89, 0, 0, 0, 0);
            ImageView userImg = (ImageView) baseViewHolder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userImgOut = (ImageView) baseViewHolder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userImgDie = (ImageView) baseViewHolder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView userSex = (ImageView) baseViewHolder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 5, 0, 13);
            ImageView userMvp = (ImageView) baseViewHolder.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3.0F), 0, 0, MyUtil.dip2px(mContext, 3.0F));
            ProgressBar userBlood = (ProgressBar) baseViewHolder.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood, screenHeight, 0, 0, 18, 200);
            // This colour is the only visible team marker on a row. Everything else matches the
            // red adapter.
            baseViewHolder.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamBlue1));

            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);
            baseViewHolder.setText(R.id.user_name, item.userName);
            baseViewHolder.setText(R.id.die_count, "阵亡：" + item.dieCount);
            baseViewHolder.setText(R.id.device_name, "设备：" + item.bleName);
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            if (item.mvp == 0) {
                userMvp.setVisibility(View.INVISIBLE);
            } else {
                userMvp.setVisibility(View.VISIBLE);
            }

            // A new label list and adapter on each bind keep recycled rows from showing the
            // previous member's roles.
            List<String> roleList = new ArrayList<>();
            RecyclerView roleRecyclerView = (RecyclerView) baseViewHolder.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView, screenHeight, 0, 0, 25, 170);
            roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // Removing the first decoration before adding one keeps at most one spacing decoration
            // on the strip across repeated binds.
            if (roleRecyclerView.getItemDecorationCount() > 0) {
                roleRecyclerView.removeItemDecorationAt(0);
            }
            roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2.0F), roleList, false));
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roleList);
            roleRecyclerView.setAdapter(roleAdapter);
            // Maps roles to labels with the same four RoleData checks used for the user card. A
            // null role list leaves the strip empty.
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
            // Needed because the labels were added after the adapter was attached to the strip.
            roleAdapter.notifyDataSetChanged();

            baseViewHolder.setText(R.id.user_exp, "+" + item.score + "Exp");
            userBlood.setProgress(item.hp);
            baseViewHolder.setText(R.id.user_blood_text, "血量：" + item.hp + "%");

            // Health bands with the same thresholds as the red adapter. Each band also hides the
            // overlay, and the 0 band shows it.
            if (item.hp > 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                userImgDie.setVisibility(View.VISIBLE);
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }
}
