/*
 * Shows the club's maps in a pull-to-refresh list, checks the row whose id came in the launch
 * intent, and hands the user's choice back to the caller. refreshData fetches the list and
 * rebuilds the shared dataList that the adapter displays. It runs on create, on swipe, on
 * load-error retry and whenever a ClubMapChange event arrives over EventBus, which is registered
 * in onCreate and unregistered in onDestroy. Tapping a row's check area writes that map's id and
 * name into the launch intent and finishes with RESULT_OK; an OK result for request code 2005 is
 * passed back the same way.
 */
package com.mirozo.qzqfightoutside.fight.map.referee;

import android.app.Activity;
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
import com.mirozo.qzqfightoutside.eventbus.ClubMapChange;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 俱乐部地图选择界面
 */

public class ClubMapSelectListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,BaseQuickAdapter.OnItemClickListener,BaseQuickAdapter.OnItemChildClickListener,View.OnClickListener {

    /**
     * Its load-error click callback retries refreshData.
     */
    private LoadingViewUtil loadingViewUtil;
    private SharePreferenceUtil sharePreferenceUtil;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ClubMapAdapter clubMapAdapter;

    private ImageView actionbarBack;
    private TextView actionbarTitle;
    private TextView actionbarText;

    /**
     * The same list object is given to the adapter and indexed by position in the click handlers,
     * so it must always match what the adapter shows.
     */
    private List<ClubMapBean> dataList = new ArrayList<>();
    /**
     * The launch intent is reused as the result intent, so any extras the caller passed in travel
     * back together with the chosen map id and name.
     */
    private Intent intent;
    /**
     * Id of the map chosen before, or 0 when the extra is absent; refreshData uses it to pre-check
     * the matching row.
     */
    private int mapId;
    /**
     * Not used to filter the list; it is forwarded unchanged to the screens opened from a row.
     */
    private int fightTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refresh);
        // Events are delivered on the main thread, so onClubMapChange can touch views directly.
        EventBus.getDefault().register(this);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        intent = getIntent();
        mapId = intent.getIntExtra("club_map_id",0);
        fightTypeId = intent.getIntExtra("fight_type_id",0);
        initView();
        initRecyclerView();
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubMapChange(ClubMapChange clubMapChange){
        swipeRefreshLayout.setRefreshing(true);
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops a late event from reaching views of a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarText = findViewById(R.id.actionbar_text);
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarTitle.setText(resource.getString(R.string.select_map));
        actionbarText.setText(resource.getString(R.string.add));
        actionbarText.setVisibility(View.VISIBLE);
        actionbarBack.setOnClickListener(this);
        actionbarText.setOnClickListener(this);
        loadingViewUtil = new LoadingViewUtil(this, new LoadingViewUtil.OnLoadErrorClickListener() {
            @Override
            public void OnLoadErrorClick() {
                refreshData();
            }
        });
    }

    private void initRecyclerView(){
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws a 1dp divider in the stroke colour between rows; the remaining arguments are
        // passed as given.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1), resource.getColor(R.color.colorStroke), 0,true));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(ValueBean.SWIPE_COLOR);
        swipeRefreshLayout.setOnRefreshListener(this);
        clubMapAdapter = new ClubMapAdapter(dataList);
        clubMapAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(clubMapAdapter);
        clubMapAdapter.setOnItemClickListener(this);
        clubMapAdapter.setOnItemChildClickListener(this);
    }

    /**
     * Each row shows the map name, a square image and a check icon, with the point count hidden;
     * clicks on map_edit and map_check_layout are registered so they reach onItemChildClick.
     */
    public class ClubMapAdapter extends BaseQuickAdapter<ClubMapBean, BaseViewHolder> {

        public ClubMapAdapter(List<ClubMapBean> data) {
            super(R.layout.view_club_map_item, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ClubMapBean clubMapBean) {
            baseViewHolder.setGone(R.id.map_point_num,false);
            baseViewHolder.setGone(R.id.map_check,true);
            baseViewHolder.setGone(R.id.map_edit,false);
            baseViewHolder.addOnClickListener(R.id.map_edit);
            baseViewHolder.setGone(R.id.map_check_layout,true);
            baseViewHolder.addOnClickListener(R.id.map_check_layout);
            // The icon follows isCheck, so changing a bean's flag takes effect only after the
            // adapter is notified.
            if(clubMapBean.isCheck){
                baseViewHolder.setImageResource(R.id.map_check,R.mipmap.ic_select_d);
            }else {
                baseViewHolder.setImageResource(R.id.map_check,R.mipmap.ic_select_u);
            }
            baseViewHolder.setText(R.id.map_name,clubMapBean.mapName);
            ImageView mapImg = baseViewHolder.getView(R.id.map_img);
            MyUtil.setImageSquare(mContext.getApplicationContext(), clubMapBean.mapPhoto,mapImg);
        }
    }

    /**
     * Reloads the whole list in one request; each callback first returns early if
     * ActivityCollector no longer reports this activity, so no view of a closed screen is touched.
     */
    private void refreshData(){
        RetrofitHttpTask.getClubMapList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), 0, new RetrofitHttpTask.OnResponseListener<List<ClubMapBean>>() {
            @Override
            public void onSuccess(List<ClubMapBean> clubMapBeans) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // Clearing before refilling keeps a refresh from appending duplicate rows.
                if (dataList.size() > 0){
                    dataList.clear();
                }
                if (clubMapBeans != null && clubMapBeans.size() > 0) {
                    for (int i=0;i < clubMapBeans.size();i++){
                        ClubMapBean clubMapBean = clubMapBeans.get(i);
                        // Example: opened with club_map_id 7, the bean with mapId 7 is set checked
                        // and the others keep the isCheck value they arrived with; with the
                        // default 0, only a map whose id is 0 would match.
                        if(clubMapBean.mapId == mapId){
                            clubMapBean.isCheck = true;
                            clubMapBeans.set(i,clubMapBean);
                        }
                    }
                    dataList.addAll(clubMapBeans);
                }else{
                    // The empty view is set only when the server returns null or no maps;
                    // setNewData below then shows it because dataList is empty.
                    clubMapAdapter.setEmptyView(MyUtil.getEmptyView(ClubMapSelectListActivity.this,R.string.empty_club_map,R.mipmap.empty_img));
                }
                clubMapAdapter.setNewData(dataList);
                // Stops the swipe spinner and the loading overlay whichever way the refresh
                // started.
                swipeRefreshLayout.setRefreshing(false);
                loadingViewUtil.cancelLoadingDelay();
            }

            @Override
            public void onError(Throwable e, String errorMsg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                MyToast.showText(ClubMapSelectListActivity.this, errorMsg);
                // Switches to the load-error view, whose click handler from initView calls
                // refreshData again.
                loadingViewUtil.loadError();
            }

            @Override
            public void onFailure(int reason, String message) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                MyToast.showText(ClubMapSelectListActivity.this, message);
                // A failure only cancels the loading overlay and toasts the message; no retry view
                // is shown.
                loadingViewUtil.cancelLoadingDelay();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The "add" text opens the upload screen, which on success posts ClubMapChange so this
        // list reloads.
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_text:
                ActivityStartUtil.startActivity(this, ClubUploadMapActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes dataList directly, which is safe only while the list and adapter
        // stay in step.
        ActivityStartUtil.startClubFightMapSelectActivity(this,dataList.get(position).mapId,fightTypeId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays a map chosen on a screen opened from here back to this screen's caller and
        // closes, so the user lands straight back on the caller.
        if (requestCode == 2005 && resultCode == Activity.RESULT_OK){
            int mapId = data.getIntExtra("club_map_id",0);
            String mapName = data.getStringExtra("club_map_name");
            // Uses the same extra keys as the check-area path, so the caller reads both results
            // the same way.
            intent.putExtra("club_map_id",mapId);
            intent.putExtra("club_map_name",mapName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()){
            case R.id.map_edit:
                ActivityStartUtil.startClubEditFightMapActivity(ClubMapSelectListActivity.this,dataList.get(position).mapId,fightTypeId);
                break;
            case R.id.map_check_layout:
                // Every flag is cleared before the tapped row is set, so exactly one row ends up
                // checked; for rows A, B, C with B checked, tapping C leaves only C checked.
                for (int i = 0;i<dataList.size();i++){
                    ClubMapBean clubMapBean1 = dataList.get(i);
                    clubMapBean1.isCheck = true;
                    clubMapBean1.isCheck = false;
                    dataList.set(i,clubMapBean1);
                }
                ClubMapBean clubMapBean2 = dataList.get(position);
                clubMapBean2.isCheck = true;
                dataList.set(position,clubMapBean2);
                clubMapAdapter.notifyDataSetChanged();
                // The chosen map's id and name are returned in the launch intent, together with
                // any extras that were already on it.
                intent.putExtra("club_map_id",clubMapBean2.mapId);
                intent.putExtra("club_map_name",clubMapBean2.mapName);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
