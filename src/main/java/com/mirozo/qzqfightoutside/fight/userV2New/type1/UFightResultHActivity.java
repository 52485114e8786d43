/*
 * Shows the landscape result screen for one finished fight: how long it lasted, the outcome from
 * the current user's side, both teams' member lists and a detail card for the current user.
 * onCreate builds and sizes the views, registers with the shared UFightingV2Presenter, shows a
 * wait dialog and calls refreshData one second later. refreshData chains two requests, first the
 * fight record and then the per-team results. The second callback fills the red and blue lists,
 * moves the current user to the top of their team and fills the card, and both row adapters read
 * the fightBean stored by the first callback. The presenter can push MVP changes through
 * receiveMvp until finish detaches it.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registered as the presenter's result-screen callback in onCreate and removed in finish, so
 * presenter calls such as receiveMvp only reach it in between.
 */
public class UFightResultHActivity extends BaseActivity implements View.OnClickListener, IUFightResultActivity {

    private LinearLayout topBarLayout;
    private TextView fightTime;
    private FrameLayout topBarLeft;
    private TextView redNum;
    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;
    private FrameLayout topBarRight;
    private TextView blueNum;
    private ImageView topBarResult;

    /**
     * meLayout holds the current user's card and recyclerLayout holds the two team lists; both are
     * only padded in initView.
     */
    private LinearLayout meLayout;
    private LinearLayout recyclerLayout;


    /**
     * Views of the current user's detail card, filled near the end of the second refresh callback
     * and only when the user was found in either team.
     */
    private View userTeam;
    private ImageView userMvp;
    private ImageView userPhotoBg;
    private ImageView userPhoto;
    private ImageView userPhotoOut;
    private ImageView userPhotoDie;
    private ImageView userSex;
    private TextView userName;
    private TextView existTime;
    private TextView userBloodText;
    private ProgressBar userBlood;
    private TextView userDevice;
    private TextView userExp;

    private LinearLayout btnLayout;
    private ImageView btnBack;
    private ImageView btnRefresh;

    private RecyclerView redRecyclerView;
    private RecyclerView blueRecyclerView;
    private TeamRedAdapter redAdapter;
    private TeamBlueAdapter blueAdapter;
    /**
     * Start empty and are bound to the adapters in initRed/BlueRecyclerView; a refresh may replace
     * them with the lists from the response map and passes the new list to the adapter with
     * setNewData.
     */
    private List<FightMemberBean> redDataList=new ArrayList<>();
    private List<FightMemberBean> blueDataList=new ArrayList<>();

    private RecyclerView roleRecyclerView;
    private RoleItemAdapter roleAdapter;

    /**
     * Fight record from the first request; the row adapters read its start and stop times in
     * convert, so it must be set before any row is bound.
     */
    private FightBean fightBean;

    private WaitDialogUtil waitDialogUtil;
    private SharePreferenceUtil sharePreferenceUtil;
    private UFightingV2Presenter presenter;

    /**
     * Count of members with hp above zero per team, recomputed on each refresh and not read
     * anywhere else in this class.
     */
    private int redAlive = 0;
    private int blueAlive = 0;

