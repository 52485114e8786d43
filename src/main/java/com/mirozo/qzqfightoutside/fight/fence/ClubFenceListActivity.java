/*
 * Shows the signed-in user's map fences as a pull-to-refresh list and lets the user open, add or
 * delete them. onCreate sets up the action bar, the RecyclerView and the loading view, then calls
 * refreshData. refreshData fetches the list with the stored user id and token and rebuilds
 * dataList, the one list shared by the activity and its adapter. Tapping a row or the add text
 * opens the fence editor. Long-pressing a row asks for confirmation and then deletes the fence on
 * the server. A RESULT_OK reply for request code 2013 reloads the list.
 */
package com.mirozo.qzqfightoutside.fight.fence;

import android.app.Dialog;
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
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.loadMoreView.CustomLoadMoreView;
import com.mirozo.qzqfightoutside.widget.widgetUtils.LoadingViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图列表
 */
public class ClubFenceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener, View.OnClickListener {

    private ImageView actionbarBack;
    private TextView actionbarTitle;
    private TextView actionbarText;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Handed to the adapter at construction and again through setNewData, so the adapter's rows
     * and this list are the same object; positions passed to the click listeners index into it.
     */
    private List<FenceBean> dataList = new ArrayList<>();
    private ClubFenceAdapter clubFenceAdapter;
    private SharePreferenceUtil sharePreferenceUtil;

    private LoadingViewUtil loadingViewUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refresh);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        // Built after initRecyclerView and before the first refreshData because every response
        // callback calls cancelLoadingDelay or loadError on it; tapping its error view retries the
        // same request.
        loadingViewUtil = new LoadingViewUtil(this, new LoadingViewUtil.OnLoadErrorClickListener() {
            @Override
            public void OnLoadErrorClick() {
                refreshData();
            }
        });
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
        actionbarTitle.setText(resource.getString(R.string.me_club_fence));
        actionbarText.setText(resource.getString(R.string.add));
        actionbarText.setVisibility(View.VISIBLE);

        actionbarBack.setOnClickListener(this);
        actionbarText.setOnClickListener(this);

    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Draws a 1 dp divider in the stroke colour between rows; dip2px turns the dp value into
        // pixels for the current screen.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1), resource.getColor(R.color.colorStroke), 0, true));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(ValueBean.SWIPE_COLOR);
        swipeRefreshLayout.setOnRefreshListener(this);

        clubFenceAdapter = new ClubFenceAdapter(dataList);
        clubFenceAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(clubFenceAdapter);
        clubFenceAdapter.setOnItemClickListener(this);
        clubFenceAdapter.setOnItemLongClickListener(this);
    }


    /**
     * Reloads the whole list with no paging, so each successful call replaces every row. Each
     * callback returns early once ActivityCollector no longer lists this screen, so a reply that
     * arrives after the user has left touches no views.
     */
    private void refreshData() {

        RetrofitHttpTask.getMapFenceList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), new RetrofitHttpTask.OnResponseListener<List<FenceBean>>() {

            @Override
            public void onSuccess(List<FenceBean> list) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // Cleared in place rather than replaced so the adapter keeps pointing at the same
                // list; a failed request leaves the old rows on screen because only onSuccess
                // clears.
                if (dataList.size() > 0) {
                    dataList.clear();
                }

                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                } else {
                    // Set only when the server returns null or no items; the adapter shows this
                    // view while its data is empty.
                    clubFenceAdapter.setEmptyView(MyUtil.getEmptyView(ClubFenceListActivity.this, R.string.empty_club_fence,R.mipmap.empty_img));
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
                MyToast.showText(ClubFenceListActivity.this, errorMsg);
                // onError puts the loading view into its error state, where a tap retries, while
                // onFailure below only hides the loading view after the toast.
                loadingViewUtil.loadError();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // 访问完成，隐藏刷新进度条
                swipeRefreshLayout.setRefreshing(false);
                MyToast.showText(ClubFenceListActivity.this, errorMsg);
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
                // Id 0 with an empty name and empty fence data opens the editor for a new fence.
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
        // Passes the tapped row's id, name and fence data so the editor opens that existing fence.
        ActivityStartUtil.startClubFenceActivity(ClubFenceListActivity.this,dataList.get(position).mapId,dataList.get(position).mapName,dataList.get(position).mapFence);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
        // Captured now because the dialog and the request finish later, when position may no
        // longer point at the same row.
        final int mapId = dataList.get(position).mapId;
        CustomDialog subDialog = new CustomDialog(this, R.style.dialog);
        subDialog.setTitle("提示")
                .setContent("确定删除地图？")
                .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // The map id read at long-press time is sent to the server, and the row
                        // with that id is looked up again when the reply arrives.
                        RetrofitHttpTask.deleteMapFence(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), mapId, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                            @Override
                            public void onSuccess(BaseResultBean baseResultBean) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                // Searches by id instead of reusing position, since a refresh
                                // between the press and the reply can reorder or replace rows. If
                                // the row is already gone, nothing is removed but the success
                                // toast still shows. adapter.remove drops the row from the shared
                                // dataList and updates the view.
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (dataList.get(i).mapId == mapId) {
                                        adapter.remove(i);
                                        break;
                                    }
                                }
                                MyToast.showText(ClubFenceListActivity.this, resource.getString(R.string.delete_success));
                            }

                            @Override
                            public void onError(Throwable t, String errorMsg) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                MyToast.showText(ClubFenceListActivity.this, errorMsg);
                            }

                            @Override
                            public void onFailure(int code, String errorMsg) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                MyToast.showText(ClubFenceListActivity.this, errorMsg);
                            }
                        });
                        // Closes the dialog right after the request is sent, without waiting for
                        // the server reply.
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {

            }
        }).show();
        // Called after show(); a tap outside the dialog then dismisses it, which, like the cancel
        // button, deletes nothing.
        subDialog.setCancelOutside(true);


        // Returning true consumes the long press, so no normal item click fires for the same
        // gesture.
        return true;
    }

    /**
     * Binds only the map name into each row of the item layout.
     */
    public class ClubFenceAdapter extends BaseQuickAdapter<FenceBean, BaseViewHolder> {

        public ClubFenceAdapter(List<FenceBean> data) {
            super(R.layout.view_club_fence_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FenceBean item) {
            helper.setText(R.id.map_name, item.mapName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Only a RESULT_OK reply for request code 2013 triggers a reload. The spinner is turned on
        // by hand because no swipe started this refresh.
        if (requestCode == 2013) {
            if (resultCode == RESULT_OK) {
                swipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        }
    }
}
