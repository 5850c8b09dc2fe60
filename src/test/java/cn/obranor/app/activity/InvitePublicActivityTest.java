/*
 * Walks from the activation-code list to the public code list and tests the first row end to end:
 * its code and activation count, the copy button, and the share sheet's link and poster actions.
 * The clipboard is where both copy actions can be observed. The poster screen receives the same
 * per-code link through its "url" extra, which ties the copied link and the poster to one code.
 * Finally a code is added to the backend state, a pull refresh must show it, and the code is
 * removed again.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Browse the public invite codes, copy one, make its poster. */
@RunWith(RobolectricTestRunner.class)
public class InvitePublicActivityTest extends AppTest {

    @Test
    public void publicCodesAreListedCopiedAndPosteredWithTheirOwnLink() {
        signIn(MY_ID);
        ActDYFActivity codes = open(ActDYFActivity.class);
        click(codes, R.id.act_clickall);
        InvitePublicActivity pub = follow(codes, InvitePublicActivity.class);
        RecyclerView rv = pub.findViewById(R.id.pi_recycler);
        // Exactly two public codes are expected here, so the count of three after the pull shows
        // that the added code was fetched.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        View first = h.itemView;
        assertEquals("激活邀请码 YQ20250001", ((TextView) first.findViewById(R.id.ip_sn)).getText().toString());
        assertEquals("已激活：1", ((TextView) first.findViewById(R.id.ip_num)).getText().toString());

        // The row shows the code behind a label, but the clipboard must receive the bare code
        // only.
        first.findViewById(R.id.ip_copy).performClick();
        ClipboardManager cm = (ClipboardManager) pub.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("YQ20250001", cm.getPrimaryClip().getItemAt(0).getText().toString());

        first.findViewById(R.id.ip_invite).performClick();
        // The invite button opens a dialog, and its link and poster buttons are reached through
        // the newest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.i_link).performClick();
        assertEquals("http://api.app.example/mobile/code/index/code/1.html", cm.getPrimaryClip().getItemAt(0).getText().toString());
        sheet.findViewById(R.id.i_playbill).performClick();
        PlaybillActivity poster = follow(pub, PlaybillActivity.class);
        assertEquals("激活码：YQ20250001", ((TextView) poster.findViewById(R.id.pb_sn)).getText().toString());
        assertEquals("http://api.app.example/mobile/code/index/code/1.html", poster.getIntent().getStringExtra("url"));

        // Copies code 2 and drops its id, so that adding the copy creates a separate record
        // instead of repeating the original's id.
        JsonObject c = backend.state().byId("codes", 2).deepCopy();
        c.remove("id");
        backend.state().add("codes", c);
        PullPush.pull(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        backend.state().remove("codes", c);
    }
}
