/*
 * Tests the course and video library fragment by adding it to a bare FragmentActivity, signed in
 * as MY_ID, and driving its list, search field and tabs against the backend. Each list test first
 * waits for the initial load of six rows. The search test adds a seventh course, pulls to refresh,
 * then searches one keyword down to one row and follows the tap into CourseDetailActivity. The
 * video test switches tabs and checks the player's url extra. row() lays the list out so that a
 * holder exists for the wanted position.
 */
package cn.obranor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.activity.CourseDetailActivity;
import cn.obranor.app.activity.VideoActivity;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;
import cn.obranor.backend.BackendState;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course and video library (MyFragment3, hosted directly as no pager holds it). */
@RunWith(RobolectricTestRunner.class)
public class MyFragment3Test extends AppTest {
    private FragmentActivity host;
    private View library;

    @Before
    public void openLibrary() {
        signIn(MY_ID);
        host = open(FragmentActivity.class);
        MyFragment3 fragment = new MyFragment3();
        // commitNow runs the transaction at once, so the fragment's view exists when getView is
        // read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        library = fragment.getView();
    }

    @Test
    public void searchingAndOpeningACourseShowsItsPage() {
        RecyclerView list = library.findViewById(R.id.two_recycler);
        // The adapter can still be null until the first reply arrives, so both conditions are
        // checked in that order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        JsonObject added = backend.state().add("courses", BackendState.obj("id", 99, "type", 1, "title", "新课", "resume", "",
                "image", "", "url", "mobile/course/index/id/99.html", "addtime", "2025-06-20"));
        // The backend lives for the whole test class, so the added course is removed in finally,
        // even when the wait fails, to keep other tests seeing six rows.
        try {
            PullPush.pull(list);
            waitFor(() -> list.getAdapter().getItemCount() == 7);
        } finally {
            backend.state().remove("courses", added);
        }
        ((TextView) library.findViewById(R.id.two_key)).setText("分润");
        library.findViewById(R.id.two_btn).performClick();
        // Only one course matches the keyword, and it is the one whose header and page address are
        // asserted below.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        CourseDetailActivity page = follow(host, CourseDetailActivity.class);
        assertEquals("分润规则详解", page.getIntent().getStringExtra("header"));
        WebView web = page.findViewById(R.id.course_detail);
        assertEquals("https://api.courses.example/mobile/course/index/id/2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videoTabOpensTheVideoPlayer() {
        RecyclerView list = library.findViewById(R.id.two_recycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        library.findViewById(R.id.two_video).performClick();
        // A matching row count alone could come before the tab is usable again, so the wait also
        // needs the video tab enabled before a row is tapped.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && library.findViewById(R.id.two_video).isEnabled());
        row(list, 0).performClick();
        VideoActivity video = follow(host, VideoActivity.class);
        assertEquals("http://api.shop.example/static/video/1.mp4", video.getIntent().getStringExtra("url"));
    }

    @Test
    public void searchingWithoutAKeywordAsksForOne() {
        library.findViewById(R.id.two_btn).performClick();
        // The toast comes straight from the click, so no request is made.
        assertEquals("请输入关键词", waitForToast());
    }

    private static View row(RecyclerView list, int position) {
        // Without an explicit measure and layout at a fixed 1080 by 1920 size, the scroll is not
        // applied and findViewHolderForAdapterPosition can return null, which would throw on
        // itemView.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
