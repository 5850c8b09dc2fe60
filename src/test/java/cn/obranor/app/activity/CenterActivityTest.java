/*
 * Exercises the marketing-text list reached from the share screen. Rows can be copied to the
 * clipboard, a row's image can be saved under DCIM, and a pull reloads the content from the fake
 * backend. openCentre walks share → center and waits for five rows. row forces a fixed-size layout
 * so a view holder exists for the requested position. The refresh test edits the backend's first
 * share_materials record under its lock and restores the seeded text in finally.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Copy the marketing text (中央文案) and save its images to the album; a pull reloads it. */
@RunWith(RobolectricTestRunner.class)
public class CenterActivityTest extends AppTest {

    private RecyclerView openCentre() {
        signIn(MY_ID);
        // Camera, storage and phone permissions are all granted up front, before any screen opens.
        shadowOf((android.app.Application) app()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE");
        ShareActivity share = open(ShareActivity.class);
        click(share, R.id.share_txt);
        CenterActivity center = follow(share, CenterActivity.class);
        RecyclerView list = center.findViewById(R.id.center_recycler);
        // Rows are read only once the adapter exists and holds five items. Before that,
        // getItemCount or the row views would not be ready.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        return list;
    }

    @Test
    public void copyingARowPutsItsTextOnTheClipboard() {
        View row = row(openCentre(), 0);
        assertEquals("刷卡就用电签POS，费率低至0.55%，秒到账！", texts(row).get(0));
        row.findViewById(R.id.center_copy).performClick();
        assertEquals("已复制文案", waitForToast());
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("刷卡就用电签POS，费率低至0.55%，秒到账！", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void savingARowsImagePutsItInTheAlbum() {
        // The DCIM folder is created first, because the check below expects the image at
        // DCIM/centerimg0 under external storage.
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM");
        album.mkdirs();
        row(openCentre(), 0).findViewById(R.id.center_download).performClick();
        assertEquals("已保存到相册", waitForToast());
        // File.length() is 0 for a missing file, so this fails both when nothing was written and
        // when an empty file was.
        assertTrue(new File(album, "centerimg0").length() > 0);
    }

    @Test
    public void pullingTheListDownReloadsIt() {
        signIn(MY_ID);
        Intent intent = new Intent(app(), CenterActivity.class).putExtra("header", "中央文案").putExtra("fun", "");
        CenterActivity center = open(CenterActivity.class, intent);
        assertEquals("中央文案", ((TextView) center.findViewById(R.id.all_header)).getText().toString());
        RecyclerView list = center.findViewById(R.id.center_recycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        JsonObject first = backend.state().all("share_materials").get(0);
        String seeded = first.get("content").getAsString();
        // The edit and both gestures happen while the state object's lock is held, so code that
        // also locks it sees the change and the gestures together.
        synchronized (backend.state()) {
            first.addProperty("content", "新文案");
            PullPush.pull(center.findViewById(R.id.center_refresh));
            // A push follows the pull. The count check below requires that the push leaves the
            // five rows as they are rather than appending more.
            PullPush.push(list);
        }
        try {
            waitFor(() -> list.getAdapter().getItemCount() == 5 && "新文案".equals(texts(row(list, 0)).get(0)));
            // settle lets remaining work finish, so a late append would show up in the second
            // count check.
            settle();
            assertEquals(5, list.getAdapter().getItemCount());
        } finally {
            synchronized (backend.state()) {
                first.addProperty("content", seeded);
            }
        }
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling, then an exact 1080×1920 measure and layout, makes the RecyclerView bind a
        // holder for the position. Without them findViewHolderForAdapterPosition can return null
        // and itemView would throw.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
