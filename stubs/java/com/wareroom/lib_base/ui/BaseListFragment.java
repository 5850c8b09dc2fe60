// Stands in for lib_base's BaseListFragment: a paged list in the layout's SmartRefreshLayout + RecyclerView (and LoadingLayout, if any).
package com.wareroom.lib_base.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.wareroom.lib_base.mvp.IPresenter;
import com.wareroom.lib_base.ui.adapter.SimpleAdapter;
import com.wareroom.lib_base.widget.LoadingLayout;

import java.util.List;

public abstract class BaseListFragment<T, P extends IPresenter> extends BaseFragment<P> {
    protected SmartRefreshLayout mRefreshLayout;
    /** The page being requested: 1 on refresh, one more on each load-more. */
    protected int mCurrentPage = 1;
    private LoadingLayout mLoadingLayout;
    private SimpleAdapter<T> mAdapter;

    protected abstract int getItemLayout();

    protected abstract void onRequest(int page);

    protected abstract void convert(SimpleAdapter.SimpleViewHolder holder, int position, T data);

    protected abstract void onItemClick(T data, int position);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout = findChild(view, SmartRefreshLayout.class);
        mLoadingLayout = findChild(view, LoadingLayout.class);
        RecyclerView recyclerView = findChild(view, RecyclerView.class);
        mAdapter = new SimpleAdapter<T>(getItemLayout()) {
            @Override
            public void convert(SimpleViewHolder viewHolder, int position, T itemData) {
                BaseListFragment.this.convert(viewHolder, position, itemData);
            }

            @Override
            public void onItemClick(T data, int position) {
                BaseListFragment.this.onItemClick(data, position);
            }
        };
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mCurrentPage = 1;
            onRequest(mCurrentPage);
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mCurrentPage++;
            onRequest(mCurrentPage);
        });
        if (mLoadingLayout != null) {
            mLoadingLayout.setOnViewClickListener(() -> {
                mCurrentPage = 1;
                showLoadingView();
                onRequest(mCurrentPage);
            });
        }
    }

    /** Shows one page of results: page 1 replaces the list, later pages are appended. */
    protected void loadData(List<T> data) {
        boolean empty = data == null || data.isEmpty();
        if (mCurrentPage <= 1) {
            mAdapter.setData(data);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setNoMoreData(false);
            if (mLoadingLayout != null) {
                if (empty) {
                    mLoadingLayout.showEmpty();
                } else {
                    mLoadingLayout.showSuccess();
                }
            }
        } else if (empty) {
            mCurrentPage--;
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mAdapter.appendData(data);
            mRefreshLayout.finishLoadMore();
        }
    }

    protected void showLoadingView() {
        if (mLoadingLayout != null) {
            mLoadingLayout.showLoading();
        } else {
            showLoading();
        }
    }

    /** Also ends a failed refresh or load-more; a failed load-more is asked for again next time. */
    @Override
    public void hideLoading() {
        super.hideLoading();
        if (mRefreshLayout == null) return;
        if (mRefreshLayout.getState() == RefreshState.Loading) {
            mCurrentPage--;
            mRefreshLayout.finishLoadMore(false);
        } else {
            mRefreshLayout.finishRefresh(false);
        }
        if (mLoadingLayout != null) {
            if (mAdapter.getItemCount() == 0) {
                mLoadingLayout.showEmpty();
            } else {
                mLoadingLayout.showSuccess();
            }
        }
    }

    private static <V> V findChild(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V child = findChild(group.getChildAt(i), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
