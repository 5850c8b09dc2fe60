package cn.obranor.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.backend.BackendServer;

import com.bumptech.glide.request.Request;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the backend stand-in runs for each test class; helpers drive screens as a user does. */
public abstract class AppTest {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";
    public static final String PAY_PASSWORD = "666666";
    public static final String MY_ID = "1002";

    protected static BackendServer backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void closeScreens() {
        // replies still on their way reach the screens that asked, not the next test
        long end = System.currentTimeMillis() + 5000;
        while (requestsInFlight() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself is already gone
            }
        }
    }

    protected static boolean requestsInFlight() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : t.getValue()) {
                String c = f.getClassName();
                if (c.startsWith("cn.obranor.app.util.HttpUtil") || c.startsWith("retrofit2.")
                        || c.startsWith("com.allenliu.") || c.startsWith("okhttp3.internal.connection.RealCall")) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as the seed partner the way LoginActivity leaves the preferences. */
    protected static JsonObject signIn(String id) {
        JsonObject p = backend.state().partnerById(id);
        SharedPreferences.Editor e = app().getSharedPreferences("UserInfo", 0).edit();
        e.putString("id", id).putString("token", p.get("token").getAsString())
                .putString("referral", p.get("referral").getAsString())
                .putString("telephone", p.get("telephone").getAsString())
                .putString("grade", p.get("grade").getAsString()).commit();
        return p;
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Lets every reply still on its way reach the screens that asked for it. */
    protected static void settle() {
        waitFor(() -> !requestsInFlight());
        idle();
    }

    /** Waits until {@code from} starts a screen, dropping system requests such as the permission dialog. */
    protected static void waitForNextScreen(Activity from) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
    }

    /** Closes {@code screen} as the system does when the user leaves it. */
    protected void leave(Activity screen) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == screen) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Opens the screen that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            // a system request such as the permission dialog
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return open(expected, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row {@code i} of the list as the adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static View boundRow(RecyclerView rv, int i) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /** Lets the app's network threads answer, running the main looper, until {@code done} holds (at most 20 s). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the picture the server gave has been decoded and shown in {@code v}: Glide's request completed, or,
     *  for coil (which the code gives no placeholder), any picture. */
    protected static void waitForImage(ImageView v) {
        waitFor(() -> {
            Object glide = v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            return glide instanceof Request ? ((Request) glide).isComplete() : v.getDrawable() != null;
        });
    }

    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Every text shown in the view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : t.getHint().toString();
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
