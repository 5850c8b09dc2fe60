/*
 * Shows a paged, searchable list of courses in two modes: type 1 (the default) and type 2, which
 * opens items in the video screen. init() issues the first query(). query() either replays the
 * cached first page or calls run(), which posts the request whose reply reaches the handler as
 * message 2. Each reply passes through courseCache(), which appends rows to the shared course list
 * and calls initData() to rebuild the adapter, footer, scroll listener and refresh callbacks.
 * Pull-to-refresh, load-more, tab switches and search all reset or advance page and then go back
 * through query().
 */
package cn.obranor.app.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.R;
import cn.obranor.app.activity.CourseDetailActivity;
import cn.obranor.app.activity.VideoActivity;
import cn.obranor.app.adapter.BaseRecyclerAdapter;
import cn.obranor.app.adapter.RecyclerViewHolder;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Course;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ACache;
import cn.obranor.app.util.ToolUtil;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragment3 extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager lmanager;
    private RecyclerAdapter recyclerAdapter;
    private RelativeLayout twolayout, twosearch;
    private NoDataLayout nodata;
    /**
     * Accumulated rows across every page loaded so far, each a map with keys time, til, dtl, img
     * and url; the adapter and item clicks read from this same list.
     */
    private List<Map<String, Object>> course;
    /**
     * type selects the list mode sent to the server (1 or 2); page is zero-based; slide is 0 while
     * the search bar is shown and 1 once it is collapsed; the two positions are written by the
     * scroll listener and read when initData() restores the scroll.
     */
    private int type, locationItemPosition, lastItemPosition, slide, page;
    private Intent intent;
    private TextView twovideo, twoimage;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private View moreView, endView;
    private EditText twokey;
    /**
     * Sent with every request as the number of rows per page.
     */
    private int pagesize = 10;
    /**
     * Kept so initData() can remove the previous listener before adding a new one, leaving only
     * one active at a time.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_three, container, false);
        // initView() must run first because init() pads twolayout and immediately queries, which
        // later touches the views bound here.
        initView(view, savedInstanceState);
        init();
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.two_recycler);
        twolayout = view.findViewById(R.id.two_layout);
        twosearch = view.findViewById(R.id.two_search);
        swipeRefreshLayout = view.findViewById(R.id.two_refresh);
        twokey = view.findViewById(R.id.two_key);
        nodata = view.findViewById(R.id.no_data);
        // Both footers are inflated without a parent because they are only handed to the refresh
        // layout as footer views.
        moreView = getActivity().getLayoutInflater().inflate(R.layout.item_load, null);
        endView = getActivity().getLayoutInflater().inflate(R.layout.item_end, null);
        twoimage = view.findViewById(R.id.two_image);
        twovideo = view.findViewById(R.id.two_video);
        twovideo.setOnClickListener(this);
        twoimage.setOnClickListener(this);
        view.findViewById(R.id.two_btn).setOnClickListener(this);
        view.findViewById(R.id.no_data).setOnClickListener(this);
    }

    private void init() {
        slide = 0;
        tu = new ToolUtil();
        // Pads the header by the system status bar height, found by resource name; if the lookup
        // returns 0 the header keeps its layout padding.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            twolayout.setPadding(0, getResources().getDimensionPixelSize(statusBarHeightId), 0, 0);
            LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            twolayout.setLayoutParams(r);
        }
        lmanager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lmanager);
        data = new HashMap<>();
        acache = ACache.get(getContext());
        intent = new Intent();
        course = new ArrayList<>();
        sp = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        type = 1;
        page = 0;
        // First load: page 0 of type 1 with no keyword and no progress dialog, so a cached first
        // page is shown if one exists.
        query(0, 1, false, "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.two_btn:
                // An empty keyword is rejected with a toast; a non-empty one always goes to the
                // network because query() bypasses the cache when a keyword is set.
                if (twokey.getText().toString().length() > 0) {
                    clear();
                    query(page, type, true, twokey.getText().toString());
                } else
                    Toast.makeText(getContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
                break;
            case R.id.two_video:
                twovideo.setTextColor(getContext().getResources().getColor(R.color.maincolor));
                twovideo.setBackgroundResource(R.drawable.blue_btn);
                twoimage.setTextColor(getContext().getResources().getColor(R.color.c333333));
                twoimage.setBackgroundResource(0);
                // Both tabs stay disabled until a reply is handled (courseCache, error message 0,
                // or a failed code check), which blocks overlapping tab switches.
                twovideo.setEnabled(false);
                twoimage.setEnabled(false);
                type = 2;
                clear();
                twokey.setText("");
                query(page, type, true, twokey.getText().toString());
                break;
            case R.id.two_image:
                twovideo.setTextColor(getContext().getResources().getColor(R.color.c333333));
                twovideo.setBackgroundResource(0);
                twoimage.setTextColor(getContext().getResources().getColor(R.color.maincolor));
                twoimage.setBackgroundResource(R.drawable.blue_btn);
                twovideo.setEnabled(false);
                twoimage.setEnabled(false);
                type = 1;
                clear();
                twokey.setText("");
                query(page, type, true, twokey.getText().toString());
                break;
            case R.id.no_data:
                // Retries page 0 through run() directly, so it always hits the network and shows a
                // progress dialog even for type 1.
                page = 0;
                run(0, type, true);
                break;
            default:
                break;
        }
    }

    /**
     * Resets paging to the first page and empties the accumulated rows before a new search or tab
     * switch.
     */
    private void clear() {
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
        page = 0;
        course.clear();
    }

    //tips...关于recycler与下拉刷新的相关配置
    private void initData(List<Map<String, Object>> data, int size) {
        // A new adapter is built over the whole accumulated list on every reply, which resets the
        // scroll position; the code at the end of this method restores it.
        recyclerAdapter = new RecyclerAdapter(recyclerView, data);
        if (data.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(recyclerAdapter);
        // An empty page means the end was reached: page is stepped back so the next load-more asks
        // for the same page number again, and the end footer replaces the loading footer.
        if (size == 0) {
            page--;
            swipeRefreshLayout.setFooterView(endView);
        } else {
            swipeRefreshLayout.setFooterView(moreView);
        }
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastItemPosition = linearManager.findLastVisibleItemPosition();
                    locationItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                    int firstItem = linearManager.findFirstVisibleItemPosition();
                    View firstVisibleItem = layoutManager.findViewByPosition(firstItem);
                    if (firstVisibleItem != null) {
                        int itemHeight = firstVisibleItem.getHeight();
                        // Estimates the scroll offset assuming equal row heights, e.g. firstItem
                        // 2, itemHeight 300 px and top -50 give y = 600 + 50 = 650 px.
                        int position = firstItem * itemHeight;
                        int y = position - firstVisibleItem.getTop();
                        // Past 49 dp of scroll the search bar collapses; the slide flag makes each
                        // animation run only on a state change, not on every scroll event.
                        if (y > tu.dp2px(getContext(), 49)) {
                            if (slide == 0) {
                                // Animates the search bar height from 49 dp to 0 over 250 ms by
                                // rewriting its layout height each frame.
                                ValueAnimator animator = ValueAnimator.ofInt(tu.dp2px(getContext(), 49), tu.dp2px(getContext(), 0)).setDuration(250);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        twosearch.getLayoutParams().height = (int) animation.getAnimatedValue();
                                        twosearch.requestLayout();
                                    }
                                });
                                animator.start();
                            }
                            slide = 1;
                        } else {
                            if (slide == 1) {
                                // Reverse animation from 0 back to 49 dp when scrolling returns
                                // near the top.
                                ValueAnimator animator = ValueAnimator.ofInt(tu.dp2px(getContext(), 0), tu.dp2px(getContext(), 49)).setDuration(250);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        twosearch.getLayoutParams().height = (int) animation.getAnimatedValue();
                                        twosearch.requestLayout();
                                    }
                                });
                                animator.start();
                            }
                            slide = 0;
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        //tips...恢复列表的滚动位置
        if (page > 0 && size >= 1) {
            // After loading a further page with rows, jump back to the first fully visible row
            // seen before the adapter was replaced.
            recyclerView.scrollToPosition(locationItemPosition);
        } else if (page == 0 && lastItemPosition > 0) {
            // On page 0 after earlier scrolling, for example when page 1 came back empty and page
            // was stepped back to 0, jump to the last row.
            recyclerView.scrollToPosition(data.size() - 1);
        } else if (page > 0 && size == 0) {
            // On a later empty page (page already decremented above, e.g. 3 becomes 2) keep the
            // user at the last row.
            recyclerView.scrollToPosition(data.size() - 1);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Work is posted 100 ms later through the handler, so onDestroy() can cancel it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastItemPosition = 0;
                        swipeRefreshLayout.setRefreshing(false);
                        // Here data is the list parameter, the same list object as course in the
                        // calls made from courseCache().
                        data.clear();
                        course.clear();
                        recyclerAdapter.notifyDataSetChanged();
                        page = 0;
                        // Dropping the cached first page forces the following query to reach the
                        // network even for type 1 with no keyword.
                        acache.remove("three_fragment");
                        query(page, type, false, twokey.getText().toString());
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
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setLoadMore(false);
                        // Message 1 advances page and queries; the load-more indicator is stopped
                        // first.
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
    public void onDestroy() {
        super.onDestroy();
        // Removes pending delayed refresh and load-more work and any queued replies so none run
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    class RecyclerAdapter extends BaseRecyclerAdapter<String> {
        private OnItemViewClickListener onclick = new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(RecyclerViewHolder holder, int position, int id) {
                // Type 2 rows open the video screen, all others the course detail screen; both
                // receive the row's url and title.
                if (type == 2)
                    intent = new Intent(getContext(), VideoActivity.class);
                else
                    intent = new Intent(getContext(), CourseDetailActivity.class);
                intent.putExtra("url", course.get(position).get("url").toString());
                intent.putExtra("header", course.get(position).get("til").toString());
                intent.putExtra("fun", "");
                // Fixed extras passed alongside every item: an empty fun value and back set to
                // close.
                intent.putExtra("back", "close");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        };

        public RecyclerAdapter(RecyclerView recyclerView, List<Map<String, Object>> sList) {
            super(recyclerView, sList, R.layout.item_course);
        }

        @Override
        public void bindConvert(RecyclerViewHolder holder, int position, Map<String, Object> s) {
            // Fills one row from its map; each value is read with toString(), so every key must be
            // present and non-null.
            holder.setText(R.id.course_time, s.get("time").toString());
            holder.setText(R.id.course_til, s.get("til").toString());
            holder.setText(R.id.course_dtl, s.get("dtl").toString());
            holder.setUrlImage(getContext(), R.id.course_img, s.get("img").toString());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is reattached on every bind and captures the position being
                    // bound, which indexes course in onItemViewClick.
                    onclick.onItemViewClick(holder, position, R.id.course_layout);
                }
            });
        }
    }

    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies arriving after the fragment is detached are dropped.
            if (getContext() == null) return false;
            switch (msg.what) {
                // Message 0 shows a generic error and re-enables the tabs so the user can try
                // again.
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    twovideo.setEnabled(true);
                    twoimage.setEnabled(true);
                    break;
                case 1:
                    try {
                        // Waits 100 ms inside the handler callback before requesting the next
                        // page.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    page++;
                    query(page, type, false, twokey.getText().toString());
                    break;
                case 2:
                    // Message 2 carries the server reply delivered by the interquery call in
                    // run().
                    ReturnJson json = (ReturnJson) msg.obj;
                    if (dialogs != null)
                        dialogs.dismiss();
                    if (getContext() != null && tu.checkCode(getContext(), json)) {
                        // Only the default list's unfiltered first page is cached, for 60*60*24*2
                        // = 172800 seconds, which query() replays on later loads.
                        if (type == 1 && page == 0 && twokey.getText().toString().equals("")) {
                            acache.put("three_fragment", json.getReturndata().toString(), 60 * 60 * 24 * 2);
                        }
                        courseCache(json.getReturndata().toString());
                    } else {
                        // A failed code check still re-enables the tabs so they are not left
                        // disabled.
                        twovideo.setEnabled(true);
                        twoimage.setEnabled(true);
                    }
                    break;
            }
            return false;
        }
    }).get());

    /**
     * The request parameters are written into the shared data map on each call, then sent to
     * course/index with reply code 2.
     */
    private void run(int page, int type, Boolean b) {
        if (b) {
            dialogs = tu.ProgressDialog(getContext());
        }
        data.put("keyword", twokey.getText().toString());
        data.put("page", page);
        data.put("pagesize", pagesize);
        data.put("type", type);
        // User id and token come from the UserInfo preferences and default to empty strings.
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        tu.interquery("course/index", data, handler, 2);
    }

    /**
     * Parses one page of results, appends a row map per item to course, then rebuilds the list
     * with the count of items in this page.
     */
    private void courseCache(String s) {
        Course course1 = tu.fromJson(s, Course.class);
        for (int j = 0; j < course1.getAryList().size(); j++) {
            Map<String, Object> map = new HashMap<>();
            map.put("time", course1.getAryList().get(j).getAddtime());
            map.put("til", course1.getAryList().get(j).getTitle());
            map.put("dtl", course1.getAryList().get(j).getResume());
            map.put("img", course1.getAryList().get(j).getImage());
            map.put("url", course1.getAryList().get(j).getUrl());
            course.add(map);
        }
        // The page count, not the total, tells initData() whether this page was empty.
        initData(course, course1.getAryList().size());
        twovideo.setEnabled(true);
        twoimage.setEnabled(true);
    }

    /**
     * Type 2 and keyword searches always go to the network; otherwise page 0 is served from the
     * cache when present and later pages from the network.
     */
    private void query(int page, int type, Boolean b, String keyword) {
        if (type == 2 || !keyword.equals("")) {
            run(page, type, b);
        } else {
            if (page <= 0 && acache.getAsString("three_fragment") != null) {
                courseCache(acache.getAsString("three_fragment"));
            } else {
                run(page, type, b);
            }
        }
    }
}
