package cn.obranor.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** A finger pulling a list down from its top, or pushing it up at its end, on its refresh layout. */
public final class PullPush {
    private PullPush() {
    }

    public static void pull(View refresh) {
        drag(refresh, 10, 400);
    }

    public static void push(View refresh) {
        drag(refresh, -10, -200);
    }

    /**
     * Drags from {@code fromDp} below the layout's top (negative: above its bottom) by {@code byDp}, as a finger on the
     * screen at that place does, then lets the listeners' delayed work run.
     */
    private static void drag(View v, int fromDp, int byDp) {
        shadowOf(Looper.getMainLooper()).idle();
        float d = v.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y0 = at[1] + (fromDp >= 0 ? fromDp * d : v.getHeight() + fromDp * d);
        View screen = v.getRootView();
        long t = SystemClock.uptimeMillis();
        send(screen, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            send(screen, MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + byDp * d * i / 10, 0));
        }
        send(screen, MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y0 + byDp * d, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void send(View v, MotionEvent e) {
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
