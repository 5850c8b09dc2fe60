/*
 * Shows the user's codes as a paged list fetched from "code/code_list", with two tabs that reload
 * it with source 1 or 2, and lets rows be selected, copied, shared through a bottom sheet or given
 * a rate. Each request fills the shared data map and passes it to tu.interquery together with the
 * handler and a message code; the handler callback switches on that code. Case 2 turns each page
 * into row maps, appends them to act, and then initData rebuilds the adapter and restores the
 * scroll position. Pull refresh and message 3 reset paging to page 0, while load-more goes through
 * message 1. Selected ids in actid and the chosen rate in changeVal feed the set_rate request sent
 * from the rate sheet.
 */
package cn.obranor.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Code;
import cn.obranor.app.model.RateList;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 激活码列表
 */
public class ActDYFActivity extends CheckActivity implements View.OnClickListener {
    /**
     * Reused for every screen this activity opens; each click assigns a new Intent before
     * startActivity.
     */
    private Intent intent;
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private LinearLayoutManager lmanager;
    private int lastItemPosition;//记录上次显示到最后一行的位置
    private int locationItemPosition;//记录上次显示到第一行的位置
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Ids of the selected codes. Select-all, row taps and the rate-change button fill it, and it
     * is sent as codeid in the set_rate request.
     */
    private List<String> actid;
    private TextView actselectall;//全选
    private Drawable drawable;
    /**
     * Select-all toggle state: "0" means the next tap selects every row, and "1" means it clears
     * them.
     */
    private String selall = "0";
    private LinearLayout actdyfact;//传一份激活码
    private TextView actdyf;
    private LinearLayout acthaiact;//海报序列号
    private TextView acthai;
    private TextView actclickall;
    private TextView nullnum;//无活动码用户数量
    private int sreenWidth;
    private TextView actdyfnum;
    private TextView acthainum;
    private View actView;
    /**
     * Horizontal offset last passed to the tab underline animation, so the next switch animates
     * from where the underline already sits: 0 for the first tab, half the screen width for the
     * second.
     */
    private float original;
    private LinearLayout actset;//设置按钮
    private View moreView;
    private View endView;
    /**
     * One map per row: chk (icon resource id), chkval ("0" when unselected, otherwise the row id),
     * url, id, sn, an optional rateid, and the show0/show1 visibility values read by bindConvert.
     * The adapter is built over this same list, so edits here are what the rows show after
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> act;
    private LinearLayout actheader;
    private String changeVal = "0";//激活码的费率
    /**
     * Rows requested per page; init sets it to 10.
     */
    private int pagesize;
    private int type;// 0：激活码列表，1：可点亮邀请码列表
    private int source; //1 代表代表是传，2 代表生产海报序列号
    /**
     * Zero-based index of the last page requested. Load-more raises it, and initData lowers it
     * again when a page comes back empty.
     */
    private int page;
    private NoDataLayout nodata;
    private String typ = "1";

