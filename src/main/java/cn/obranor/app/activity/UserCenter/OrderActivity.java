/*
 * Shows the user's order history as a paged list that loads ten orders per request and fetches the
 * next page when the user scrolls down to the footer row. onCreate builds the views; init then
 * resets the paging state, and initData sends the first query and wires up the adapter, footer,
 * empty view and scroll listener. Server replies come back through handler. Message 2 turns a page
 * of orders into row maps, each carrying its own SimpleAdapter of goods. Message 1 advances page
 * and queries again, and message 0 rolls page back. Tapping a row's order view opens
 * OrderDetailActivity with that order's id.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.OrderItemAdapter;
import cn.obranor.app.inter.ListItemClickHelp;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.History;
import cn.obranor.app.model.ReturnJson;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单交易历史列表
 */
public class OrderActivity extends CheckActivity implements ListItemClickHelp {

    /**
     * Reused for each detail launch in onClick.
     */
    private Intent intent;

    private TextView til;
    private ListView listView;
    private NoDataLayout nodata;
    private View moreView;

    /**
     * Zero-based index of the last requested page: raised before each load-more and lowered again
     * on error so the failed page is asked for on the next scroll.
     */
    private int page;
    private int pagesize;
    /**
     * Adapter position of the last visible row as reported by onScroll, footer row included.
     */
    private int lastItem;
    /**
     * Zero-based index of the last page, derived from the server's total count; once page equals
     * it, scrolling no longer requests more.
     */
    private int allpage;
    /**
     * Shared with order_adapter; rows are only appended by replies and emptied in initData.
     */
    private List<Map<String, Object>> order;    // 订单List
    private OrderItemAdapter order_adapter;    // 订单Adapter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);

