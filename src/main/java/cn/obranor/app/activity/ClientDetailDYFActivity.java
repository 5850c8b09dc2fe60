/*
 * Shows one client code's details and its paged trade list, and lets the user rename the client.
 * Three requests share the inherited data map and the handler. code/client_detail fills the header
 * (message 3). code/trade_list appends rows to the trade list for the current page and type
 * (message 2). code/edit_name saves a new name (message 4). Message 1 turns a load-more gesture
 * into the next page request. Each trade-list reply rebuilds the adapter, footer, scroll listener
 * and refresh callbacks in initData. The two type tabs reset paging, and pull-to-refresh and
 * push-to-load-more both act after a one-second delay.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.CodeDetail;
import cn.obranor.app.model.QuickCode;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//伙伴客户详情
public class ClientDetailDYFActivity extends CheckActivity implements View.OnClickListener {
    private TextView u_name, u_time, u_tel, u_state, u_quick, u_code, u_volume, u_count, u_profit;
    private NoDataLayout nodata;
    private View u_view, moreView, endView;
    private int sreenWidth;
    /**
     * X offset of the tab indicator: 0 under the first tab, or half the screen width under the
     * second.
     */
    private float original;
    private RecyclerView recyclerView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerAdapter recyclerAdapter;
    private LinearLayoutManager lmanager;
    /**
     * Backing list shared with the adapter; replies append to it, and it is emptied only by a tab
     * switch or a refresh.
     */
    private List<Map<String, Object>> trade;
    /**
     * lastItemPosition and locationItemPosition are updated by the scroll listener and used to
     * restore the position after a reload. page starts at 0 and is the last page requested.
     */
    private int lastItemPosition, locationItemPosition, page, pagesize;
    /**
     * type is sent as the trade_list filter ("1" or "2"); rateid and phone stay null until the
     * detail reply arrives; username holds the name being submitted so it can be shown once the
     * save succeeds.
     */
    private String type, id, rateid, phone, username;
    private AlertDialog dialog;
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actdetail_dyf);
        initView();
        init();
    }

    private void initView() {
        u_name = findViewById(R.id.user_name);
        u_time = findViewById(R.id.user_time);
        u_tel = findViewById(R.id.user_tel);
        u_state = findViewById(R.id.user_state);
        u_view = findViewById(R.id.user_view);
        u_quick = findViewById(R.id.user_quick);
        u_code = findViewById(R.id.user_code);
        u_volume = findViewById(R.id.user_volume);
        u_count = findViewById(R.id.user_count);
        u_profit = findViewById(R.id.user_profit);
        u_quick.setOnClickListener(this);
        u_code.setOnClickListener(this);
        u_tel.setOnClickListener(this);
        findViewById(R.id.user_edit).setOnClickListener(this);
        findViewById(R.id.user_rate).setOnClickListener(this);
        recyclerView = findViewById(R.id.user_recycler);
        swipeRefreshLayout = findViewById(R.id.user_refresh);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
    }

    private void init() {
        intent = getIntent();
        id = intent.getStringExtra("id");//客户ID
        sreenWidth = tu.getScreenWidth(this);
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        nodata = findViewById(R.id.no_data);
        trade = new ArrayList<>();
        data = new HashMap<>();
        // Type "1" matches the first tab, which starts highlighted.
        type = "1";//1 default
        pagesize = 10;
        query(id);
        // Both requests go out back to back; the header and the first page arrive as separate
        // handler messages, in either order.
        queryList(id, page, true);
    }

    private void query(String id) {
        // Clearing first stops keys from another request, such as page or name, from being sent
        // with this one.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        data.put("codeid", id);
        tu.interquery("code/client_detail", data, handler, 3);
    }

    private void queryList(String codeid, int page, Boolean bol) {
        // Only the first load and tab switches show the progress dialog; refresh and load-more
        // pass false.
        if (bol) {
            dialogs = tu.ProgressDialog(this);
        }
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type", type);
        data.put("codeid", codeid);
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("code/trade_list", data, handler, 2);
    }

    private void queryClient(String name) {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        data.put("codeid", id);
        data.put("name", name);
        tu.interquery("code/edit_name", data, handler, 4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_tel:
                // The dialer receives the unmasked number, and only once the detail reply has set
                // a non-empty phone.
                if (phone != null && !phone.equals("")) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phone);
                    intent.setData(data);
                    startActivity(intent);
                }
                break;
            case R.id.user_quick:
                // Switching type also slides the indicator and calls clear(), so the list restarts
                // from page 0 for the new filter.
                type = "1";
                u_quick.setTextColor(getResources().getColor(R.color.maincolor));
                u_code.setTextColor(getResources().getColor(R.color.c000000));
                tu.viewanimation(u_view, original, 0);
                original = 0;
                clear();
                break;
            case R.id.user_code:
                type = "2";
                u_quick.setTextColor(getResources().getColor(R.color.c000000));
                u_code.setTextColor(getResources().getColor(R.color.maincolor));
                tu.viewanimation(u_view, original, sreenWidth * 1f / 2f);
                original = sreenWidth * 1f / 2f;
                clear();
                break;
            case R.id.user_rate://注册邀请码
                intent = new Intent(this, InviteActivity.class);
                // rateid is still null if the detail reply has not arrived yet.
                intent.putExtra("rateid", rateid);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.user_edit://编辑备注
                showPassDialog();
                break;
        }
    }

    /**
     * Empties the shared list and restarts paging at page 0, with the progress dialog shown.
     */
    private void clear() {
        trade.clear();
        page = 0;
        queryList(id, 0, true);
    }

    /**
     * Binds rows from the maps built in handler case 2; each row needs the time, money and volume
     * keys, or toString throws on the missing value.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> data) {
            super(recyclerView, data, R.layout.item_quickcode);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, Map<String, Object> item) {
            holder.setText(R.id.qc_time, item.get("time").toString());
            holder.setText(R.id.qc_volume, item.get("money").toString());
            holder.setText(R.id.qc_price, item.get("volume").toString());
        }
    }

    /**
     * The dialog stays open after submit; it closes only when the edit_name reply passes checkCode
     * (message 4), while cancel closes it and clears the field.
     */
    private void showPassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_codeedit, null);
        builder.setView(view);
        dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        dialog.getWindow().setLayout(tu.dp2px(this, 300), tu.dp2px(this, 160));
        EditText nameEdit = view.findViewById(R.id.reg_edit_name);
        TextView cancle = view.findViewById(R.id.reg_cancel);
        TextView sumbit = view.findViewById(R.id.reg_submit);
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembered so the header can show the new name when the save succeeds.
                username = nameEdit.getText().toString();
                queryClient(nameEdit.getText().toString());
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                nameEdit.setText("");
            }
        });
    }

    /**
     * status is the number of rows the last reply returned; the adapter is rebuilt from the whole
     * accumulated list on every reply.
     */
    private void initData(final List<Map<String, Object>> list, int status) {
        recyclerAdapter = new RecyclerAdapter(recyclerView, list);

        if (list.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page means the end was reached: page is stepped back, so the next load-more
        // asks for the same page again. For example, page 2 returns nothing, page drops to 1, and
        // load-more requests 2 again. The footer then switches to the end view.
        if (status == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        // The old listener is removed before a new one is added, so repeated replies do not pile
        // up listeners.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //判断是当前layoutManager是否是线性
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastItemPosition = linearManager.findLastVisibleItemPosition();
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // After a non-empty later page, the list returns to the first fully visible row seen
        // before the reload; on page 0 after earlier scrolling, or when no more rows came back, it
        // jumps to the last row.
        if (page > 0 && status >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        } else if (page > 0 && status == 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        }

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay it resets the scroll memory, empties the list and
                // reloads page 0 without the progress dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        list.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        // Refresh requests page 0 without a progress dialog.
                        page = 0;
                        queryList(id, page, false);
                    }
                }, 1000);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more only posts message 1; the handler raises page and sends the
                        // request.
                        swipeRefreshLayout.setLoadMore(false);
                        handler.sendEmptyMessage(1);
                    }
                }, 1000);
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ClientDetailDYFActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    // Any failure dismisses the progress dialog if one was created.
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    break;
                case 1:
                    // Raises page by one before requesting it; initData steps it back if that page
                    // comes back empty.
                    page = page + 1;
                    queryList(id, page, false);
                    break;
                case 2:
                    ReturnJson json = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    boolean r2 = tu.checkCode(ClientDetailDYFActivity.this, json);
                    if (r2) {
                        QuickCode act = tu.fromJson(json.getReturndata().toString(), QuickCode.class);
                        // Each returned trade becomes a map with time, money (the price) and
                        // volume, appended to the shared list.
                        for (int i = 0; i < act.getArylist().size(); i++) {
                            Map map = new HashMap();
                            map.put("time", act.getArylist().get(i).getTrade_time());
                            map.put("money", act.getArylist().get(i).getPrice());
                            map.put("volume", act.getArylist().get(i).getVolume());
                            trade.add(map);
                        }
                        // The row count of this reply, not the list total, is passed as status, so
                        // 0 marks the end of the data.
                        initData(trade, act.getArylist().size());
                    }

                    break;
                case 3:
                    ReturnJson json1 = (ReturnJson) msg.obj;
                    boolean r3 = tu.checkCode(ClientDetailDYFActivity.this, json1);
                    if (r3) {
                        CodeDetail code = tu.fromJson(json1.getReturndata().toString(), CodeDetail.class);
                        rateid = code.getCode().getRate_id();
                        phone = code.getCode().getMerchant_phone();
                        // An 11-character number is masked to its first 3 and last 4 characters,
                        // e.g. "12345678901" shows as "123****8901"; any other length is shown as
                        // is.
                        if (phone.length() == 11) {
                            u_tel.setText("联系方式：" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
                        } else {
                            u_tel.setText("联系方式：" + phone);
                        }
                        u_name.setText(code.getCode().getMerchant_name());
                        u_time.setText("注册时间：" + code.getCode().getBind_time());
                        // An act_status of "0" shows as not activated; any other value shows as
                        // activated.
                        u_state.setText(code.getCode().getAct_status().equals("0") ? "未激活" : "已激活");
                        u_volume.setText(code.getCode().getTotal_volume());
                        u_count.setText(code.getCode().getTrade_count());
                        u_profit.setText(code.getCode().getTotal_profit());
                    }
                    break;
                case 4:
                    ReturnJson json2 = (ReturnJson) msg.obj;
                    boolean r4 = tu.checkCode(ClientDetailDYFActivity.this, json2);
                    if (r4) {
                        // The header shows the name typed at submit time, since the reply is not
                        // read for it.
                        u_name.setText(username);
                        dialog.dismiss();
                        Toast.makeText(ClientDetailDYFActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });
}
