/*
 * Hosts three pages in a NoScrollViewPager behind a header of three labels, two of which show
 * registered and unregistered counts. The counts come first from one request to the index
 * endpoint, parsed in the handler's case 2. Later MessageEvent posts on the EventBus overwrite
 * them. Label clicks switch the pager page; when the pager settles, the matching label is
 * highlighted and the indicator slides to that page's third of the screen. The activity registers
 * with EventBus in init and unregisters in onDestroy.
 */
package cn.obranor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.adapter.ClientViewPageAdapter;
import cn.obranor.app.model.Act;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.view.NoScrollViewPager;

import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientActivity extends CheckActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final int PAGE_ONE = 0;
    public static final int PAGE_THREE = 2;
    public static final int PAGE_TWO = 1;
    private ClientViewPageAdapter cAdapter;
    private View d_view;
    private TextView f_ranking;
    private TextView f_register;
    private TextView f_unregistered;
    /**
     * Current x offset of the indicator, used as the start of the next animation and then updated
     * to the target.
     */
    private float original;
    private String[] regnum;
    private int sreenWidth;
    private NoScrollViewPager viewPager;
    /**
     * Handles only what 0 (shows the error toast) and 2 (fills both count labels from the parsed
     * Act); any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == 0) {
                Toast.makeText(ClientActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
            } else if (i == 2) {
                ReturnJson returnJson = (ReturnJson) msg.obj;
                // When checkCode rejects the response, the labels keep their layout text.
                if (ClientActivity.this.tu.checkCode(ClientActivity.this, returnJson)) {
                    Act act = (Act) new Gson().fromJson(returnJson.getReturndata().toString(), Act.class);
                    ClientActivity.this.f_register.setText("已登记(" + act.getRegcount() + ")");
                    ClientActivity.this.f_unregistered.setText("未登记(" + act.getUnregcount() + ")");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        initView();
        init();
    }

    /**
     * Only the counts in the response are used, so it asks for page 0 with one item, type 0 and an
     * empty keyword.
     */
    private void query() {
        this.data.put("page", 0);
        this.data.put("pagesize", 1);
        this.data.put("type", 0);
        this.data.put("id", this.userid);
        this.data.put("token", this.token);
        this.data.put("keyword", "");
        this.tu.interquery("v2/act/index", this.data, this.handler, 2);
    }

    private void initView() {
        this.viewPager = (NoScrollViewPager) findViewById(R.id.tabpager);
        this.d_view = findViewById(R.id.direct_view);
        this.f_register = (TextView) findViewById(R.id.fragment_register);
        this.f_unregistered = (TextView) findViewById(R.id.fragment_unregistered);
        this.f_ranking = (TextView) findViewById(R.id.fragment_ranking);
        this.viewPager.addOnPageChangeListener(this);
        this.f_ranking.setOnClickListener(this);
        this.f_register.setOnClickListener(this);
        this.f_unregistered.setOnClickListener(this);
    }

    private void init() {
        this.cAdapter = new ClientViewPageAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.cAdapter);
        this.viewPager.setCurrentItem(0);
        this.data = new HashMap();
        this.sreenWidth = this.tu.getScreenWidth(this);
        // The isRegistered check keeps a repeated init from registering this activity twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        query();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 2 is ViewPager's settling state, so the header updates once a page change, by
        // swipe or by setCurrentItem, is landing. Page 0 belongs to f_unregistered, page 1 to
        // f_register and page 2 to f_ranking. On a 1080-pixel screen the indicator moves to 0, 360
        // or 720.
        if (state == 2) {
            int currentItem = this.viewPager.getCurrentItem();
            if (currentItem == 0) {
                this.f_register.setTextColor(getResources().getColor(R.color.c222222));
                this.f_unregistered.setTextColor(getResources().getColor(R.color.maincolor));
                this.f_ranking.setTextColor(getResources().getColor(R.color.c222222));
                this.tu.viewanimation(this.d_view, this.original, 0.0f);
                this.original = 0.0f;
            } else if (currentItem == 1) {
                this.f_register.setTextColor(getResources().getColor(R.color.maincolor));
                this.f_unregistered.setTextColor(getResources().getColor(R.color.c222222));
                this.f_ranking.setTextColor(getResources().getColor(R.color.c222222));
                this.tu.viewanimation(this.d_view, this.original, (this.sreenWidth * 1.0f) / 3.0f);
                this.original = (this.sreenWidth * 1.0f) / 3.0f;
            } else if (currentItem != 2) {
            } else {
                this.f_register.setTextColor(getResources().getColor(R.color.c222222));
                this.f_unregistered.setTextColor(getResources().getColor(R.color.c222222));
                this.f_ranking.setTextColor(getResources().getColor(R.color.maincolor));
                this.tu.viewanimation(this.d_view, this.original, (this.sreenWidth * 2.0f) / 3.0f);
                this.original = (this.sreenWidth * 2.0f) / 3.0f;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each label selects its own page, following the page order used in
        // onPageScrollStateChanged.
        switch (v.getId()) {
            case R.id.fragment_ranking:
                this.viewPager.setCurrentItem(2);
                return;
            case R.id.fragment_register:
                this.viewPager.setCurrentItem(1);
                return;
            case R.id.fragment_unregistered:
                this.viewPager.setCurrentItem(0);
                return;
            default:
                return;
        }
    }

    /**
     * Delivered on the main thread, so the labels can be set directly. The event's strings must
     * hold at least two entries: index 0 is the registered count and index 1 the unregistered
     * count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        this.regnum = message.getStrings();
        this.f_register.setText("已登记(" + this.regnum[0] + ")");
        this.f_unregistered.setText("未登记(" + this.regnum[1] + ")");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in init, so this activity stops receiving events once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
