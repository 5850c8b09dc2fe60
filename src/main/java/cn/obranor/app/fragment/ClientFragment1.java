/*
 * Shows a paged, searchable list of entries, each with a name and an sn, fetched from "act/index".
 * It also lets the user submit a name and mobile for one entry to "act/client". Requests go
 * through tu.interquery, which reports back to the handler with code 2 for a list page or code 5
 * for a submission result. Code 1 is sent locally to fetch the next page. Each list response is
 * appended to client, and initData then rebuilds the adapter and re-attaches the scroll, refresh
 * and load-more listeners. The reg/unreg counts are broadcast over EventBus as a two-element
 * string array. Any such event received here reloads the list from page 0.
 */
package cn.obranor.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.activity.ClientDetailDYTActivity;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Act;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientFragment1 extends BaseFragment implements View.OnClickListener {
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private NoDataLayout nodata;
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    /**
     * Rows for every loaded page, each a map holding "model" (name) and "sn"; the adapter is built
     * over this same list.
     */
    private List<Map<String, Object>> client;
    private View moreView;
    private View endView;
    /**
     * page is the zero-based page last requested, and removeid is the row whose dialog is open.
     * reg and unreg are counts from the latest list response. The two positions are recorded by
     * the scroll listener and read by initData to restore scrolling.
     */
    private int page, removeid, reg, unreg, pagesize = 10, lastItemPosition, locationItemPosition;
    private Intent intent;
    private LinearLayoutManager lmanager;
    private TextView c_btn;
    private EditText c_search;
    private AlertDialog dialog;
    /**
     * Last confirmed search text, sent with every list query.
     */
    private String keyword = "";
    /**
     * Kept so initData can remove the previous listener before adding a new one; otherwise each
     * response would stack another listener.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_client, container, false);
        // initView must run first because init uses recyclerView and c_search.
        initView(v, savedInstanceState);
        init();
        return v;
    }

    private void initView(View v, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) v.findViewById(R.id.team_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) v.findViewById(R.id.team_refresh);
        nodata = (NoDataLayout) v.findViewById(R.id.no_data);
        // Footer views that initData swaps: moreView while pages keep coming, endView after an
        // empty page.
        moreView = getActivity().getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getActivity().getLayoutInflater().inflate(R.layout.item_end, null);
        c_btn = (TextView) v.findViewById(R.id.client_btn);
        c_search = (EditText) v.findViewById(R.id.client_search);
        c_btn.setOnClickListener(this);

    }

    private void init() {
        client = new ArrayList<>();
        lmanager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lmanager);
        // data, tu and sp are inherited from BaseFragment; query and queryclient depend on them
        // being set here.
        data = new HashMap<>();
        tu = new ToolUtil();
        sp = getContext().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        Drawable search = ContextCompat.getDrawable(getContext(), R.mipmap.so);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 35x35 before it
        // is attached.
        search.setBounds(0, 0, 35, 35);
        c_search.setCompoundDrawables(search, null, null, null);
        // EventBus rejects registering the same subscriber twice, so registration is skipped if it
        // already happened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        query(0, "");
    }

    /**
     * Runs on the main thread; a two-element event, including the one this fragment posts after a
     * successful submission, clears the list and reloads page 0 with the current keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getStrings().length == 2) {
            recyclerAdapter.notifyDataSetChanged();
            client.clear();
            page = 0;
            query(page, keyword);
        }
    }

    // 0：请求失败，1：加载下一页，2：列表数据返回，5：修改商户返回
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, when getContext() is null; those
            // are dropped.
            if (getContext() == null) return false;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The page number is advanced before querying; if that page comes back empty,
                    // initData steps it back. Example: page 1 becomes 2, an empty response sets it
                    // to 1, and the next load-more asks for page 2 again.
                    page++;
                    query(page, keyword);
                    break;
                case 5:
                    ReturnJson model3 = (ReturnJson) msg.obj;
                    // Only a response accepted by tu.checkCode changes the list.
                    boolean islogin3 = tu.checkCode(getContext(), model3);
                    if (islogin3) {
                        // Removes the row whose button opened the dialog instead of reloading,
                        // then moves one from unreg to reg and broadcasts the pair. Example: reg 3
                        // and unreg 5 post {"4","4"}.
                        client.remove(removeid);
                        recyclerAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        Toast.makeText(getContext(), "修改商户成功", Toast.LENGTH_SHORT).show();
                        --unreg;
                        ++reg;
                        EventBus.getDefault().post(new MessageEvent(new String[]{reg + "", unreg + ""}));
                    }
                    break;
                case 2:
                    ReturnJson json = (ReturnJson) msg.obj;
                    boolean islogin = tu.checkCode(getContext(), json);
                    if (islogin) {
                        Act act = tu.fromJson(json.getReturndata().toString(), Act.class);
                        // Counts are overwritten by every page's response, not summed.
                        reg = act.getRegcount();
                        unreg = act.getUnregcount();
                        // Rows are appended, so client holds all pages loaded so far; initData
                        // gets this page's row count to decide the footer and paging.
                        for (int i = 0; i < act.getAryList().size(); i++) {
                            Map<String, Object> data = new HashMap<>();
                            data.put("model", act.getAryList().get(i).getName());
                            data.put("sn", act.getAryList().get(i).getSn());
                            client.add(data);
                        }
                        initData(client, act.getAryList().size());
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing pending messages and delayed runnables keeps callbacks from
        // running after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.client_btn) {
            // The button toggles on its label. On "确定" with text, it starts a new search from page
            // 0; on "确定" with no text, it asks for a keyword. Otherwise the input is cleared and
            // the label goes back to "确定".
            if (c_search.getText().length() > 0 && c_btn.getText().equals("确定")) {
                c_btn.setText("取消");
                recyclerAdapter.notifyDataSetChanged();
                client.clear();
                keyword = c_search.getText().toString();
                page = 0;
                query(page, keyword);
            } else if (c_btn.getText().equals("确定")) {
                Toast.makeText(getContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
            } else {
                c_search.setText("");
                c_btn.setText("确定");
            }
        }
    }

    private void initData(List<Map<String, Object>> list, final int size) {
        // A fresh adapter is built over the shared client list on every response, so all loaded
        // pages appear; the field copy is what other callbacks notify.
        RecyclerAdapter adapter = recyclerAdapter = new RecyclerAdapter(recyclerView, list);
        if (list.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
        // size is this response's row count, not the list size; an empty page shows the end footer
        // and rolls page back by one.
        if (size == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        //获取可视的最后一个view
        if (scrollListener != null) {
            // Removing the old listener keeps exactly one attached across rebuilds.
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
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
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Reapplies a scroll position after the new adapter is set. A non-empty later page returns
        // to the first fully visible row recorded earlier. A reload of page 0 after scrolling, or
        // an empty later page, jumps to the last row.
        if (page > 0 && size >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        } else if (page > 0 && size == 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After 100 ms, resets lastItemPosition so the page-0 branch above stays at the
                // top, then clears the rows and requests page 0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        client.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 0;
                        query(page, keyword);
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

        //加载更多
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the load-more indicator, then sends code 1, which advances the
                        // page and queries it.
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
     * Binds each row map to the item_edit layout and sends both row buttons through one listener
     * keyed by view id.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> datas) {
            super(recyclerView, datas, R.layout.item_edit);
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> item) {
            // item.get("model") and item.get("sn") must be non-null, or toString throws.
            holder.setText(R.id.edit_name, item.get("model").toString());
            holder.setText(R.id.edit_model, item.get("sn").toString());
            holder.itemView.findViewById(R.id.edit_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.edit_detail);
                }
            });
            holder.itemView.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.edit_btn);
                }
            });
        }

        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int viewtype) {
                switch (viewtype) {
                    case R.id.edit_detail:
                        // Opens the detail screen with the row's sn, the current counts and a
                        // "show" flag of "0".
                        intent = new Intent(getContext(), ClientDetailDYTActivity.class);
                        intent.putExtra("possn", client.get(position).get("sn").toString());
                        intent.putExtra("reg", reg);
                        intent.putExtra("unreg", unreg);
                        intent.putExtra("show","0");
                        startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    case R.id.edit_btn:
                        // Remembered so a successful code 5 response removes this row; opening
                        // another row's dialog overwrites it.
                        removeid = position;
                        showPassDialog(client.get(position).get("sn").toString());
                        break;
                }
            }
        };
    }

    /**
     * Shows a dialog asking for a name and a mobile for the given sn. The dialog is kept in a
     * field so code 5 can dismiss it on success. Submit sends the form without closing it, and
     * cancel clears both fields and closes it.
     */
    private void showPassDialog(final String sn) {
        AlertDialog.Builder builer = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_register, null);
        builer.setView(view);
        dialog = builer.show();
        final EditText nam = (EditText) view.findViewById(R.id.reg_edit_name);
        final EditText tel = (EditText) view.findViewById(R.id.reg_edit_tel);
        TextView cancel = (TextView) view.findViewById(R.id.reg_cancel);
        TextView submit = (TextView) view.findViewById(R.id.reg_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments go in the order sn, mobile, name; the inputs are sent as typed,
                // without checks.
                queryclient(sn, tel.getText().toString(), nam.getText().toString());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nam.setText("");
                tel.setText("");
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the list request in the shared data map, clearing it first so keys left by
     * queryclient are not sent. id and token come from the "UserInfo" preferences and are empty
     * when absent. The reply comes back as code 2.
     */
    private void query(int page, String keyword) {
        data.clear();
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type", 3);
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        data.put("keyword", keyword);
        tu.interquery("act/index", data, handler, 2);
    }

    /**
     * Builds the submission in the shared data map; its reply comes back as code 5.
     */
    private void queryclient(String possn, String mobile, String client) {
        data.clear();
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        data.put("possn", possn);
        data.put("mobile", mobile);
        data.put("client", client);
        tu.interquery("act/client", data, handler, 5);
    }
}
