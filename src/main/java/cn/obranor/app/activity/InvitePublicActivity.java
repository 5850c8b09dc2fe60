/*
 * Lists the user's public invite codes and offers ways to share each one. query posts the user id
 * and token to code/public_code. The handler turns each returned code into a map with rateid, sn,
 * url and num keys and hands the list to initData, which rebuilds the adapter, empty view, footer
 * and listeners. Pull-to-refresh and push-to-load-more both end in a fresh query of the whole
 * list. Row buttons open the rate details, copy the code number or open a share sheet for the QR
 * code link.
 */
package cn.obranor.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.PublicInvite;
import cn.obranor.app.model.ReturnJson;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitePublicActivity extends CheckActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayout piheader;//规避状态栏
    private NoDataLayout nodata;
    private RecyclerAdapter recyclerAdapter;
    /**
     * The adapter is built from this list, and its click handler reads rows back from it by
     * position.
     */
    private List<Map<String, Object>> code;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager lmanager;
    private int lastItemPosition;
    /**
     * First fully visible row, recorded whenever the scroll state changes. initData scrolls back
     * to it after rebuilding the list. findFirstCompletelyVisibleItemPosition gives
     * RecyclerView.NO_POSITION (-1) when no row is fully visible, and that value is stored as is.
     */
    private int locationItemPosition;
    private View moreView, endView;
    /**
     * Reply 2 carries the list and reply 0 a failed request. Message 1 comes from the load-more
     * listener and schedules a full reload one second later on this same handler, so onDestroy's
     * removeCallbacksAndMessages also cancels a pending reload. Reply 0 only shows a toast because
     * this class opens no progress dialog.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 此处用于重新向服务器请求数据
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            query();
                        }
                    }, 1000);
                    break;
                case 2:
                    ReturnJson returnJson1 = (ReturnJson) msg.obj;
                    if (tu.checkCode(InvitePublicActivity.this, returnJson1)) {
                        PublicInvite invite = tu.fromJson(returnJson1.getReturndata().toString(), PublicInvite.class);
                        // The list is emptied before refilling, so each reply replaces the rows
                        // rather than appending. With three codes returned, code ends with three
                        // maps and initData receives 3.
                        code.clear();
                        for (int i = 0; i < invite.getCode().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("rateid", invite.getCode().get(i).getRate_id());
                            map.put("sn", invite.getCode().get(i).getCode_no());
                            map.put("url", invite.getCode().get(i).getQrcode_url());
                            map.put("num", invite.getCode().get(i).getAct_count());
                            code.add(map);
                        }
                        initData(code, invite.getCode().size());
                    }
                    break;
                case 0:
                    Toast.makeText(InvitePublicActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public);
        initView();
        init();
    }

    private void initView() {
        piheader = findViewById(R.id.pi_header);
        findViewById(R.id.pi_back).setOnClickListener(this);
        recyclerView = findViewById(R.id.pi_recycler);
        swipeRefreshLayout = findViewById(R.id.pi_refresh);
        nodata = findViewById(R.id.no_data);
        // Both footers are inflated without a parent so the refresh layout can attach whichever
        // one initData picks.
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
    }

    private void init() {
        //规避状态栏
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            piheader.setPadding(0, statusBarHeight, 0, 0);
        }
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        //创建数据源
        code = new ArrayList<>();
        //请求接口
        data = new HashMap<>();
        query();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pi_back:
                finish();
                break;
        }
    }

    /**
     * Called after every list reply, so everything here is rebuilt each time: a new adapter over
     * the list, the empty view when there are no rows, and the footer chosen from the count i
     * (endView when 0, moreView otherwise). Clearing scroll listeners before adding one keeps
     * repeated calls from stacking them.
     */
    private void initData(final List<Map<String, Object>> data, int i) {
        recyclerAdapter = new RecyclerAdapter(recyclerView, data);
        if (data.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        if (i == 0) {
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
        });
        // Restores the saved scroll position only when the new list has at least one row.
        if (i >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Both pull listeners wait 100 ms on a new Handler for the calling thread before
                // acting. Refresh then stops its spinner and empties the rows before querying
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        // 停止刷新
                        swipeRefreshLayout.setRefreshing(false);
                        // Here data is the list parameter, which is the code field, not the
                        // request map; clearing it and notifying the adapter removes the old rows
                        // before the reply arrives.
                        data.clear();
                        recyclerAdapter.notifyDataSetChanged();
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 停止加载
                        swipeRefreshLayout.setLoadMore(false);
                        // Load more does not page. Message 1 makes the handler run query after one
                        // second, which fetches and replaces the whole list.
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
     * Bottom sheet for one code. Close dismisses it. The poster button opens PlaybillActivity with
     * the link and code number, passing fun and back as empty strings. The link button copies the
     * link while the sheet stays open.
     */
    private void inviteDialog(final String link, final String sn) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.item_invite, null);
        dialog.setContentView(layout);
        dialog.show();
        layout.findViewById(R.id.i_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.i_playbill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(InvitePublicActivity.this, PlaybillActivity.class);
                intent.putExtra("header", "二维码海报");
                intent.putExtra("fun", "");
                intent.putExtra("back", "");
                intent.putExtra("url", link);
                intent.putExtra("sn", sn);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.i_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink(link);
            }
        });
    }

    /**
     * The clip has a null label and plain text content; the toast confirms the copy.
     */
    private void copyLink(String txt) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, txt));
        Toast.makeText(this, "已复制内容", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the shared request map and sends only id and token; the reply returns as what 2.
     */
    private void query() {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("code/public_code", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除回调和消息，防止内存泄露
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Typed with String, yet given and bound with the maps from code. Each row shows the
     * activation count and code number. Its three buttons all route through onclick, passing the
     * button's view id as viewType.
     */
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> list) {
            super(recyclerView, list, R.layout.item_invite_public);
        }

        /**
         * Rows are looked up in code by the position captured at bind time. Detail passes the
         * rateid to InviteActivity, which reads it with getStringExtra. Copy puts the code number
         * on the clipboard, and invite opens the share sheet with the QR code URL and code number.
         */
        private OnItemViewClickListener onclick = new OnItemViewClickListener() {

            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int viewType) {
                switch (viewType) {
                    case R.id.ip_detail:
                        intent = new Intent(InvitePublicActivity.this, InviteActivity.class);
                        intent.putExtra("rateid", code.get(position).get("rateid").toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    case R.id.ip_copy:
                        copyLink(code.get(position).get("sn").toString());
                        break;
                    case R.id.ip_invite:
                        inviteDialog(code.get(position).get("url").toString(), code.get(position).get("sn").toString());
                        break;
                }
            }
        };

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> item) {
            holder.setText(R.id.ip_num, "已激活：" + item.get("num").toString());
            holder.setText(R.id.ip_sn, "激活邀请码 " + item.get("sn").toString());
            holder.itemView.findViewById(R.id.ip_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.ip_invite);
                }
            });
            holder.itemView.findViewById(R.id.ip_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.ip_detail);
                }
            });
            holder.itemView.findViewById(R.id.ip_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.ip_copy);
                }
            });
        }
    }
}
