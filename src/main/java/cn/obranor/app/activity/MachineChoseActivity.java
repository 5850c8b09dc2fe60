/*
 * Shows a paged, filterable product list and opens a detail screen for the tapped product. query()
 * posts the current page to "Product/index" with the handler as target and message code 2; the
 * handler flattens the first product group into maps appended to mac and re-renders through
 * initData. Pull-to-refresh resets mac and page to 0, while push-to-load-more goes through message
 * 1 to request the next page. The two radio groups narrow mac into search_mac by matching their
 * button labels inside each product name, and the row click reads from whichever of the two lists
 * is being shown.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Machine;
import cn.obranor.app.model.ReturnJson;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MachineChoseActivity extends CheckActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private NoDataLayout nodata;
    private RecyclerAdapter recyclerAdapter;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private View moreView, endView;
    private LinearLayoutManager lmanager;
    /**
     * page is zero-based and is moved by load-more, refresh and the end-of-data rollback in
     * initData; pagesize stays at 10 and type at 1 once init() runs.
     */
    private int page, pagesize, type, lastItemPosition, locationItemPosition;
    /**
     * Hold the label text of the checked radio button in each group; an empty string matches every
     * name, so an unchosen group does not filter.
     */
    private String deposit_type = "", isMoney = "";
    /**
     * mac accumulates every loaded page, and search_mac holds the filtered subset; a non-empty
     * search_mac decides which list a row click reads from.
     */
    private List<Map<String, Object>> mac,search_mac;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_chose);
        initView();
        init();
    }

    private void initView() {
        recyclerView = findViewById(R.id.mac_cho_recycler);
        swipeRefreshLayout = findViewById(R.id.mac_cho_refresh);
        // Both footers are inflated without a parent, and initData swaps them into the refresh
        // layout to show "more" versus "end".
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        nodata = findViewById(R.id.no_data);
    }

    // 0: error, 1: load next page, 2: product list result, 3: reload from scratch
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        // Runs on the thread that created the handler, so the list fields are only touched from
        // there.
        @Override
        public boolean handleMessage(Message msg) {
            ReturnJson model = null;
            Machine machine = null;
            switch (msg.what) {
                case 0:
                    Toast.makeText(MachineChoseActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        // This sleep blocks the handler's thread for 100 ms before the page
                        // advances.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    page++;
                    query();
                    break;
                // Only the first product group is read. The count passed on to initData is the
                // number of items in that group, so an empty group list counts as "no more data".
                case 2:
                    model = (ReturnJson) msg.obj;
                    if (tu.checkCode(MachineChoseActivity.this, model)) {
                        machine = tu.fromJson(model.getReturndata().toString(), Machine.class);
                        // The isEmpty check is evaluated on each pass, so a response with no
                        // groups adds nothing and skips straight to initData with a count of 0.
                        for (int i = 0; !machine.getProducts().isEmpty() && i < machine.getProducts().get(0).getProduct_list().size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", machine.getProducts().get(0).getProduct_list().get(i).getMeal_name());
                            map.put("content", machine.getProducts().get(0).getProduct_list().get(i).getMeal_remark());
                            map.put("price", machine.getProducts().get(0).getProduct_list().get(i).getUnit_price());
                            map.put("img", machine.getProducts().get(0).getProduct_list().get(i).getIcon());
                            map.put("good_id", machine.getProducts().get(0).getProduct_list().get(i).getGoods_id());
                            map.put("good_name", machine.getProducts().get(0).getProduct_list().get(i).getGoods_name());
                            // Every value is later read with toString(), so each key needs a
                            // non-null value or binding and clicks will throw.
                            map.put("num", machine.getProducts().get(0).getProduct_list().get(i).getMeal_number());
                            mac.add(map);
                        }
                        // A new page drops any filtered view, so the full mac list is shown even
                        // if a radio button stays checked.
                        search_mac.clear();
                        initData(mac, machine.getProducts().isEmpty() ? 0 : machine.getProducts().get(0).getProduct_list().size());
                    }
                    break;
                case 3:
                    // Clears the list and both positions before re-querying so the response
                    // rebuilds from page 0.
                    nodata.setVisibility(View.GONE);
                    mac.clear();
                    page = 0;
                    lastItemPosition = 0;
                    query();
                    break;
            }
            return false;
        }
    }).get());


    private void init() {
        RadioGroup rg = findViewById(R.id.rg_deposit);
        RadioButton rb_money = findViewById(R.id.rg_deposit_money);
        RadioButton rb_no_money = findViewById(R.id.rg_deposit_no_money);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener compares against each button's id and also checks isChecked, so
                // only the newly selected button updates its filter field.
                if (checkedId == rb_money.getId()) {
                    if (rb_money.isChecked()) {
                        isMoney = rb_money.getText().toString();
                        searchData();
                    }
                } else if (checkedId == rb_no_money.getId()) {
                    if (rb_no_money.isChecked()) {
                        isMoney = rb_no_money.getText().toString();
                        searchData();
                    }
                }
            }
        });
        RadioGroup rg_type = findViewById(R.id.rg_type);
        RadioButton rb_ticketing = findViewById(R.id.rg_type_Ticketing);
        RadioButton rb_signature = findViewById(R.id.rg_type_signature);
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rb_ticketing.getId()) {
                    if (rb_ticketing.isChecked()) {
                        deposit_type = rb_ticketing.getText().toString();
                        searchData();
                    }
                } else if (checkedId == rb_signature.getId()) {
                    if (rb_signature.isChecked()) {
                        deposit_type = rb_signature.getText().toString();
                        searchData();
                    }
                }
            }
        });

        // mac and search_mac are created here, after the listeners are set, and before the first
        // query() that fills them.
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        data = new HashMap<String, Object>();
        mac = new ArrayList<Map<String, Object>>();
        search_mac = new ArrayList<>();
        pagesize = 10;
        type = 1;
        query();
    }

    /**
     * Rebuilds search_mac from mac using both filter strings, then renders it in place of mac.
     */
    private void searchData() {
        search_mac.clear();
        // With neither filter chosen it returns after clearing search_mac, without re-rendering.
        if (isMoney.isEmpty() && deposit_type.isEmpty()) return;
        for (int i = 0; i < mac.size(); i++) {
            // Example: with isMoney "A" and deposit_type empty, a name "A-B" matches because every
            // string contains "".
            if (mac.get(i).get("name").toString().contains(isMoney) && mac.get(i).get("name").toString().contains(deposit_type)) {
                search_mac.add(mac.get(i));
            }
        }
        // The match count doubles as listSize, so a filter with no matches goes through the
        // no-more-data branch in initData and decrements page.
        initData(search_mac, search_mac.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Sends the login id, token and current page and size; the reply comes back to the handler as
     * message 2.
     */
    private void query() {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        data.put("type", "pos");
        data.put("page", page);
        data.put("pagesize", pagesize);
        tu.interquery("Product/index", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending load-more and response messages so none reach the views after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a fresh adapter over the given list on every call, toggles the empty view, picks the
     * footer and scroll position, and re-attaches both pull listeners.
     */
    private void initData(List<Map<String, Object>> mac, int listSize) {
        recyclerAdapter = new RecyclerAdapter(recyclerView, mac);
        if (mac.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // listSize 0 means the last request brought nothing, so page is stepped back. Example:
        // page 2 returns nothing, page becomes 1, and the next load-more asks for page 2 again.
        if (listSize == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        // Chooses the scroll target. With a non-empty later page it goes to locationItemPosition,
        // and after an empty later page it goes to the last row.
        if (page > 0 && listSize >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(mac.size() - 1);
        } else if (page > 0 && listSize == 0) {
            recyclerView.scrollToPosition(mac.size() - 1);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {//刷新
            @Override
            public void onRefresh() {
                // Waits 100 ms, then stops the spinner, empties mac, notifies the adapter and
                // reloads from page 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        mac.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 0;
                        query();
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
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After 100 ms it stops the load-more spinner and hands off to message 1, which
                // increments page and queries.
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

    /**
     * Binds each product map to a row of item_machine_list and routes row taps to the detail
     * screen.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int viewId) {
                switch (viewId) {
                    case R.id.machine_list_layout:
                        Intent intent = new Intent(MachineChoseActivity.this, MachineDYTActivity2.class);
                        intent.putExtra("header", "商品详情");
                        intent.putExtra("fun", "");
                        List<Map<String, Object>> map = null;
                        // The adapter shows search_mac whenever it has entries, so position
                        // indexes the same list the user sees.
                        if (!search_mac.isEmpty()) {
                            map = search_mac;
                        } else {
                            map = mac;
                        }
                        // Every extra is passed as a string taken from the map keys filled by the
                        // response handler.
                        intent.putExtra("name", map.get(position).get("name").toString());
                        intent.putExtra("img", map.get(position).get("img").toString());
                        intent.putExtra("content", map.get(position).get("content").toString());
                        intent.putExtra("good_id", map.get(position).get("good_id").toString());
                        intent.putExtra("price", map.get(position).get("price").toString());
                        intent.putExtra("good_name", map.get(position).get("good_name").toString());
                        intent.putExtra("num", map.get(position).get("num").toString());
                        MachineChoseActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    default:
                        break;
                }
            }
        };

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> data) {
            super(recyclerView, data, R.layout.item_machine_list);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, Map<String, Object> item) {
            ImageView iv = holder.itemView.findViewById(R.id.img_thumb);
            holder.setText(R.id.tv_product, item.get("name").toString());
            holder.setText(R.id.tv_content, item.get("content").toString());
            // The image URL string is loaded with a placeholder, and the full disk cache lets
            // repeated binds reuse the download.
            Glide.with(MachineChoseActivity.this.getBaseContext())
                    .load(item.get("img").toString())
                    .placeholder(R.mipmap.picture_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv);
            holder.itemView.findViewById(R.id.machine_list_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.machine_list_layout);
                }
            });
        }
    }
}
