/*
 * Lists the current user's club maps in a pull-to-refresh RecyclerView. The whole list is reloaded
 * on creation, on pull-down, on a tap of the loading-error view, and whenever a ClubMapChange
 * event is posted to EventBus. The action bar's text button opens ClubUploadMapActivity, and
 * tapping a row opens the fight map for that row's map id. A long press asks for confirmation,
 * deletes the map on the server, and then removes the matching row locally. dataList is the same
 * list object held by the adapter, so every refresh clears and refills it in place.
 */
package com.mirozo.qzqfightoutside.fight.map.referee;

import android.app.Dialog;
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
import com.mirozo.qzqfightoutside.eventbus.ClubMapChange;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubMapListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, View.OnClickListener{

    // 数据集
    private List<ClubMapBean> dataList = new ArrayList<>();
    // 适配器
    private ClubMapAdapter clubMapAdapter;
    // recyclerView
    private RecyclerView recyclerView;
    // 下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;

    private SharePreferenceUtil sharePreferenceUtil;

    private TextView actionbarTitle;
    private TextView actionbarText;
    private ImageView actionbarBack;

    private LoadingViewUtil loadingViewUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refresh);
        // Registration needs at least one @Subscribe method, here onClubMapChange, and is undone
        // in onDestroy so the bus stops holding this activity.
        EventBus.getDefault().register(this);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        // Created before the first refreshData because every response callback calls methods on
        // this helper. Its retry click reloads the list.
        loadingViewUtil = new LoadingViewUtil(this,
                new LoadingViewUtil.OnLoadErrorClickListener() {
                    @Override
                    public void OnLoadErrorClick() {
                        refreshData();
                    }
                });
        refreshData();
    }

    /**
     * MAIN delivery runs the reload on the UI thread, since the response handlers touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubMapChange(ClubMapChange clubMapChange){
        refreshData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (loadingViewUtil != null) {
            loadingViewUtil.onDestroy();
        }
        super.onDestroy();
    }

    private void initView(){
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarText = (TextView) findViewById(R.id.actionbar_text);
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarTitle.setText(resource.getString(R.string.me_club_map));
        actionbarText.setText(resource.getString(R.string.add));
        actionbarText.setVisibility(View.VISIBLE);
        actionbarBack.setOnClickListener(this);
        actionbarText.setOnClickListener(this);
    }

    /**
     * 初始化recyclerView相关
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1),
                resource.getColor(R.color.colorStroke), 0, true));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(ValueBean.SWIPE_COLOR);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter receives dataList itself, so clearing or filling dataList changes the
        // adapter's data directly.
        clubMapAdapter = new ClubMapAdapter(dataList);
        clubMapAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(clubMapAdapter);
        clubMapAdapter.setOnItemClickListener(this);
        clubMapAdapter.setOnItemLongClickListener(this);
    }

    /**
     * 刷新地图列表
     */
    private void refreshData() {
        RetrofitHttpTask.getClubMapList(sharePreferenceUtil.getUserId(),
                sharePreferenceUtil.getToken(), 0,
                new RetrofitHttpTask.OnResponseListener<List<ClubMapBean>>() {
                    @Override
                    public void onSuccess(List<ClubMapBean> clubMapBeans) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // The list is refilled in place rather than replaced, so the adapter keeps
                        // the same list instance.
                        if (dataList.size() > 0) {
                            dataList.clear();
                        }
                        if (clubMapBeans != null && clubMapBeans.size() > 0) {
                            dataList.addAll(clubMapBeans);
                        } else {
                            // An empty or null response shows the empty-club-map placeholder in
                            // place of rows.
                            clubMapAdapter.setEmptyView(MyUtil.getEmptyView(
                                    ClubMapListActivity.this, R.string.empty_club_map,
                                    R.mipmap.empty_img));
                        }
                        // Passing the same list back makes the adapter redraw its rows after the
                        // in-place refill.
                        clubMapAdapter.setNewData(dataList);
                        swipeRefreshLayout.setRefreshing(false);
                        // Success and onFailure only hide the loading view. Only onError switches
                        // to the error view, whose tap triggers refreshData.
                        loadingViewUtil.cancelLoadingDelay();
                    }

                    @Override
                    public void onError(Throwable e, String s) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        MyToast.showText(ClubMapListActivity.this, s);
                        loadingViewUtil.loadError();
                    }

                    @Override
                    public void onFailure(int errorCode, String s) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        MyToast.showText(ClubMapListActivity.this, s);
                        // Unlike onError, a failure code only shows the message and hides the
                        // loading view, with no retry view.
                        loadingViewUtil.cancelLoadingDelay();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_text:
                ActivityStartUtil.startActivity(this, ClubUploadMapActivity.class);
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * 点击事件
     *
     * @param adapter  适配器
     * @param view     View
     * @param position 位置
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The row's mapId is read from dataList at tap time; the remaining arguments are passed as
        // fixed values.
        ActivityStartUtil.startClubFightMapActivity(this, dataList.get(position).mapId, 0, false, true);
    }

    /**
     * 长按事件
     *
     * @param adapter  适配器
     * @param view     view
     * @param position 位置
     * @return 是否吞噬
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
        // The map id is read at the long press; on success the row with that id is looked up
        // again, since a refresh may have changed the list meanwhile.
        final int mapId = dataList.get(position).mapId;
        // The confirmation dialog sends the delete request only after the user taps the positive
        // button.
        CustomDialog dialog = new CustomDialog(this, R.style.dialog);
        dialog.setTitle("提示").setContent("确定删除地图？")
                .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        //删除数据
                        RetrofitHttpTask.deleteClubMap(sharePreferenceUtil.getUserId(),
                                sharePreferenceUtil.getToken(), mapId,
                                new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                                    @Override
                                    public void onSuccess(BaseResultBean baseResultBean) {
                                        if (!ActivityCollector.isActivityExist(nowClass)) {
                                            return;
                                        }
                                        for (int i = 0; i < dataList.size(); i++) {
                                            if (dataList.get(i).mapId == mapId) {
                                                // The adapter's data is dataList itself, so this
                                                // removes the row from both and updates the display.
                                                // break stops at the first row with that id.
                                                adapter.remove(i);
                                                break;
                                            }
                                        }
                                        // The success toast appears even when no row with that id
                                        // remains in the list.
                                        MyToast.showText(ClubMapListActivity.this,
                                                resource.getString(R.string.delete_success));
                                    }

                                    @Override
                                    public void onError(Throwable e, String s) {
                                        if (!ActivityCollector.isActivityExist(nowClass)) {
                                            return;
                                        }
                                        MyToast.showText(ClubMapListActivity.this, s);
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String s) {
                                        if (!ActivityCollector.isActivityExist(nowClass)) {
                                            return;
                                        }
                                        MyToast.showText(ClubMapListActivity.this, s);
                                    }
                                });
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the server's answer.
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {}
        }).show();
        // Applied after show(), so a tap outside the dialog cancels the delete.
        dialog.setCancelOutside(true);
        // Returning true consumes the long press, so the release is not treated as a click and
        // does not reach onItemClick.
        return true;
    }

    /**
     * Binds each ClubMapBean to one view_club_map_item row, showing the map name and its photo as
     * a square image.
     */
    public class ClubMapAdapter extends BaseQuickAdapter<ClubMapBean, BaseViewHolder> {

        public ClubMapAdapter(List<ClubMapBean> data) {
            super(R.layout.view_club_map_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder viewHolder, final ClubMapBean clubMapBean) {
            viewHolder.setText(R.id.map_name, clubMapBean.mapName);
            ImageView imageView = viewHolder.getView(R.id.map_img);
            // The application context is used for image loading, so the load is tied to the app
            // rather than to this row's context.
            MyUtil.setImageSquare(mContext.getApplicationContext(), clubMapBean.mapPhoto, imageView);
        }
    }

}
