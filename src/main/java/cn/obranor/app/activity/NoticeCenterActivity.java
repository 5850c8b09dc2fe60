package cn.obranor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.adapter.NoticeViewPageAdapter;
import cn.obranor.app.model.NoticeCenter;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.view.NoScrollViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts four notice tabs in a pager. The tab buttons, labels and badges are indexed to match
 * PAGE_ONE..PAGE_FOUR.
 */
public class NoticeCenterActivity extends CheckActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final int PAGE_ONE = 0;//交易分润
    public static final int PAGE_TWO = 1;//身份认证
    public static final int PAGE_THREE = 2;//配送发货
    public static final int PAGE_FOUR = 3;//提现申请

    private NoScrollViewPager viewPager;
    private RelativeLayout[] n_btn;
    private TextView[] n_txt;
    private NoticeViewPageAdapter nAdapter;
    private ImageView n_img1, n_img2, n_img3, n_img4;
    private Intent intent;

    private BroadcastReceiver mReceiver;

    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // notice counts returned by the server
                case 2:
                    // Reply to query(), sent with what = 2. The four counts are summed below, e.g.
                    // 0 + 0 + 0 + 0 = 0.
                    ReturnJson rj = (ReturnJson) msg.obj;
                    if (tu.checkCode(NoticeCenterActivity.this, rj)) {
                        NoticeCenter mdl = tu.fromJson(rj.getReturndata().toString(), NoticeCenter.class);
                        // Badges are only switched on here. A count of 0 leaves a badge exactly as
                        // it was.
                        if (mdl.getCash() > 0) {
                            n_img4.setVisibility(View.VISIBLE);
                        }
                        if (mdl.getIdcard() > 0) {
                            n_img2.setVisibility(View.VISIBLE);
                        }
                        if (mdl.getIncome() > 0) {
                            n_img1.setVisibility(View.VISIBLE);
                        }
                        if (mdl.getShipments() > 0) {
                            n_img3.setVisibility(View.VISIBLE);
                        }
                        int msgnumber = mdl.getShipments() + mdl.getIncome() + mdl.getIdcard() + mdl.getCash();
                        // Posts "notice" only when every category is at zero, so listeners can
                        // clear their unread marker.
                        if (msgnumber == 0) {
                            EventBus.getDefault().post(new MessageEvent("notice"));
                        }
                    }
                    break;
                // request failed
                case 0:
                    Toast.makeText(NoticeCenterActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                // status change broadcast received
                case 3:
                    // typeid comes from the CHANGE_STATUS broadcast and defaults to 0 when the
                    // extra is absent.
                    int typeid = (int) msg.obj;
                    switch (typeid) {
                        // The mapping is not in order: 1 posts "notice2", 2 posts "notice1", and 3
                        // posts "notice3". Any other value, including 0, posts "notice4".
                        case 1:
                            EventBus.getDefault().post(new MessageEvent("notice2"));
                            break;
                        case 2:
                            EventBus.getDefault().post(new MessageEvent("notice1"));
                            break;
                        case 3:
                            EventBus.getDefault().post(new MessageEvent("notice3"));
                            break;
                        default:
                            EventBus.getDefault().post(new MessageEvent("notice4"));
                            break;
                    }
                    // Counts are fetched again so badges reflect the status change. There is no
                    // break, so control falls into default, which only breaks.
                    query();
                default:
                    break;
            }
            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // also runs.
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticecenter);
        initView();
        init();
    }

    /**
     * Unregisters mReceiver through the supplied context.
     */
    public void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(mReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Drops queued responses and broadcasts so none reach the views after destruction.
        handler.removeCallbacksAndMessages(null);

    }

    private void initView() {
        viewPager = findViewById(R.id.tabpager);
        // Both arrays hold exactly four entries, and changeView walks all four.
        n_btn = new RelativeLayout[4];
        n_txt = new TextView[4];
        n_btn[0] = (RelativeLayout) findViewById(R.id.notice_btn1);
        n_btn[1] = (RelativeLayout) findViewById(R.id.notice_btn2);
        n_btn[2] = (RelativeLayout) findViewById(R.id.notice_btn3);
        n_btn[3] = (RelativeLayout) findViewById(R.id.notice_btn4);

        n_txt[0] = (TextView) findViewById(R.id.notice_txt1);
        n_txt[1] = (TextView) findViewById(R.id.notice_txt2);
        n_txt[2] = (TextView) findViewById(R.id.notice_txt3);
        n_txt[3] = (TextView) findViewById(R.id.notice_txt4);

        n_img1 = findViewById(R.id.notice_img1);
        n_img2 = findViewById(R.id.notice_img2);
        n_img3 = findViewById(R.id.notice_img3);
        n_img4 = findViewById(R.id.notice_img4);

        for (int i = 0; i < n_btn.length; i++) {
            n_btn[i].setOnClickListener(this);
        }

        viewPager.addOnPageChangeListener(this);
    }

    private void init() {
        data = new HashMap<>();
        nAdapter = new NoticeViewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(nAdapter);
        intent = this.getIntent();
        // Only a positive "noticepage" switches tab. A missing extra or 0 stays on the first page.
        // The value must be 0..3, or changeView and the arrays go out of range.
        if (intent.getIntExtra("noticepage", 0) > 0) {
            // The tab highlight is set directly. Styling otherwise changes only when a scroll
            // settles.
            changeView(intent.getIntExtra("noticepage", 0));
            viewPager.setCurrentItem(intent.getIntExtra("noticepage", 0));
        }


        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A broadcast is turned into a what = 3 message so the EventBus posts and the
                // re-query run on the handler's thread.
                if (action.equals("cn.obranor.app.CHANGE_STATUS")) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = intent.getIntExtra("typeid", 0);
                    handler.sendMessage(msg);
                }
            }
        };
        IntentFilter checkFilter = new IntentFilter();
        checkFilter.addAction("cn.obranor.app.CHANGE_STATUS");
        // Registered here and unregistered in onDestroy when non-null.
        registerReceiver(mReceiver, checkFilter);

        query();
    }

    private void query() {
        // The map is shared and refilled on every call, so stale keys are cleared first.
        data.clear();
        data.put("page", 1);
        // A page size of 1 keeps the list small. Only the per-category counts in the reply are
        // used.
        data.put("pagesize", 1);
        data.put("id", userid);
        data.put("token", token);
        data.put("type", "1");
        // The reply arrives on the handler as what = 2, and failures as what = 0.
        tu.interquery("system/notice", data, handler, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_btn1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.notice_btn2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.notice_btn3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.notice_btn4:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
        // Every click refreshes the counts, including clicks on an unlisted view.
        query();
    }

    /**
     * 更改页卡
     *
     * @param index 页卡下标
     */
    private void changeView(int index) {
        // index must be 0..3. The chosen tab gets the filled style and white text, and the others
        // get the outline style.
        for (int i = 0; i < 4; i++) {
            if (i == index) {
                n_btn[index].setBackgroundResource(R.drawable.blue_button);
                n_txt[index].setTextColor(getResources()
                        .getColor(R.color.cFFFFFF));
            } else {
                n_btn[i].setBackgroundResource(R.drawable.blue_line_button);
                n_txt[i].setTextColor(getResources().getColor(R.color.maincolor));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Tab styling follows the pager only when a scroll settles. Other scroll states leave it
        // unchanged.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    changeView(0);
                    break;
                case 1:
                    changeView(1);
                    break;
                case 2:
                    changeView(2);
                    break;
                case 3:
                    changeView(3);
                    break;
                default:
                    break;
            }
        }
    }
}
