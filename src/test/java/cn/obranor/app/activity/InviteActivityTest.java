/*
 * Signs in, opens the activation-code list and taps the detail button on its third row. It then
 * checks that the rate screen this opens shows that code's trade threshold, daily limit, activity
 * hours, two rates and the payment-channel line.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A code's rate details. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest extends AppTest {

    /**
     * Reads the current text of the view with this id. The cast throws ClassCastException if the
     * id names a view that is not a TextView.
     */
    private static String text(InviteActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailOfACodeShowsItsRateCard() {
        signIn(MY_ID);
        ActDYFActivity codes = open(ActDYFActivity.class);
        RecyclerView rv = codes.findViewById(R.id.act_recycler);
        // The list has no adapter until it loads. Binding position 2 below is therefore done only
        // once at least three rows exist.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 2);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 2);
        h.itemView.findViewById(R.id.act_detail).performClick();

        InviteActivity rate = follow(codes, InviteActivity.class);
        // The rate fields are filled after the screen opens, so the checks start only once the
        // trade field is non-empty.
        waitFor(() -> !text(rate, R.id.invite_trade).isEmpty());
        assertEquals("100000", text(rate, R.id.invite_trade));
        assertEquals("50万/日", text(rate, R.id.invite_day));
        assertEquals("代付费活动时间：00:00-23:59", text(rate, R.id.invite_time));
        assertEquals("0.63%", text(rate, R.id.invite_dai));
        assertEquals("0.60%", text(rate, R.id.invite_jie));
        assertEquals("微信/支付宝/云闪付（<1000）0.38%", text(rate, R.id.invite_txt));
    }
}
