/*
 * Shows a paged, searchable list of devices and their activation state, with three filter tabs
 * that set the request type. Every request goes through query, which fills the shared data map and
 * hands it with the handler to tu.interquery. The handler's case 2 parses the returned Act,
 * appends one display map per device to act and rebuilds the list through initData.
 * Pull-to-refresh, tab clicks and searches clear act and restart at page 0, while
 * push-to-load-more advances page, so act and page together hold the paging state.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Act;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActActivity extends CheckActivity implements View.OnClickListener {
    private static final int REQUEST_SCAN_CODE = 96;
    /**
     * Rows shown by the adapter, one map per device. The same list object is passed to initData
     * and to the adapter, so clearing it empties the screen once notifyDataSetChanged runs.
     */
    private List<Map<String, Object>> act;
    private View actView;
    private EditText act_srh;
    private LinearLayout actact;
    private LinearLayout actall;
    private TextView actbtn;
    private LinearLayout actheader;
    private LinearLayout actnull;
    private TextView actnum;
    private TextView acttxt;
    private TextView allnum;
    private TextView alltxt;
    private String distribute;
    private View endView;
    private Intent intent;
    /**
     * Last visible row index, recorded by the scroll listener. Reloads reset it to 0, and initData
     * reads it to decide whether to jump to the end.
     */
    private int lastItemPosition;
    private LinearLayoutManager lmanager;
    /**
     * First completely visible row, recorded on scroll. initData scrolls back to it after a later
     * page rebuilds the adapter.
     */
    private int locationItemPosition;
    private NoDataLayout nodata;
    private TextView nullnum;
    private TextView nulltxt;
    /**
     * Current x offset of the tab indicator, used as the start of the next animation: 0, one third
     * or two thirds of the screen width.
     */
    private float original;
    /**
     * Zero-based page index sent with each request. initData steps it back when a page comes back
     * empty.
     */
    private int page;
    private int pagesize;
    private String partnerid;
    private RecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private int sreenWidth;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Filter sent as the request type: 0 from the all tab, 1 from act_nullact, 2 from act_act.
     * Only when it is 2 do rows open a detail screen.
     */
    private int type;
    private String url;
    private View moreView;
    private RecyclerView.OnScrollListener scrollListener;
    // what: 0 = request error, 1 = load next page, 2 = query result, 3 = reload from first page
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that built the activity, so the views can be changed here
            // directly.
            switch (msg.what) {
                case 0:
                    Toast.makeText(ActActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    return;
                case 1:
                    try {
                        // Load-more path: waits 100 ms, then requests the next page without a
                        // progress dialog.
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ActActivity.this.page++;
                    ActActivity.this.query(ActActivity.this.page, false);
                    return;
                case 2:
                    ReturnJson returnJson = (ReturnJson) msg.obj;
                    // Closes the progress dialog that query shows for dialog requests.
                    ActActivity.this.dialogs.dismiss();
                    // When checkCode rejects the response, nothing below runs and the list stays
                    // as it was.
                    if (ActActivity.this.tu.checkCode(ActActivity.this, returnJson)) {
                        Act act = (Act) new Gson().fromJson(returnJson.getReturndata().toString(), Act.class);
                        ActActivity.this.allnum.setText("" + act.getAllcount());
                        ActActivity.this.actnum.setText("" + act.getActcount());
                        ActActivity.this.nullnum.setText("" + act.getUnactcount());
                        for (int i = 0; i < act.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            // Rows whose state equals this fixed literal get the filled background
                            // and white text, and every other state gets the grey pair. txtcolor
                            // holds a color resource id, which bindConvert parses back from its
                            // string form.
                            if (act.getAryList().get(i).getStateid().equals("已激活")) {
                                map.put("actimg", "bg_615ff2_20");
                                map.put("txtcolor", Integer.valueOf(R.color.cFFFFFF));
                            } else {
                                map.put("actimg", "bg_f2f3f5_20");
                                map.put("txtcolor", Integer.valueOf(R.color.cA9B2C5));
                            }
                            // mod and sn both hold the serial: mod is shown in the row, and sn is
                            // what the detail screen receives.
                            map.put("mod", act.getAryList().get(i).getSn());
                            map.put("nam", act.getAryList().get(i).getName() + " " + act.getAryList().get(i).getModel());
                            map.put("act", act.getAryList().get(i).getStateid());
                            map.put("img", "http://images.example/" + act.getAryList().get(i).getImage());
                            map.put("time", act.getAryList().get(i).getAct_time());
                            map.put("sn", act.getAryList().get(i).getSn());
                            // Rows are appended, not replaced, so act holds every page loaded
                            // since the last reset.
                            ActActivity.this.act.add(map);
                        }
                        // Passes the item count of this page, not the total list size, so initData
                        // can tell an empty page (0) from one that returned items.
                        ActActivity.this.initData(ActActivity.this.act, act.getAryList().size());
                        return;
                    }
                    return;
                case 3:
                    // Reset path used by the tab clicks. It clears the rows and the scroll memory,
                    // then refetches page 0 with the new type and a dialog.
                    ActActivity.this.lastItemPosition = 0;
                    ActActivity.this.act.clear();
                    if (ActActivity.this.recyclerAdapter != null) {
                        ActActivity.this.recyclerAdapter.notifyDataSetChanged();
                    }
                    ActActivity.this.page = 0;
                    ActActivity.this.query(ActActivity.this.page, true);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before init, because init and query use the view fields it assigns.
        setContentView(R.layout.activity_act);
        initView();
        init();
    }

    private void initView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.act_recycler);
        this.swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.act_refresh);
        this.actheader = (LinearLayout) findViewById(R.id.act_header);
        this.actall = (LinearLayout) findViewById(R.id.act_all);
        this.actact = (LinearLayout) findViewById(R.id.act_act);
        this.actnull = (LinearLayout) findViewById(R.id.act_nullact);
        this.allnum = (TextView) findViewById(R.id.act_allnum);
        this.actnum = (TextView) findViewById(R.id.act_actnum);
        this.nullnum = (TextView) findViewById(R.id.act_nullactnum);
        this.act_srh = (EditText) findViewById(R.id.act_search);
        this.actbtn = (TextView) findViewById(R.id.act_btn);
        this.alltxt = (TextView) findViewById(R.id.act_alltxt);
        this.acttxt = (TextView) findViewById(R.id.act_acttxt);
        this.nulltxt = (TextView) findViewById(R.id.act_nulltxt);
        this.actView = findViewById(R.id.act_line);
        this.actall.setOnClickListener(this);
        this.actact.setOnClickListener(this);
        this.actnull.setOnClickListener(this);
        this.actbtn.setOnClickListener(this);
        findViewById(R.id.act_back).setOnClickListener(this);
        // Footer views for the swipe layout: moreView while more pages may follow, endView after
        // an empty page.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
    }

    private void init() {
        // Looks up the platform status-bar height by name. getIdentifier returns 0 when it is
        // absent, so the header is padded only when the dimension exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            this.actheader.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
        }
        Intent intent = getIntent();
        this.intent = intent;
        this.partnerid = intent.getStringExtra("partnerid");
        this.distribute = this.intent.getStringExtra("distribute");
        // Without a partnerid extra the index endpoint is used. With one, the pos endpoint is used
        // and query also sends partner_id.
        if (this.partnerid == null) {
            this.url = "v2/act/index";
        } else {
            this.url = "v2/act/pos";
        }
        this.lmanager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.lmanager);
        this.nodata = (NoDataLayout) findViewById(R.id.no_data);
        // Must exist before the first response arrives, since case 2 appends to it.
        this.act = new ArrayList();
        // One request map is reused for every call; query overwrites its keys each time.
        this.data = new HashMap();
        this.sreenWidth = this.tu.getScreenWidth(this);
        this.pagesize = 10;
        this.type = 0;
        query(0, true);
    }

    /**
     * The keyword is read from the search box on every call, so paging and tab changes keep the
     * current search. The handler and the code 2 go to tu.interquery, and the handler's case 2
     * reads a ReturnJson from msg.obj.
     */
    private void query(int page, boolean isdialog) {
        if (isdialog) {
            // Only the first load, tab changes and searches ask for a dialog. Refresh and
            // load-more pass false.
            this.dialogs = this.tu.ProgressDialog(this);
        }
        this.data.put("page", Integer.valueOf(page));
        this.data.put("pagesize", Integer.valueOf(this.pagesize));
        this.data.put("type", Integer.valueOf(this.type));
        this.data.put("id", this.userid);
        this.data.put("token", this.token);
        this.data.put("keyword", this.act_srh.getText());
        if (this.url.equals("v2/act/pos")) {
            this.data.put("partner_id", this.partnerid);
        }
        this.tu.interquery(this.url, this.data, this.handler, 2);
    }

    /**
     * Builds a new adapter over the whole accumulated list on every response, so the scroll
     * position is restored by hand below. isnext is the number of items the latest page returned.
     */
    private void initData(final List<Map<String, Object>> litem, final int isnext) {
        this.recyclerAdapter = new RecyclerAdapter(this.recyclerView, litem);
        // The empty-state view depends on the whole list, not on the latest page.
        if (litem.size() == 0) {
            this.nodata.setVisibility(View.VISIBLE);
        } else {
            this.nodata.setVisibility(View.GONE);
        }
        this.recyclerView.setAdapter(this.recyclerAdapter);
        // An empty page moves page back one, so the next load-more asks for the same index again.
        // For example, page 2 returns 0 items, page becomes 1, and load-more raises it back to 2.
        // The footer also switches to endView.
        if (isnext == 0) {
            this.page--;
            this.swipeRefreshLayout.setFooterView(this.endView);
        } else {
            this.swipeRefreshLayout.setFooterView(this.moreView);
        }
        // Removes the listener added by the previous rebuild, so only one stays attached.
        if (this.scrollListener != null) {
            this.recyclerView.removeOnScrollListener(this.scrollListener);
        }
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    ActActivity.this.lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    ActActivity.this.locationItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        this.recyclerView.addOnScrollListener(this.scrollListener);
        // Example: page 1 returns 10 items, so the view returns to the first fully visible row
        // recorded earlier. On page 0 after the user scrolled, or after an empty later page, it
        // jumps to the last row. A later page that returns exactly one item matches no branch.
        if (this.page > 0 && isnext > 1) {
            this.recyclerView.scrollToPosition(this.locationItemPosition);
        } else if (this.page == 0 && this.lastItemPosition > 0) {
            this.recyclerView.scrollToPosition(litem.size() - 1);
        } else if (this.page > 0 && isnext == 0) {
            this.recyclerView.scrollToPosition(litem.size() - 1);
        }
        this.swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After 100 ms this stops the pull indicator, clears litem (the same list as act),
                // and reloads page 0 without a dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActActivity.this.lastItemPosition = 0;
                        ActActivity.this.swipeRefreshLayout.setRefreshing(false);
                        litem.clear();
                        ActActivity.this.recyclerAdapter.notifyDataSetChanged();
                        ActActivity.this.page = 0;
                        ActActivity.this.query(ActActivity.this.page, false);
                    }
                }, 100L);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        this.swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After 100 ms this hides the load indicator and posts message 1, whose handler
                // raises page and fetches it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActActivity.this.swipeRefreshLayout.setLoadMore(false);
                        ActActivity.this.handler.sendEmptyMessage(1);
                    }
                }, 100L);
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab click highlights that tab's text and count, sets type, posts message 3 to
        // reload from page 0, and slides the indicator from original to the tab's offset. On a
        // 1080-pixel screen the offsets are 0, 360 and 720.
        switch (v.getId()) {
            case R.id.act_act:
                this.alltxt.setTextColor(getResources().getColor(R.color.c333333));
                this.acttxt.setTextColor(getResources().getColor(R.color.maincolor));
                this.nulltxt.setTextColor(getResources().getColor(R.color.c333333));
                this.allnum.setTextColor(getResources().getColor(R.color.c999999));
                this.actnum.setTextColor(getResources().getColor(R.color.maincolor));
                this.nullnum.setTextColor(getResources().getColor(R.color.c999999));
                this.type = 2;
                this.handler.sendEmptyMessage(3);
                // original must be updated after the animation call, because the call uses the old
                // value as its start point.
                this.tu.viewanimation(this.actView, this.original, (this.sreenWidth * 2.0f) / 3.0f);
                this.original = (this.sreenWidth * 2.0f) / 3.0f;
                return;
            case R.id.act_all:
                this.alltxt.setTextColor(getResources().getColor(R.color.maincolor));
                this.acttxt.setTextColor(getResources().getColor(R.color.c333333));
                this.nulltxt.setTextColor(getResources().getColor(R.color.c333333));
                this.allnum.setTextColor(getResources().getColor(R.color.maincolor));
                this.actnum.setTextColor(getResources().getColor(R.color.c999999));
                this.nullnum.setTextColor(getResources().getColor(R.color.c999999));
                this.type = 0;
                this.handler.sendEmptyMessage(3);
                this.tu.viewanimation(this.actView, this.original, 0.0f);
                this.original = 0.0f;
                return;
            case R.id.act_back:
                // The back extra chooses the destination. index and usercenter return to
                // MainActivity with indexpage 0 or 3; any other value opens TeamDetailActivity
                // with this screen's partner id and distribute. This screen then finishes.
                if (this.intent.getStringExtra("back").equals("index")) {
                    this.intent = new Intent(this, MainActivity.class);
                    this.intent.putExtra("indexpage", "0");
                } else if (this.intent.getStringExtra("back").equals("usercenter")) {
                    this.intent = new Intent(this, MainActivity.class);
                    this.intent.putExtra("indexpage", "3");
                } else {
                    this.intent = new Intent(this, TeamDetailActivity.class);
                    this.intent.putExtra("pid", this.partnerid);
                    this.intent.putExtra("distribute", this.distribute);
                }
                startActivity(this.intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                return;
            case R.id.act_btn:
                // The button label works as a two-state toggle. With text typed and the first
                // label showing, it searches and switches to the second label. With the second
                // label showing, it clears the box, restores the first label and reloads without a
                // keyword. With the first label and an empty box, it only shows a prompt.
                if (this.act_srh.getText().length() <= 0 || !this.actbtn.getText().equals("确定")) {
                    if (this.actbtn.getText().equals("确定")) {
                        Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Clears the old rows before page 0 comes back, because case 2 appends rather
                    // than replaces.
                    this.act.clear();
                    if (this.recyclerAdapter != null) {
                        this.recyclerAdapter.notifyDataSetChanged();
                    }
                    this.act_srh.setText("");
                    this.actbtn.setText("确定");
                    this.page = 0;
                    query(this.page, true);
                    return;
                }
                this.act.clear();
                if (this.recyclerAdapter != null) {
                    this.recyclerAdapter.notifyDataSetChanged();
                }
                this.actbtn.setText("取消");
                this.page = 0;
                query(this.page, true);
                return;
            case R.id.act_nullact:
                this.alltxt.setTextColor(getResources().getColor(R.color.c333333));
                this.acttxt.setTextColor(getResources().getColor(R.color.c333333));
                this.nulltxt.setTextColor(getResources().getColor(R.color.maincolor));
                this.allnum.setTextColor(getResources().getColor(R.color.c999999));
                this.actnum.setTextColor(getResources().getColor(R.color.c999999));
                this.nullnum.setTextColor(getResources().getColor(R.color.maincolor));
                this.type = 1;
                this.handler.sendEmptyMessage(3);
                this.tu.viewanimation(this.actView, this.original, (this.sreenWidth * 1.0f) / 3.0f);
                this.original = (this.sreenWidth * 1.0f) / 3.0f;
                return;
            default:
                return;
        }
    }

    /**
     * Binds one row from the display maps written in case 2. Each key read here must be present in
     * every map, since toString is called on each value.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> dataList) {
            super(recyclerView, dataList, R.layout.item_act);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, final int position, Map<String, Object> map) {
            holder.setText(R.id.act_nam, map.get("nam").toString());
            holder.setText(R.id.act_mod, "SN：" + map.get("mod").toString());
            holder.setText(R.id.act_txt, map.get("act").toString());
            // txtcolor was stored as an Integer resource id, so its string form parses back to the
            // same id.
            holder.setTextColor(ActActivity.this, R.id.act_txt, Integer.valueOf(Integer.parseInt(map.get("txtcolor").toString())));
            holder.setBackgroundImage(ActActivity.this, R.id.act_txt, map.get("actimg").toString());
            holder.setText(R.id.act_time, "时间：" + map.get("time").toString());
            // Only in type 2 does tapping a row open ClientDetailActivity. The position is
            // captured at bind time and looked up in act, which is the list the adapter shows.
            if (ActActivity.this.type == 2) {
                holder.setViewVisibility(R.id.act_time, 0);
                holder.itemView.findViewById(R.id.act_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActActivity.this.intent = new Intent(ActActivity.this, ClientDetailActivity.class);
                        ActActivity.this.intent.putExtra("possn", ((Map<String, Object>) ActActivity.this.act.get(position)).get("sn").toString());
                        ActActivity.this.intent.putExtra("show", "1");
                        ActActivity.this.intent.putExtra("back", "index");
                        ActActivity.this.startActivity(ActActivity.this.intent);
                        ActActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                });
            }
            // img already holds the full address built in case 2.
            holder.setUrlImage(ActActivity.this, R.id.act_img, map.get("img").toString());
        }
    }
}