        initView();
        init();
    }

    /**
     * 初始化页面元素
     */
    private void initView() {

        til = (TextView) findViewById(R.id.order_til);
        listView = (ListView) findViewById(R.id.order_list);
        nodata = (NoDataLayout) findViewById(R.id.no_data);
        // Inflated without a parent so it can be added as the list footer; shown while a page
        // loads and hidden after a reply or error.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
    }

    /**
     * 数据初始化
     */
    private void init() {
        order = new ArrayList<>();
        // data is the request map reused by query, so it must exist before the first query.
        data = new HashMap<>();

        // pagesize also drives the scroll trigger, the allpage calculation and the setSelection
        // position.
        pagesize = 10;    // 加载更多数量
        page = 0;
        initData();
    }

    /**
     * 执行查询
     *
     * @param p page
     */
    private void query(int p, Boolean dia) {
        // Only the first load shows a progress dialog; load-more passes false and relies on the
        // visible footer instead.
        if (dia) dialogs = tu.ProgressDialog(this);
        data.clear();
        data.put("page", p);
        data.put("pagesize", pagesize);
        data.put("time", "");
        data.put("id", userid);
        data.put("token", token);
        // The reply is delivered to handler, and 2 is the what handled as a page of orders below.
        tu.interquery("machine/history", data, handler, 2);
    }

    /**
     * 数据加载处理
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 发生错误
                    dialogs.dismiss();
                    moreView.setVisibility(View.GONE);
                    // Undoes the increment made in case 1 so the same page is requested on the
                    // next scroll; page 0 stays at 0.
                    if (page > 0) page--;
                    Toast.makeText(OrderActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:    // 加载更多
                    try {
                        // The handler runs on the main thread, so this pause briefly holds the UI
                        // before the next request.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    page++;
                    query(page, false);
                    break;
                case 2:    // 载入更多
                    ReturnJson json_more = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    if (tu.checkCode(OrderActivity.this, json_more)) {

                        // 保存到实体类中
                        History U_order = tu.fromJson(json_more.getReturndata().toString(), History.class);
                        // Integer division already truncates, e.g. count 25 with pagesize 10 gives
                        // 24 / 10 = 2, so pages 0 to 2; count 0 gives -1 / 10 = 0 in Java.
                        allpage = (int) Math.floor((U_order.getCount() - 1) / pagesize);
                        // 判断是否首次加载
                        if (page == 0 && U_order.getAryList().size() == 0) til.setVisibility(View.GONE);

                        for (int i = 0; i < U_order.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();

                            map.put("id", U_order.getAryList().get(i).getId());
                            map.put("sn", U_order.getAryList().get(i).getOrdersn());
                            map.put("num", U_order.getAryList().get(i).getSum());
                            map.put("price", U_order.getAryList().get(i).getPrice());
                            // Shipment is the fixed text "0.00" for every row.
                            map.put("shipment", "0.00");

                            List<Map<String, Object>> order_item = new ArrayList<>();
                            for (int j = 0; j < U_order.getAryList().get(i).getGoodsList().size(); j++) {
                                Map<String, Object> item = new HashMap<>();
                                // Image URLs are the fixed host prefix plus the image path sent by
                                // the server.
                                item.put("img", "http://api.shop.example/" + U_order.getAryList().get(i).getGoodsList().get(j).getImage());
                                item.put("nam", U_order.getAryList().get(i).getGoodsList().get(j).getName());
                                item.put("num", "购买" + U_order.getAryList().get(i).getGoodsList().get(j).getNumber() + "台");
                                item.put("pri", "￥" + tu.moneyformat(U_order.getAryList().get(i).getGoodsList().get(j).getPrice()));
                                order_item.add(item);
                            }
                            // Each order row gets its own goods adapter, stored in the row map
                            // under "ary" for OrderItemAdapter to use.
                            SimpleAdapter adapter = new SimpleAdapter(OrderActivity.this, order_item, R.layout.item_order_goods,
                                    new String[]{"img", "num", "nam", "pri"},
                                    new int[]{R.id.order_goods_img, R.id.order_goods_num, R.id.order_goods_txt, R.id.order_goods_price});
                            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                                @Override
                                public boolean setViewValue(View view, Object data, String textRepresentation) {
                                    // Images given as a String go through Glide with a placeholder
                                    // and full disk caching; returning false lets SimpleAdapter
                                    // bind the other keys as text itself.
                                    if ((view instanceof ImageView) & (data instanceof String)) {
                                        ImageView iv = (ImageView) view;
                                        Glide.with(OrderActivity.this).load((String) data).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
                                        return true;
                                    } else
                                        return false;
                                }
                            });
                            map.put("ary", adapter);

                            order.add(map);
                        }
                        // Notified once, after all rows of the page are appended.
                        order_adapter.notifyDataSetChanged();

                        // Jumps to the first row of the page just loaded, e.g. position 10 after
                        // page 1 arrives.
                        listView.setSelection(page * pagesize);
                        moreView.setVisibility(View.GONE);
                        break;
                    }
            }
            return false;
        }
    }).get());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued, such as a pending load-more, so no query starts after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化列表数据
     */
    private void initData() {
        order.clear();
        // The reply is handled later through handler, by which time order_adapter below has been
        // created.
        query(0, true);

        order_adapter = new OrderItemAdapter(OrderActivity.this, order, this);
        // The footer is added before setAdapter, which older Android versions require.
        listView.addFooterView(moreView);
        listView.setAdapter(order_adapter);
        listView.setEmptyView(nodata);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With pagesize 10 and page 0, data rows sit at 0 to 9 and the footer at 10, so
                // lastItem 10 means the footer is the last visible row; this fires only once
                // scrolling stops and more pages remain.
                if (lastItem == (pagesize * (page + 1)) && scrollState == SCROLL_STATE_IDLE && (page != allpage)) {
                    moreView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position of the last visible row, read when the scroll state changes.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    /**
     * Adapter 子项数据点击事件接口回调
     *
     * @param p_v        itemView
     * @param view       View
     * @param position   position
     * @param which_item 哪个listitem
     */
    @Override
    public void onClick(View p_v, View view, int position, int which_item) {

        // which_item is the id of the tapped child view; only the order view opens a screen.
        switch (which_item) {

            case R.id.order_view:
                intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("header", "订单详情");
                intent.putExtra("fun", "");
                // OrderDetailActivity reads this value back with getStringExtra("id").
                intent.putExtra("id", order.get(position).get("id").toString());
                intent.putExtra("back", "order");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

        }
    }

}
