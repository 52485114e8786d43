/*
 * Lets the user pick one map fence from the server list and returns its id and name to the calling
 * screen. The fence chosen earlier arrives in the club_fence_id extra and is marked when the list
 * loads, and each row shows a check icon driven by FenceBean.isCheck. Tapping a row's check area
 * marks that row alone, writes its id and name into the starting intent and finishes with
 * RESULT_OK. Tapping the row body or the add text opens the fence editor instead. A RESULT_OK
 * reply for request code 2013 reloads the list.
 */
package com.mirozo.qzqfightoutside.fight.fence;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.fence.bean.FenceBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.loadMoreView.CustomLoadMoreView;
import com.mirozo.qzqfightoutside.widget.widgetUtils.LoadingViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图列表
 */
public class ClubFenceSelectListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener {

    private ImageView actionbarBack;
    private TextView actionbarTitle;
    private TextView actionbarText;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private List<FenceBean> dataList = new ArrayList<>();
    private ClubFenceAdapter clubFenceAdapter;
    private SharePreferenceUtil sharePreferenceUtil;

    private LoadingViewUtil loadingViewUtil;
    /**
     * Id of the fence selected before this screen opened, 0 when the caller sent none; it is used
     * only to pre-mark a row.
     */
    private int mapId;
    /**
     * The starting intent is kept and reused as the result, so any extras the caller sent go back
     * with the two fence extras overwritten.
     */
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refresh);
        intent = getIntent();
        mapId = intent.getIntExtra("club_fence_id", 0);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        if (loadingViewUtil != null) {
            loadingViewUtil.onDestroy();
        }
        super.onDestroy();
    }

    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarText = findViewById(R.id.actionbar_text);
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarTitle.setText(resource.getString(R.string.select_fence));
        actionbarText.setText(resource.getString(R.string.add));
        actionbarText.setVisibility(View.VISIBLE);

        actionbarBack.setOnClickListener(this);
        actionbarText.setOnClickListener(this);

        // Created inside initView here, still before the first refreshData, because every response
        // callback uses it.
        loadingViewUtil = new LoadingViewUtil(this, new LoadingViewUtil.OnLoadErrorClickListener() {
            @Override
            public void OnLoadErrorClick() {
                refreshData();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1), resource.getColor(R.color.colorStroke), 0, true));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(ValueBean.SWIPE_COLOR);
        swipeRefreshLayout.setOnRefreshListener(this);

        clubFenceAdapter = new ClubFenceAdapter(dataList);
        clubFenceAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(clubFenceAdapter);
        clubFenceAdapter.setOnItemClickListener(this);
        clubFenceAdapter.setOnItemChildClickListener(this);
    }


    private void refreshData() {

        RetrofitHttpTask.getMapFenceList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), new RetrofitHttpTask.OnResponseListener<List<FenceBean>>() {

            @Override
            public void onSuccess(List<FenceBean> list) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // Cleared in place so the adapter keeps the same list; the error and failure paths
                // keep the previous rows.
                if (dataList.size() > 0) {
                    dataList.clear();
                }

                if (list != null && list.size() > 0) {
                    // Marks each row whose id equals the incoming mapId. For example, mapId 7 with
                    // rows 3, 7 and 9 flags only the second row. If no id matches, no row is
                    // flagged here.
                    for (int i = 0; i <list.size() ; i++) {
                        FenceBean fenceBean = list.get(i);
                        if(fenceBean.mapId==mapId){
                            fenceBean.isCheck=true;
                            list.set(i,fenceBean);
                        }
                    }
                    dataList.addAll(list);
                } else {
                    clubFenceAdapter.setEmptyView(MyUtil.getEmptyView(ClubFenceSelectListActivity.this, R.string.empty_club_fence,R.mipmap.empty_img));
                }
                clubFenceAdapter.setNewData(dataList);
                // 访问完成，隐藏刷新进度条
                swipeRefreshLayout.setRefreshing(false);
                loadingViewUtil.cancelLoadingDelay();
            }

            @Override
            public void onError(Throwable t, String errorMsg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // 访问完成，隐藏刷新进度条
                swipeRefreshLayout.setRefreshing(false);
                MyToast.showText(ClubFenceSelectListActivity.this, errorMsg);
                // Only onError puts the loading view into its retryable error state; onFailure
                // below just hides it.
                loadingViewUtil.loadError();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // 访问完成，隐藏刷新进度条
                swipeRefreshLayout.setRefreshing(false);
                MyToast.showText(ClubFenceSelectListActivity.this, errorMsg);
                loadingViewUtil.cancelLoadingDelay();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_text:
                // Id 0 with empty strings opens the editor for a new fence.
                ActivityStartUtil.startClubFenceActivity(this,0,"","");
                break;
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap on the row body edits the fence rather than selecting it; selection happens only
        // through the check area in onItemChildClick.
        ActivityStartUtil.startClubFenceActivity(ClubFenceSelectListActivity.this,dataList.get(position).mapId,dataList.get(position).mapName,dataList.get(position).mapFence);
    }

    public class ClubFenceAdapter extends BaseQuickAdapter<FenceBean, BaseViewHolder> {

        public ClubFenceAdapter(List<FenceBean> data) {
            super(R.layout.view_club_fence_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FenceBean item) {
            helper.setText(R.id.map_name, item.mapName);
            // Registers the check area so its taps reach onItemChildClick instead of onItemClick;
            // setGone with true keeps the area visible.
            helper.addOnClickListener(R.id.map_check_layout);
            helper.setGone(R.id.map_check_layout,true);
            // Both branches set the image because rows are recycled, and a reused view would
            // otherwise keep the previous row's icon.
            if (item.isCheck){
                helper.setImageResource(R.id.map_check,R.mipmap.ic_select_d);
            }else {
                helper.setImageResource(R.id.map_check,R.mipmap.ic_select_u);
            }



        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.map_check_layout:

                // Clears the flag on every row so that only the tapped row ends up checked; the
                // refresh below shows the new mark just before the screen closes.
                for (int i = 0; i <dataList.size() ; i++) {
                    FenceBean fenceBean = dataList.get(i);
                    fenceBean.isCheck = true;
                    fenceBean.isCheck = false;
                    dataList.set(i,fenceBean);
                }
                FenceBean fenceBean = dataList.get(position);
                fenceBean.isCheck = true;
                dataList.set(position,fenceBean);
                clubFenceAdapter.notifyDataSetChanged();
                // Uses the same key the screen read on entry, plus the name, so the caller gets
                // the label without another request; the result is set before finish so the caller
                // receives it.
                intent.putExtra("club_fence_id",fenceBean.mapId);
                intent.putExtra("club_fence_name",fenceBean.mapName);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Reloads only for request code 2013 with RESULT_OK. The spinner is set by hand because no
        // swipe started this refresh, and the reload marks the row matching the original mapId
        // again.
        if (requestCode == 2013) {
            if (resultCode == RESULT_OK) {
                swipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        }
    }
}
