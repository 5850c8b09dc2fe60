/*
 * Tests the message centre, the notice history and detail, the login notice dialog, and the latest
 * activities and their articles, starting from MainActivity or from an intent built in the test.
 * Several tests change the backend state: they add a notice or an article to check that a pull
 * refresh shows it, or flip read flags to drive the home screen's dots. Most of these tests undo
 * the change in finally blocks. Lists load asynchronously, so each check on their contents comes
 * after a wait for the expected row or count.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;
import cn.obranor.backend.BackendState;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Message centre, notification history and detail, latest activities and articles. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends AppTest {

    @Test
    public void messageCentreListsIncomeNotices() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_btn5);
        NoticeCenterActivity centre = follow(main, NoticeCenterActivity.class);
        View list = centre.findViewById(R.id.notice_recycler);
        // The test waits for the merchant name, then checks that the amount and income type appear
        // among the same row texts.
        waitFor(() -> texts(list).contains("美佳超市"));
        List<String> rows = texts(list);
        assertTrue(rows.contains("￥ 162.95"));
        assertTrue(rows.contains("刷卡分润"));
        // With rows present, the empty-state view must stay hidden.
        assertEquals(View.GONE, centre.findViewById(R.id.no_data).getVisibility());
        // The centre's icon becomes visible only after loading, so the test waits for it instead
        // of asserting at once.
        waitFor(() -> centre.findViewById(R.id.notice_img1).getVisibility() == View.VISIBLE);
        // Adds an unread income notice for partner 1002 dated now; the pull must show its merchant
        // name, and finally removes it.
        JsonObject added = backend.state().add("notices", BackendState.obj("partner_id", 1002, "category", 2, "type", 2,
                "title", "收益到账", "notice", "", "time", BackendState.now(), "read", 0, "name", "新开小店", "msg", "刷卡分润", "money", "9.90"));
        try {
            PullPush.pull(list);
            waitFor(() -> texts(list).contains("新开小店"));
        } finally {
            backend.state().remove("notices", added);
        }
    }

    @Test
    public void messageCentreWithNothingUnreadClearsTheHomeDot() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        View dot = main.findViewById(R.id.grid_img);
        TextView teamVolume = main.findViewById(R.id.trade_team_volume);
        // The team volume text appears once home data has loaded, so the dot is checked only after
        // that.
        waitFor(() -> teamVolume.getText().length() > 0);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Marks every unread notice of partner 1002 as read, so opening the centre finds nothing
        // unread.
        List<JsonObject> unread = backend.state().where("notices",
                n -> BackendState.integer(n, "partner_id") == 1002 && BackendState.integer(n, "read") == 0);
        unread.forEach(n -> n.addProperty("read", 1));
        try {
            click(main, R.id.main_btn5);
            follow(main, NoticeCenterActivity.class);
            // Opening the centre with nothing unread must hide the dot on the still-open
            // MainActivity.
            waitFor(() -> dot.getVisibility() == View.GONE);
        } finally {
            // The same notices are set back to unread, leaving the seed as it was found.
            unread.forEach(n -> n.addProperty("read", 0));
        }
    }

    @Test
    public void historyOpensTheNewestNoticeAndMarksItRead() {
        signIn(MY_ID);
        // Opens the centre directly with header, fun, noticepage 0 and back "index" extras instead
        // of going through home.
        Intent push = new Intent(app(), NoticeCenterActivity.class).putExtra("header", "消息通知")
                .putExtra("fun", "notice").putExtra("noticepage", 0).putExtra("back", "index");
        NoticeCenterActivity centre = open(NoticeCenterActivity.class, push);
        click(centre, R.id.history);
        NoticeActivity history = follow(centre, NoticeActivity.class);
        RecyclerView list = history.findViewById(R.id.notice_recycler);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("消息通知", ((TextView) history.findViewById(R.id.all_header)).getText().toString());
        // The first row of the history is the newest notice.
        assertEquals("收益到账", ((TextView) list.getChildAt(0).findViewById(R.id.notice_til)).getText().toString());
        // The row's dialog_close view has no visible area on screen.
        assertFalse(list.getChildAt(0).findViewById(R.id.dialog_close).getGlobalVisibleRect(new Rect()));
        list.getChildAt(0).performClick();
        NoticeDetailActivity detail = follow(history, NoticeDetailActivity.class);
        TextView title = detail.findViewById(R.id.nd_til);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("消息详情", ((TextView) detail.findViewById(R.id.all_header)).getText().toString());
        assertEquals("收益到账", title.getText().toString());
        assertEquals("您的商户交易分润已到账，请注意查收。", ((TextView) detail.findViewById(R.id.nd_detail)).getText().toString());
        // Opening the detail sets the read flag of notice 4 to 1 in the backend.
        assertEquals(1, BackendState.integer(backend.state().byId("notices", 4), "read"));
        // The first page holds 10 notices.
        assertEquals(10, list.getAdapter().getItemCount());
        RecyclerView.Adapter rows = list.getAdapter();
        // One holder is rebound to every row in turn. If a bind kept the previous row's icon, the
        // icon's presence would differ from a freshly bound row at the same index.
        RecyclerView.ViewHolder reused = rows.createViewHolder(list, 0);
        for (int i = 0; i < 10; i++) {
            rows.bindViewHolder(reused, i);
            ImageView fresh = boundRow(list, i).findViewById(R.id.notice_img);
            assertEquals(fresh.getDrawable() == null, ((ImageView) reused.itemView.findViewById(R.id.notice_img)).getDrawable() == null);
        }
        // The loop pushes while the list can still scroll down, with a cap of 20 tries. The final
        // push at the end then loads the next page: 10 + 3 = 13 rows.
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
            PullPush.push(list);
        }
        PullPush.push(list);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void loginNoticeClosesWithItsButton() {
        signIn(MY_ID);
        // Passing a "main" string array makes MainActivity show a notice dialog when it opens.
        open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("main", new String[] {"系统升级公告", "暂停提现"}));
        Dialog notice = ShadowDialog.getLatestDialog();
        TextView close = notice.findViewById(R.id.dialog_close);
        assertEquals("关闭", close.getText().toString());
        // A true result means the close button is really on screen, unlike the hidden history-row
        // button checked earlier.
        assertTrue(close.getGlobalVisibleRect(new Rect()));
        close.performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void latestActivitiesOpenAnArticleWithItsPage() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_btn6);
        ActivityActivity activities = follow(main, ActivityActivity.class);
        RecyclerView list = activities.findViewById(R.id.activity_recycler);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("最新活动", ((TextView) activities.findViewById(R.id.all_header)).getText().toString());
        assertEquals("月度交易冲刺活动", ((TextView) list.getChildAt(0).findViewById(R.id.notice_til)).getText().toString());
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activities).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The article's url is passed as a relative path, and its title is passed as the header.
        assertEquals("mobile/article/index/id/1.html", next.getStringExtra("url"));
        assertEquals("月度交易冲刺活动", next.getStringExtra("header"));
        // Adds an article with an empty read_by array; after the pull the list must hold 8 rows.
        JsonObject added = backend.state().add("articles", BackendState.obj("article_title", "新品上线", "article_content", "",
                "add_time", BackendState.now(), "url", "", "read_by", new JsonArray()));
        try {
            PullPush.pull(list);
            waitFor(() -> list.getAdapter().getItemCount() == 8);
        } finally {
            backend.state().remove("articles", added);
        }
    }

    @Test
    public void readingEveryNewArticleClearsTheHomeActivityDot() {
        signIn(MY_ID);
        for (int unread : new int[] {1, 2, 7}) {
            // Replacing read_by with an empty array on articles 1, 2 and 7 leaves them unread,
            // which makes the home activity dot show.
            backend.state().byId("articles", unread).add("read_by", new JsonArray());
        }
        MainActivity main = open(MainActivity.class);
        View dot = main.findViewById(R.id.index_img);
        click(main, R.id.main_btn6);
        ActivityActivity activities = follow(main, ActivityActivity.class);
        RecyclerView list = activities.findViewById(R.id.activity_recycler);
        waitFor(() -> list.getChildCount() > 0);
        tapRow(list, 0);
        tapRow(list, 1);
        // After two taps the dot is still shown. The tap on row 6 reads the last unread article
        // and must hide it.
        assertEquals(View.VISIBLE, dot.getVisibility());
        tapRow(list, 6);
        assertEquals(View.GONE, dot.getVisibility());
    }

    /**
     * Taps the row bound at this position, then idles so the read is handled before the dot is
     * checked.
     */
    private static void tapRow(RecyclerView list, int position) {
        boundRow(list, position).performClick();
        idle();
    }
}
