/*
 * Shows a list of shareable items, each an image with caption text, which the user can copy to the
 * clipboard or save as an image. The first page comes from a reply cached by acache under
 * "center_list". When nothing is cached, it comes from a "system/share" request whose reply
 * reaches the main-thread handler as message 2; that reply is cached and parsed by centerCache
 * into centerlist. Because one reply carries the whole list, a push to load more only rebuilds the
 * view with zero new rows, which shows the end footer. Pull to refresh drops the cache and
 * requests again.
 */
package cn.obranor.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.Share;
import cn.obranor.app.util.ACache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class CenterActivity extends CheckActivity {
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * page is the page last loaded, starting at 1, and initData steps it back whenever a load
     * brings no rows. lastItemPosition and locationItemPosition are written by the scroll listener
     * and read by initData to choose where to scroll after each rebuild.
     */
    private int page, pagesize, lastItemPosition, locationItemPosition;
    /**
     * The single list behind the adapter: centerCache appends to it, refresh clears it, and the
     * row click handlers index it by adapter position.
     */
    private List<Map<String, Object>> centerlist;
    private NoDataLayout nodata;
    private LinearLayoutManager lmanager;
    private View endView, moreView;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Built with the activity, so it runs on the main thread. It takes three codes: 0 shows the
     * generic error toast, 1 loads the next page, and 2 carries the network reply.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 0:
                    Toast.makeText(CenterActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        // Pauses the handler's thread for 100 ms before the next page is queried.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // page rises before the query, so query sees a number above 1 and calls
                    // initData with zero rows, which lowers page again.
                    page += 1;
                    query(page, false);
                    break;
                case 2:
                    ReturnJson ret = (ReturnJson) message.obj;
                    // dialogs is only set when run is asked to show the progress dialog, so it can
                    // be null here, for instance when refresh sent the request without one.
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    // Only a reply that checkCode accepts is cached and shown; any other reply
                    // leaves the list as it is.
                    if (tu.checkCode(CenterActivity.this, ret)) {
                        // The lifetime argument is 60 * 60 * 48 = 172800, read as seconds.
                        acache.put("center_list", ret.getReturndata().toString(), 60 * 60 * 48);//保存缓存两天
                        centerCache(ret.getReturndata().toString());
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);

        // initView must run first, because init calls query, which can reach initData and the
        // views it uses.
        initView();
        init();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.center_recycler);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.center_refresh);
        nodata = (NoDataLayout) findViewById(R.id.no_data);
        // Both footers are inflated once and swapped in by initData: endView when a load brought
        // no rows, moreView otherwise.
        endView = getLayoutInflater().inflate(R.layout.item_end, null);
        moreView = getLayoutInflater().inflate(R.layout.item_load, null);
    }

    private void init() {
        page = 1;
        centerlist = new ArrayList<>();
        acache = ACache.get(this);
        lmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lmanager);
        data = new HashMap<>();
        pagesize = 5;
        // Starts on page 1 with the dialog flag set, though run only shows the dialog when no
        // cached reply exists.
        query(1, true);
    }


    /**
     * Rebuilds the screen from list with a fresh adapter, the empty placeholder, the footer, one
     * scroll listener and the pull and push listeners. resultCount is the number of rows the last
     * load added, and zero marks the end of the data.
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
            // Undoes the increment made for a load that added nothing. Example: on page 1, a push
            // to load more raises page to 2, query calls initData(centerlist, 0), page returns to
            // 1 and the end footer shows.
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }

        // Removing the old listener first keeps exactly one registered across rebuilds.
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

        // The new adapter resets the view, so it is scrolled back. When a later page added rows,
        // it goes to the first fully visible row last seen; otherwise it goes to the last row. In
        // the trace above, page is 1 again here, so only the middle branch can apply, and only if
        // the user had scrolled.
        if (page > 1 && resultCount >= 1) {
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 1 && lastItemPosition > 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        } else if (page > 1 && resultCount == 0) {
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
                        // Clears the scroll memory, the list (centerlist itself) and the page, and
                        // removes the cached reply. This makes query send a new request instead of
                        // reading the cache, and keeps centerCache from appending on top of the
                        // old rows.
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        list.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 1;
                        acache.remove("center_list");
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

    //开始加载动画，并开启通道联网
    private void run(int page, Boolean showlod) {
        // A refresh passes false, so no new progress dialog is created for it.
        if (showlod) {
            dialogs = tu.ProgressDialog(this);
        }
        // Cleared first so no key from an earlier request is sent; the handler's case 2 reads the
        // reply as a ReturnJson.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("system/share", data, handler, 2);
    }

    /**
     * Parses a reply into rows appended to centerlist. Each row holds the image address (a fixed
     * host prefix plus the image path), the caption, and the image's width and height. It then
     * rebuilds the view with the count of rows added.
     */
    private void centerCache(String json) {
        Share centerbean = tu.fromJson(json, Share.class);
        for (int i = 0; i < centerbean.getAryList().size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("img", "http://api.app.example/" + centerbean.getAryList().get(i).getImage());
            item.put("dtl", centerbean.getAryList().get(i).getContent());
            item.put("width", centerbean.getAryList().get(i).getWidth());
            item.put("height", centerbean.getAryList().get(i).getHeight());
            centerlist.add(item);
        }
        initData(centerlist, centerbean.getAryList().size());
    }

    private void query(int pageindex, Boolean showlod) {
        // Only the first page sends a request, and only when no reply is cached: the reply holds
        // the whole list, so a later page adds nothing.
        if (pageindex == 1 && acache.getAsString("center_list") == null) {
            run(pageindex, showlod);
        } else if (pageindex > 1) {
            // Later pages rebuild with zero rows, which steps page back and shows the end footer.
            initData(centerlist, 0);
        } else {
            // Page 1 with a cached reply is rebuilt from the cache, with no request and no dialog.
            centerCache(acache.getAsString("center_list"));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //适配器
    ///////////////////////////////////////////////////////////////////////////////////
    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        /**
         * Binds item_center rows from the map list: caption, image and two buttons whose clicks go
         * to onclick with the row's position.
         */
        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> list) {
            super(recyclerView, list, R.layout.item_center);
        }

        @Override
        public void bindConvert(final RecyclerViewHolder holder, final int position, Map<String, Object> item) {
            holder.setText(R.id.center_txt, item.get("dtl").toString());
            holder.setUrlImage(CenterActivity.this, R.id.center_img, item.get("img").toString());
            holder.itemView.findViewById(R.id.center_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.center_download);
                }
            });
            holder.itemView.findViewById(R.id.center_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.onItemViewClick(holder, position, R.id.center_copy);
                }
            });
        }

        /**
         * Handles both row buttons, reading the row back from centerlist by position, since that
         * is the list the adapter shows.
         */
        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, final int position, int viewType) {
                switch (viewType) {
                    case R.id.center_copy:
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // The caption goes to the clipboard as plain text with no label.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, centerlist.get(position).get("dtl").toString()));
                        Toast.makeText(CenterActivity.this, "已复制文案", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.center_download:
                        //开启新线程，保存图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The target size is five times the row's stored width and
                                    // height, center-cropped; for example, 200 by 300 gives 1000
                                    // by 1500.
                                    Bitmap bitmap = Glide
                                            .with(CenterActivity.this)
                                            .asBitmap()
                                            .load(centerlist.get(position).get("img").toString())
                                            .centerCrop()
                                            .into(Integer.valueOf(centerlist.get(position).get("width").toString()) * 5, Integer.valueOf(centerlist.get(position).get("height").toString()) * 5)
                                            .get();
                                    // The thread needs its own Looper before a toast can be shown
                                    // from it.
                                    Looper.prepare();
                                    // The name passed is "centerimg" plus the position, e.g.
                                    // centerimg3 for the fourth row.
                                    tu.saveBitmap(CenterActivity.this, bitmap, "centerimg" + position);
                                    // Ends the loop once the toast that saveBitmap shows has had its time, so the thread ends.
                                    final Looper looper = Looper.myLooper();
                                    new Handler(looper).postDelayed(looper::quitSafely, 4000);
                                    // Blocks here, running queued work such as the toast, until
                                    // the posted quitSafely ends the loop after 4000 ms.
                                    Looper.loop();

                                } catch (InterruptedException e) {
                                    // A failed or interrupted load posts code 0, so the error
                                    // toast is shown on the main thread.
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(0);
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }).start();

                        break;
                }
            }
        };
    }

}
