/*
 * Lets the user pick devices from a paged server list and transfer them to the partner whose pid
 * came in the launching intent. query sends an "act/index" request tagged 2. handleMessage case 2
 * turns each returned item into a row map, appends it to pos, and calls initData, which rebuilds
 * the RecyclerAdapter over that list and wires pull-to-refresh and push-to-load-more; load-more
 * loops back through case 1 with page incremented. Row taps and select-all record chosen ids in
 * posid and their positions in clickid, with click counting them. pos_btn checks that count
 * against minnum and allpos, showToast asks for confirmation and sends "team/distribute" tagged 3,
 * and case 3 resets the selection and reloads.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.activity.UserCenter.RecordActivity;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Act;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosActivity extends CheckActivity implements View.OnClickListener {
    /**
     * minnum and allpos arrive as strings from intent extras and are parsed with Integer.valueOf
     * only when pos_btn is pressed; keyword is the current filter sent with every query.
     */
    private String minnum, allpos, pid, keyword;
    /**
     * Horizontal offset the posView indicator was last animated to: 0 for the unactivated tab,
     * half the screen width for the activated tab.
     */
    private float original;
    /**
     * type is 1 at start and after pos_unact, 2 after pos_act; page is zero-based; click is both
     * the number of selected rows and the order number given to the next selected row; the two
     * item positions are recorded by the scroll listener and used by initData to restore
     * scrolling.
     */
    private int type, page, pagesize, sreenWidth, lastItemPosition, locationItemPosition, click;
    /**
     * Footers swapped in by initData: moreView when the last page returned items, endView when it
     * returned none.
     */
    private View moreView, endView;
    private RecyclerView recyclerView;
    private LinearLayoutManager lmanager;
    private NoDataLayout nodata;
    private RecyclerAdapter recyclerAdapter;
    private Intent intent;
    private TextView posact, posunact, posbtn, posnum, postxt;
    private ImageView posimg;
    private LinearLayout poslayout, poshead;
    /**
     * posid holds selected device ids in selection order and is joined for the transfer request;
     * clickid holds the adapter positions of selected rows so numbers can be shifted after a
     * deselect.
     */
    private List<String> posid;
    /**
     * One map per row with keys id, mod, nam, num, bg, dot and img; the same list instance is
     * handed to the adapter, so its edits to num, bg and dot land here.
     */
    private List<Map<String, Object>> pos;
    private List<Integer> clickid;
    private boolean selectall;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private View posView;
    /**
     * Created on the first initData call only, so rebuilding the adapter never stacks scroll
     * listeners.
     */
    private RecyclerView.OnScrollListener scrollListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos);
        // initView must run first because init writes to views it looks up.
        initView();
        init();
    }

    private void initView() {
        // Inflated without a parent because they are used only as refresh-layout footers.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        posView = findViewById(R.id.pos_view);
        nodata = findViewById(R.id.no_data);
        posact = findViewById(R.id.pos_act);
        posunact = findViewById(R.id.pos_unact);
        recyclerView = findViewById(R.id.pos_recycler);
        swipeRefreshLayout = findViewById(R.id.pos_refresh);
        posbtn = findViewById(R.id.pos_btn);
        posnum = findViewById(R.id.pos_num);
        postxt = findViewById(R.id.pos_txt);
        posimg = findViewById(R.id.pos_img);
        poslayout = findViewById(R.id.pos_layout);
        poshead = findViewById(R.id.pos_header);
        // Every clickable view routes to onClick below, which switches on the view id.
        posbtn.setOnClickListener(this);
        posact.setOnClickListener(this);
        posunact.setOnClickListener(this);
        findViewById(R.id.pos_selectall).setOnClickListener(this);
        findViewById(R.id.pos_back).setOnClickListener(this);
        findViewById(R.id.pos_screen).setOnClickListener(this);
        findViewById(R.id.pos_cancel).setOnClickListener(this);
        findViewById(R.id.pos_history).setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void init() {
        // Looks up the platform status_bar_height dimen; when the id resolves to 0 the header gets
        // no extra top padding.
        int resourceID = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceID > 0)
            poshead.setPadding(0, getResources().getDimensionPixelSize(resourceID), 0, 0);
        sreenWidth = tu.getScreenWidth(this);
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        // Kept in a field so showToast can read the "name" extra for its confirmation text.
        intent = getIntent();
        pid = intent.getStringExtra("pid");
        minnum = intent.getStringExtra("minnum");
        allpos = intent.getStringExtra("allpos");
        // allpos is shown only until the first reply replaces it with the count for the current
        // type.
        posnum.setText(allpos);
        pos = new ArrayList<>();
        posid = new ArrayList<>();
        clickid = new ArrayList<>();
        // Request map reused by query and the transfer call; it must exist before the first query.
        data = new HashMap<>();
        pagesize = 10;
        click = 0;
        type = 1;
        selectall = false;
        keyword = "";
        // page is still its default 0, so the first request asks for page 0 of the type 1 list
        // with no keyword and shows the progress dialog.
        query(page, type, "", true);

    }

    /**
     * 划拨弹框
     */
    private void showToast() {
        // Builds the transfer confirmation dialog from item_posoper.
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_posoper, null);
        mbuilder.setView(view);
        AlertDialog dialog = mbuilder.show();
        TextView close = view.findViewById(R.id.oper_close);
        TextView confirm = view.findViewById(R.id.oper_confirm);

        TextView txt = view.findViewById(R.id.oper_txt);
        // Html.fromHtml renders the font tags, highlighting the selected count and the partner
        // name taken from the "name" extra.
        txt.setText(Html.fromHtml("请确认是否将<font color=#52A1FB>【" + posid.size() + "】</font>台机具划拨给"
                + "<font color=#52A1FB>【" + intent.getStringExtra("name") + "】</font>！"));

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        dialog.getWindow().setLayout(tu.dp2px(this, 302), tu.dp2px(this, 219));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request is built, so the dialog closes whether or not the
                // transfer succeeds.
                dialog.dismiss();
                Gson gson = new Gson();
                Map<String, String> maps = new HashMap<String, String>();
                // The selected ids are joined with ',' under one "posid" key; Gson serializes that
                // single map and the brackets make arylist a one-element JSON array string.
                maps.put("posid", tu.listToString(posid, ','));
                // Cleared so the page, type and keyword of the last query are not sent along with
                // the transfer.
                data.clear();
                data.put("arylist", "[" + gson.toJson(maps).toString() + "]");
                data.put("partnerid", pid);
                data.put("id", sp.getString("id", ""));
                data.put("token", sp.getString("token", ""));
                // Tagged 3, so the reply is handled by case 3 of handleMessage.
                tu.interquery("team/distribute", data, handler, 3);
            }
        });
    }

    /**
     * 筛选弹框
     */
    private void showDialog() {
        // Builds the filter dialog: either a keyword or a start/end pair.
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_posgive, null);
        mbuilder.setView(view);
        AlertDialog dialog = mbuilder.show();
        LinearLayout backimg = view.findViewById(R.id.give_close);
        TextView give = view.findViewById(R.id.give_btn);
        EditText key = view.findViewById(R.id.give_keyword);
        EditText start = view.findViewById(R.id.give_start);
        EditText end = view.findViewById(R.id.give_end);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        dialog.getWindow().setLayout(tu.dp2px(this, 281), tu.dp2px(this, 299));

        backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        give.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts input when the keyword is filled or both start and end are filled; with
                // an empty keyword and only start filled, the prompt shows and the dialog stays
                // open.
                if (key.getText().toString().equals("") && (start.getText().toString().equals("") || end.getText().toString().equals("")))
                    Toast.makeText(PosActivity.this, "请输入关键词", Toast.LENGTH_SHORT).show();
                else {
                    // poslayout is visible only while a filter is active; pos_cancel and the tab
                    // switches hide it again.
                    poslayout.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    // clearlist resets page to 0 and empties the list and selection, so filtered
                    // results start a fresh list.
                    clearlist();
                    // The keyword wins over the range; a range is sent as "start,end", e.g. 100
                    // and 200 give "100,200".
                    if (!key.getText().toString().equals(""))
                        keyword = key.getText().toString();
                    else if (!start.getText().toString().equals("") && !end.getText().toString().equals(""))
                        keyword = start.getText().toString() + "," + end.getText().toString();
                    query(page, type, keyword, true);
                }
            }
        });
    }


    /**
     * Binds each row map to item_posclick and toggles a row's selection when its pc_click area is
     * tapped.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> data) {
            super(recyclerView, data, R.layout.item_posclick);
            // Assigned in the constructor, before any bind, because bindConvert's click listeners
            // call it.
            onclick = new BaseRecyclerAdapter.OnItemViewClickListener() {
                @Override
                public void onItemViewClick(RecyclerViewHolder holder, int position, int id) {
                    switch (id) {
                        case R.id.pc_click:
                            TextView pcnum = holder.itemView.findViewById(R.id.pc_txt);
                            ImageView pcimg = holder.itemView.findViewById(R.id.pc_aimg);
                            LinearLayout pbcklick = holder.itemView.findViewById(R.id.pc_click);

                            // data is the list passed to the constructor, which initData always
                            // passes as pos, so position indexes both; an empty num marks an
                            // unselected row.
                            String count = data.get(position).get("num").toString();
                            if (count.equals("")) {
                                // Selecting adds the id and position and increments click, and the
                                // row shows the new count, e.g. the third selected row shows "3".
                                posid.add(pos.get(position).get("id").toString());
                                clickid.add(position);
                                click++;
                                pcnum.setText(click + "");
                                pbcklick.setBackgroundResource(R.drawable.corners_gbg);
                                posbtn.setText("确认划拨(" + click + "台)");

                                // Selection state is also written into the map so a rebind after
                                // scrolling or notifyDataSetChanged draws the row the same way.
                                data.get(position).put("num", click + "");
                                pcimg.setImageResource(R.mipmap.dot);

                                data.get(position).put("bg", "corners_gbg");
                                // dot holds a resource id looked up by name, which bindConvert
                                // parses back with Integer.valueOf.
                                data.get(position).put("dot", getResources().getIdentifier("dot", "mipmap", getPackageName()));
                            } else {
                                // Both removals are by value: the id string from posid, and the
                                // (Integer) cast makes clickid.remove(Object) remove the position
                                // rather than an index.
                                posid.remove(pos.get(position).get("id").toString());
                                clickid.remove((Integer) position);

                                pbcklick.setBackgroundResource(R.drawable.corners_bg);
                                pcimg.setImageResource(R.mipmap.pitchon);
                                click--;
                                pcnum.setText("");

                                posbtn.setText("确认划拨(" + click + "台)");
                                data.get(position).put("num", "");

                                data.get(position).put("bg", "corners_bg");
                                data.get(position).put("dot", getResources().getIdentifier("pitchon", "mipmap", getPackageName()));
                                // Each remaining selected row numbered above the removed one drops
                                // by one: rows numbered 1, 2, 3 with 2 removed leave click at 2
                                // and the old 3 showing 2, so numbers stay 1..click.
                                for (Integer iterator : clickid) {
                                    if (Integer.valueOf(data.get(iterator).get("num").toString()) > Integer.valueOf(count)) {
                                        data.get(iterator).put("num", Integer.valueOf(data.get(iterator).get("num").toString()) - 1 + "");
                                    }
                                }
                                // A full refresh is needed because the renumbered rows can be
                                // anywhere in the list; selecting only updates the tapped views.
                                recyclerAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            };
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> item) {
            // Every view is filled from the map so recycled holders show current state; bg is a
            // drawable name and dot a resource id stored as an object.
            holder.setUrlImage(PosActivity.this, R.id.pc_img, item.get("img").toString());
            holder.setBitmapImage(R.id.pc_aimg, Integer.valueOf(item.get("dot").toString()));
            holder.setBackgroundImage(PosActivity.this, R.id.pc_click, item.get("bg").toString());
            holder.setText(R.id.pc_nam, item.get("nam").toString());
            holder.setText(R.id.pc_mod, item.get("mod").toString());
            holder.setText(R.id.pc_txt, item.get("num").toString());
            // A new listener is set on each bind so it captures this holder and position.
            holder.itemView.findViewById(R.id.pc_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.pc_click);
                }
            });
        }

        private BaseRecyclerAdapter.OnItemViewClickListener onclick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pos_back:
                finish();
                break;

            case R.id.pos_selectall:
                // ^= flips selectall and tests the new value: true selects every loaded row, false
                // clears them.
                if (selectall ^= true) {
                    posimg.setImageResource(R.mipmap.selectall);
                    click = 0;
                    clickid.clear();
                    posid.clear();
                    // Numbers the loaded rows 1..n in list order, e.g. 4 rows give clickid
                    // [0,1,2,3], nums "1" to "4" and click 4; rows not yet loaded are not
                    // selected.
                    for (Map<String, Object> item : pos) {
                        clickid.add(click);
                        click++;
                        posid.add(item.get("id").toString());
                        item.put("num", click + "");
                        item.put("bg", "corners_gbg");
                        item.put("dot", getResources().getIdentifier("dot", "mipmap", getPackageName()));
                    }
                    posbtn.setText("确认划拨(" + click + "台)");
                    postxt.setText("取消");
                } else {
                    posimg.setImageResource(R.mipmap.pitchon);

                    // Clears the marks on every row and empties both lists, leaving click at 0.
                    for (Map<String, Object> item : pos) {
                        clickid.clear();
                        posid.clear();
                        item.put("num", "");
                        item.put("bg", "corners_bg");
                        item.put("dot", getResources().getIdentifier("pitchon", "mipmap", getPackageName()));
                        click = 0;
                    }
                    posbtn.setText("确认划拨");
                    postxt.setText("全选");
                }
                // The adapter stays null until the first page reply arrives.
                if (recyclerAdapter != null)
                    recyclerAdapter.notifyDataSetChanged();
                break;

            case R.id.pos_screen://筛选
                showDialog();
                break;

            case R.id.pos_history://划拨记录
                // Replaces the intent field with one for RecordActivity carrying the header, fun
                // and back extras, then slides it in.
                intent = new Intent(this, RecordActivity.class);
                intent.putExtra("header", "划拨记录");
                intent.putExtra("fun", "");
                intent.putExtra("back", "close");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            case R.id.pos_btn://确定划拨
                // Refuses an empty selection; otherwise selected plus minnum may not exceed
                // allpos, e.g. allpos 10 and minnum 8 refuse 3 selected (11 > 10) but allow 2.
                if (posid.size() == 0)
                    Toast.makeText(this, "请选择要划拨的机具", Toast.LENGTH_SHORT).show();
                else if (posid.size() + Integer.valueOf(minnum) > Integer.valueOf(allpos))
                    Toast.makeText(this, "合伙人划拨完后机具必须大于等于" + minnum + "台", Toast.LENGTH_SHORT).show();
                else
                    showToast();
                // Cleared after the check; showToast's confirm clears and refills it again before
                // sending.
                data.clear();
                break;

            case R.id.pos_cancel:
                // Drops the filter: resets list and selection and reloads page 0 of the same type
                // with no keyword.
                clearlist();
                keyword = "";
                query(page, type, "", true);
                posimg.setImageResource(R.mipmap.pitchon);
                postxt.setText("全选");
                selectall = false;
                poslayout.setVisibility(View.GONE);
                break;

            case R.id.pos_act:
                keyword = "";
                poslayout.setVisibility(View.GONE);
                posunact.setTextColor(getResources().getColor(R.color.c222222));
                posact.setTextColor(getResources().getColor(R.color.maincolor));
                // Animates the indicator from its last offset to half the screen width, then
                // records that offset for the next switch.
                tu.viewanimation(posView, original, sreenWidth * 1f / 2);
                original = sreenWidth * 1f / 2;
                clearlist();
                // type is set after clearlist and before query, so both the request and case 2's
                // count text use the activated list.
                type = 2;
                query(page, type, keyword, true);
                break;
            case R.id.pos_unact:
                keyword = "";
                poslayout.setVisibility(View.GONE);
                posact.setTextColor(getResources().getColor(R.color.c222222));
                posunact.setTextColor(getResources().getColor(R.color.maincolor));
                // Animates the indicator back to offset 0 for the unactivated tab.
                tu.viewanimation(posView, original, 0);
                original = 0;
                clearlist();
                type = 1;
                query(page, type, keyword, true);
                break;
        }
    }

    /**
     * Shared reset; pos is cleared in place, so the adapter's list empties too before the refresh.
     */
    private void clearlist() {
        page = 0;
        click = 0;
        pos.clear();
        clickid.clear();
        posid.clear();
        posbtn.setText("确认划拨");
        selectall = false;
        posimg.setImageResource(R.mipmap.pitchon);
        postxt.setText("全选");
        if (recyclerAdapter != null)
            recyclerAdapter.notifyDataSetChanged();
    }


    /**
     * 查询
     */
    private void query(int page, int type, String keyword, boolean open) {
        // Only calls with open true create a new progress dialog; the load-more path passes false.
        if (open)
            dialogs = tu.ProgressDialog(this);
        // The request body is rebuilt from scratch on every call with the current page, pagesize
        // 10, type, user id, token and keyword.
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type", type);
        data.put("id", userid);
        data.put("token", token);
        data.put("keyword", keyword);
        // Tagged 2, so the reply is handled by case 2 of handleMessage.
        tu.interquery("act/index", data, handler, 2);
    }

    /**
     * Called after each page reply with the whole accumulated pos and the item count of that
     * reply; a new adapter is created every time.
     */
    private void initData(List<Map<String, Object>> data, int size) {
        recyclerAdapter = new RecyclerAdapter(recyclerView, data);
        if (data.size() == 0)
            nodata.setVisibility(View.VISIBLE);
        else
            nodata.setVisibility(View.GONE);
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page steps page back so the next load-more asks for the same page again, e.g.
        // page 3 with no items returns page to 2 and the next push asks for 3 again.
        if (size == 0) {
            --this.page;
            swipeRefreshLayout.setFooterView(endView);
        } else
            swipeRefreshLayout.setFooterView(moreView);
        // Positions are recorded only when the scroll state changes.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        lastItemPosition = linearManager.findLastVisibleItemPosition();
                        locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
        // Rebuilding the adapter resets scrolling, so after a page with items it jumps to the
        // recorded first fully visible row; on page 0 after earlier scrolling, or after an empty
        // later page, it jumps to the last row.
        if (page > 0 && size >= 1)
            recyclerView.scrollToPosition(locationItemPosition);
        else if (page == 0 && lastItemPosition > 0)
            recyclerView.scrollToPosition(data.size() - 1);
        else if (page > 0 && size == 0)
            recyclerView.scrollToPosition(data.size() - 1);
        // Pull-to-refresh waits 100 ms, then empties the list, resets page and selection counters,
        // and reloads the same type and keyword.
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        // This data is the pos list passed in, so clearing it also clears the list
                        // the adapter shows.
                        data.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 0;
                        click = 0;
                        posid.clear();
                        clickid.clear();
                        posbtn.setText("确认划拨");
                        query(page, type, keyword, true);
                    }
                }, 100);
            }

            @Override
            public void onPullDistance(int i) {

            }

            @Override
            public void onPullEnable(boolean b) {

            }
        });
        // Push-to-load waits 100 ms, stops the indicator and sends message 1 so the handler
        // fetches the next page.
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        handler.sendEmptyMessage(1);
                    }
                }, 100);
            }

            @Override
            public void onPushDistance(int i) {

            }

            @Override
            public void onPushEnable(boolean b) {

            }
        });
    }

    /**
     * Handles request replies by what-code: 0 error, 1 next page, 2 page data, 3 transfer result.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(PosActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        // Waits 100 ms, then requests the next page without a progress dialog.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    page++;
                    query(page, type, keyword, false);
                    break;
                case 2:
                    // Page reply: after checkCode passes, the counter shows the unactivated count
                    // for type 1 and the activated count otherwise.
                    ReturnJson sion = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    if (tu.checkCode(PosActivity.this, sion)) {
                        Act results = tu.fromJson(sion.getReturndata().toString(), Act.class);
                        if (type == 1)
                            posnum.setText(results.getUnactcount() + "");
                        else posnum.setText(results.getActcount() + "");
                        // Each item becomes an unselected row map appended to pos, so successive
                        // pages accumulate.
                        for (int i = 0; i < results.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", results.getAryList().get(i).getId());
                            map.put("mod", results.getAryList().get(i).getSn());
                            map.put("nam", results.getAryList().get(i).getName());
                            map.put("num", "");
                            map.put("bg", "corners_bg");
                            map.put("dot", PosActivity.this.getResources().getIdentifier("pitchon", "mipmap", PosActivity.this.getPackageName()));
                            // The row image address is the item's image path appended to a fixed
                            // host prefix.
                            map.put("img", "http://api.pos-app.example/" + results.getAryList().get(i).getImage());
                            pos.add(map);
                        }
                        initData(pos, results.getAryList().size());
                    }
                    break;
                case 3:
                    // Transfer reply: on success the shown count drops by the number sent, e.g. 20
                    // with 3 sent shows 17; posid.size() is read before posid is cleared.
                    ReturnJson posSion = (ReturnJson) msg.obj;
                    if (tu.checkCode(PosActivity.this, posSion)) {
                        Toast.makeText(PosActivity.this, "划拨成功", Toast.LENGTH_SHORT).show();
                        posnum.setText((Integer.valueOf(posnum.getText().toString()) - posid.size()) + "");
                        posid.clear();
                        // Then resets list and selection and reloads from page 0 with no filter.
                        clearlist();
                        keyword = "";
                        query(page, type, keyword, true);
                        click = 0;
                        posbtn.setText("确认划拨");
                        posimg.setImageResource(R.mipmap.pitchon);
                        postxt.setText("全选");
                        poslayout.setVisibility(View.GONE);
                    } else
                        Toast.makeText(PosActivity.this, "划拨失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which for a plain
            // Handler does nothing.
            return false;
        }
    }).get());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued on this handler, such as a pending load-more message 1, so
        // none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }



}
