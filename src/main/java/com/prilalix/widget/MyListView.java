/*
 * Adds load-more paging to a ListView. At construction it attaches a footer with a loading row and
 * a no-more text, and it registers itself as its own scroll listener. onScroll records how far the
 * visible rows reach. When the scroll state changes with the end reached, no load or refresh
 * running and loading allowed, it shows the footer and calls the refresh listener. Callers call
 * hideLoading once data arrives so that the next load can trigger.
 */
package com.prilalix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.shanghuban.R;

/**
 * 增加自定义的列表功能
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    private View footerView;
    private RelativeLayout footerLayout;

    private TextView notMoreText;

    private boolean loadingMore = false;
    private boolean refreshing = false;
    private boolean canLoadMore = true;

    private boolean fromFilter;

    private int totalCount;
    /**
     * Index one past the last visible row, compared with totalCount in onScrollStateChanged.
     */
    private int scrollBottom;

    private OnRefreshListener refreshListener;
    private final int loadMoreThreshold = 50;

    private boolean loadMoreEnabled = true;

    /**
     * 加载更多的listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * 设置默认加载更多
     */
    public void setOnLoadMore(boolean isAbleToLoad) {
        // The no-more text is shown exactly when loading more is switched off.
        this.loadMoreEnabled = isAbleToLoad;
        if (!isAbleToLoad) {
            notMoreText.setVisibility(View.VISIBLE);
        } else {
            notMoreText.setVisibility(View.GONE);
        }
    }

    public boolean getIsFromFilter() {
        return fromFilter;
    }

    public void setLoadingMore(boolean isLoading) {
        loadingMore = isLoading;
    }

    public void setOnRefreshing(boolean isRefreshing) {
        refreshing = isRefreshing;
    }

    public void setIsFromFilter(boolean isFromFilter) {
        fromFilter = isFromFilter;
    }

    public MyListView(Context context) {
        super(context);
        initFooter(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.list_fresh_footer_load_more, null);
        footerLayout = (RelativeLayout) footerView.findViewById(R.id.footer_rl);
        notMoreText = (TextView) footerView.findViewById(R.id.not_more);

        addFooterView(footerView);
        // The footer row stays in the list, but its loading layout is hidden until showLoading.
        footerLayout.setVisibility(View.GONE);
        setOnScrollListener(this);
    }

    public void showLoading() {
        // Setting loadingMore first blocks a second trigger while this load is still running.
        loadingMore = true;
        canLoadMore = true;
        footerLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingMore = false;
        refreshing = false;
        footerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.totalCount = totalItemCount;
        scrollBottom = visibleItemCount + firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: first visible item 10 plus 8 visible rows gives 18, which reaches the end when
        // totalItemCount is 18.
        if (this.scrollBottom >= this.totalCount) {
            if (!loadingMore && !refreshing && canLoadMore && loadMoreEnabled) {
                AppUtils.logMessage("onScrollStateChanged");
                showLoading();
                // The listener is called without a null check, so it must be set before the list
                // can reach its end with loading allowed.
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * 刷新的数据的接口
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }
}