    /**
     * The current user's entry in the latest result lists; stays null when no member's user
     * matches the stored user id.
     */
    private FightMemberBean fightMember;
    /**
     * One list object shared by the role decoration and roleAdapter from initRoleRecyclerView;
     * refreshes clear and refill it rather than replacing it, so both keep seeing the same
     * entries.
     */
    private List<String> roleList=new ArrayList<>();
    /**
     * Created on the main thread in field initialisation, so the delayed first refresh runs on the
     * main looper and may touch views directly.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because
        // Android rejects feature requests once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fight_result_h);
        // The adapters and role list are built before the presenter is fetched, so no presenter
        // callback can land on an uninitialised view.
        sharePreferenceUtil=SharePreferenceUtil.getInstance(this);
        waitDialogUtil=new WaitDialogUtil(this);
        initView();
        initRedRecyclerView();
        initBlueRecyclerView();
        initRoleRecyclerView();
        presenter = UFightingV2Presenter.getInstance(getApplicationContext());
        presenter.setIUFightResultNewActivity(this);
        // The dialog is dismissed by every callback of refreshData, including the early exit when
        // the current user is missing from the results.
        waitDialogUtil.showProgressDialog("正在结算分数...");
        // The first load is delayed by 1000 ms; finish removes this callback so it cannot fire
        // after the user has backed out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        },1000);
    }

    @Override
    public void finish() {
        // Pending handler work is cleared and the presenter is detached after finishing, so no
        // delayed refresh or MVP push reaches this screen later; the presenter is then told to
        // destroy its instance.
        super.finish();
        handler.removeCallbacksAndMessages(null);
        // 取消管理
        presenter.setIUFightResultNewActivity(null);
        presenter.destroyInstance();
    }

    /**
     * Looks up every view and sizes it through MyUtil relative to screenHeight, then makes this
     * activity the click listener of the back and refresh buttons.
     */
    private void initView() {
        topBarLayout=findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout,screenHeight,55,0,0,0);
        fightTime=findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime,screenHeight,0,141,0,20);
        topBarLeft=findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft,screenHeight,LinearLayout.LayoutParams.MATCH_PARENT,77,86,0,0,0);
        redNum=findViewById(R.id.red_num);
        MyUtil.setMarginLayoutParamsNoSize(redNum,screenHeight,0,0,0,100);
        topBarMiddle=findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle,screenHeight,575,225,0,0,0,0);
        topBarMiddleImg=findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg,screenHeight,221,45,0,0,0,0);
        topBarRight=findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight,screenHeight,LinearLayout.LayoutParams.WRAP_CONTENT,77,86,0,0,0);
        blueNum=findViewById(R.id.blue_num);
        MyUtil.setMarginLayoutParamsNoSize(blueNum,screenHeight,0,0,100,0);
        topBarResult=findViewById(R.id.top_bar_result);
        MyUtil.setMarginLayoutParams(topBarResult,screenHeight,270,122,0,0,0,0);
        meLayout=findViewById(R.id.me_layout);
        // Scales a 70-unit top padding from a 1080-pixel reference height; on a 720-pixel screen
        // this is 720*70/1080 = 46 after integer division.
        meLayout.setPadding(0,screenHeight*70/1080,0,0);
        recyclerLayout=findViewById(R.id.recycler_layout);
        // Same 1080-based scaling with 30 units on the left and top and 23 units on the right and
        // bottom; on a 1440-pixel screen that is 40 and 30 pixels.
        recyclerLayout.setPadding(screenHeight*30/1080,screenHeight*30/1080,screenHeight*23/1080,screenHeight*23/1080);
        
        userTeam=findViewById(R.id.user_team);
        userMvp=findViewById(R.id.user_mvp);
        MyUtil.setMarginLayoutParams(userMvp,screenHeight,88,57,MyUtil.dip2px(this,6),0,0,MyUtil.dip2px(this,4));
        userPhotoBg=findViewById(R.id.user_photo_bg);
        MyUtil.setMarginLayoutParams(userPhotoBg,screenHeight,165,149,0,0,0,0);
        userPhoto=findViewById(R.id.user_photo);
        MyUtil.setMarginLayoutParams(userPhoto,screenHeight,112,112,0,0,0,0);
        userPhotoOut=findViewById(R.id.user_photo_out);
        MyUtil.setMarginLayoutParams(userPhotoOut,screenHeight,112,112,0,0,0,0);
        userPhotoDie=findViewById(R.id.user_photo_die);
        MyUtil.setMarginLayoutParams(userPhotoDie,screenHeight,112,112,0,0,0,0);
        userSex=findViewById(R.id.user_sex);
        MyUtil.setMarginLayoutParams(userSex,screenHeight,32,32,0,19,0,26);
        userName=findViewById(R.id.user_name);
        MyUtil.setMarginLayoutParamsNoSize(userName,screenHeight,10,0,0,0);
        existTime=findViewById(R.id.exist_time);
        MyUtil.setMarginLayoutParamsNoSize(existTime,screenHeight,45,0,0,0);
        userBloodText=findViewById(R.id.user_blood_text);
        userBlood=findViewById(R.id.user_blood);
        userDevice=findViewById(R.id.user_device);
        userExp=findViewById(R.id.user_exp);
        
        btnLayout=findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout,screenHeight,30,58,72,99);
        btnBack=findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack,screenHeight,295,65,0,0,0,0);
        btnBack.setOnClickListener(this);
        btnRefresh=findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh,screenHeight,295,65,0,0,18,0);
        btnRefresh.setOnClickListener(this);

    }

    /**
     * Both team lists use a vertical LinearLayoutManager with a transparent 5dp spacing decoration
     * and share the same row layout through their adapters.
     */
    private void initRedRecyclerView() {
        redRecyclerView=findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5), resource.getColor(R.color.transparent),0,false));
        redAdapter=new TeamRedAdapter(redDataList);
        redRecyclerView.setAdapter(redAdapter);
    }

    private void initBlueRecyclerView() {
        blueRecyclerView=findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5), resource.getColor(R.color.transparent),0,false));
        blueAdapter=new TeamBlueAdapter(blueDataList);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * A one-row horizontal StaggeredGridLayoutManager lays the current user's role labels side by
     * side; the decoration and adapter both get roleList so they stay in step.
     */
    private void initRoleRecyclerView() {
        roleRecyclerView=findViewById(R.id.role_recycler);
        MyUtil.setMarginLayoutParamsHeight(roleRecyclerView,screenHeight,RecyclerView.LayoutParams.WRAP_CONTENT,40,0,0,0,0);
        roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(this,2), roleList));
        roleAdapter=new RoleItemAdapter(roleList);
        roleRecyclerView.setAdapter(roleAdapter);
    }

    /**
     * Chains two requests: getFight stores fightBean and the title image, and only on success does
     * getFightResultV2 fill the lists and the user card. Outer errors dismiss the dialog and toast
     * the message; inner errors only dismiss the dialog, leaving the previous data on screen.
     */
    public void refreshData() {
        RetrofitHttpTask.getFight(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean bean) {
                // Returns early when the collector no longer reports this activity, so a slow
                // response does not touch views of a closed screen.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                fightBean = bean;
                topBarMiddleImg.setImageResource(MyUtil.getFightListTitleImg(fightBean.fightTypeId));
                RetrofitHttpTask.getFightResultV2(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<Map<String, List<FightMemberBean>>>() {
                    @Override
                    public void onSuccess(Map<String, List<FightMemberBean>> mapBeans) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // Clears the old lists first, so if the map is null the screen shows empty
                        // teams instead of stale members.
                        if (redDataList.size() > 0) {
                            redDataList.clear();
                        }
                        if (blueDataList.size() > 0) {
                            blueDataList.clear();
                        }
                        if (mapBeans != null) {
                            // A team's list is only swapped in when it has members; otherwise the
                            // cleared list stays in place.
                            if (mapBeans.get("红队").size() > 0)
                                redDataList = mapBeans.get("红队");
                            if (mapBeans.get("蓝队").size() > 0)
                                blueDataList = mapBeans.get("蓝队");
                        }
                        // Joins both teams in red-then-blue order only to find the current user;
                        // the break keeps the first match.
                        List<FightMemberBean> dataList=new ArrayList<>();
                        dataList.addAll(redDataList);
                        dataList.addAll(blueDataList);
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).user == sharePreferenceUtil.getUserId()) {
                                fightMember = dataList.get(i);
                                // Moves the current user to index 0 of their own team, so a red
                                // list of A, B, Me becomes Me, A, B; a team value other than the
                                // two keys leaves the order unchanged.
                                if (TextUtils.equals(fightMember.team,"红队")) {
                                    redDataList.remove(fightMember);
                                    redDataList.add(0, fightMember);
                                } else if (TextUtils.equals(fightMember.team,"蓝队")) {
                                    blueDataList.remove(fightMember);
                                    blueDataList.add(0, fightMember);
                                }
                                break;
                            }
                        }

                        if (fightBean != null) {
                            // An empty winTeam shows the draw image; otherwise success or failure
                            // depends on whether winTeam equals the user's team. With a winner but
                            // no matching user, the result image is not changed.
                            if (TextUtils.isEmpty(fightBean.winTeam)) {
                                topBarResult.setImageResource(R.mipmap.fight_result_review_draw);
                            }
                            else {
                                if (fightMember != null) {
                                    if (TextUtils.equals(fightBean.winTeam, fightMember.team)) {
                                        topBarResult.setImageResource(R.mipmap.fight_result_review_success);
                                    } else {
                                        topBarResult.setImageResource(R.mipmap.fight_result_review_failure);
                                    }
                                }
                            }
                        }
                        // Each label shows MyUtil.getExistNum of the team list, a slash and the
                        // team size, using the already reordered lists.
                        redNum.setText(MyUtil.getExistNum(redDataList) + "/" + redDataList.size());
                        blueNum.setText(MyUtil.getExistNum(blueDataList) + "/" + blueDataList.size());
                        // setNewData hands the possibly replaced list objects to the adapters,
                        // which then bind rows through convert.
                        redAdapter.setNewData(redDataList);
                        blueAdapter.setNewData(blueDataList);

                        // Counts members with hp above zero; hp values 100, 0 and 35 give a count
                        // of 2.
                        redAlive = 0;
                        for (int i = 0; i < redDataList.size(); i++) {
                            if (redDataList.get(i).hp > 0) {
                                redAlive++;
                            }
                        }
                        blueAlive = 0;
                        for (int i = 0; i < blueDataList.size(); i++) {
                            if (blueDataList.get(i).hp > 0) {
                                blueAlive++;
                            }
                        }

                        // The duration is shown only when both start and stop times are present;
                        // otherwise the text falls back to zeros.
                        if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                            fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(fightBean.startTime, fightBean.stopTime)));
                        } else {
                            fightTime.setText("开战时长：00:00:00");
                        }

                        // Without a matching user the card is left as it was and the dialog is
                        // closed here, because the normal close at the end is skipped.
                        if (fightMember == null) {
                            waitDialogUtil.cancelDialog();
                            return;
                        }
                        userName.setText(fightMember.userName);
                        // Any team other than the blue key, including null, gets the red
                        // background.
                        if (TextUtils.equals(fightMember.team,"蓝队")) {
                            userTeam.setBackgroundColor(resource.getColor(R.color.colorTeamBlue1));
                        }
                        else {
                            userTeam.setBackgroundColor(resource.getColor(R.color.colorTeamRed1));
                        }

                        // Rebuilds the role labels from the member's role codes; a code matching
                        // several constants adds several labels, and a code matching none is
                        // skipped.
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
                        // The recycler is only made visible when there are labels; an empty list
                        // leaves its visibility as it was.
                        if (roleList.size() > 0) {
                            roleRecyclerView.setVisibility(View.VISIBLE);
                            roleAdapter.setNewData(roleList);
                        }

                        // Survival time needs a start time plus either a death (hp 0) or a stop
                        // time. A dead member is measured to hpTime, a living one to the fight's
                        // stopTime; an hpTime 12 min 30 s after startTime gives 750000 ms.
                        if (!TextUtils.isEmpty(fightBean.startTime) && (fightMember.hp == 0 || !TextUtils.isEmpty(fightBean.stopTime))) {
                            // Both times are parsed with the same pattern and zone, so only their
                            // difference reaches getDistanceTime.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date startDate = sdf.parse(fightBean.startTime);
                                if (fightMember.hp == 0) {
                                    Date endDate = sdf.parse(fightMember.hpTime);
                                    long stopTime = endDate.getTime() - startDate.getTime();
                                    existTime.setText("生存时长：" + MyUtil.getDistanceTime(stopTime));
                                } else {
                                    Date endDate = sdf.parse(fightBean.stopTime);
                                    long stopTime = endDate.getTime() - startDate.getTime();
                                    existTime.setText("生存时长：" + MyUtil.getDistanceTime(stopTime));
                                }
                            } catch (ParseException e) {
                                existTime.setText("生存时长：00:00:00");
                            }
                        } else {
                            existTime.setText("生存时长：00:00:00");
                        }
                        userDevice.setText("设备：" + fightMember.bleName);

                        // sex 0 selects the girl icon; every other value selects the boy icon.
                        if (fightMember.sex == 0) {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
                        } else {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
                        }

                        // INVISIBLE rather than GONE keeps the badge's space, so the card layout
                        // does not shift when the MVP state changes.
                        if (fightMember.mvp == 0) {
                            userMvp.setVisibility(View.INVISIBLE);
                        } else {
                            userMvp.setVisibility(View.VISIBLE);
                        }
                        userExp.setText("经验：+" + fightMember.score + "Exp");

                        // Picks the bar drawable by hp band: above 90, 71-90, 41-70, 11-40 and
                        // 1-10 each have their own style, and out equal to 1 replaces all of these
                        // with style6. hp 0 shows the die overlay with style0, and a negative hp
                        // matches no band, leaving the drawable and overlay unchanged. Example: hp
                        // 75 with out 0 gives style4.
                        userBlood.setProgress(fightMember.hp);
                        userBloodText.setText("血量：" + fightMember.hp + "%");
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

                        // Closes the dialog only after the whole card is filled, so the user sees
                        // the finished screen when it disappears.
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onError(Throwable throwable, String errorString) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                    }
                });
            }

            // Failures of the first request end the refresh without changing fightBean, so the
            // lists keep their previous contents.
            @Override
            public void onError(Throwable throwable, String errorString) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightResultHActivity.this, errorString);
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightResultHActivity.this, errorString);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back goes through finish, which also detaches the presenter; refresh shows its own
        // dialog text before calling refreshData, unlike the first load in onCreate.
        switch (v.getId()) {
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
     * Marks the member with this user id in the named team as MVP and redraws that whole list; a
     * team name other than the two keys, or an id not in the list, changes nothing. The card badge
     * is shown only when the id equals the presenter's user id.
     */
    @Override
    public void receiveMvp(int userId, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean redBean = redDataList.get(i);
                if (redBean.user == userId) {
                    redBean.mvp = 1;
                    // Writes the same object back at its index; the mvp change is already on it,
                    // and notifyDataSetChanged makes convert show the badge.
                    redDataList.set(i, redBean);
                    redAdapter.notifyDataSetChanged();
                    if (userId == presenter.getUserId()) {
                        userMvp.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int j = 0; j < blueDataList.size(); j++) {
                FightMemberBean blueBean = blueDataList.get(j);
                if (blueBean.user == userId) {
                    blueBean.mvp = 1;
                    blueDataList.set(j, blueBean);
                    blueAdapter.notifyDataSetChanged();
                    if (userId == presenter.getUserId()) {
                        userMvp.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Binds a red team row; it matches TeamBlueAdapter except for the red bottom color.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {
        public TeamRedAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FightMemberBean fightMemberBean) {
            // Each bind sizes the row's views relative to screenHeight again, because recycled
            // rows carry no guarantee about earlier sizing.
            FrameLayout userImgLayout=holder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout,screenHeight,98,89,0,0,20,19);
            ImageView userImgBg=holder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg,screenHeight,98,89,0,0,0,0);
            ImageView userImg=holder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg,screenHeight,72,72,0,0,0,0);
            ImageView userImgOut=holder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut,screenHeight,72,72,0,0,0,0);
            ImageView userImgDie=holder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie,screenHeight,72,72,0,0,0,0);
            ImageView imgSex=holder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(imgSex,screenHeight,22,22,0,5,0,13);
            ImageView imgMvp=holder.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(imgMvp,screenHeight,88,57,MyUtil.dip2px(mContext,3),0,0,MyUtil.dip2px(mContext,3));
            ProgressBar bloodProBar=holder.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(bloodProBar,screenHeight,0,0,18,200);
            holder.setBackgroundColor(R.id.bottom_team,resource.getColor(R.color.colorTeamRed1));
            MyUtil.setAvatar(getApplicationContext(), fightMemberBean.userPhoto, userImg);

            // A new label list and RoleItemAdapter are made for every bind, so a recycled row
            // never shows the previous member's roles.
            List<String> roleDataList=new ArrayList<>();
            RoleItemAdapter roleItemAdapter;
            RecyclerView roleRecyclerView=holder.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView,screenHeight,0,0,25,170);
            roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // Rows are recycled, so the previous bind's spacing decoration is removed before this
            // bind's one is added. Keeping both would stack the gaps.
            if (roleRecyclerView.getItemDecorationCount() > 0) {
                roleRecyclerView.removeItemDecorationAt(0);
            }
            roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext,2), roleDataList,false));
            roleItemAdapter=new RoleItemAdapter(roleDataList);
            roleRecyclerView.setAdapter(roleItemAdapter);
            // Labels are added after setAdapter, which is why notifyDataSetChanged follows the
            // loop.
            if (fightMemberBean.role != null) {
                for (String role : fightMemberBean.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roleDataList.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roleDataList.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roleDataList.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roleDataList.add("指挥官");
                    }
                }
            }
            roleItemAdapter.notifyDataSetChanged();

            holder.setText(R.id.user_name, fightMemberBean.userName);
            // Same survival-time rule as the user card, using the outer fightBean set by the first
            // request; rows only exist after setNewData, which runs after fightBean is assigned.
            if (!TextUtils.isEmpty(fightBean.startTime) && (fightMemberBean.hp == 0 || !TextUtils.isEmpty(fightBean.stopTime))) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date startDate = sdf.parse(fightBean.startTime);
                    if (fightMemberBean.hp == 0) {
                        Date hpDate = sdf.parse(fightMemberBean.hpTime);
                        long stopTime = hpDate.getTime() - startDate.getTime();
                        holder.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(stopTime));
                    } else {
                        Date endDate = sdf.parse(fightBean.stopTime);
                        long stopTime = endDate.getTime() - startDate.getTime();
                        holder.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(stopTime));
                    }
                } catch (ParseException e) {
                    holder.setText(R.id.exist_time, "生存时长：00:00:00");
                }
            } else {
                holder.setText(R.id.exist_time, "生存时长：00:00:00");
            }
            holder.setText(R.id.device_name, "设备：" + fightMemberBean.bleName);
            if (fightMemberBean.sex == 0) {
                imgSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                imgSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }

            if (fightMemberBean.mvp == 0) {
                imgMvp.setVisibility(View.INVISIBLE);
            } else {
                imgMvp.setVisibility(View.VISIBLE);
            }
            // Unlike the user card, the row shows only the score with a plus sign and Exp, without
            // the leading label.
            holder.setText(R.id.user_exp, "+" + fightMemberBean.score + "Exp");

            bloodProBar.setProgress(fightMemberBean.hp);
            holder.setText(R.id.user_blood_text, "血量：" + fightMemberBean.hp + "%");
            // Same hp bands and out override as the user card, applied to this row's bar and die
            // overlay.
            if (fightMemberBean.hp > 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (fightMemberBean.hp > 70 && fightMemberBean.hp <= 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (fightMemberBean.hp > 40 && fightMemberBean.hp <= 70) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (fightMemberBean.hp > 10 && fightMemberBean.hp <= 40) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (fightMemberBean.hp > 0 && fightMemberBean.hp <= 10) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (fightMemberBean.hp == 0) {
                userImgDie.setVisibility(View.VISIBLE);
                bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

    /**
     * Binds a blue team row; it matches TeamRedAdapter except for the blue bottom color.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {
        public TeamBlueAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FightMemberBean fightMemberBean) {
            // Sizes the avatar frame, icons and bar exactly as the red adapter does, so the two
            // columns line up.
            FrameLayout userImgLayout=holder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout,screenHeight,98,89,0,0,20,19);
            ImageView userImgBg=holder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg,screenHeight,98,89,0,0,0,0);
            ImageView userImg=holder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg,screenHeight,72,72,0,0,0,0);
            ImageView userImgOut=holder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut,screenHeight,72,72,0,0,0,0);
            ImageView userImgDie=holder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie,screenHeight,72,72,0,0,0,0);
            ImageView imgSex=holder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(imgSex,screenHeight,22,22,0,5,0,13);
            ImageView imgMvp=holder.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(imgMvp,screenHeight,88,57,MyUtil.dip2px(mContext,3),0,0,MyUtil.dip2px(mContext,3));
            ProgressBar bloodProBar=holder.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(bloodProBar,screenHeight,0,0,18,200);
            // This color is the only visual difference from a red row.
            holder.setBackgroundColor(R.id.bottom_team,resource.getColor(R.color.colorTeamBlue1));
            MyUtil.setAvatar(getApplicationContext(),fightMemberBean.userPhoto, userImg);

            // The decoration and the new adapter both hold roleDataList, so the labels filled in
            // below reach both before the notify call.
            List<String> roleDataList=new ArrayList<>();
            RoleItemAdapter roleItemAdapter;
            RecyclerView roleRecyclerView=holder.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView,screenHeight,0,0,25,170);
            roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // At most one old decoration is removed, matching the one decoration added per bind.
            if (roleRecyclerView.getItemDecorationCount() > 0) {
                roleRecyclerView.removeItemDecorationAt(0);
            }
            roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext,2), roleDataList,false));
            roleItemAdapter=new RoleItemAdapter(roleDataList);
            roleRecyclerView.setAdapter(roleItemAdapter);
            if (fightMemberBean.role != null) {
                for (String role : fightMemberBean.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roleDataList.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roleDataList.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roleDataList.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roleDataList.add("指挥官");
                    }
                }
            }
            roleItemAdapter.notifyDataSetChanged();

            holder.setText(R.id.user_name, fightMemberBean.userName);
            // Survival time follows the same start, death and stop rule as the red rows, with
            // zeros when the times are missing or do not parse.
            if (!TextUtils.isEmpty(fightBean.startTime) && (fightMemberBean.hp == 0 || !TextUtils.isEmpty(fightBean.stopTime))) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date startDate = sdf.parse(fightBean.startTime);
                    if (fightMemberBean.hp == 0) {
                        Date hpDate = sdf.parse(fightMemberBean.hpTime);
                        long stopTime = hpDate.getTime() - startDate.getTime();
                        holder.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(stopTime));
                    } else {
                        Date endDate = sdf.parse(fightBean.stopTime);
                        long stopTime = endDate.getTime() - startDate.getTime();
                        holder.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(stopTime));
                    }
                } catch (ParseException e) {
                    holder.setText(R.id.exist_time, "生存时长：00:00:00");
                }
            } else {
                holder.setText(R.id.exist_time, "生存时长：00:00:00");
            }
            holder.setText(R.id.device_name, "设备：" + fightMemberBean.bleName);
            if (fightMemberBean.sex == 0) {
                imgSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                imgSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }

            // A member whose mvp was set by receiveMvp shows the badge when its row is rebound.
            if (fightMemberBean.mvp == 0) {
                imgMvp.setVisibility(View.INVISIBLE);
            } else {
                imgMvp.setVisibility(View.VISIBLE);
            }
            holder.setText(R.id.user_exp, "+" + fightMemberBean.score + "Exp");


            // hp sets the bar progress directly and the label shows it as a percentage, so hp 42
            // shows 42%.
            bloodProBar.setProgress(fightMemberBean.hp);
            holder.setText(R.id.user_blood_text, "血量：" + fightMemberBean.hp + "%");
            // The out flag wins over every hp band above zero; hp 0 always shows the die overlay
            // and style0.
            if (fightMemberBean.hp > 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (fightMemberBean.hp > 70 && fightMemberBean.hp <= 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (fightMemberBean.hp > 40 && fightMemberBean.hp <= 70) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (fightMemberBean.hp > 10 && fightMemberBean.hp <= 40) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (fightMemberBean.hp > 0 && fightMemberBean.hp <= 10) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (fightMemberBean.out == 1) {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (fightMemberBean.hp == 0) {
                userImgDie.setVisibility(View.VISIBLE);
                bloodProBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

}
