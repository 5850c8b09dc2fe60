/*
 * Lists a user's clients in two tabs, type "0" and type "1", with paging, pull to refresh and push
 * to load more. Each query posts page, page size, type, user id and token to "code/client_list".
 * The reply comes back to the main-thread handler as message 2, which updates both tab counts,
 * appends one row per client to user and calls initData to rebuild the list. Switching tabs resets
 * paging and the list and slides an indicator view under the chosen tab. Tapping a row opens that
 * client's detail screen; another button opens ClientDYTActivity and closes this one.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.DYFUser;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientDYFActivity extends CheckActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private LinearLayoutManager lmanager;
    private View endView, moreView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * page is the page last requested, counting from 0, and initData steps it back when a load
     * brings no rows. sreenWidth is read once in init and places the tab indicator.
     */
    private int page, pagesize, lastItemPosition, locationItemPosition, sreenWidth;
    /**
     * The indicator's current offset: 0 under the first tab, half the screen width under the
     * second. It is the start point of the next animation.
     */
    private float original;
    /**
     * The list behind the adapter: the handler appends to it, tab switches and refresh clear it,
     * and row clicks index it by position.
     */
    private List<Map<String, Object>> user;
    private TextView u_register, u_unregistered;
    private View u_view;
    private String type = "0";//0 注册，1 未注册
    private NoDataLayout nodata;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Built with the activity, so it runs on the main thread. It takes three codes: 0 shows the
     * error toast, 1 loads the next page, and 2 carries a client_list reply.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 0:
                    Toast.makeText(ClientDYFActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Raises page so the next page is requested; if that page returns no rows,
                    // initData lowers it again.
                    page += 1;
                    query(page, false);
                    break;
                case 2:
                    ReturnJson ret = (ReturnJson) message.obj;
                    dialogs.dismiss();
                    if (tu.checkCode(ClientDYFActivity.this, ret)) {
                        DYFUser bean = tu.fromJson(ret.getReturndata().toString(), DYFUser.class);
                        // Both counts are refreshed from every reply, whichever tab is showing.
                        u_register.setText("已激活(" + bean.getActcount() + "）");
                        u_unregistered.setText("未激活(" + bean.getBindcount() + "）");
                        for (int i = 0; i < bean.getArylist().size(); i++) {
                            Map<String, Object> item = new HashMap<>();
                            // Rows of type "1" get the gray_bill_bg background and c333333 text,
                            // and the others get bg_0fab3b_5 and cFFFFFF. color holds a color
                            // resource id, which bindConvert parses back with Integer.valueOf.
                            if (type.equals("1")) {
                                item.put("bg", "gray_bill_bg");
                                item.put("color", R.color.c333333);
                            } else {
                                item.put("bg", "bg_0fab3b_5");
                                item.put("color", R.color.cFFFFFF);
                            }
                            item.put("state", bean.getArylist().get(i).getStatus());
                            item.put("total", bean.getArylist().get(i).getTotal_volume());
                            item.put("count", bean.getArylist().get(i).getTrade_count());
                            item.put("name", bean.getArylist().get(i).getMerchant_name());
                            item.put("id", bean.getArylist().get(i).getId());
                            user.add(item);
                        }
                        // resultCount is the number of rows this reply added, so an empty page
                        // shows the end footer.
                        initData(user, bean.getArylist().size());
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_dyf);

        initView();
        // initView must run first, because init's query leads to handler code that writes the tab
        // labels and the list views.
        init();
    }

    private void initView() {
        u_view = findViewById(R.id.user_view);
        recyclerView = (RecyclerView) findViewById(R.id.user_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.user_refresh);
        nodata = (NoDataLayout) findViewById(R.id.no_data);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        u_register = (TextView) findViewById(R.id.user_register);
        u_unregistered = (TextView) findViewById(R.id.user_unregistered);
        findViewById(R.id.user_dyt).setOnClickListener(this);
        u_unregistered.setOnClickListener(this);
        u_register.setOnClickListener(this);
    }

    private void init() {
        pagesize = 10;
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        user = new ArrayList<>();
        data = new HashMap<>();
        sreenWidth = tu.getScreenWidth(this);
        pagesize = 10;
        // Loads page 0 of type "0" with the progress dialog; page is already 0 by default.
        query(0, true);
    }


    /**
     * Replaces the adapter on every load and re-registers the footer, the scroll listener and the
     * pull and push listeners.
     */
    private void initData(List<Map<String, Object>> list, int resultCount) {
        recyclerAdapter = new RecyclerAdapter(recyclerView, list);
        if (list.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        if (resultCount == 0) {
            // Example: after page 0, a push to load more raises page to 1; if that reply is empty,
            // page returns to 0 and the end footer shows.
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }

        // Removing the previous listener keeps exactly one registered across rebuilds.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
                if (layout instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layout;
                    lastItemPosition = linearManager.findLastVisibleItemPosition();
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Page 0 is the first page here. When a later page added rows, the view returns to the
        // first fully visible row last seen; otherwise it jumps to the last row, either when the
        // first page had been scrolled or when a later page added nothing.
        if (page > 0 && resultCount >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        } else if (page > 0 && resultCount == 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the scroll memory and the list, then requests page 0 of the
                        // current type again without the dialog.
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        list.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 0;
                        query(page, false);

                    }
                }, 100);

            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        // Goes through the handler's case 1, which raises page and queries.
                        handler.sendEmptyMessage(1);
                    }
                }, 100);
            }
        });
    }

    /**
     * 加入销毁动作
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for the handler when the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void query(int pageIndex, Boolean showdpg) {
        if (showdpg) {
            // The dialog is only created when showdpg is true; the handler's case 2 dismisses it
            // when the reply arrives.
            dialogs = tu.ProgressDialog(this);
        }
        // data is not cleared between calls, but all five keys are rewritten each time, so a tab
        // switch sends the new type.
        data.put("page", pageIndex);
        data.put("pagesize", pagesize);
        data.put("type", type);
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("code/client_list", data, handler, 2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_dyt:
                // Opens ClientDYTActivity with header, fun and back extras, then finishes this
                // screen, so going back does not return here.
                intent = new Intent(this, ClientDYTActivity.class);
                intent.putExtra("header", "我的客户");
                intent.putExtra("fun", "");
                intent.putExtra("back", "index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.user_register:
                // Selecting a tab highlights its label, slides the indicator from its current
                // offset to the tab's offset, switches type, resets paging and scroll memory,
                // empties the list and reloads page 0 with the dialog.
                u_register.setTextColor(getResources().getColor(R.color.maincolor));
                u_unregistered.setTextColor(getResources().getColor(R.color.c222222));
                tu.viewanimation(u_view, original, 0);
                original = 0;
                type = "0";
                page = 0;
                lastItemPosition = 0;
                user.clear();
                // The adapter exists only after the first initData, so a tap before the first
                // reply skips the notify.
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
                query(page, true);
                break;
            case R.id.user_unregistered:
                u_register.setTextColor(getResources().getColor(R.color.c222222));
                u_unregistered.setTextColor(getResources().getColor(R.color.maincolor));
                // The second tab's offset is half the screen width, e.g. 540f for a width of 1080.
                tu.viewanimation(u_view, original, sreenWidth * 1F / 2F);
                original = sreenWidth * 1F / 2F;
                type = "1";
                page = 0;
                lastItemPosition = 0;
                user.clear();
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
                query(page, true);
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //适配器
    ///////////////////////////////////////////////////////////////////////////////////
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        /**
         * Binds item_client_dyf rows: status, name, trade count and total volume, with the status
         * text colored and backed according to the tab. A tap on the row layout goes to onclick
         * with its position.
         */
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> list) {
            super(recyclerView, list, R.layout.item_client_dyf);
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> item) {
            holder.setText(R.id.user_state, item.get("state").toString());
            holder.setText(R.id.user_name, item.get("name").toString());
            holder.setText(R.id.use_num, item.get("count").toString());
            holder.setText(R.id.user_money, item.get("total").toString());
            holder.setTextColor(ClientDYFActivity.this, R.id.user_state, Integer.valueOf(item.get("color").toString()));
            holder.setBackgroundImage(ClientDYFActivity.this, R.id.user_state, item.get("bg").toString());
            holder.itemView.findViewById(R.id.user_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.user_layout);
                }
            });
        }

        /**
         * Opens the detail screen for the tapped row, passing its id as a string taken from user,
         * which is the list the adapter shows.
         */
        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int viewType) {
                switch (viewType) {
                    case R.id.user_layout:
                        intent = new Intent(ClientDYFActivity.this, ClientDetailDYFActivity.class);
                        intent.putExtra("id", user.get(position).get("id").toString());
                        intent.putExtra("header", "商户详情");
                        intent.putExtra("fun", "");
                        intent.putExtra("back", "close");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                }
            }
        };
    }

}
