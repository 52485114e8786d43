/*
 * Shows the current user's past fights as a paged list, loaded from the server and extended as the
 * user scrolls. onCreate builds the views and adapter, then refreshData loads the first page with
 * cursor 0. Two role flags from SharePreferenceUtil decide whether the referee endpoint or the
 * user endpoint is called, both on refresh and on load-more. The last fight id of each page is
 * kept in lastFightId and sent as the cursor for the next page. A generation counter, bumped on
 * each successful refresh, lets load-more callbacks from an older list throw their result away.
 */
package com.mirozo.qzqfightoutside.me.watchFight;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.loadMoreView.CustomLoadMoreView;
import com.mirozo.qzqfightoutside.widget.roundView.ShapeImageView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看历史战事列表
 */

public class RWatchFightHistoryActivity extends BaseImmersiveActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private LinearLayout actionbarLayout;

    private ImageView actionbarBack;
    private ImageView actionbarRight;
    private TextView actionbarTitle;

    private RecyclerView recyclerView;

    /**
     * Built over dataList in initRecyclerView; refreshData and onLoadMoreRequested feed it through
     * setNewData and addData.
     */
    private FastFightAdapter fastFightAdapter;

    // 战事列表
    private List<FightBean> dataList = new ArrayList<>();

    private WaitDialogUtil waitDialogUtil;

    /**
     * Paging cursor: the fight id of the last row received, sent by onLoadMoreRequested. It stays
     * 0 until a non-empty page arrives, and an empty or null refresh does not reset it.
     */
    private int lastFightId;
    // Bumped when a refresh replaces the list, so load-more results requested before it are dropped.
    private int dataGeneration;

    /**
     * Source of the user id, token and the two role flags, read again on every request so both
     * requests of a paging sequence use the current values.
     */
    private SharePreferenceUtil sharePreferenceUtil;

    /**
     * Order matters: sharePreferenceUtil, the adapter and waitDialogUtil must all exist before
     * refreshData, which shows the dialog at once and whose callbacks touch the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_fight_history);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);

        initView();

        initRecyclerView();

        waitDialogUtil = new WaitDialogUtil(this);

        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);

        actionbarRight = findViewById(R.id.actionbar_right);
        // The right action-bar button reloads the list from the first page through refreshData.
        actionbarRight.setOnClickListener(this);

        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarTitle.setText("历史战事");

        // 设置沉浸式状态栏
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
    }


    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenWidth, 20, 40, 40, 40);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter receives the same list instance that onItemClick indexes by position, so row
        // positions and dataList indexes line up while the adapter keeps working on this list.
        fastFightAdapter = new FastFightAdapter(dataList);
        VerticalItemDecoration dividerItemDecoration = new VerticalItemDecoration(MyUtil.dip2px(this, 10), resource.getColor(R.color.transparent), 0, true);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Attaching to recyclerView makes the adapter call onLoadMoreRequested when the list is
        // scrolled to its end; the custom view draws the loading, failed and end footer states.
        fastFightAdapter.setOnLoadMoreListener(this, recyclerView);
        fastFightAdapter.setLoadMoreView(new CustomLoadMoreView());

        recyclerView.setAdapter(fastFightAdapter);
        fastFightAdapter.setOnItemClickListener(this);
    }


    /**
     * Loads the first page with cursor 0 and replaces the whole list. Each of the three callbacks
     * closes the progress dialog, so it never stays open after a response. The two branches pass
     * userId and token in different argument orders to match the two endpoints.
     */
    private void refreshData() {
        waitDialogUtil.showProgressDialog("加载中...");

        if (sharePreferenceUtil.getPowerFight() || sharePreferenceUtil.getPowerUser()) {
            // 如果是裁判，获取最新战事
            RetrofitHttpTask.getAllRefereeFightList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), 0, new RetrofitHttpTask.OnResponseListener<List<FightBean>>() {
                @Override
                public void onSuccess(List<FightBean> list) {
                    // Incremented before the list is touched, so any load-more still in flight
                    // sees a different generation and drops its page. For example, a load-more
                    // started at generation 3 whose page arrives after this refresh moved it to 4
                    // is ignored instead of being appended to the new list.
                    dataGeneration++;
                    if (dataList.size() > 0) {
                        dataList.clear();
                    }

                    if (list != null) {
                        if (list.size() > 0) {
                            dataList.addAll(list);
                            // If the page ends with fight 57, the next load-more asks for rows
                            // after 57.
                            lastFightId = list.get(list.size() - 1).fight;
                        } else {
                            // A null list and an empty list both end here and show the "no fights"
                            // view.
                            fastFightAdapter.setEmptyView(getEmptyView());
                        }
                    } else {
                        fastFightAdapter.setEmptyView(getEmptyView());
                    }

                    fastFightAdapter.setNewData(dataList);
                    // Re-enabled after every refresh, success or not, so paging resumes even if a
                    // previous load-more had put the footer into its end state.
                    fastFightAdapter.setEnableLoadMore(true);

                    waitDialogUtil.cancelDialog();
                }

                @Override
                public void onError(Throwable ex, String message) {
                    // On a failed refresh the old rows and lastFightId stay as they were, and
                    // dataGeneration is not bumped, so a pending load-more can still append to
                    // them.
                    MyToast.showText(RWatchFightHistoryActivity.this, message);
                    fastFightAdapter.setEnableLoadMore(true);

                    waitDialogUtil.cancelDialog();
                }

                @Override
                public void onFailure(int errCode, String message) {
                    MyToast.showText(RWatchFightHistoryActivity.this, message);
                    fastFightAdapter.setEnableLoadMore(true);

                    waitDialogUtil.cancelDialog();
                }
            });
        } else {
            // 如果是普通用户，获取最新战事
            RetrofitHttpTask.getUserFightList(sharePreferenceUtil.getToken(), sharePreferenceUtil.getUserId(), 0, new RetrofitHttpTask.OnResponseListener<List<FightBean>>() {
                @Override
                public void onSuccess(List<FightBean> list) {
                    dataGeneration++;
                    if (dataList.size() > 0) {
                        dataList.clear();
                    }

                    if (list != null) {
                        if (list.size() > 0) {
                            dataList.addAll(list);
                            lastFightId = list.get(list.size() - 1).fight;
                        } else {
                            fastFightAdapter.setEmptyView(getEmptyView());
                        }
                    } else {
                        fastFightAdapter.setEmptyView(getEmptyView());
                    }

                    fastFightAdapter.setNewData(dataList);
                    fastFightAdapter.setEnableLoadMore(true);

                    waitDialogUtil.cancelDialog();
                }

                @Override
                public void onError(Throwable ex, String message) {
                    MyToast.showText(RWatchFightHistoryActivity.this, message);
                    fastFightAdapter.setEnableLoadMore(true);

                    waitDialogUtil.cancelDialog();
                }

                @Override
                public void onFailure(int errCode, String message) {
                    MyToast.showText(RWatchFightHistoryActivity.this, message);
                    fastFightAdapter.setEnableLoadMore(true);

                    waitDialogUtil.cancelDialog();
                }
            });
        }
    }

    /**
     * 自定义空布局
     */
    public View getEmptyView() {
        // A new view is inflated with no parent on each call, so each empty result gets its own
        // instance.
        View view = getLayoutInflater().inflate(R.layout.view_match_empty, null);
        view.setBackgroundResource(R.color.transparent);

        TextView emptyText = view.findViewById(R.id.empty_text);
        emptyText.setText("暂未创建战事...");
        emptyText.setTextSize(20);
        emptyText.setTextColor(resource.getColor(R.color.white));

        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                refreshData();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Opens the watch page for the tapped row's fight id; i is the adapter position, which
        // indexes dataList directly.
        ActivityStartUtil.starWatchFightWebActivity(this, dataList.get(i).fight);
    }


    /**
     * 战事列表适配器
     */
    public class FastFightAdapter extends BaseQuickAdapter<FightBean, BaseViewHolder> {

        public FastFightAdapter(List<FightBean> data) {
            super(R.layout.item_fight_r_history, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightBean item) {
            ShapeImageView shapeImageView = helper.getView(R.id.user_photo);
            MyUtil.setAvatar(mContext.getApplicationContext(), item.userPhoto, shapeImageView);

            helper.setText(R.id.fight_type, "模式：" + MyUtil.getFightTypeName(item.fightTypeId));
            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.end_time, item.stopTime);

            // 设置用户人数
            helper.setText(R.id.user_num, "人数：" + item.playerCount);

            // 设置战斗信息
            if (!TextUtils.isEmpty(item.startTime)) {
                if (item.duration != 0) {
                    // 直接用返回的时长情况
                    helper.setText(R.id.fight_time, "时长" + item.duration + "分钟");
                    helper.setGone(R.id.user_num, true);
                    helper.setTextColor(R.id.fight_time, resource.getColor(R.color.white));
                } else {
                    // 如果没有，通过开始和结束时间计算
                    if (!TextUtils.isEmpty(item.stopTime)) {
                        // MyUtil turns the start and stop strings into a distance value, which
                        // getDistanceTime then formats for display.
                        long l = MyUtil.getTimeDistance(item.startTime, item.stopTime);
                        helper.setText(R.id.fight_time, "时长：" + MyUtil.getDistanceTime(l));
                        helper.setGone(R.id.user_num, true);
                        helper.setTextColor(R.id.fight_time, resource.getColor(R.color.white));
                    } else {
                        // A fight with a start but no stop time and no duration is labelled void,
                        // highlighted in colorBleStateU, and its player count is hidden.
                        helper.setText(R.id.fight_time, "该战事流局");
                        helper.setGone(R.id.user_num, false);
                        helper.setTextColor(R.id.fight_time, resource.getColor(R.color.colorBleStateU));
                    }
                }
            } else {
                // Without a start time the row gets the same void label and styling as the case
                // with no stop time.
                helper.setText(R.id.fight_time, "该战事流局");
                helper.setGone(R.id.user_num, false);
                helper.setTextColor(R.id.fight_time, resource.getColor(R.color.colorBleStateU));
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The generation is captured when the request starts so that each callback can compare it
        // with the current value and drop results made stale by a refresh. No wait dialog is shown
        // here; the adapter footer shows the progress instead.
        final int generation = dataGeneration;
        if (sharePreferenceUtil.getPowerFight() || sharePreferenceUtil.getPowerUser()) {
            // 获取更多的裁判战事
            RetrofitHttpTask.getAllRefereeFightList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), lastFightId, new RetrofitHttpTask.OnResponseListener<List<FightBean>>() {
                @Override
                public void onSuccess(List<FightBean> list) {
                    // A stale page is dropped before lastFightId or the adapter are touched, so
                    // the cursor of the refreshed list stays intact.
                    if (generation != dataGeneration) return;
                    if (list != null) {
                        if (list.size() > 0) {
                            // The cursor moves to this page's last fight before the rows are
                            // appended, so the next request continues after them.
                            lastFightId = list.get(list.size() - 1).fight;

                            fastFightAdapter.addData(list);
                            fastFightAdapter.loadMoreComplete();
                        } else {
                            // A null or empty page ends paging; further load-more requests stop
                            // until refreshData enables load-more again.
                            fastFightAdapter.loadMoreEnd();
                        }
                    } else {
                        fastFightAdapter.loadMoreEnd();
                    }
                }

                @Override
                public void onError(Throwable ex, String message) {
                    if (generation != dataGeneration) return;
                    MyToast.showText(RWatchFightHistoryActivity.this, message);
                    // The footer goes into its failed state and lastFightId is unchanged, so a
                    // retry asks for the same page.
                    fastFightAdapter.loadMoreFail();
                }

                @Override
                public void onFailure(int errCode, String message) {
                    if (generation != dataGeneration) return;
                    MyToast.showText(RWatchFightHistoryActivity.this, message);
                    fastFightAdapter.loadMoreFail();
                }
            });
        } else {
            // 获取更多的用户战事
            RetrofitHttpTask.getUserFightList(sharePreferenceUtil.getToken(), sharePreferenceUtil.getUserId(), lastFightId, new RetrofitHttpTask.OnResponseListener<List<FightBean>>() {
                @Override
                public void onSuccess(List<FightBean> list) {
                    if (generation != dataGeneration) return;
                    if (list != null) {
                        if (list.size() > 0) {
                            lastFightId = list.get(list.size() - 1).fight;

                            fastFightAdapter.addData(list);
                            fastFightAdapter.loadMoreComplete();
                        } else {
                            fastFightAdapter.loadMoreEnd();
                        }
                    } else {
                        fastFightAdapter.loadMoreEnd();
                    }
                }

                @Override
                public void onError(Throwable ex, String message) {
                    if (generation != dataGeneration) return;
                    MyToast.showText(RWatchFightHistoryActivity.this, message);
                    fastFightAdapter.loadMoreFail();
                }

                @Override
                public void onFailure(int errCode, String message) {
                    if (generation != dataGeneration) return;
                    MyToast.showText(RWatchFightHistoryActivity.this, message);
                    fastFightAdapter.loadMoreFail();
                }
            });
        }
    }
}
