/*
 * Shows the score summary of one finished fight in landscape. The screen has a header with the
 * fight type, the duration, each team's count and a win, loss or draw badge, plus two team lists
 * and a panel for the signed-in user. onCreate builds and sizes the views, reads the fight id from
 * the intent and calls refreshData, which the refresh button calls again. refreshData fetches the
 * fight record into fightBean and only on success fetches the members split into red and blue
 * teams; this order matters because both team adapters read fightBean while binding rows. The
 * signed-in user is found among the members, moved to the top of their team, stored in fightMember
 * and shown in the personal panel.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.user;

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

/**
 * 历史战局分数页面
 */

public class UFightHistoryType1NewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplies the user id and token sent with both requests, and the id used to find the
     * signed-in user among the returned members.
     */
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Progress dialog opened by onCreate and by the refresh button, and closed by the request
     * callbacks.
     */
    private WaitDialogUtil waitDialogUtil;

    /**
     * Header views. initView passes each one to MyUtil with screenHeight so that its margins and
     * sizes follow the screen height.
     */
    private LinearLayout topBarLayout;
    private FrameLayout topBarLeft;
    private FrameLayout topBarMiddle;
    private FrameLayout topBarRight;
    private TextView fightTime;
    private TextView redNum;
    private TextView blueNum;
    private ImageView topBarMiddleImg;
    /**
     * Result badge set after the member fetch. It shows a draw when fightBean.winTeam is empty;
     * otherwise it shows success or failure by comparing winTeam with the user's team.
     */
    private ImageView topBarResult;

    private LinearLayout meLayout;
    private LinearLayout recyclerLayout;
    /**
     * Each team list is vertical with a 5 dp transparent gap between rows.
     */
    private RecyclerView redRecyclerView;
    private TeamRedAdapter redAdapter;
    /**
     * Red rows. The list starts empty. A refresh replaces it with the response's list when that
     * list is non-empty, so it may no longer be the list the adapter was built with; setNewData
     * hands over whichever list is current.
     */
    private List<FightMemberBean> redDataList = new ArrayList<>();
    private RecyclerView blueRecyclerView;
    private TeamBlueAdapter blueAdapter;
    /**
     * Blue rows, handled the same way as redDataList.
     */
    private List<FightMemberBean> blueDataList = new ArrayList<>();

    /**
     * Personal panel views. They are filled only when the signed-in user is found in the member
     * lists.
     */
    private View userTeam;
    private ImageView userPhotoBg;
    private ImageView userPhoto;
    private ImageView userPhotoOut;
    private ImageView userPhotoDie;
    private ImageView userSex;
    private ImageView userMvp;
    private TextView userName;
    private TextView existTime;
    private TextView userBloodText;
    private ProgressBar userBlood;
    private TextView userExp;
    private TextView userDevice;
    private RecyclerView roleRecyclerView;
    /**
     * Labels for the user's roles, cleared and rebuilt on each successful member fetch. The same
     * list is given to both the role adapter and its item decoration.
     */
    private List<String> roleList = new ArrayList<>();
    private RoleItemAdapter roleAdapter;

    private LinearLayout btnLayout;
    private ImageView btnBack;
    private ImageView btnRefresh;

    /**
     * Fight id read from the "fight_id" intent extra and sent to both requests. A missing extra
     * gives 0.
     */
    private int fight;
    /**
     * Fight record from the first request. The team adapters read its start and stop times while
     * binding, so it must be set before they receive any rows.
     */
    private FightBean fightBean;
    /**
     * The signed-in user's entry in the member lists. Only a match in refreshData assigns it;
     * while it is null the personal panel is not filled.
     */
    private FightMemberBean fightMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because a window feature cannot be requested once the content view
        // exists.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Locks this screen to landscape before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fight_result_h);

        // Fetched before the first request, because refreshData reads the user id and token from
        // it.
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);

        waitDialogUtil = new WaitDialogUtil(this);

        // Views and all three lists are set up before the first request, so the callbacks find
        // non-null views and adapters.
        initView();
        initRedRecyclerView();
        initBlueRecyclerView();
        initRoleRecyclerView();

        // Must be read before refreshData, which sends it with both requests.
        fight = getIntent().getIntExtra("fight_id", 0);

        //等待提示框
        waitDialogUtil.showProgressDialog("正在结算分数...");

        //刷新页面数据
        refreshData();
    }

    /**
     * Only defers to BaseActivity. Responses that arrive after this point are filtered by the
     * activity check at the start of each callback in refreshData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view and sizes it through MyUtil with screenHeight and fixed numbers, so the
     * layout scales with the screen height. Both buttons get this activity as their click
     * listener.
     */
    private void initView() {
        topBarLayout = (LinearLayout) findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 0, 0, 0);
        fightTime = (TextView) findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);
        topBarLeft = (FrameLayout) findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, ViewGroup.LayoutParams.MATCH_PARENT, 77, 86, 0, 0, 0);
        redNum = (TextView) findViewById(R.id.red_num);
        MyUtil.setMarginLayoutParamsNoSize(redNum, screenHeight, 0, 0, 0, 100);
        topBarMiddle = (FrameLayout) findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 575, 225, 0, 0, 0, 0);
        topBarMiddleImg = (ImageView) findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45, 0, 0, 0, 0);
        topBarRight = (FrameLayout) findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT, 77, 86, 0, 0, 0);
        blueNum = (TextView) findViewById(R.id.blue_num);
        MyUtil.setMarginLayoutParamsNoSize(blueNum, screenHeight, 0, 0, 100, 0);
        topBarResult = (ImageView) findViewById(R.id.top_bar_result);
        MyUtil.setMarginLayoutParams(topBarResult, screenHeight, 270, 122, 0, 0, 0, 0);

        meLayout = (LinearLayout) findViewById(R.id.me_layout);
        // The top padding is 70 out of a 1080-pixel height, scaled with integer division. At 720
        // pixels high, 70 * 720 / 1080 gives 46.
        meLayout.setPadding(0, screenHeight * 70 / 1080, 0, 0);
        recyclerLayout = (LinearLayout) findViewById(R.id.recycler_layout);
        // The same scaling applies to all four sides. At 720 pixels high, 30 gives 20 and 23 gives
        // 15 after integer division.
        recyclerLayout.setPadding(screenHeight * 30 / 1080, screenHeight * 30 / 1080,
                screenHeight * 23 / 1080, screenHeight * 23 / 1080);

        userTeam = findViewById(R.id.user_team);
        userMvp = (ImageView) findViewById(R.id.user_mvp);
        // Two of these arguments are dip2px conversions by screen density rather than plain
        // numbers taken with screenHeight.
        MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(this, 6), 0, 0, MyUtil.dip2px(this, 4));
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
        existTime = (TextView) findViewById(R.id.exist_time);
        MyUtil.setMarginLayoutParamsNoSize(existTime, screenHeight, 45, 0, 0, 0);
        userBloodText = (TextView) findViewById(R.id.user_blood_text);
        userBlood = (ProgressBar) findViewById(R.id.user_blood);
        userDevice = (TextView) findViewById(R.id.user_device);
        userExp = (TextView) findViewById(R.id.user_exp);

        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout, screenHeight, 30, 58, 72, 99);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65, 0, 0, 0, 0);
        // Both buttons go to onClick, which tells them apart by view id.
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65, 0, 0, 18, 0);
        btnRefresh.setOnClickListener(this);
    }

    /**
     * Red team list. The adapter starts on redDataList and later receives each response through
     * setNewData.
     */
    private void initRedRecyclerView() {
        redRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加分割线
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5),
                resource.getColor(R.color.transparent), 0, false));
        //创建适配器
        redAdapter = new TeamRedAdapter(redDataList);
        //绑定适配器
        redRecyclerView.setAdapter(redAdapter);
    }

    /**
     * Blue team list, set up exactly like the red one.
     */
    private void initBlueRecyclerView() {
        blueRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加分割线
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5),
                resource.getColor(R.color.transparent), 0, false));
        //创建适配器
        blueAdapter = new TeamBlueAdapter(blueDataList);
        //绑定适配器
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * The user's role labels shown in one horizontal row, a staggered grid with a single span. The
     * decoration and the adapter both receive roleList, which refreshData rebuilds.
     */
    private void initRoleRecyclerView() {
        roleRecyclerView = (RecyclerView) findViewById(R.id.role_recycler);
        MyUtil.setMarginLayoutParamsHeight(roleRecyclerView, screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT, 40, 0, 0, 0, 0);
        //设置布局管理器
        roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        //添加分割线
        roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(UFightHistoryType1NewActivity.this, 2), roleList));
        //创建适配器
        roleAdapter = new RoleItemAdapter(roleList);
        //绑定适配器
        roleRecyclerView.setAdapter(roleAdapter);
    }

    //刷新页面
    public void refreshData() {
        // Two chained requests. The fight record is fetched first, and the member results are
        // requested only inside its success callback, so fightBean is always stored before any
        // team rows reach the adapters.
        RetrofitHttpTask.getFight(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean result) {
                // A response that arrives after the activity is gone is dropped before any view or
                // field is touched.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                fightBean = result;

                // Header title image chosen by MyUtil from the fight type id.
                topBarMiddleImg.setImageResource(MyUtil.getFightListTitleImg(fightBean.fightTypeId));
                //获取战局结果
                RetrofitHttpTask.getFightResultV2(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<Map<String, List<FightMemberBean>>>() {
                    @Override
                    public void onSuccess(Map<String, List<FightMemberBean>> result) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // Old rows are cleared first, so a team that comes back empty shows no
                        // rows instead of the previous refresh's rows.
                        if (redDataList.size() > 0) {
                            redDataList.clear();
                        }
                        if (blueDataList.size() > 0) {
                            blueDataList.clear();
                        }
                        if (result != null) {
                            // Lists are keyed by the Chinese team names. A non-empty list replaces
                            // the field, and an empty one leaves the cleared list in place.
                            if (result.get("红队").size() > 0) {
                                redDataList = result.get("红队");
                            }
                            if (result.get("蓝队").size() > 0) {
                                blueDataList = result.get("蓝队");
                            }
                        }

                        // A new list holding the members of both teams, used only for the search.
                        // This lets the loop edit the team lists without disturbing its own
                        // iteration.
                        List<FightMemberBean> userList = new ArrayList<>();
                        userList.addAll(redDataList);
                        userList.addAll(blueDataList);
                        //找到当前用户并放到所在队伍列表的首位
                        for (int i = 0; i < userList.size(); i++) {
                            // Matches on the member's user field against the stored user id.
                            if (userList.get(i).user == sharePreferenceUtil.getUserId()) {
                                fightMember = userList.get(i);
                                if (TextUtils.equals(fightMember.team, "红队")) {
                                    redDataList.remove(fightMember);
                                    redDataList.add(0, fightMember);
                                } else if (TextUtils.equals(fightMember.team, "蓝队")) {
                                    blueDataList.remove(fightMember);
                                    blueDataList.add(0, fightMember);
                                }

                                break;
                            }
                        }
                        // When winTeam is non-empty but the user was not found, no badge image is
                        // set.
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

                        // Each count is the value MyUtil.getExistNum returns for the list, a
                        // slash, then the list size. If it returns 3 for five members, the text is
                        // 3/5.
                        redNum.setText(MyUtil.getExistNum(redDataList) + "/" + redDataList.size());
                        blueNum.setText(MyUtil.getExistNum(blueDataList) + "/" + blueDataList.size());

                        // The adapters get their data only now, after fightBean is set, because
                        // binding a row reads fightBean.
                        redAdapter.setNewData(redDataList);
                        blueAdapter.setNewData(blueDataList);

                        // The duration needs both times; if either is empty the label shows zero.
                        if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                            fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(fightBean.startTime, fightBean.stopTime)));
                        } else {
                            fightTime.setText("开战时长：00:00:00");
                        }

                        // Without the user, the header and team lists are filled but the personal
                        // panel is left as it was. The dialog is still closed before returning.
                        if (fightMember == null) {
                            waitDialogUtil.cancelDialog();
                            return;
                        }
                        userName.setText(fightMember.userName);
                        // Any team value other than blue gets the red background.
                        if (TextUtils.equals(fightMember.team, "蓝队")) {
                            userTeam.setBackgroundColor(resource.getColor(R.color.colorTeamBlue1));
                        } else {
                            userTeam.setBackgroundColor(resource.getColor(R.color.colorTeamRed1));
                        }

                        // Each known role code adds one label, in the order of fightMember.role. A
                        // code that matches none of the four adds nothing, and a null role list
                        // leaves the labels empty.
                        roleList.clear();
                        if (fightMember.role != null) {
                            for (String str : fightMember.role) {
                                if (TextUtils.equals(str, RoleData.VIP)) {
                                    roleList.add("首领");
                                }
                                if (TextUtils.equals(str, RoleData.GUNNER)) {
                                    roleList.add("炮兵");
                                }
                                if (TextUtils.equals(str, RoleData.MEDIC)) {
                                    roleList.add("医疗兵");
                                }
                                if (TextUtils.equals(str, RoleData.COMMANDER)) {
                                    roleList.add("指挥官");
                                }
                            }
                        }
                        // The row is made visible only when at least one label exists, and only
                        // then is the adapter given the list.
                        if (roleList.size() > 0) {
                            roleRecyclerView.setVisibility(View.VISIBLE);
                            roleAdapter.setNewData(roleList);
                        }

                        // Survival time runs from the fight start to the member's hpTime when hp
                        // is 0, and to the fight stop otherwise. A death 25 minutes 30 seconds
                        // after the start gives a diff of 1,530,000 ms. A null time is replaced by
                        // an empty string, whose parse throws ParseException and leads to the zero
                        // text.
                        if (!TextUtils.isEmpty(fightBean.startTime)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date startTime = sdf.parse(fightBean.startTime);
                                if (fightMember.hp == 0) {
                                    Date hpTime = sdf.parse(fightMember.hpTime == null ? "" : fightMember.hpTime);
                                    long diff = hpTime.getTime() - startTime.getTime();
                                    existTime.setText("生存时长：" + MyUtil.getDistanceTime(diff));
                                } else {
                                    Date stopTime = sdf.parse(fightBean.stopTime == null ? "" : fightBean.stopTime);
                                    long diff = stopTime.getTime() - startTime.getTime();
                                    existTime.setText("生存时长：" + MyUtil.getDistanceTime(diff));
                                }
                            } catch (ParseException e) {
                                existTime.setText("生存时长：00:00:00");
                            }
                        } else {
                            existTime.setText("生存时长：00:00:00");
                        }

                        // String concatenation prints a null bleName as the word null.
                        userDevice.setText("设备：" + fightMember.bleName);
                        // sex 0 shows the girl icon, and any other value shows the boy icon.
                        if (fightMember.sex == 0) {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
                        } else {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
                        }
                        // INVISIBLE, unlike GONE, keeps the MVP icon's space in the layout, so the
                        // neighbouring views do not shift.
                        if (fightMember.mvp == 0) {
                            userMvp.setVisibility(View.INVISIBLE);
                        } else {
                            userMvp.setVisibility(View.VISIBLE);
                        }
                        // For example, a score of 120 shows 经验：+120Exp.
                        userExp.setText("经验：+" + fightMember.score + "Exp");
                        // The bar takes hp as its progress, and the text shows the same number
                        // with a percent sign.
                        userBlood.setProgress(fightMember.hp);
                        userBloodText.setText("血量：" + fightMember.hp + "%");
                        // hp bands pick the bar drawable: above 90 style5, 71 to 90 style4, 41 to
                        // 70 style3, 11 to 40 style2, 1 to 10 style1, each hiding the death
                        // overlay. out == 1 replaces any of these with style6, so hp 55 gives
                        // style3 with out 0 and style6 with out 1. A negative hp matches no branch
                        // and leaves the drawable and overlay as they were.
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

                        //取消等待提示框
                        waitDialogUtil.cancelDialog();
                    }

                    // Failures of the member request only close the dialog. No toast is shown, and
                    // the views keep their current contents.
                    @Override
                    public void onError(Throwable e, String message) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        //取消等待提示框
                        waitDialogUtil.cancelDialog();
                    }

                    // Same handling as onError above.
                    @Override
                    public void onFailure(int code, String error) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        //取消等待提示框
                        waitDialogUtil.cancelDialog();
                    }
                });
            }


            // A failed fight request closes the dialog and shows the returned message as a toast.
            // No member request is made, so all rows and the panel keep their previous contents.
            @Override
            public void onError(Throwable e, String error) {
                //取消等待提示框
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightHistoryType1NewActivity.this, error);
            }

            // Same handling as onError above.
            @Override
            public void onFailure(int code, String error) {
                //取消等待提示框
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightHistoryType1NewActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the page. Refresh shows the dialog again and repeats both requests.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                //刷新
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;
        }
    }

    //红队列表适配器
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        /**
         * Every row inflates item_fight_result. The adapter shows the list given here until
         * setNewData replaces it.
         */
        public TeamRedAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result, data);
        }

        /**
         * Binds one red member row: sizes, background, avatar, role labels, survival time, device,
         * sex icon, MVP icon, experience and the hp bar. It reads fightBean, so it must only run
         * after the outer callback of refreshData has stored the record.
         */
        @Override
        protected void convert(BaseViewHolder helper, final FightMemberBean item) {

            // Sizes are applied again on every bind, including binds of recycled rows.
            FrameLayout imgLayout = helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(imgLayout, screenHeight, 98, 89, 0, 0, 20, 19);
            ImageView imgBg = helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(imgBg, screenHeight, 98, 89, 0, 0, 0, 0);
            ImageView img = helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(img, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView imgOut = helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(imgOut, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView imgDie = helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(imgDie, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView sex = helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(sex, screenHeight, 22, 22, 0, 5, 0, 13);
            ImageView mvp = helper.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(mvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3), 0, 0, MyUtil.dip2px(mContext, 3));
            ProgressBar blood = helper.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(blood, screenHeight, 0, 0, 18, 200);

            // Compared with TeamBlueAdapter, only this background colour differs.
            helper.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamRed1));

            // The avatar is loaded through the application context rather than the activity.
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, img);
            // A fresh label list for each bind, so a recycled row never keeps another member's
            // roles.
            List<String> roleList = new ArrayList<>();
            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenHeight, 0, 0, 25, 170);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // A recycled row view keeps its item decorations, so the previous one is removed
            // first; adding one on every bind would otherwise stack the spacing. The new one holds
            // the role list of the member bound now.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleList, false));
            // A new role adapter is attached before the labels are added. notifyDataSetChanged
            // below makes it redraw once the list is filled.
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roleList);
            recyclerView.setAdapter(roleAdapter);
            if (item.role != null) {
                for (String str : item.role) {
                    if (TextUtils.equals(str, RoleData.VIP)) {
                        roleList.add("首领");
                    }
                    if (TextUtils.equals(str, RoleData.GUNNER)) {
                        roleList.add("炮兵");
                    }
                    if (TextUtils.equals(str, RoleData.MEDIC)) {
                        roleList.add("医疗兵");
                    }
                    if (TextUtils.equals(str, RoleData.COMMANDER)) {
                        roleList.add("指挥官");
                    }
                }
            }
            roleAdapter.notifyDataSetChanged();

            helper.setText(R.id.user_name, item.userName);
            // Same survival-time rule as the personal panel, applied to this row's member. A
            // missing or unparsable time shows zero.
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date startTime = sdf.parse(fightBean.startTime);
                    if (item.hp == 0) {
                        Date hpTime = sdf.parse(item.hpTime == null ? "" : item.hpTime);
                        long diff = hpTime.getTime() - startTime.getTime();
                        helper.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(diff));
                    } else {
                        Date stopTime = sdf.parse(fightBean.stopTime == null ? "" : fightBean.stopTime);
                        long diff = stopTime.getTime() - startTime.getTime();
                        helper.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(diff));
                    }
                } catch (ParseException e) {
                    helper.setText(R.id.exist_time, "生存时长：00:00:00");
                }
            } else {
                helper.setText(R.id.exist_time, "生存时长：00:00:00");
            }
            helper.setText(R.id.device_name, "设备：" + item.bleName);

            // sex 0 shows the girl icon, and any other value shows the boy icon.
            if (item.sex == 0) {
                sex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                sex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            if (item.mvp == 0) {
                mvp.setVisibility(View.INVISIBLE);
            } else {
                mvp.setVisibility(View.VISIBLE);
            }
            // For example, a score of 120 shows +120Exp.
            helper.setText(R.id.user_exp, "+" + item.score + "Exp");
            blood.setProgress(item.hp);
            helper.setText(R.id.user_blood_text, "血量：" + item.hp + "%");
            // Same hp bands as the personal panel. 0 shows the death overlay with style0, and out
            // == 1 turns any positive band into style6.
            if (item.hp > 90) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                imgDie.setVisibility(View.VISIBLE);
                blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

    //蓝队列表适配器
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        /**
         * Blue rows are bound exactly like TeamRedAdapter except for the bottom_team colour.
         */
        public TeamBlueAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result, data);
        }

        /**
         * Binding reads fightBean just as the red adapter does, so rows must reach this adapter
         * only after the fight record is stored.
         */
        @Override
        protected void convert(BaseViewHolder helper, final FightMemberBean item) {

            FrameLayout imgLayout = helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(imgLayout, screenHeight, 98, 89, 0, 0, 20, 19);
            ImageView imgBg = helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(imgBg, screenHeight, 98, 89, 0, 0, 0, 0);
            ImageView img = helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(img, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView imgOut = helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(imgOut, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView imgDie = helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(imgDie, screenHeight, 72, 72, 0, 0, 0, 0);
            ImageView sex = helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(sex, screenHeight, 22, 22, 0, 5, 0, 13);
            ImageView mvp = helper.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(mvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3), 0, 0, MyUtil.dip2px(mContext, 3));
            ProgressBar blood = (ProgressBar) helper.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(blood, screenHeight, 0, 0, 18, 200);

            // Blue background: the only difference between the two team adapters.
            helper.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamBlue1));

            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, img);
            // A fresh label list for each bind, so a recycled row never shows the previous
            // member's roles.
            List<String> roleList = new ArrayList<>();
            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenHeight, 0, 0, 25, 170);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // As in the red adapter, the previous decoration is replaced by one holding this
            // bind's role list.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleList, false));
            // Attached before the labels are added, and refreshed by notifyDataSetChanged once the
            // list is filled.
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roleList);
            recyclerView.setAdapter(roleAdapter);
            if (item.role != null) {
                for (String str : item.role) {
                    if (TextUtils.equals(str, RoleData.VIP)) {
                        roleList.add("首领");
                    }
                    if (TextUtils.equals(str, RoleData.GUNNER)) {
                        roleList.add("炮兵");
                    }
                    if (TextUtils.equals(str, RoleData.MEDIC)) {
                        roleList.add("医疗兵");
                    }
                    if (TextUtils.equals(str, RoleData.COMMANDER)) {
                        roleList.add("指挥官");
                    }
                }
            }
            roleAdapter.notifyDataSetChanged();

            helper.setText(R.id.user_name, item.userName);
            // Survival time ends at hpTime for hp 0 and at the fight stop otherwise. An empty or
            // bad value leads to the zero text.
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date startTime = sdf.parse(fightBean.startTime);
                    if (item.hp == 0) {
                        Date hpTime = sdf.parse(item.hpTime == null ? "" : item.hpTime);
                        long diff = hpTime.getTime() - startTime.getTime();
                        helper.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(diff));
                    } else {
                        Date stopTime = sdf.parse(fightBean.stopTime == null ? "" : fightBean.stopTime);
                        long diff = stopTime.getTime() - startTime.getTime();
                        helper.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(diff));
                    }
                } catch (ParseException e) {
                    helper.setText(R.id.exist_time, "生存时长：00:00:00");
                }
            } else {
                helper.setText(R.id.exist_time, "生存时长：00:00:00");
            }
            helper.setText(R.id.device_name, "设备：" + item.bleName);
            if (item.sex == 0) {
                sex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                sex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            if (item.mvp == 0) {
                mvp.setVisibility(View.INVISIBLE);
            } else {
                mvp.setVisibility(View.VISIBLE);
            }
            // For example, a score of 75 shows +75Exp.
            helper.setText(R.id.user_exp, "+" + item.score + "Exp");
            blood.setProgress(item.hp);
            helper.setText(R.id.user_blood_text, "血量：" + item.hp + "%");
            // Bands as in the red adapter: above 90 style5 down to 1 to 10 style1, style6 for any
            // positive hp when out == 1, and style0 with the overlay at 0.
            if (item.hp > 90) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                imgDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                imgDie.setVisibility(View.VISIBLE);
                blood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

}
