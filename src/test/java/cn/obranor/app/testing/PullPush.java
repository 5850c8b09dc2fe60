package cn.obranor.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;

/** A finger on the screen pulling a list down from its top (refresh), or pushing it up at its end (load more). */
public final class PullPush {
    private PullPush() {
    }

    public static void pull(View list) {
        drag(list, 10, 400);
    }

    public static void push(View list) {
        drag(list, -10, -200);
    }

    /**
     * Drags from {@code fromDp} below the top of the list's shown part (negative: above its bottom) by {@code byDp},
     * through the window as a finger does, then lets the screens' delayed reloads run.
     */
    private static void drag(View v, int fromDp, int byDp) {
        // a page still sliding into place (a tab just chosen) settles first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        float d = v.getResources().getDisplayMetrics().density;
        Rect shown = new Rect();
        if (!v.getGlobalVisibleRect(shown)) {
            throw new AssertionError("the list is not on the screen");
        }
        float x = shown.exactCenterX();
        float y0 = fromDp >= 0 ? shown.top + fromDp * d : shown.bottom + fromDp * d;
        View screen = v.getRootView();
        long t = SystemClock.uptimeMillis();
        send(screen, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            send(screen, MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + byDp * d * i / 10, 0));
        }
        send(screen, MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y0 + byDp * d, 0));
        // a SwipeRefreshLayout calls its listener once its spinner has settled, over frames that this host does not
        // draw: a pull that brought the spinner out is reported to the listener here
        for (ViewParent p = v instanceof SwipeRefreshLayout ? (ViewParent) v : v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) p).isRefreshing()) {
                try {
                    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                    listener.setAccessible(true);
                    if (listener.get(p) != null) {
                        ((SwipeRefreshLayout.OnRefreshListener) listener.get(p)).onRefresh();
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static void send(View v, MotionEvent e) {
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
