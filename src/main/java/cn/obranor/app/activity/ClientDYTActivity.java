/*
 * Shows a three-page partner-client screen whose tab labels carry the registered and unregistered
 * counts. On creation the pager and its adapter are set up, the activity registers with EventBus,
 * and an act/index request goes out through the inherited tu helper. The reply comes back to the
 * handler as message 2 and fills the counts, and a later MessageEvent can overwrite them. Tab
 * clicks move the pager, and when the pager settles, the tab colours and a sliding indicator
 * follow the current page. Destroying the activity unregisters it from EventBus and drops pending
 * handler messages.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.adapter.ClientViewPageAdapter;
import cn.obranor.app.model.Act;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.view.NoScrollViewPager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//伙伴客户
public class ClientDYTActivity extends CheckActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private NoScrollViewPager viewPager;
    private ClientViewPageAdapter cAdapter;
    private TextView f_register, f_unregistered, f_ranking;
    private View d_view;
    /**
     * Current horizontal position of the indicator view, kept so the next animation starts where
     * the last one ended; it is 0 on the first page.
     */
    private float original;
    private int sreenWidth;
    /**
     * Counts from the last MessageEvent: index 0 is the registered count and index 1 the
     * unregistered count.
     */
    private String[] regnum;

    /**
     * Pager indices: PAGE_ONE holds the unregistered tab, PAGE_TWO the registered tab and
     * PAGE_THREE the ranking tab, which is why onClick sends the register tab to PAGE_TWO.
     */
    public static final int PAGE_ONE = 0;
    public static final int PAGE_TWO = 1;
    public static final int PAGE_THREE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        initView();
        init();
    }

    /**
     * Asks act/index for a single item (page 0, size 1) only to read regcount and unregcount from
     * the reply; it writes into the inherited data map, so init must create that map before
     * calling this.
     */
    private void query() {
        data.put("page", 0);
        data.put("pagesize", 1);
        data.put("type", 0);
        data.put("id", userid);
        data.put("token", token);
        data.put("keyword", "");
        tu.interquery("act/index", data, handler, 2);
    }

    private void initView() {
        viewPager = findViewById(R.id.tabpager);
        d_view = findViewById(R.id.direct_view);
        f_register = findViewById(R.id.fragment_register);
        f_unregistered = findViewById(R.id.fragment_unregistered);
        f_ranking = findViewById(R.id.fragment_ranking);
        findViewById(R.id.user_dyf).setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        f_ranking.setOnClickListener(this);
        f_register.setOnClickListener(this);
        f_unregistered.setOnClickListener(this);
    }

    private void init() {
        cAdapter = new ClientViewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(cAdapter);
        viewPager.setCurrentItem(0);
        data = new HashMap<>();
        sreenWidth = tu.getScreenWidth(this);
        // The guard prevents registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        query();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_register://已登记
                viewPager.setCurrentItem(PAGE_TWO);
                break;
            case R.id.fragment_unregistered://未登记
                viewPager.setCurrentItem(PAGE_ONE);
                break;
            case R.id.fragment_ranking://排行
                viewPager.setCurrentItem(PAGE_THREE);
                break;
            // Opens the client list screen with header, fun and back extras and finishes this
            // activity, so pressing back does not return here.
            case R.id.user_dyf:
                intent = new Intent(this, ClientDYFActivity.class);
                intent.putExtra("header", "我的客户");
                intent.putExtra("fun", "");
                intent.putExtra("back", "index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Runs on the main thread; the event's string array needs at least two entries, or the
        // index access throws.
        regnum = event.getStrings();
        f_register.setText("已登记(" + regnum[0] + ")");
        f_unregistered.setText("未登记(" + regnum[1] + ")");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing the handler keep a late event or network reply from touching
        // the views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ClientDYTActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // A reply that fails checkCode leaves the tab labels unchanged.
                    ReturnJson returnJson1 = (ReturnJson) msg.obj;
                    boolean r1 = tu.checkCode(ClientDYTActivity.this, returnJson1);
                    if (r1) {
                        Act regCode = tu.fromJson(returnJson1.getReturndata().toString(), Act.class);
                        f_register.setText("已登记(" + regCode.getRegcount() + ")");
                        f_unregistered.setText("未登记(" + regCode.getUnregcount() + ")");
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 2 is the settling state, so the styling changes once, when the pager heads for its
        // final page, rather than on every scroll frame.
        if (state == 2) {
            switch (viewPager.getCurrentItem()) {
                case PAGE_ONE:
                    f_register.setTextColor(getResources().getColor(R.color.c222222));
                    f_unregistered.setTextColor(getResources().getColor(R.color.maincolor));
                    f_ranking.setTextColor(getResources().getColor(R.color.c222222));
                    // The indicator moves to one third of the screen width per page index: on a
                    // 1080 px wide screen it lands at 0, 360 or 720.
                    tu.viewanimation(d_view, original, 0);
                    original = 0;
                    break;
                case PAGE_TWO:
                    f_register.setTextColor(getResources().getColor(R.color.maincolor));
                    f_unregistered.setTextColor(getResources().getColor(R.color.c222222));
                    f_ranking.setTextColor(getResources().getColor(R.color.c222222));
                    tu.viewanimation(d_view, original, sreenWidth * 1f / 3f);
                    original = sreenWidth * 1f / 3f;
                    break;
                case PAGE_THREE:
                    f_register.setTextColor(getResources().getColor(R.color.c222222));
                    f_unregistered.setTextColor(getResources().getColor(R.color.c222222));
                    f_ranking.setTextColor(getResources().getColor(R.color.maincolor));
                    tu.viewanimation(d_view, original, sreenWidth * 2f / 3f);
                    original = sreenWidth * 2f / 3f;
                    break;
            }
        }
    }
}
