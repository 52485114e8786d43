/*
 * Shows the current user's refereed fights as a paged list. refreshData requests the first page
 * with cursor 0 and replaces the list, while onLoadMoreRequested, triggered by the adapter when
 * scrolling reaches the end, requests the page after lastFightId and appends it. dataGeneration
 * ties the two together: each load-more request remembers the value it started with and ignores
 * its response if a refresh has succeeded since. Tapping a row opens a detail screen chosen by the
 * fight's fightTypeId.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.referee;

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

public class RFightHistoryActivity extends BaseImmersiveActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private FastFightAdapter fastFightAdapter;
    private List<FightBean> dataList = new ArrayList<>();

    private LinearLayout actionbarLayout;
    private ImageView actionbarBack, actionbarRight;
    private TextView actionbarTitle;

    private WaitDialogUtil waitDialogUtil;
    private SharePreferenceUtil sharePreferenceUtil;

    /**
     * Paging cursor: the fight id of the last item received, sent as the key for the next page. It
     * stays 0 until a non-empty page arrives.
     */
    private int lastFightId;
    // Bumped when a refresh replaces the list, so load-more results requested before it are dropped.
    private int dataGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fight_history);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        waitDialogUtil = new WaitDialogUtil(this);
        // Must follow initRecyclerView and the WaitDialogUtil setup, because refreshData shows the
        // dialog at once and its callbacks use fastFightAdapter.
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

    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        actionbarRight = findViewById(R.id.actionbar_right);
        actionbarRight.setOnClickListener(this);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarTitle.setText("历史战事");
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenWidth, 20, 40, 40, 40);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on dataList, the same list refreshData clears and refills before
        // calling setNewData.
        fastFightAdapter = new FastFightAdapter(dataList);
        //添加间距
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 10), resource.getColor(R.color.transparent), 0, true));
        // Binding to recyclerView lets the adapter call onLoadMoreRequested when the user scrolls
        // to the end of the list.
        fastFightAdapter.setOnLoadMoreListener(this, recyclerView);
        fastFightAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(fastFightAdapter);
        fastFightAdapter.setOnItemClickListener(this);
    }

    private void refreshData() {
        waitDialogUtil.showProgressDialog("加载中...");
        // Cursor 0 asks for the first page; the dialog stays up until one of the three callbacks
        // cancels it.
        RetrofitHttpTask.getAllRefereeFightList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), 0, new RetrofitHttpTask.OnResponseListener<List<FightBean>>() {
            @Override
            public void onSuccess(List<FightBean> dataBeans) {
                // Incremented before the list is replaced, so any load-more response still in
                // flight sees a changed value and is dropped instead of appending onto the new
                // list.
                dataGeneration++;
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (dataBeans != null && dataBeans.size() > 0) {
                    dataList.addAll(dataBeans);
                    // The last item's fight id becomes the next cursor. Example: a page ending
                    // with fight 120 makes the next load-more request send 120.
                    lastFightId = dataBeans.get(dataBeans.size() - 1).fight;
                } else {
                    fastFightAdapter.setEmptyView(getEmptyView());
                }
                fastFightAdapter.setNewData(dataList);
                // Load more is re-enabled on every outcome, including errors, so paging can resume
                // after a refresh.
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelDialog();
            }

            @Override
            public void onError(Throwable throwable, String msg) {
                MyToast.showText(RFightHistoryActivity.this, msg);
                // On error the list is left as it was and only a message is shown.
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelDialog();
            }

            @Override
            public void onFailure(int status, String msg) {
                MyToast.showText(RFightHistoryActivity.this, msg);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelDialog();
            }
        });
    }

    /*
     * 无数据时显示的空视图
     * */
    public View getEmptyView() {
        // Inflating with a null root means the layout's own root layout parameters are not
        // applied; the adapter sizes the empty view itself.
        View view = getLayoutInflater().inflate(R.layout.view_match_empty, null);
        view.setBackgroundResource(R.color.transparent);
        TextView emptyText = view.findViewById(R.id.empty_text);
        emptyText.setText("暂未创建战事...");
        emptyText.setTextSize(20);
        emptyText.setTextColor(resource.getColor(R.color.white));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // The right action bar button reloads the list from the first page.
            case R.id.actionbar_right:
                //刷新
                refreshData();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Routes by fight type: 4 opens the Type4 screen; 1, 2, 3 and 5 share the Type1 screen; 11
        // opens the Type11 screen; any other type only shows the version_too_old message. The
        // fight id is passed along.
        if (dataList.get(position).fightTypeId == 4) {
            ActivityStartUtil.starRFightHistoryType4NewActivity(this, dataList.get(position).fight);
        } else if (dataList.get(position).fightTypeId == 1
                || dataList.get(position).fightTypeId == 2
                || dataList.get(position).fightTypeId == 3
                || dataList.get(position).fightTypeId == 5) {
            ActivityStartUtil.starRFightHistoryType1NewActivity(this, dataList.get(position).fight);
        } else if (dataList.get(position).fightTypeId == 11) {
            ActivityStartUtil.starRFightHistoryType11NewActivity(this, dataList.get(position).fight);
        } else {
            MyToast.showText(this, resource.getString(R.string.version_too_old));
        }
    }

    /**
     * Binds each FightBean to item_fight_r_history; as an inner class it reads the activity's
     * resource field for colors.
     */
    public class FastFightAdapter extends BaseQuickAdapter<FightBean, BaseViewHolder> {

        public FastFightAdapter(List<FightBean> data) {
            super(R.layout.item_fight_r_history, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FightBean item) {
            ShapeImageView userIcon = holder.getView(R.id.user_photo);
            MyUtil.setAvatar(mContext.getApplicationContext(), item.userPhoto, userIcon);
            holder.setText(R.id.fight_type, "模式：" + MyUtil.getFightTypeName(item.fightTypeId));
            holder.setText(R.id.user_name, item.userName);
            holder.setText(R.id.end_time, item.stopTime);
            holder.setText(R.id.user_num, "人数：" + item.playerCount);
            //计算比赛时长
            if (!TextUtils.isEmpty(item.startTime)) {
                if (item.duration != 0) {
                    holder.setText(R.id.fight_time, "时长" + item.duration + "分钟");
                    holder.setGone(R.id.user_num, true);
                    holder.setTextColor(R.id.fight_time, resource.getColor(R.color.white));
                } else {
                    if (!TextUtils.isEmpty(item.stopTime)) {
                        holder.setText(R.id.fight_time, "时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(item.startTime, item.stopTime)));
                        holder.setGone(R.id.user_num, true);
                        holder.setTextColor(R.id.fight_time, resource.getColor(R.color.white));
                    } else {
                        holder.setText(R.id.fight_time, "该战事流局");
                        holder.setGone(R.id.user_num, false);
                        holder.setTextColor(R.id.fight_time, resource.getColor(R.color.colorBleStateU));
                    }
                }
            } else {
                holder.setText(R.id.fight_time, "该战事流局");
                holder.setGone(R.id.user_num, false);
                holder.setTextColor(R.id.fight_time, resource.getColor(R.color.colorBleStateU));
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Remembers the generation at request time so a refresh that succeeds before this response
        // arrives makes it stale.
        final int generation = dataGeneration;
        // Requests the page after the last fight already shown.
        RetrofitHttpTask.getAllRefereeFightList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), lastFightId, new RetrofitHttpTask.OnResponseListener<List<FightBean>>() {
            @Override
            public void onSuccess(List<FightBean> dataBeans) {
                // Stale responses are discarded without touching the list, the cursor or the
                // load-more state.
                if (generation != dataGeneration) return;
                if (dataBeans != null) {
                    if (dataBeans.size() > 0) {
                        // The cursor advances before the page is added, so the next request
                        // continues after this page's last fight.
                        lastFightId = dataBeans.get(dataBeans.size() - 1).fight;
                        fastFightAdapter.addData(dataBeans);
                        fastFightAdapter.loadMoreComplete();
                    } else {
                        // An empty page, like a null one below, is treated as the end of the
                        // history and stops further load-more requests.
                        fastFightAdapter.loadMoreEnd();
                    }
                } else {
                    fastFightAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(Throwable throwable, String msg) {
                if (generation != dataGeneration) return;
                MyToast.showText(RFightHistoryActivity.this, msg);
                // The cursor is left unchanged on failure, so retrying from the load-more view
                // asks for the same page again.
                fastFightAdapter.loadMoreFail();
            }

            @Override
            public void onFailure(int status, String msg) {
                if (generation != dataGeneration) return;
                MyToast.showText(RFightHistoryActivity.this, msg);
                fastFightAdapter.loadMoreFail();
            }
        });
    }
}
