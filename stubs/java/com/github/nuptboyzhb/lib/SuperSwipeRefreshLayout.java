// Stand-in for SuperSwipeRefreshLayout (com.github.nuptboyzhb.lib): pull down to refresh, push up
// at the bottom to load more. Pull-to-refresh and its spinner are androidx SwipeRefreshLayout's;
// this class adds the push-to-load-more footer and the two listener interfaces. Neither
// setRefreshing nor setLoadMore calls a listener; only the user's pull or push does.
package com.github.nuptboyzhb.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    // Finger travel that starts a refresh (SwipeRefreshLayout moves the spinner at half the finger
    // speed and refreshes past 64dp) and a load-more.
    private static final int PULL_TRIGGER_DP = 128;
    private static final int PUSH_TRIGGER_DP = 50;

    private final View circleView;
    private final int pullTrigger;
    private final int pushTrigger;
    private OnPullRefreshListener pullListener;
    private OnPushLoadMoreListener pushListener;
    private FrameLayout footerBox;
    private boolean loadingMore;
    private float downY;
    private float pushStartY = -1;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SwipeRefreshLayout adds its spinner as the only child while constructing.
        circleView = getChildAt(0);
        float density = getResources().getDisplayMetrics().density;
        pullTrigger = (int) (PULL_TRIGGER_DP * density);
        pushTrigger = (int) (PUSH_TRIGGER_DP * density);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.pullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        this.pushListener = listener;
    }

    /**
     * Shows or hides the footer. Like setRefreshing, this does not call the listener.
     */
    public void setLoadMore(boolean loadMore) {
        loadingMore = loadMore;
        if (footerBox != null) {
            footerBox.setVisibility(loadMore ? VISIBLE : GONE);
        }
    }

    /**
     * The view shown at the bottom while more is loading (e.g. "loading" or "no more").
     */
    public void setFooterView(View footer) {
        if (footerBox == null) {
            footerBox = new FrameLayout(getContext());
            footerBox.setVisibility(loadingMore ? VISIBLE : GONE);
            addView(footerBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerBox.removeAllViews();
        if (footer == null) {
            return;
        }
        if (footer.getParent() instanceof ViewGroup) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        ViewGroup.LayoutParams lp = footer.getLayoutParams();
        footerBox.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean canChildScrollUp() {
        View target = target();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        // A pull released past the trigger has just started the spinner: refresh now rather than
        // when the spinner's settle animation ends, which needs the view to be drawn.
        if (!wasRefreshing && isRefreshing() && pullListener != null) {
            pullListener.onRefresh();
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pushStartY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullListener != null && y > downY && isEnabled() && !isRefreshing() && !canChildScrollUp()) {
                    int distance = (int) (y - downY);
                    pullListener.onPullDistance(distance);
                    pullListener.onPullEnable(distance >= pullTrigger);
                }
                if (canPush()) {
                    // The push is measured from where the content could no longer scroll down.
                    if (pushStartY < 0) {
                        pushStartY = y;
                    }
                    int distance = (int) (pushStartY - y);
                    if (distance > 0) {
                        pushListener.onPushDistance(distance);
                        pushListener.onPushEnable(distance >= pushTrigger);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pushStartY >= 0 && pushStartY - y >= pushTrigger && canPush()) {
                    setLoadMore(true);
                    pushListener.onLoadMore();
                }
                pushStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pushStartY = -1;
                break;
        }
        return handled;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (footerBox != null) {
            footerBox.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (footerBox != null) {
            int bottomEdge = getMeasuredHeight() - getPaddingBottom();
            footerBox.layout(getPaddingLeft(), bottomEdge - footerBox.getMeasuredHeight(),
                    getPaddingLeft() + footerBox.getMeasuredWidth(), bottomEdge);
        }
    }

    private boolean canPush() {
        View target = target();
        return pushListener != null && isEnabled() && !isRefreshing() && !loadingMore
                && (target == null || !target.canScrollVertically(1));
    }

    /**
     * The scrolling content: the first child that is neither the spinner nor the footer.
     */
    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != circleView && child != footerBox) {
                return child;
            }
        }
        return null;
    }
}