    /**
     * Handles each request's reply by the message code given with it (2 list page, 4 rate list, 5
     * set rate, 6 remove rate) and local events sent by this class (1 next page, 3 reload); code 0
     * shows the shared error toast. The callback returns false for every code.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ActDYFActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    break;
                case 1:
                    try {
                        // Pauses the handler's thread for 100 ms before the next page is
                        // requested.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Load-more arrives here through message 1. The page is advanced before the
                    // query, initData steps it back if the page turns out empty, and no progress
                    // dialog is opened.
                    page++;
                    query(page, false);
                    break;
                case 2://活动码列表
                    ReturnJson ret = (ReturnJson) msg.obj;
                    // Closes the progress dialog before the reply is checked.
                    dialogs.dismiss();
                    if (tu.checkCode(ActDYFActivity.this, ret)) {
                        Code code = tu.fromJson(ret.getReturndata().toString(), Code.class);
                        nullnum.setText(code.getInvitecount());
                        for (int i = 0; i < code.getArylist().size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("chk", R.mipmap.unselect);
                            map.put("chkval", "0");
                            map.put("url", code.getArylist().get(i).getQrcode_url());
                            map.put("id", code.getArylist().get(i).getId());
                            map.put("sn", code.getArylist().get(i).getCode_no());
                            // show0 and show1 hold View visibility values: 0 is VISIBLE and 8 is
                            // GONE. With type 0 the selection controls show and the copy and
                            // detail controls are hidden. Otherwise it is the reverse, and the row
                            // also keeps its rate id for the detail screen.
                            if (type == 0) {
                                map.put("show0", 0);
                                map.put("show1", 8);
                            } else {
                                map.put("rateid", code.getArylist().get(i).getRate_id());
                                map.put("show0", 8);
                                map.put("show1", 0);
                            }
                            act.add(map);
                        }
                        // act accumulates across pages, so initData gets the whole list plus only
                        // this page's count, which it uses to detect the end of the data.
                        initData(act, code.getArylist().size());
                    }
                    break;
                case 3:
                    // Full reload after a tab switch: the scroll memory, rows and page are reset
                    // and the adapter is notified, then page 0 is requested again with a progress
                    // dialog. Clearing act before notifying keeps the adapter from binding stale
                    // rows.
                    lastItemPosition = 0;
                    act.clear();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    page = 0;
                    query(page, true);
                    break;
                case 4:
                    ReturnJson retu = (ReturnJson) msg.obj;
                    if (tu.checkCode(ActDYFActivity.this, retu)) {
                        RateList rateList = tu.fromJson(retu.getReturndata().toString(), RateList.class);
                        bottomDialog(rateList);
                    }
                    break;
                case 5://默认费率
                    ReturnJson ret5 = (ReturnJson) msg.obj;
                    if (tu.checkCode(ActDYFActivity.this, ret5)) {
                        Toast.makeText(ActDYFActivity.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6://取消默认费率
                    ReturnJson r6 = (ReturnJson) msg.obj;
                    if (tu.checkCode(ActDYFActivity.this, r6)) {
                        Toast.makeText(ActDYFActivity.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_dyf);
        // initView must run first, because init uses actheader and the other views it finds.
        initView();
        init();
    }

    private void initView() {
        recyclerView = findViewById(R.id.act_recycler);
        swipeRefreshLayout = findViewById(R.id.act_refresh);
        actheader = findViewById(R.id.act_header);
        actset = findViewById(R.id.act_set);
        actdyfact = findViewById(R.id.act_dyfact);
        acthaiact = findViewById(R.id.act_haiact);
        nullnum = findViewById(R.id.act_nullactnum);
        actselectall = findViewById(R.id.act_selectall);
        actclickall = findViewById(R.id.act_clickall);
        actdyf = findViewById(R.id.act_dyf);
        acthai = findViewById(R.id.act_acthai);
        actView = findViewById(R.id.act_line);
        actselectall.setOnClickListener(this);
        actclickall.setOnClickListener(this);
        actdyfact.setOnClickListener(this);
        acthaiact.setOnClickListener(this);
        findViewById(R.id.act_dyt).setOnClickListener(this);
        findViewById(R.id.act_kj).setOnClickListener(this);
        findViewById(R.id.act_back).setOnClickListener(this);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);

    }

    private void init() {
        //沉浸式状态栏：顶部留出状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            actheader.setPadding(0, statusBarHeight, 0, 0);
        }
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        nodata = findViewById(R.id.no_data);
        // data, act and actid are created here because the first query, just below, fills data.
        act = new ArrayList<Map<String, Object>>();
        data = new HashMap<String, Object>();
        actid = new ArrayList<String>();
        sreenWidth = tu.getScreenWidth(this);
        pagesize = 10;
        // Starts on the first tab (source 1) with type 1, the same state the act_dyfact tab sets.
        type = 1;
        source = 1;
        query(0, true);
    }

    //请求
    private void query(int page, boolean skip) {
        // Only calls with skip true open a progress dialog; load-more and pull refresh pass false.
        if (skip)
            dialogs = tu.ProgressDialog(this);
        // data is shared with the rate and remove requests, so it is cleared first to drop their
        // keys. The page parameter hides the field of the same name.
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type", type);
        data.put("id", userid);
        data.put("token", token);
        data.put("source", source);
        // The handler and code 2 passed here pair with the case that builds rows.
        tu.interquery("code/code_list", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every message and runnable still queued on this handler, so none of them is
        // handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    //初始化内容
    private void initData(List<Map<String, Object>> activity, int size) {
        // A new adapter over the full list is created for each page, which resets the scroll
        // position; the positioning below restores it.
        recyclerAdapter = new RecyclerAdapter(recyclerView, activity);
        if (activity.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
            actset.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page means there is no more data. page is stepped back so the next load-more
        // asks for the same page again, and the end footer replaces the loading one. Example: page
        // 2 returns 0 rows, page becomes 1, and the next load-more requests page 2 again. If the
        // very first page is empty, page becomes -1 and the next load-more requests page 0.
        if (size == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }

        //监听RecyclerView的滑动状态
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {//根据不同的布局管理器来寻找
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;//单向垂直和水平滑动列表
                    lastItemPosition = manager.findLastVisibleItemPosition();//获得最后显示的item的位置
                    locationItemPosition = manager.findFirstCompletelyVisibleItemPosition();//获得第一个显示的item的位置
                }
            }
        });

        //初始化后定位位置
        if (page > 0 && size >= 1) {//加载更多后回到之前的位置
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {//首页且曾滚动过时滚到底部
            recyclerView.scrollToPosition(activity.size() - 1);
        } else if (page > 0 && size == 0) {
            recyclerView.scrollToPosition(activity.size() - 1);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After 100 ms the gesture's indicator is stopped, then the list is reset to page
                // 0 and reloaded without a progress dialog, like message 3.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        act.clear();
                        //刷新数据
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
            public void onPullEnable(boolean enabled) {

            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the footer indicator, then hands over to message 1, which advances
                        // page and queries.
                        swipeRefreshLayout.setLoadMore(false);
                        handler.sendEmptyMessage(1);
                    }
                }, 100);
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enabled) {

            }
        });
    }

    //激活邀请码弹窗
    private void inviteDialog(String url, final String sn) {
        // Bottom sheet for one row's invite link and serial number.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_invite, null);
        dialog.setContentView(view);
        dialog.show();
        // With source 2 the copy-link button is hidden, which leaves the poster option.
        if (source == 2) {//生产海报序列号
            view.findViewById(R.id.i_link).setVisibility(View.GONE);
        }
        view.findViewById(R.id.i_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.i_playbill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PlaybillActivity gets the row's url and sn, the header text, and empty fun and
                // back extras.
                intent = new Intent(ActDYFActivity.this, PlaybillActivity.class);
                intent.putExtra("header", "二维码海报");
                intent.putExtra("fun", "");
                intent.putExtra("back", "");
                intent.putExtra("url", url);
                intent.putExtra("sn", sn);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.i_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the row's url; act_copy uses copyLink for the serial number instead.
                copyLink(url);
            }
        });

    }


    //复制
    private void copyLink(String sn) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, sn);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        // The serial number, or the invite link, is copied as plain text with no label.
        Toast.makeText(this, "已复制内容", Toast.LENGTH_SHORT).show();
    }

    //费率明细入口
    private void setTextAttribute(final LinearLayout linearLayout, final RateList.ArylistBean tb) {
        // Adds a "查看明细>" entry for one rate that opens InviteActivity with the rate id. It has the
        // same 50dp height as the radio button setBtnAttribute builds for that rate.
        TextView text = new TextView(this);
        text.setText("查看明细>");
        text.setTextColor(getResources().getColor(R.color.c615FF2));
        text.setTextSize(14);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tu.dp2px(this, 50));
        text.setLayoutParams(params);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(ActDYFActivity.this, InviteActivity.class);
                intent.putExtra("rateid", tb.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        linearLayout.addView(text);
    }

    private void setBtnAttribute(final RadioGroup radioGroup, final RateList.ArylistBean tb) {
        RadioButton radioButton = new RadioButton(this);
        // The icon is looked up by resource name and sized to 20dp square before it is set as the
        // left drawable; setButtonDrawable(null) below removes the default radio circle.
        Drawable drawable1 = ContextCompat.getDrawable(this, getResources().getIdentifier("tab_rate", "drawable", getPackageName()));
        drawable1.setBounds(0, 0, tu.dp2px(this, 20), tu.dp2px(this, 20));
        radioButton.setCompoundDrawables(drawable1, null, null, null);
        radioButton.setCompoundDrawablePadding(tu.dp2px(this, 15));
        radioButton.setTextColor(getResources().getColor(R.color.c333333));
        radioButton.setTextSize(14);
        // The rate id becomes the button's view id, so it must parse as an int; a non-numeric id
        // throws NumberFormatException here.
        radioButton.setId(Integer.valueOf(tb.getId()));
        radioButton.setButtonDrawable(null);
        radioButton.setGravity(Gravity.CENTER | Gravity.LEFT);
        radioButton.setText(tb.getTitle());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tu.dp2px(this, 50), 1);
        radioButton.setLayoutParams(params);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is tracked in changeVal, which the confirm button reads, rather than
                // read back from the RadioGroup.
                changeVal = tb.getId();
            }
        });
        radioGroup.addView(radioButton);
    }

    private void bottomDialog(RateList ratect) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_rateset, null);
        dialog.setContentView(view);
        dialog.show();
        TextView num = view.findViewById(R.id.rate_num);
        TextView tils = view.findViewById(R.id.rate_til);
        final RadioGroup rate_group = view.findViewById(R.id.rate_group);
        LinearLayout rate_layout = view.findViewById(R.id.rate_layout);
        // With type 1, or with typ set to "0", the selected-code count is hidden and the title is
        // set to adjusting the rate; otherwise the number of ids in actid is shown.
        if (type == 1 || typ.equals("0")) {
            num.setVisibility(View.GONE);
            tils.setText("调整费率");
        } else {
            num.setText("当前已选中激活码：" + actid.size() + "个");
        }
        // One radio button and one detail entry per rate, added in the same order to their two
        // containers.
        for (RateList.ArylistBean a : ratect.getArylist()) {
            setBtnAttribute(rate_group, a);
            setTextAttribute(rate_layout, a);
        }
        view.findViewById(R.id.rate_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the choice, so a later sheet starts with no rate chosen.
                changeVal = "0";
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rate_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arylist is sent as a JSON array string that holds one object; for example, a
                // codeid of "12,15" becomes [{"codeid":"12,15"}]. If no rate was tapped, rateid
                // goes out as "0". The handler and code 5 pair with the success toast.
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("codeid", tu.listToString(actid, ','));
                data.clear();
                data.put("id", userid);
                data.put("token", token);
                data.put("rateid", changeVal);
                data.put("arylist", "[" + gson.toJson(map) + "]");
                tu.interquery("code/set_rate", data, handler, 5);
                // changeVal is reset before the sheet closes; actid keeps its ids.
                changeVal = "0";
                dialog.dismiss();
            }
        });
    }

    private void queryRateList() {
        // The handler and code 4 pair with the case that opens the rate sheet through
        // bottomDialog.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("code/rate_list", data, handler, 4);
    }

    //取消默认费率
    private void queryRemove(String id) {
        // Only this one code's id is sent. Case 6 shows a toast and does not reload the list.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        data.put("codeid", id);
        tu.interquery("code/remove_rate", data, handler, 6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_selectall:
                // Cleared first, so selecting all twice does not duplicate ids.
                actid.clear();
                if (selall.equals("0")) {//全选
                    drawable = ContextCompat.getDrawable(this, getResources().getIdentifier("select", "mipmap", getPackageName()));
                    selall = "1";
                    // Each row's chkval gets its id and chk gets the selected icon, the same
                    // values a single row tap sets, so later act_layout toggles still work.
                    for (int i = 0; i < act.size(); i++) {
                        actid.add(act.get(i).get("id").toString());
                        act.get(i).put("chkval", act.get(i).get("id").toString());
                        act.get(i).put("chk", R.mipmap.select);
                    }
                } else {
                    drawable = ContextCompat.getDrawable(this, getResources().getIdentifier("unselect", "mipmap", getPackageName()));
                    selall = "0";
                    for (int i = 0; i < act.size(); i++) {
                        actid.clear();
                        act.get(i).put("chkval", "0");
                        act.get(i).put("chk", R.mipmap.unselect);
                    }
                }
                // recyclerAdapter exists only after the first page reply has reached initData.
                recyclerAdapter.notifyDataSetChanged();
                // The new icon is sized to 15dp before it is placed above the select-all label.
                drawable.setBounds(0, 0, tu.dp2px(ActDYFActivity.this, 15), tu.dp2px(ActDYFActivity.this, 15));
                actselectall.setCompoundDrawables(null, drawable, null, null);
                break;
            case R.id.act_clickall:
                // With type 1 this opens InvitePublicActivity. Otherwise it requests the rate list
                // for the selected codes and needs at least one id in actid.
                if (type == 1) {//激活邀请码列表
                    intent = new Intent(this, InvitePublicActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    if (actid.size() > 0) {
                        queryRateList();
                    } else
                        Toast.makeText(this, "请选择激活码", Toast.LENGTH_SHORT).show();
                }
                break;
            // Both tabs set type 1 and differ only in source; message 3 then clears the list and
            // reloads page 0 with the new source.
            case R.id.act_dyfact:
                acthai.setTextColor(getResources().getColor(R.color.c333333));
                actdyf.setTextColor(getResources().getColor(R.color.maincolor));
                type = 1;
                source = 1;//激活码
                handler.sendEmptyMessage(3);
                // The underline slides from its current offset back to 0.
                tu.viewanimation(actView, original, 0);
                original = 0;
                //第一个框
                break;
            case R.id.act_haiact:
                acthai.setTextColor(getResources().getColor(R.color.maincolor));
                actdyf.setTextColor(getResources().getColor(R.color.c333333));
                type = 1;
                source = 2;//海报
                handler.sendEmptyMessage(3);
                // The underline moves to half the screen width, e.g. 540 on a 1080-pixel-wide
                // screen, and original records that offset for the next switch.
                tu.viewanimation(actView, original, sreenWidth * 1.0f / 2);
                original = sreenWidth * 1.0f / 2;
                break;
            // Opens ActDYTActivity and finishes this screen, so going back does not return here.
            case R.id.act_dyt:
                intent = new Intent(this, ActDYTActivity.class);
                intent.putExtra("back", "index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            // Same pattern for ActKJActivity, which gets header, fun and back extras before this
            // screen finishes.
            case R.id.act_kj://跳到快捷
                intent = new Intent(this, ActKJActivity.class);
                intent.putExtra("header", "快捷");
                intent.putExtra("fun", "transferRecord");
                intent.putExtra("back", "index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.act_back:
                this.finish();
                break;
        }
    }

    //列表适配器
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        /**
         * One listener shared by every row; bindConvert passes the clicked view's id as its third
         * argument.
         */
        private BaseRecyclerAdapter.OnItemViewClickListener onclick;

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> datas) {
            super(recyclerView, datas, R.layout.item_act_dyf);
            {
                onclick = new BaseRecyclerAdapter.OnItemViewClickListener() {
                    @Override
                    public void onItemViewClick(RecyclerViewHolder holder, final int position, int type) {
                        Integer chk;
                        switch (type) {
                            case R.id.act_invite://激活邀请码
                                inviteDialog(act.get(position).get("url").toString(), act.get(position).get("sn").toString());
                                break;
                            case R.id.act_remove://取消默认
                                queryRemove(act.get(position).get("id").toString());
                                break;
                            case R.id.act_change://调整费率
                                // The sheet is for this row alone: the list holds only its id
                                // before the rate list is requested.
                                actid.clear();
                                actid.add(act.get(position).get("id").toString());
                                queryRateList();
                                break;
                            case R.id.act_copy://复制序列号
                                copyLink(act.get(position).get("sn").toString());
                                break;
                            case R.id.act_detail:
                                intent = new Intent(ActDYFActivity.this, InviteActivity.class);
                                // rateid is stored only for rows built while type was not 0.
                                intent.putExtra("rateid", act.get(position).get("rateid").toString());
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            // Marks this row selected, adds its id to actid, and opens the rate
                            // sheet straight away.
                            case R.id.act_btn://点亮
                                chk = R.mipmap.select;
                                actid.add(act.get(position).get("id").toString());
                                datas.get(position).put("chkval", act.get(position).get("id").toString());
                                datas.get(position).put("chk", chk);
                                recyclerAdapter.notifyDataSetChanged();
                                queryRateList();
                                break;
                            case R.id.act_layout:
                                // chkval "0" means unselected; otherwise it holds the row id. The
                                // tap toggles both the row map and actid, and actid.remove(Object)
                                // drops the first equal string.
                                if (datas.get(position).get("chkval").equals("0")) {
                                    chk = R.mipmap.select;
                                    actid.add(act.get(position).get("id").toString());
                                    datas.get(position).put("chkval", act.get(position).get("id").toString());
                                    datas.get(position).put("chk", chk);
                                } else {
                                    chk = R.mipmap.unselect;
                                    actid.remove(act.get(position).get("id").toString());
                                    datas.get(position).put("chkval", "0");
                                    datas.get(position).put("chk", chk);
                                }
                                recyclerAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                };
            }
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> temp) {
            // chk holds a drawable resource id stored as an Integer; it is read back through
            // toString and parsed.
            holder.setText(R.id.act_nam, "激活邀请码 " + temp.get("sn").toString());
            holder.setBitmapImage(R.id.act_chk, Integer.valueOf(temp.get("chk").toString()));
            // show0 governs the selection controls and show1 governs the copy, box and detail
            // controls. In rows built by the page handler one of the two is 0 and the other 8, so
            // only one set shows.
            holder.setViewVisibility(R.id.act_copy, Integer.valueOf(temp.get("show1").toString()));
            holder.setViewVisibility(R.id.act_chk, Integer.valueOf(temp.get("show0").toString()));
            holder.setViewVisibility(R.id.act_btn, Integer.valueOf(temp.get("show0").toString()));
            holder.setViewVisibility(R.id.act_layout, Integer.valueOf(temp.get("show0").toString()));
            //点亮
            holder.setViewVisibility(R.id.act_box, Integer.valueOf(temp.get("show1").toString()));
            holder.setViewVisibility(R.id.act_detail, Integer.valueOf(temp.get("show1").toString()));
            // Listeners are attached on every bind and keep the position captured now;
            // notifyDataSetChanged rebinds all rows, which refreshes those positions. When type is
            // 0 only the selection listeners are set; otherwise the invite, remove, change, copy
            // and detail listeners are.
            if (ActDYFActivity.this.type == 0) {
                holder.itemView.findViewById(R.id.act_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onclick.onItemViewClick(holder, position, R.id.act_btn);
                    }
                });
                holder.itemView.findViewById(R.id.act_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onclick.onItemViewClick(holder, position, R.id.act_layout);
                    }
                });
            } else {
                holder.itemView.findViewById(R.id.act_invite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onclick.onItemViewClick(holder, position, R.id.act_invite);
                    }
                });
                holder.itemView.findViewById(R.id.act_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onclick.onItemViewClick(holder, position, R.id.act_remove);
                    }
                });
                holder.itemView.findViewById(R.id.act_change).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onclick.onItemViewClick(holder, position, R.id.act_change);
                    }
                });
                holder.itemView.findViewById(R.id.act_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onclick.onItemViewClick(holder, position, R.id.act_copy);
                    }
                });
                holder.itemView.findViewById(R.id.act_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onclick.onItemViewClick(holder, position, R.id.act_detail);
                    }
                });
            }
        }
    }
}
