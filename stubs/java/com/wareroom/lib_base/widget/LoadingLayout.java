// Stands in for lib_base's LoadingLayout: shows its content, a loading indicator or an empty page with reload.
package com.wareroom.lib_base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LoadingLayout extends FrameLayout {
    private final List<View> mContentViews = new ArrayList<>();
    private ProgressBar mLoadingView;
    private TextView mEmptyView;
    private OnViewClickListener mOnViewClickListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            mContentViews.add(getChildAt(i));
        }
        mLoadingView = new ProgressBar(getContext());
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mEmptyView = new TextView(getContext());
        mEmptyView.setText("暂无数据");
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setVisibility(GONE);
        mEmptyView.setOnClickListener(v -> {
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onReloadClick();
            }
        });
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        show(false, true, false);
    }

    public void showEmpty() {
        show(false, false, true);
    }

    public void showSuccess() {
        show(true, false, false);
    }

    private void show(boolean content, boolean loading, boolean empty) {
        for (View view : mContentViews) {
            view.setVisibility(content ? VISIBLE : GONE);
        }
        if (mLoadingView != null) mLoadingView.setVisibility(loading ? VISIBLE : GONE);
        if (mEmptyView != null) mEmptyView.setVisibility(empty ? VISIBLE : GONE);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    public interface OnViewClickListener {
        void onReloadClick();
    }
}
