/*
 * Lists machines and their activation state in pages of ten, filtered by an
 * all/unactivated/activated tab and an optional keyword. Every request goes through query, which
 * fills the shared parameter map and hands over the handler. The handler's case 2 turns each reply
 * row into a display map, appends it to act and calls initData, which rebuilds the adapter and
 * re-wires the refresh, load-more and scroll listeners. Pull-to-refresh, tab clicks and search all
 * clear act and reset page to 0 before querying, while load-more advances page through message 1.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Act;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机具激活列表页面
 */
public class ActDYTActivity extends CheckActivity implements View.OnClickListener {
    private Intent intent;
    private View actView;
    /**
     * url is fixed once in init, depending on whether a partnerid extra was supplied, and it
     * decides whether requests carry partner_id.
     */
    private String partnerid, url;
    /**
     * type is the tab filter sent with each request: 0 all, 1 unactivated, 2 activated. page is
     * the zero-based page number of the latest request.
     */
    private int type, pagesize, page;
    private LinearLayout actall, actact, actdowm, actnull, actheader;
    private TextView actbtn, allnum, actnum, nullnum, alltxt, acttxt, nulltxt;
    /**
     * Current x offset of the tab underline, kept so that each slide animation starts where the
     * previous one ended.
     */
    private float original;
    private String distribute;
    /**
     * Rows accumulated across all loaded pages. The adapter is always built on this same list, so
     * clearing it also empties what the adapter shows.
     */
    private List<Map<String, Object>> act;
    private EditText act_srh;
    private View endView, moreView;
    private LinearLayoutManager lmanager;
    private NoDataLayout nodata;
    private RecyclerView recyclerView;
    private int locationItemPosition;//记录recycle第一个完全可见Item的position，用于刷新数据后恢复至当前位置
    /**
     * Last visible item position, recorded on scroll state changes. It stays 0 until the user
     * scrolls and is reset to 0 whenever the list restarts from the first page.
     */
    private int lastItemPosition;
    private int sreenWidth;
    private SuperSwipeRefreshLayout swipeRefreshLayout;//刷新控件
    private RecyclerAdapter recyclerAdapter;//recycleview自定义适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_dyt);
        initView();
        init();
    }

    private void initView() {
        recyclerView = findViewById(R.id.act_recycler);
        swipeRefreshLayout = findViewById(R.id.act_refresh);
        findViewById(R.id.act_dyf).setOnClickListener(this);
        findViewById(R.id.act_kj).setOnClickListener(this);
        actheader = findViewById(R.id.act_header);
        actall = findViewById(R.id.act_all);
        actact = findViewById(R.id.act_act);
        actdowm = findViewById(R.id.act_dowm);
        actnull = findViewById(R.id.act_nullact);
        allnum = findViewById(R.id.act_allnum);
        actnum = findViewById(R.id.act_actnum);
        nullnum = findViewById(R.id.act_nullactnum);
        act_srh = findViewById(R.id.act_search);
        actbtn = findViewById(R.id.act_btn);
        alltxt = findViewById(R.id.act_alltxt);
        acttxt = findViewById(R.id.act_acttxt);
        nulltxt = findViewById(R.id.act_nulltxt);
        actView = findViewById(R.id.act_line);
        actall.setOnClickListener(this);
        actact.setOnClickListener(this);
        actnull.setOnClickListener(this);
        actbtn.setOnClickListener(this);
        findViewById(R.id.act_back).setOnClickListener(this);
        // Both footers are inflated once without a parent. initData swaps them into the refresh
        // layout, depending on whether the latest page had rows.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
    }

    private void init() {
        // The system status bar height is looked up by resource name. When found, the header gets
        // that much top padding so its contents sit below the status bar; when the id is 0, no
        // padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            actheader.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
        }
        intent = getIntent();
        partnerid = intent.getStringExtra("partnerid");
        distribute = intent.getStringExtra("distribute");
        // Without a partnerid extra, the general list endpoint is used. With one, the partner
        // endpoint is used, and query pairs it with the partner_id parameter.
        if (partnerid == null) {
            url = "act/index";
        } else {
            url = "act/pos";
        }
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        nodata = findViewById(R.id.no_data);
        act = new ArrayList<>();
        data = new HashMap<>();
        sreenWidth = tu.getScreenWidth(this);//获取屏幕像素
        pagesize = 10;
        type = 0;
        // The first load shows the progress dialog; later pages and pull refreshes pass false.
        query(0, true);
    }

    /**
     * The shared data map is overwritten key by key on each call, so every request carries the
     * current page, tab type and search field text. The handler and the code 2 passed along match
     * the case 2 branch, which reads a ReturnJson from msg.obj.
     */
    private void query(int pageNum, boolean isdialog) {
        if (isdialog) {
            // A new dialog is created only for user-visible loads; case 2 dismisses whatever the
            // dialogs field holds when a reply arrives.
            dialogs = tu.ProgressDialog(ActDYTActivity.this);
        }
        data.put("page", pageNum);
        data.put("pagesize", pagesize);
        data.put("type", type);
        data.put("id", userid);
        data.put("token", token);
        data.put("keyword", act_srh.getText());
        if (url.equals("act/pos")) {
            data.put("partner_id", partnerid);
        }
        tu.interquery(url, data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending callback and message keeps late replies, load-more steps and
        // reloads from touching views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * list is always act, so the adapter sees every accumulated row. isnull is the row count of
     * the page just received, not a flag.
     */
    private void initData(List<Map<String, Object>> list, int isnull) {
        recyclerAdapter = new RecyclerAdapter(recyclerView, list);
        if (list.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // A page with no rows marks the end: page steps back so the next load-more asks for the
        // same page again, and the end footer replaces the loading footer. For example, if page 3
        // comes back empty, page becomes 2 and the next load-more requests 3 again.
        if (isnull == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }

        // initData runs after every reply, so old listeners are removed first, leaving a single
        // scroll listener that records positions.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    //获取最后一个可见view的位置
                    lastItemPosition = linearManager.findLastVisibleItemPosition();
                    //获取第一个完全可见view的位置
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        });

        // After a non-empty later page is appended, the view returns to the first fully visible
        // item recorded before loading. A first page loaded after the user scrolled, or an empty
        // later page, jumps to the last row, and a fresh first page stays at the top. For example,
        // page 1 with 10 rows and locationItemPosition 6 scrolls back to row 6.
        if (page > 0 && isnull >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        } else if (page > 0 && isnull == 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        }

        //刷新事件
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 100 ms delay the spinner stops, the rows and scroll memory are cleared,
                // and page 0 is requested again without a dialog. Clearing list clears act itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        list.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 0;
                        query(page, false);
                    }
                }, 100);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        //加载更多事件
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more stops its indicator and posts message 1, so the page increment and the
                // request happen in the handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        handler.sendEmptyMessage(1);
                    }
                }, 100);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_back://返回
                // The back target depends on the launching intent's back extra, which is expected
                // to be present. index and usercenter return to MainActivity tab 0 or 3; any other
                // value returns to the team detail page with the same partner and distribute
                // values.
                if (intent.getStringExtra("back").equals("index")) {
                    intent = new Intent(ActDYTActivity.this, MainActivity.class);
                    intent.putExtra("indexpage", "0");
                } else if (intent.getStringExtra("back").equals("usercenter")) {
                    intent = new Intent(ActDYTActivity.this, MainActivity.class);
                    intent.putExtra("indexpage", "3");
                } else {
                    intent = new Intent(ActDYTActivity.this, TeamDetailActivity.class);
                    intent.putExtra("pid", partnerid);
                    intent.putExtra("distribute", distribute);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                ActDYTActivity.this.finish();
                break;
            // Both sibling list pages replace this one, and finish removes it from the back stack.
            case R.id.act_dyf://代运营
                intent = new Intent(ActDYTActivity.this, ActDYFActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                ActDYTActivity.this.finish();
                break;
            case R.id.act_kj://快捷
                intent = new Intent(ActDYTActivity.this, ActKJActivity.class);
                intent.putExtra("header", "快捷");
                intent.putExtra("fun", "transferRecord");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                ActDYTActivity.this.finish();
                break;
            case R.id.act_all://全部
                alltxt.setTextColor(getResources().getColor(R.color.maincolor));
                acttxt.setTextColor(getResources().getColor(R.color.c333333));
                nulltxt.setTextColor(getResources().getColor(R.color.c333333));
                allnum.setTextColor(getResources().getColor(R.color.maincolor));
                actnum.setTextColor(getResources().getColor(R.color.c999999));
                nullnum.setTextColor(getResources().getColor(R.color.c999999));
                // Selects filter 0 and slides the underline to x 0. Message 3 clears the list and
                // reloads page 0 with the new filter.
                type = 0;
                handler.sendEmptyMessage(3);//刷新列表
                //按钮下面 滑动框的滑动
                tu.viewanimation(actView, original, 0f);
                original = 0f;
                break;
            case R.id.act_act://已激活
                alltxt.setTextColor(getResources().getColor(R.color.c333333));
                acttxt.setTextColor(getResources().getColor(R.color.maincolor));
                nulltxt.setTextColor(getResources().getColor(R.color.c333333));
                allnum.setTextColor(getResources().getColor(R.color.c999999));
                actnum.setTextColor(getResources().getColor(R.color.maincolor));
                nullnum.setTextColor(getResources().getColor(R.color.c999999));
                type = 2;
                handler.sendEmptyMessage(3);//刷新列表
                // The underline target is two thirds of the screen width for activated, e.g. 720
                // px on a 1080 px screen, and one third (360 px) for unactivated. original is
                // updated afterwards so the next slide starts from there.
                tu.viewanimation(actView, original, 2 * sreenWidth / 3f);
                original = 2 * sreenWidth / 3f;
                break;
            case R.id.act_nullact://未激活
                alltxt.setTextColor(getResources().getColor(R.color.c333333));
                acttxt.setTextColor(getResources().getColor(R.color.c333333));
                nulltxt.setTextColor(getResources().getColor(R.color.maincolor));
                allnum.setTextColor(getResources().getColor(R.color.c999999));
                actnum.setTextColor(getResources().getColor(R.color.c999999));
                nullnum.setTextColor(getResources().getColor(R.color.maincolor));
                type = 1;
                handler.sendEmptyMessage(3);//刷新列表
                tu.viewanimation(actView, original, 1 * sreenWidth / 3f);
                original = 1 * sreenWidth / 3f;
                break;
            case R.id.act_btn://搜索
                // The button text toggles between 确定 and 取消. 确定 with text starts a keyword search
                // from page 0, and 确定 with empty input only shows a toast. 取消 clears the field and
                // reloads the unfiltered list.
                if (act_srh.getText().length() > 0 && actbtn.getText().equals("确定")) {
                    act.clear();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    actbtn.setText("取消");
                    page = 0;
                    query(page, true);
                } else if (actbtn.getText().equals("确定")) {
                    Toast.makeText(ActDYTActivity.this, "请输入关键词", Toast.LENGTH_SHORT).show();
                } else {
                    act.clear();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    act_srh.setText("");
                    actbtn.setText("确定");
                    page = 0;
                    query(page, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 激活列表recycleView自定义适配器
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        /**
         * Rows are the maps built in the handler's case 2, and bindConvert reads exactly the keys
         * filled there: nam, mod, act, time, txtcolor, actimg and img.
         */
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> mDatas) {
            super(recyclerView, mDatas, R.layout.item_act_dyt);
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> item) {
            holder.setText(R.id.act_nam, item.get("nam").toString());
            holder.setText(R.id.act_mod, item.get("mod").toString());
            holder.setText(R.id.act_txt, item.get("act").toString());
            holder.setText(R.id.act_time, item.get("time").toString());
            // txtcolor holds a color resource id stored as an Integer, so it is converted back
            // through its string form. actimg is a drawable name.
            holder.setTextColor(ActDYTActivity.this, R.id.act_txt, Integer.valueOf(item.get("txtcolor").toString()));
            holder.setBackgroundImage(ActDYTActivity.this, R.id.act_txt, item.get("actimg").toString());//drawable 路径
            holder.itemView.findViewById(R.id.act_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.act_layout);
                }
            });
            holder.setUrlImage(getBaseContext(), R.id.act_img, item.get("img").toString());
        }

        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int viewType) {
                switch (viewType) {
                    // Only rows in the activated tab open a detail page. The mod text is split on
                    // the full-width colon added in case 2, so "SN：X1" passes X1 as possn.
                    case R.id.act_layout://跳转详情页
                        //跳转机具详情页面
                        if (type == 2) {
                            if (act.get(position).get("mod").toString() != null) {
                                String svgtext[] = act.get(position).get("mod").toString().split("：");
                                Intent intent = new Intent(ActDYTActivity.this, ClientDetailDYTActivity.class);
                                intent.putExtra("possn", svgtext[1]);
                                intent.putExtra("show", "1");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            } else {
                                System.out.println("mod 值未获取到");
                            }
                        }
                        break;
                }
            }
        };

    }

    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://服务器报错提示
                    Toast.makeText(ActDYTActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1://页数累加刷新线程
                    // Sleeps 100 ms on the handler's thread, then advances page and requests it
                    // without a dialog.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    page++;
                    query(page, false);
                    break;
                case 2://处理接口返回的列表数据
                    ReturnJson dateRes2 = (ReturnJson) msg.obj;
                    //请求成功后销毁
                    dialogs.dismiss();
                    // Rows are parsed only when checkCode accepts the reply. The three tab counts
                    // are refreshed from every accepted page.
                    if (tu.checkCode(ActDYTActivity.this, dateRes2)) {
                        Act actJson = tu.fromJson(dateRes2.getReturndata().toString(), Act.class);

                        allnum.setText(actJson.getAllcount() + "");//所有
                        actnum.setText(actJson.getActcount() + "");//激活
                        nullnum.setText(actJson.getUnactcount() + "");//未激活
                        for (int i = 0; i < actJson.getAryList().size(); i++) {
                            Map<String, Object> item = new HashMap<>();
                            // Rows whose state text equals 已激活 get the activated background, white
                            // text and the activation time. All others get the grey style and a
                            // deadline line only when limit_time is non-empty; otherwise time is
                            // an empty string.
                            if (actJson.getAryList().get(i).getStateid().equals("已激活")) {
                                item.put("actimg", "bg_615ff2_20");//激活背景图
                                item.put("txtcolor", R.color.cFFFFFF);
                                item.put("time", "激活时间：" + actJson.getAryList().get(i).getAct_time());
                            } else {
                                item.put("actimg", "bg_f2f3f5_20");//未激活背景图
                                item.put("txtcolor", R.color.cA9B2C5);
                                if (actJson.getAryList().get(i).getLimit_time() != null && actJson.getAryList().get(i).getLimit_time().length() > 0) {
                                    item.put("time", "截至返现和积分:" + actJson.getAryList().get(i).getLimit_time());//截至时间
                                } else {
                                    item.put("time", "");//截至时间
                                }
                            }
                            // The SN is prefixed with a full-width colon, which the item click
                            // splits on.
                            item.put("mod", "SN：" + actJson.getAryList().get(i).getSn());//SN编号
                            item.put("nam", actJson.getAryList().get(i).getName());//名称
                            item.put("act", actJson.getAryList().get(i).getStateid());//激活状态
                            item.put("img", "http://api.example/" + actJson.getAryList().get(i).getImage());//图片
                            act.add(item);
                        }

                        // New rows are appended to act before initData runs, so the rebuilt
                        // adapter shows all loaded pages. This page's row count tells initData
                        // whether the end was reached.
                        initData(act, actJson.getAryList().size());//导入动态数据
                    }
                    break;
                case 3://刷新数据
                    // Restarts the list for tab changes: scroll memory, rows and page are reset,
                    // then page 0 is requested with a dialog.
                    lastItemPosition = 0;
                    act.clear();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    page = 0;
                    query(page, true);
                    break;
                default:
                    break;
            }
            return false;
        }
    }).get());
}
