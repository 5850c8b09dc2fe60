/*
 * Shows a monthly ranking list under an image banner. onCreateView finds the views, then init
 * builds the date formats, the year-month picker dialog and the banner size, writes the current
 * month into the month label and sends two requests through ToolUtil.interquery: a banner query
 * tagged 2 and a ranking query tagged 1. Both replies arrive on the shared handler, which either
 * caches the banner for 48 hours and hands its image URLs to BannerView, or appends ranking rows
 * to the adapter and toggles the empty-state view. Picking a month in the dialog reformats it and
 * sends a new ranking request.
 */
package cn.obranor.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.R;
import cn.obranor.app.adapter.RankingActivationAdapter;
import cn.obranor.app.bean.RankItemBean;
import cn.obranor.app.datepicker.DatePickDialog;
import cn.obranor.app.datepicker.OnSureLisener;
import cn.obranor.app.datepicker.bean.DateType;
import cn.obranor.app.inter.OnViewChangeListener;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Banner;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ACache;
import cn.obranor.app.util.ToolUtil;
import cn.obranor.app.view.BannerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

//用于业绩排行榜
public class RankingFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "RankingFragment";

    private RelativeLayout fivelayout;
    private TextView tvIntegralDq, threeMall, threetotal,
            threeteam, threepersonal, threeday, threeback, month;
    private NoDataLayout nodata;
    private BannerView oneBanner;
    private String[] bannerImg;
    private Intent intent;
    private DatePickDialog dialog;
    /**
     * Holds the chosen month in yyyy_MM form, with the dash swapped for an underscore; it stays
     * empty until the user picks a month, so the first ranking request sends an empty month.
     */
    private String seleMonth = "";
    /**
     * sdf and monthsdf use the same yyyy-MM pattern; all five formats use the default locale and
     * time zone.
     */
    private SimpleDateFormat sdf, daysdf, monthsdf, daytxt, monthtxt;
    private RecyclerView recycler_view;
    private RankingActivationAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fg_ranking, container, false);
        // initView must run before init, because init resizes oneBanner and pads fivelayout, and
        // both are looked up here.
        initView(view,savedInstanceState);
        init();
        // The adapter is attached after init has sent its requests, and handler case 1 writes into
        // mAdapter.
        setupRecyclerView();
        return view;
    }

    private void setupRecyclerView() {
        mAdapter = new RankingActivationAdapter();
        recycler_view.setAdapter(mAdapter);
    }

    private void initView(View view, Bundle savedInstanceState) {
        recycler_view = view.findViewById(R.id.recycler_view);
        oneBanner = view.findViewById(R.id.ranking_banner);
        month = view.findViewById(R.id.rank_select_time);
        fivelayout = view.findViewById(R.id.five_layout);
        nodata = view.findViewById(R.id.no_data);

        // Only the month label gets a click listener; clicks go to onClick below.
        month.setOnClickListener(this);
    }

    private void init(){

        acache = ACache.get(getContext());
        // This one map is shared by the banner and ranking requests, so each request builder
        // clears it first.
        data = new HashMap<>();
        daysdf = new SimpleDateFormat("yyyy-MM-dd");
        monthsdf = new SimpleDateFormat("yyyy-MM");
        daytxt = new SimpleDateFormat("yyyy年MM月dd日");
        monthtxt = new SimpleDateFormat("yyyy年MM月");
        tu = new ToolUtil();

        //屏幕宽度
        int dpi = tu.getScreenWidth(getContext());

        //选择时间初始化
        dialog = new DatePickDialog(getContext());
        //设置上下年分限制
        dialog.setYearLimt(5);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(DateType.TYPE_YM);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM");
        //设置选择回调
        dialog.setOnChangeLisener(null);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpi, dpi/2);
        lp.setMargins(0,0,0,tu.dp2px(getContext(), 10));
        lp.addRule(RelativeLayout.BELOW, R.id.one_one);
        // The banner is as wide as the screen and half as tall; for example, a 1080 px wide screen
        // gives a 1080 × 540 banner.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dpi,dpi/2);
        oneBanner.setLayoutParams(lp1);
        oneBanner.setOnViewChangeLisener(new OnViewChangeListener() {
            @Override
            public void onViewChange(int pos) {

            }
        });

        //沉浸式tab 着色
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen",
                "android");

        // getIdentifier returns 0 when the system has no status_bar_height dimen, so the top
        // padding is applied only when it is found; it pushes fivelayout's content below the
        // status bar.
        if (resourceId > 0) {
            fivelayout.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
        }

        Calendar ca = Calendar.getInstance();
        sp = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        sdf = new SimpleDateFormat("yyyy-MM");
        // The label shows year and month joined by a dash, while the value sent to the server uses
        // an underscore.
        month.setText(sdf.format(ca.getTime()));

        queryBanner();
        // seleMonth is still empty here, so the first load asks for the ranking with no month
        // given.
        fetchRanking(seleMonth);
    }

    //请求banner
    private void queryBanner(){
        // Clearing removes keys left by an earlier request, such as month, so they are not sent
        // along with the banner query.
        data.clear();
        data.put("id", sp.getString("id",""));
        data.put("token", sp.getString("token",""));
        data.put("position", 2);
        // The reply is delivered to handler with code 2.
        tu.interquery("system/banner", data, handler, 2);
    }

    private void fetchRanking(String date) {
        data.clear();
        sp.getString("id", "");
        data.put("id", sp.getString("id",""));
        data.put("token", sp.getString("token",""));
        // date is the empty string on the first load, or a yyyy_MM value after the user picks a
        // month.
        data.put("month", date);
        tu.interquery("ranking/rankingAct", data, handler, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending replies and delayed runnables so that none of them touches views after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches on msg.what: 0 shows a generic error toast, 1 is the reply to fetchRanking and 2
     * is the reply to queryBanner, matching the codes passed to interquery.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the fragment is detached there is no context, so the message is dropped.
            if (getContext() == null) return false;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), R.string.app_error,Toast.LENGTH_SHORT).show();
                    break;
                case 1: {
                    ReturnJson r = (ReturnJson) msg.obj;
                    if (tu.checkCode(getContext(), r)) {
                        // The ranking rows sit under the "data" entry of the return data; that
                        // entry is turned back into a string and parsed as RankItemBean.
                        RankItemBean bean = tu.fromJson(r.getReturndata().get("data").toString(), RankItemBean.class);
                        if (bean.getList().size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                        } else{
                            nodata.setVisibility(View.GONE);
                        }
                        // Rows are added to what the adapter already holds, then the whole list is
                        // redrawn.
                        mAdapter.appendData(bean.getList());
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 2: {
                    ReturnJson r = (ReturnJson) msg.obj;
                    Log.d(TAG, "handleMessage: banner-->"+r);
                    if(tu.checkCode(getContext(), r)){
                        // The whole return data is stored for 60*60*48 = 172800 seconds (48
                        // hours), then read back, so the banner is always built from the cached
                        // string.
                        acache.put("layout_banner_ranking", r.getReturndata().toString(), 60*60*48);
                        bannerCache(acache.getAsString("layout_banner_ranking"));
                    }
                    break;

                }
                default:
                    break;
            }
            return false;
        }
    }).get());

    /**
     * Does nothing when the string does not parse into a Banner.
     */
    private void bannerCache(String s){
        Banner banner = tu.fromJson(s, Banner.class);
        if(banner == null){
            return;
        }
        // Builds one URL per banner entry. A path that already starts with http is kept as it is;
        // any other path, including an empty one, gets the fixed base address in front of it, so
        // "a.jpg" becomes that base followed by "a.jpg".
        bannerImg = new String[banner.getAryList().size()];
        for(int i=0; i<banner.getAryList().size(); i++){
            String str = banner.getAryList().get(i).getImage();
            if(!TextUtils.isEmpty(str) && str.startsWith("http")){
                bannerImg[i] = banner.getAryList().get(i).getImage();
            }else{
                bannerImg[i] = "http://api.app-host.example/"+banner.getAryList().get(i).getImage();
            }
        }
        // With more than one image the banner auto-plays every 3000 ms with 6 dp indicator dots;
        // with one image or none, auto-play is turned off.
        if(banner.getAryList().size()>1){
            //显示
            oneBanner.setBannerStyle(1);
            oneBanner.setIndicatorGravity(6);
            //优化1：设置是否开启轮播
            oneBanner.isAutoPlay(true);
            //优化2       设置轮播时间
            oneBanner.setDelayTime(3000);
            //优化3       设置指示器的宽和高
            oneBanner.setWidthHeight(tu.dp2px(getContext(),6), tu.dp2px(getContext(),6));
            //优化4       设置指示器被选中和未被选中的资源图片
            oneBanner.setSelectedResId(R.drawable.orange_radius, R.drawable.white_radius);
        }else{
            //不显示（单张图不需要显示轮播指示点）
            oneBanner.isAutoPlay(false);
        }

        // For each image view the banner asks for, Glide loads the path with full disk caching,
        // and FIT_XY stretches the picture to fill the view.
        oneBanner.setImages(bannerImg, new BannerView.OnLoadImageListener(){

            @Override
            public void OnLoadImage(ImageView imageView, Object path) {
                Glide.with(RankingFragment.this.getContext()).load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);//填充
                imageView.setAdjustViewBounds(true);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the month label is handled; any other view id falls through without doing anything.
        switch (v.getId()){
            case R.id.rank_select_time:
                dialog.show();
                // The listener is set again on each click and replaces the one set before, so only
                // one onSure runs per pick.
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date, String txt) {
                        // A picked date formats as YYYY-MM for the label and YYYY_MM for the
                        // request; for example, a day in March becomes "…-03" on screen and "…_03"
                        // in the query.
                        seleMonth = monthsdf.format(date).replace("-", "_");
                        month.setText(monthsdf.format(date));
                        fetchRanking(seleMonth);
                    }
                });
        }
    }
}
