package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.backend.BackendState;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J48: see the withdrawal log. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalLogActivityTest extends AppTest {

    /** Drags a finger {@code dy} px from the middle of {@code v} (down pulls, up pushes), then lets the list's delay pass. */
    private static void drag(View v, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void withdrawalsAreListedNewestFirst() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_team);
        click(main, R.id.withdraw_log);
        WithdrawalLogActivity log = follow(main, WithdrawalLogActivity.class);
        RecyclerView list = log.findViewById(R.id.el_common_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder first = a.createViewHolder(list, a.getItemViewType(0));
        a.bindViewHolder(first, 0);
        List<String> row = texts(first.itemView);
        assertEquals("个人收益提现", row.get(0));
        assertEquals("通过", row.get(1));
        assertEquals("497.00", row.get(4));
        assertEquals("500.00", row.get(5));
        assertEquals("**** **** **** 2233", row.get(6));

        JsonObject again = backend.state().where("withdrawals", "partner_id", 1002).get(0).deepCopy();
        again.addProperty("id", backend.state().nextId("withdrawals"));
        again.addProperty("add_time", BackendState.now());
        backend.state().add("withdrawals", again);
        drag(log.findViewById(R.id.el_common_refresh_layout), 300);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }
}
