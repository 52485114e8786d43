/*
 * Shows a paged article list with pull-to-refresh and load-more, plus deletion by long press when
 * the fragment's arguments allow it. A refresh asks from offset 0 and replaces the list. Each
 * load-more sends the id of the last loaded article as "from" and appends the page, so
 * lastArticleId is the cursor that refresh, load-more and delete all keep up to date. While one
 * kind of request runs, the other gesture is switched off. Every network callback returns early
 * once the fragment has no activity.
 */
package com.mirozo.qzqfightoutside.community;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseFragment;
import com.mirozo.qzqfightoutside.community.adapter.ArticleAdapter;
import com.mirozo.qzqfightoutside.community.bean.ArticleType;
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
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import com.mirozo.qzqfightoutside.widget.widgetUtils.LoadingViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章列表
 */
public class ArticleListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener,
        View.OnClickListener {
    /**
     * Root of the shared refresh/error layout; LoadingViewUtil works on this view to show or hide
     * the error state.
     */
    private View fragmentView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Rows shown in the list. After refresh hands this list to setNewData, the adapter's addData
     * and remove change it too, so adapter positions index it directly.
     */
    private List<ArticleType> dataList = new ArrayList<>();
    private ArticleAdapter articleAdapter;
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Query parameters reused by every list request; each request writes "from" just before it is
     * sent.
     */
    private Map<String, Object> dataMap = new HashMap<>();
    private LoadingViewUtil loadingViewUtil;//异常布局管理器
    /**
     * articleId of the last row currently loaded, sent as "from" by load-more; 0 means start from
     * the top.
     */
    private int lastArticleId = 0;//标志位
    private WaitDialogUtil waitDialogUtil;
    /**
     * Read from the "isdelete" argument; only when true is long press wired to the delete dialog.
     */
    private boolean isDelete = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.recyclerview_refresh_error, null);
        fragmentView.setBackgroundColor(resource.getColor(R.color.white));
        sharePreferenceUtil = SharePreferenceUtil.getInstance(getContext());
        waitDialogUtil = new WaitDialogUtil(getActivity());
        // getArguments() must be non-null here; a missing "isdelete" key reads as false.
        isDelete = getArguments().getBoolean("isdelete");
        initView();
        initRecyclerView();
        return fragmentView;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The first fetch happens here rather than in onCreateView; the spinner set in
        // initRecyclerView stays until it answers.
        refreshData();
    }

    @Override
    public void onDestroy() {
        // Null only if the view was never created, because initView sets it in onCreateView.
        if (loadingViewUtil != null) {
            loadingViewUtil.onDestroy();
        }
        super.onDestroy();
    }

    //初始化布局文件
    private void initView() {
        // Retry from the error layout runs the same request as pull-down refresh.
        loadingViewUtil = new LoadingViewUtil(fragmentView, new LoadingViewUtil.OnLoadErrorClickListener() {
            @Override
            public void OnLoadErrorClick() {
                refreshData();//重新加载
            }
        });
    }

    //初始化recyclerView
    private void initRecyclerView() {
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(getActivity(), 1), resource.getColor(R.color.colorStroke), MyUtil.dip2px(getActivity(), 10), MyUtil.dip2px(getActivity(), 10)));
        swipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(ValueBean.SWIPE_COLOR);
        swipeRefreshLayout.setOnRefreshListener(this);
        articleAdapter = new ArticleAdapter(dataList, screenWidth);
        articleAdapter.setOnLoadMoreListener(this, recyclerView);
        articleAdapter.setLoadMoreView(new CustomLoadMoreView());
        articleAdapter.setOnItemClickListener(this);
        if (isDelete) {
            articleAdapter.setOnItemLongClickListener(this);
        }
        // Stops load-more from firing when the rows do not fill the screen.
        articleAdapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(articleAdapter);
        // Shows the spinner before the first response; every refreshData callback turns it off.
        swipeRefreshLayout.setRefreshing(true);//自动刷新
    }

    @Override
    public void receiveRefresh() {
        // No pull gesture set the spinner here, so it is set by hand; unlike onRefresh, load-more
        // is left enabled.
        swipeRefreshLayout.setRefreshing(true);
        refreshData();
    }

    //刷新数据
    private void refreshData() {
        // Offset 0 always requests the first page, whatever lastArticleId holds.
        dataMap.put("from", 0);
        RetrofitHttpTask.getArticlesList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), dataMap, new RetrofitHttpTask.OnResponseListener<List<ArticleType>>() {
            @Override
            public void onSuccess(List<ArticleType> data) {
                // The response can arrive after the fragment is detached; touching views then is
                // skipped.
                if (getActivity() == null) {
                    return;
                }
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (data != null && data.size() > 0) {
                    dataList.addAll(data);
                    // The cursor moves to the last row of the page, e.g. rows with ids 90…57 leave
                    // lastArticleId at 57.
                    lastArticleId = data.get(data.size() - 1).articleId;//更新位置
                } else {
                    // An empty or null first page shows the empty placeholder instead of rows.
                    articleAdapter.setEmptyView(MyUtil.getEmptyView(getActivity(), R.string.empty_article, R.mipmap.empty_img, R.color.white));
                }
                articleAdapter.setNewData(dataList);
                swipeRefreshLayout.setRefreshing(false);
                // Re-enables load-more that onRefresh switched off while the list was being
                // replaced.
                articleAdapter.setEnableLoadMore(true);//恢复上拉加载更多
                loadingViewUtil.cancelLoadingDelay();
            }

            @Override
            public void onError(Throwable throwable, String msg) {
                if (getActivity() == null) {
                    return;
                }
                // Failure stops the spinner and shows the error layout, whose retry calls
                // refreshData again.
                swipeRefreshLayout.setRefreshing(false);
                articleAdapter.setEnableLoadMore(true);//恢复上拉加载更多
                MyToast.showText(getContext(), msg);
                loadingViewUtil.loadError();//加入失败布局
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (getActivity() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                articleAdapter.setEnableLoadMore(true);//恢复上拉加载更多
                MyToast.showText(getContext(), msg);
                loadingViewUtil.loadError();//加入失败布局
            }
        });
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Off so that no page is appended while the list is being replaced; all three refreshData
        // callbacks turn it back on.
        articleAdapter.setEnableLoadMore(false);//禁用
        refreshData();
    }

    //上拉加载更多
    @Override
    public void onLoadMoreRequested() {
        // Continues from the last loaded article, e.g. "from"=57 after the page above.
        dataMap.put("from", lastArticleId);
        // Pull-to-refresh is blocked until this page answers; every callback re-enables it.
        swipeRefreshLayout.setEnabled(false);//下拉刷新禁止
        RetrofitHttpTask.getArticlesList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), dataMap, new RetrofitHttpTask.OnResponseListener<List<ArticleType>>() {
            @Override
            public void onSuccess(List<ArticleType> data) {
                if (getActivity() == null) {
                    return;
                }
                // A null or empty page ends paging with loadMoreEnd; a full page appends, moves
                // the cursor and uses loadMoreComplete so the next load-more can fire.
                if (data != null) {
                    if (data.size() > 0) {
                        lastArticleId = data.get(data.size() - 1).articleId;
                        articleAdapter.addData(data);
                        articleAdapter.loadMoreComplete();
                    } else {
                        articleAdapter.loadMoreEnd();
                    }
                } else {
                    articleAdapter.loadMoreEnd();
                }
                swipeRefreshLayout.setEnabled(true);//允许下拉刷新
            }

            @Override
            public void onError(Throwable throwable, String msg) {
                if (getActivity() == null) {
                    return;
                }
                // Failure marks load-more as failed so the footer can be retried, and restores
                // pull-to-refresh.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);//允许下拉刷新
                articleAdapter.loadMoreFail();//加载更多失败
                MyToast.showText(getContext(), msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (getActivity() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);//允许下拉刷新
                articleAdapter.loadMoreFail();//加载更多失败
                MyToast.showText(getContext(), msg);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes dataList because it is the adapter's own list.
        ActivityStartUtil.startArticleDetailActivity(getActivity(), dataList.get(position).articleId);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
        // The row is read when the press happens, so the dialog acts on the article that was
        // long-pressed.
        ArticleType bean = dataList.get(position);
        new CustomDialog(getContext(), R.style.dialog)
                .setTitle("删除文章")
                .setContent("是否删除文章？")
                .setPositiveButton("删除", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // The article is located again by its id when the delete response
                        // arrives.
                        deleteArticle(bean.articleId, position);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {

                    }
                })
                .show();
        // Returning true consumes the long press.
        return true;
    }

    private void deleteArticle(int articleId, final int position) {
        // Deletion sends the admin account and admin token, not the user credentials used for
        // listing.
        RetrofitHttpTask.deleteArticle(sharePreferenceUtil.getAdmin(), sharePreferenceUtil.getAdminToken(), articleId, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
            @Override
            public void onSuccess(BaseResultBean data) {
                if (getActivity() == null) {
                    return;
                }
                // If no row has that id any more, nothing is removed, but the cursor is still
                // recomputed.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).articleId == articleId) {
                        articleAdapter.remove(i);
                        break;
                    }
                }
                // The cursor follows the new last row, e.g. removing the last row 57 with 62
                // before it sets 62; an empty list goes back to 0, the same start as refresh.
                if (dataList.size() > 0) {
                    lastArticleId = dataList.get(dataList.size() - 1).articleId;
                } else {
                    lastArticleId = 0;
                }
                MyToast.showText(getActivity(), resource.getString(R.string.delete_success));
            }

            @Override
            public void onError(Throwable throwable, String msg) {
                if (getActivity() == null) {
                    return;
                }
                // On failure only a toast is shown; the list is left unchanged.
                MyToast.showText(getActivity(), msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (getActivity() == null) {
                    return;
                }
                MyToast.showText(getActivity(), msg);
            }
        });
    }
}
