package cn.obranor.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;

/** A finger drawn down over a list (pull to refresh) or up at its end (push to load more), as a user does. */
final class FingerDrag {

    private FingerDrag() {
    }

    static void pull(View list) {
        drag(list, 0.1f, 0.9f);
    }

    static void push(View list) {
        drag(list, 0.9f, 0.1f);
    }

    private static void drag(View v, float from, float to) {
        // the touch comes in through the window, as a finger's does
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y0 = at[1] + v.getHeight() * from, y1 = at[1] + v.getHeight() * to;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y1, 0));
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
        // the screens wait a moment before they reload or ask for the next page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
