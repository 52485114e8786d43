/*
 * Shows the signed-in user's fight history as a paged list. refreshData asks for the first page
 * with a cursor of 0 and replaces the shared dataList. onLoadMoreRequested asks for the page after
 * lastFightId and appends it. The dataGeneration counter lets a refresh make any load-more reply
 * that was already in flight get ignored. Tapping a row opens a detail screen chosen by the
 * fight's type id, and FastFightAdapter renders each row from the same list the activity edits.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.user;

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

public class UFightHistoryActivity extends BaseImmersiveActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Built around dataList itself, so clearing and refilling dataList in refreshData changes the
     * rows this adapter holds.
     */
    private FastFightAdapter fastFightAdapter;
    private List<FightBean> dataList = new ArrayList<>();

    private ImageView actionbarBack;
    private LinearLayout actionbarLayout;
    private TextView actionbarTitle;
    private ImageView actionbarRight;
    private RecyclerView recyclerView;
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Paging cursor: the fight value of the last item received. refreshData sends 0 instead of
     * this value, and it is updated only when a page has at least one item.
     */
    private int lastFightId;
    // Bumped when a refresh replaces the list, so load-more results requested before it are dropped.
    private int dataGeneration;
    private WaitDialogUtil waitDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fight_history);
        // Must be set before refreshData, which reads the token and user id from it.
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        // Created before refreshData because refreshData shows this dialog at once;
        // initRecyclerView also has to come first, since every callback touches fastFightAdapter.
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

    private void initView() {

        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);

        actionbarRight = findViewById(R.id.actionbar_right);
        actionbarRight.setOnClickListener(this);

        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarTitle.setText("参战记录");

        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenWidth, 20,
                40, 40, 40);
        //设置内容布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置Adapter
        fastFightAdapter = new FastFightAdapter(dataList);
        //设置分隔线
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 10), resource.getColor(R.color.transparent), 0, true));
        // 设置加载更多
        fastFightAdapter.setOnLoadMoreListener(this, recyclerView);
        // 设置自定义加载中动画
        fastFightAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(fastFightAdapter);
        // 设置点击事件
        fastFightAdapter.setOnItemClickListener(this);

    }

    private void refreshData() {
        waitDialogUtil.showProgressDialog("加载中...");
        RetrofitHttpTask.getUserFightList(sharePreferenceUtil.getToken(), sharePreferenceUtil.getUserId(), 0,
                new RetrofitHttpTask.OnResponseListener<List<FightBean>>() {
                    @Override
                    public void onSuccess(List<FightBean> responseData) {
                        // Bumped before the list is replaced so an earlier load-more reply can
                        // neither append to the new list nor move the cursor. For example, a
                        // load-more sent at generation 3 arrives after this sets 4, and its
                        // callback returns early.
                        dataGeneration++;
                        if (dataList.size() > 0) {
                            dataList.clear();
                        }
                        if (responseData != null && responseData.size() > 0) {
                            dataList.addAll(responseData);
                            // With items a, b, c whose fight values are 30, 20, 10, the cursor
                            // becomes 10 and the next load-more asks after 10.
                            lastFightId = responseData.get(responseData.size() - 1).fight;
                        } else {
                            // Only the no-data case sets the empty view, and it is set before
                            // setNewData hands over the cleared list.
                            fastFightAdapter.setEmptyView(getEmptyView());
                        }
                        fastFightAdapter.setNewData(dataList);
                        // Load-more is turned back on after success, error and failure alike, so
                        // paging can resume after a manual refresh.
                        fastFightAdapter.setEnableLoadMore(true);
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onError(Throwable error, String errorMsg) {
                        // On error the list, cursor and generation are left as they were, so a
                        // load-more still in flight can still apply.
                        MyToast.showText(UFightHistoryActivity.this, errorMsg);
                        fastFightAdapter.setEnableLoadMore(true);
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        MyToast.showText(UFightHistoryActivity.this, errorMsg);
                        fastFightAdapter.setEnableLoadMore(true);
                        waitDialogUtil.cancelDialog();
                    }
                });

    }

    /**
     * Inflates a new view with no parent on each call, styled for the transparent background of
     * this screen.
     */
    public View getEmptyView() {
        View inflate = getLayoutInflater().inflate(R.layout.view_match_empty, null);
        inflate.setBackgroundResource(R.color.transparent);
        TextView empty_text = inflate.findViewById(R.id.empty_text);
        empty_text.setText("暂未参加战事...");
        empty_text.setTextSize(20);
        empty_text.setTextColor(resource.getColor(R.color.white));
        return inflate;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // The right action bar button reloads the first page instead of opening anything.
            case R.id.actionbar_right:
                refreshData();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Chooses the detail screen by type: 4 opens the Type4 screen, 1, 2, 3 and 5 share the
        // Type1 screen, and 11 opens the Type11 screen. Any other id only shows the
        // version_too_old toast. For example, fightTypeId 3 opens the Type1 screen with that row's
        // fight value.
        if (dataList.get(position).fightTypeId == 4) {
            ActivityStartUtil.starUFightHistoryType4NewActivity(UFightHistoryActivity.this, dataList.get(position).fight);
        } else if (dataList.get(position).fightTypeId == 1
                || dataList.get(position).fightTypeId == 2
                || dataList.get(position).fightTypeId == 3
                || dataList.get(position).fightTypeId == 5) {
            ActivityStartUtil.starUFightHistoryType1NewActivity(UFightHistoryActivity.this, dataList.get(position).fight);
        } else if (dataList.get(position).fightTypeId == 11) {
            ActivityStartUtil.starUFightHistoryType11NewActivity(UFightHistoryActivity.this, dataList.get(position).fight);
        } else {
            MyToast.showText(UFightHistoryActivity.this, resource.getString(R.string.version_too_old));
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Records the generation when the request is sent; each callback compares it with the
        // current value.
        final int generation = dataGeneration;
        RetrofitHttpTask.getUserFightList(sharePreferenceUtil.getToken(), sharePreferenceUtil.getUserId(), lastFightId,
                new RetrofitHttpTask.OnResponseListener<List<FightBean>>() {
                    @Override
                    public void onSuccess(List<FightBean> responseData) {
                        if (generation != dataGeneration) return;
                        // An empty or null page means there is nothing more, so loadMoreEnd is
                        // called and the cursor stays where it is.
                        if (responseData != null) {
                            if (responseData.size() > 0) {
                                // The cursor moves only when items come back, so an empty page
                                // cannot reset it.
                                lastFightId = responseData.get(responseData.size() - 1).fight;
                                fastFightAdapter.addData(responseData);
                                // Tells the adapter this page is done so a later scroll to the end
                                // can ask for the next one.
                                fastFightAdapter.loadMoreComplete();
                            } else {
                                fastFightAdapter.loadMoreEnd();
                            }
                        } else {
                            fastFightAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable error, String errorMsg) {
                        if (generation != dataGeneration) return;
                        MyToast.showText(UFightHistoryActivity.this, errorMsg);
                        // A failed page keeps the cursor, so a retry asks for the same page again.
                        fastFightAdapter.loadMoreFail();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (generation != dataGeneration) return;
                        MyToast.showText(UFightHistoryActivity.this, errorMsg);
                        fastFightAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * 继承BaseQuickAdapter适配器
     */
    public class FastFightAdapter extends BaseQuickAdapter<FightBean, BaseViewHolder> {

        public FastFightAdapter(List<FightBean> data) {
            // Each row is inflated from item_fight_u_history and bound in convert.
            super(R.layout.item_fight_u_history, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightBean data) {
            ShapeImageView user_photo = helper.getView(R.id.user_photo);
            MyUtil.setAvatar(mContext.getApplicationContext(), data.userPhoto, user_photo);
            // The mode label maps fightTypeId to a name through MyUtil, not through the routing in
            // onItemClick.
            helper.setText(R.id.fight_type, "模式：" + MyUtil.getFightTypeName(data.fightTypeId));
            helper.setText(R.id.user_name, data.userName);
            helper.setText(R.id.end_time, data.stopTime);
            helper.setText(R.id.user_num, "人数：" + data.playerCount);
            // Three outcomes: with a start time and a nonzero duration, the row shows the duration
            // in minutes. With a start time, zero duration and a stop time, it shows a length
            // computed from the two times. Otherwise it shows the 流局 text in colorBleStateU and
            // hides the player count.
            if (!TextUtils.isEmpty(data.startTime)) {
                if (data.duration != 0) {
                    helper.setText(R.id.fight_time, "时长" + data.duration + "分钟");
                    // Each branch sets the text, the player count visibility and the color
                    // together, because a recycled holder keeps whatever the previous row set.
                    helper.setGone(R.id.user_num, true);
                    helper.setTextColor(R.id.fight_time, resource.getColor(R.color.white));
                } else {
                    if (!TextUtils.isEmpty(data.stopTime)) {
                        // Used only when the server sent no duration: the gap between startTime
                        // and stopTime is measured by MyUtil and then formatted.
                        helper.setText(R.id.fight_time, "时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(data.startTime, data.stopTime)));
                        helper.setGone(R.id.user_num, true);
                        helper.setTextColor(R.id.fight_time, resource.getColor(R.color.white));
                    }else{
                        helper.setText(R.id.fight_time, "该战事流局");
                        helper.setGone(R.id.user_num, false);
                        helper.setTextColor(R.id.fight_time, resource.getColor(R.color.colorBleStateU));
                    }
                }
            } else {
                // With no start time the row gets the same result as a fight that never stopped,
                // whatever the duration or stop time.
                helper.setText(R.id.fight_time, "该战事流局");
                helper.setGone(R.id.user_num, false);
                helper.setTextColor(R.id.fight_time, resource.getColor(R.color.colorBleStateU));
            }
        }
    }

}
