package cn.obranor.hm.mvp.income.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.obranor.app.testing.AppTest;
import cn.obranor.hm.R;

import com.github.gzuliyujiang.wheelpicker.DatePicker;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J82: claim-reward income for a day or month. */
@RunWith(RobolectricTestRunner.class)
public class IncomePurchaseDetailFragmentTest extends AppTest {

    @Test
    public void pickingAMonthShowsThatMonthsClaimRewards() {
        View v = host(IncomePurchaseDetailFragment.Companion.newInstance(IncomePurchaseDetailFragment.DATA_TYPE_MONTH));
        assertEquals("本月申领奖励/元", text(v, R.id.tv_date_description));
        waitFor(() -> texts(v).contains("暂无数据"));
        assertEquals("0.00", text(v, R.id.tv_amount));

        ((TextView) v.findViewById(R.id.tv_amount)).setText("");
        v.findViewById(R.id.tv_date).performClick();
        DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog();
        ViewGroup wheels = picker.getWheelLayout();
        int lastYear = LocalDate.now().getYear() - 1;
        ((NumberPicker) wheels.getChildAt(0)).setValue(lastYear);
        ((NumberPicker) wheels.getChildAt(2)).setValue(1);
        picker.getOkView().performClick();
        idle();

        assertEquals(lastYear + "年01月", text(v, R.id.tv_date));
        waitFor(() -> !text(v, R.id.tv_amount).isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("0.00", "0.00", "0.00"), Arrays.asList(text(v, R.id.tv_amount),
                text(v, R.id.tv_amount_activation), text(v, R.id.tv_amount_transfer)));
    }

    @Test
    public void dayModeShowsTodaysClaimRewards() {
        View v = host(IncomePurchaseDetailFragment.Companion.newInstance(IncomePurchaseDetailFragment.DATA_TYPE_DAY));
        assertEquals(Arrays.asList("今日申领奖励/元", "昨日申领奖励/元"),
                Arrays.asList(text(v, R.id.tv_date_description), text(v, R.id.textView1)));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(v, R.id.tv_date));
        waitFor(() -> texts(v).contains("暂无数据"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", text(v, R.id.tv_amount));
    }

    private View host(Fragment f) {
        FragmentActivity a = open(FragmentActivity.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f.requireView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
