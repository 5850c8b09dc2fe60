/*
 * Drives a home screen that shows a picture carousel, an optional activity carousel, two pagers of
 * this-month and last-month figures, a member rank popup and a grid of shortcut buttons that open
 * other screens. onCreateView runs initView to look up views and then init, which wires adapters,
 * listeners, a broadcast receiver and EventBus, and calls initData to send up to four server
 * queries through tu.interquery. Every reply comes back to the single handler as a Message whose
 * what code picks the branch that fills views, writes the UserInfo preferences or fills the banner
 * cache. The handler, the sp preferences, the acache cache, the shared data map and
 * buy_status/buy_tip are shared between the query methods, the handler and the click handler.
 * Pull-to-refresh drops the cached banner and runs initData again.
 */
package cn.obranor.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.activity.ActDYTActivity;
import cn.obranor.app.activity.ActivityActivity;
import cn.obranor.app.activity.AnalysisActivity;
import cn.obranor.app.activity.ClientDYTActivity;
import cn.obranor.app.activity.CourseDetailActivity;
import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.activity.MachineDYTActivity;
import cn.obranor.app.activity.NoticeCenterActivity;
import cn.obranor.app.activity.PartnerActivity;
import cn.obranor.app.activity.ShopCodeActivity;
import cn.obranor.app.activity.SituationActivity;
import cn.obranor.app.activity.TeamActivity;
import cn.obranor.app.activity.UserCenter.IDActivity;
import cn.obranor.app.inter.OnViewChangeListener;
import cn.obranor.app.model.Address;
import cn.obranor.app.model.Banner;
import cn.obranor.app.model.Myself;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.Version;
import cn.obranor.app.util.ACache;
import cn.obranor.app.util.ToolUtil;
import cn.obranor.app.view.BannerView;

import com.allenliu.versionchecklib.BaseDialog;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sunfusheng.marqueeview.MarqueeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick method serves every clickable view in the layout, and it switches on the view id.
 */
public class MyFragment1 extends BaseFragment implements View.OnClickListener {

    /**
     * onePage pages between this month's and last month's volume views, and twoPage does the same
     * for the count views. Each pager has exactly two pages, held in viewList and viewList2.
     */
    private ViewPager onePage,twoPage;
    private List<View> viewList,viewList2;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout oneLayout;
    /**
     * The two tab pairs are one_teamd/one_teamy for onePage and one_month/one_lmonth for twoPage.
     * changeText highlights whichever tab of a pair matches the current page.
     */
    private TextView one_month,one_lmonth,one_teamd,one_teamy;

    private BannerView oneBanner,oneActivity;
    private String[] bannerImg,activityImg;
    private BaseDialog versionDialog;
    /**
     * notice_dot is shown when the index reply has msg_status above 0 or when a status broadcast
     * arrives. It is hidden by a "notice" EventBus message. activity_dot is hidden only by an
     * "activity" message.
     */
    private ImageView notice_dot,activity_dot;
    private BroadcastReceiver mReceiver;
    private MarqueeView marqueeView;
    /**
     * One Intent field is reused by every navigation branch and by the version branch. It is
     * overwritten before each use, so it carries nothing from one click to the next.
     */
    private Intent intent;

    /**
     * Every server reply and every forwarded broadcast arrives here, dispatched on msg.what. The
     * codes are 0 for a generic error toast, 1 for index data, 2 for the address count, 3 for a
     * status broadcast, 4 for banners and 5 for the version. The query methods pass the matching
     * code as the last argument to tu.interquery.
     */
    private Handler handler=new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every branch needs a Context for toasts, views or tu calls, so messages that arrive
            // while the fragment is detached are dropped.
            if (getContext() == null) return false;
            switch (msg.what){
                case 0://程序异常
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1://首页
                    ReturnJson returnstring=(ReturnJson)msg.obj;
                    if (getContext()!=null){
                        // Only replies accepted by tu.checkCode are parsed. Anything else leaves
                        // the current screen contents and preferences untouched.
                        if(tu.checkCode(getContext(),returnstring)){
                            Myself myself=tu.fromJson(returnstring.getReturndata().toString(),Myself.class);
                            // These two values are read later by the main_btn4 click. Until the
                            // first index reply arrives, buy_status is 0, so that button goes
                            // straight to navigation.
                            buy_status=myself.getMachine_status();
                            buy_tip=myself.getMachine_tips();

                            // The activity carousel is shown only when the reply lists at least
                            // one activity. With an empty list it is hidden in the else branch.
                            if(myself.getActivitylist().size()>0){
                                // The height is the screen width scaled by the server's
                                // height-to-width ratio, and it is applied only when both sizes
                                // are positive. Example: activity_h 300 and activity_w 750 give bl
                                // 0.4, so a 1080 px wide screen gets a 1080x432 carousel.
                                // Otherwise the width/2 height set in init stays.
                                if(myself.getActivity_h()>0&&myself.getActivity_w()>0){
                                    int w=tu.getScreenWidth(getContext());
                                    double bl= (double)myself.getActivity_h()/(double)myself.getActivity_w();

                                    // The carousel keeps the same placement as its default in
                                    // init: below one_one with a 10dp bottom margin. Only the
                                    // height changes.
                                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(w,(int)(w*bl));
                                    params.setMargins(0,0,0,tu.dp2px(getContext(),10));
                                    params.addRule(RelativeLayout.BELOW,R.id.one_one);
                                    oneActivity.setLayoutParams(params);
                                }
                                oneActivity.setVisibility(View.VISIBLE);
                                //加载信息
                                activityImg = new String[myself.getActivitylist().size()];
                                for(int i=0;i<myself.getActivitylist().size();i++){
                                    String url=myself.getActivitylist().get(i).getImg_url();
                                    // A URL that already starts with "http" (which also covers
                                    // https) is used unchanged. Any other value, including an
                                    // empty one, is appended to the fixed server base address.
                                    if(!TextUtils.isEmpty(url)&&url.startsWith("http")){
                                        activityImg[i] = myself.getActivitylist().get(i).getImg_url();
                                    }else{
                                        activityImg[i] = "http://api.shop.example/"+myself.getActivitylist().get(i).getImg_url();
                                    }
                                }
                                // Autoplay, the 3000 delay and the 4dp indicator dots are set only
                                // when there is more than one image. A single image is shown
                                // without autoplay.
                                if(myself.getActivitylist().size()>1){
                                    oneActivity.setBannerStyle(1);
                                    oneActivity.setIndicatorGravity(6);
                                    oneActivity.isAutoPlay(true);
                                    oneActivity.setDelayTime(3000);
                                    oneActivity.setWidthHeight(tu.dp2px(getContext(), 4),tu.dp2px(getContext(), 4));
                                    oneActivity.setSelectedResId(R.drawable.orange_radius,R.drawable.gray_radius);
                                }else{
                                    oneActivity.isAutoPlay(false);
                                }
                                oneActivity.setImages(activityImg, new BannerView.OnLoadImageListener() {
                                    @Override
                                    public void OnLoadImage(ImageView view, Object url) {
                                        // Glide caches the image on disk with
                                        // DiskCacheStrategy.ALL. FIT_XY stretches it to the
                                        // carousel size computed above, so the server's aspect
                                        // ratio decides how it looks.
                                        Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
                                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                                        view.setAdjustViewBounds(true);
                                    }
                                });

                                oneActivity.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
                                    @Override
                                    public void OnBannerClick(View view, int position) {
                                        Intent in=new Intent(getContext(), CourseDetailActivity.class);
                                        // Position 1 maps to the first activity entry, so the
                                        // banner's click positions are offset by one from the list
                                        // index.
                                        String url=myself.getActivitylist().get(position-1).getDetail_url();
                                        // An activity with an empty detail_url does nothing when
                                        // tapped.
                                        if(TextUtils.isEmpty(url)){
                                            return;
                                        }
                                        in.putExtra("url",url);

                                        in.putExtra("header","活动");

                                        in.putExtra("back","index");
                                        in.putExtra("fun","");
                                        getContext().startActivity(in);
                                        ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    }
                                });
                            }else{
                                oneActivity.setVisibility(View.GONE);
                            }

                            // The three personal figures for this month are shown as received. The
                            // team volumes pass through tu.stringformat first.
                            pos_my_volume.setText(myself.getPosact());
                            code_my_volume.setText(myself.getCodeact());
                            trade_my_volume.setText(myself.getTeamact());
                            pos_team_volume.setText(tu.stringformat(myself.getTeamPosVolume()));
                            code_team_volume.setText(tu.stringformat(myself.getTeamCodeVolume()));
                            trade_team_volume.setText(tu.stringformat(myself.getTeamvolume()));

                            // Every last-month volume, personal and team, is formatted through
                            // tu.stringformat. These values go to the second onePage view.
                            y_pos_my_volume.setText(tu.stringformat(myself.getYesterdayPosVolume()));
                            y_code_my_volume.setText(tu.stringformat(myself.getYesterdayCodeVolume()));
                            y_trade_my_volume.setText(tu.stringformat(myself.getYesterdayvolume()));
                            y_pos_team_volume.setText(tu.stringformat(myself.getYesterdayPosTeamVolume()));
                            y_code_team_volume.setText(tu.stringformat(myself.getYesterdayCodeTeamVolume()));
                            y_trade_team_volume.setText(tu.stringformat(myself.getYesterdayteamvolume()));

                            // The count fields for this month and last month are set without
                            // formatting and go to the two twoPage views.
                            pos_val.setText(myself.getMonthPosCount());
                            act_val.setText(myself.getMonthPosActCount());
                            code_num_val.setText(myself.getMonthCodeCount());
                            code_act_val.setText(myself.getMonthCodeActCount());

                            y_pos_val.setText(myself.getLastMonthPosCount());
                            y_act_val.setText(myself.getLastMonthPosActCount());
                            y_code_num_val.setText(myself.getLastMonthCodeCount());
                            y_code_act_val.setText(myself.getLastMonthCodeActCount());

                            // A positive msg_status shows the notice dot. Zero or below hides it
                            // again, so a refresh can clear a dot set earlier.
                            if(myself.getMsg_status()>0){
                                notice_dot.setVisibility(View.VISIBLE);
                            }else{
                                notice_dot.setVisibility(View.GONE);
                            }

                            // The rank popup opens whenever an index reply has type above 0, and
                            // that includes the reply to each pull-to-refresh.
                            if(myself.getType()>0){
                                //会员弹窗
                                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                                View dialogview=LayoutInflater.from(getContext()).inflate(R.layout.list_rank,null);
                                builder.setView(dialogview);
                                AlertDialog dialog=builder.show();
                                // A transparent window background lets only the list_rank artwork
                                // show around the content.
                                dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);

                                ImageView rank_img=(ImageView)dialogview.findViewById(R.id.rank_img);
                                TextView rank_member=(TextView)dialogview.findViewById(R.id.rank_member);
                                TextView rank_txt=(TextView)dialogview.findViewById(R.id.rank_txt);

                                tu=new ToolUtil();
                                // The three text offsets scale with the screen width. Multiplying
                                // before dividing keeps the integer math close. Example: a 720 px
                                // screen gives w = 720*779/739 = 758, and the image's top margin
                                // is then 758*261/799 = 247 px.
                                int w=tu.getScreenWidth(getContext())*779/739;
                                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                params.setMargins(0,w*261/799,0,0);
                                rank_img.setLayoutParams(params);

                                RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                params2.setMargins(0,w*501/799,0,0);
                                rank_member.setLayoutParams(params2);

                                RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                params3.setMargins(0,w*595/799,0,0);
                                rank_txt.setLayoutParams(params3);

                                // Tapping the rank background dismisses the popup. No other close
                                // control is wired here.
                                dialogview.findViewById(R.id.rank_bg).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                // The rank image is looked up by name at runtime, so a rank of 3
                                // loads the mipmap named up_3.
                                rank_img.setImageResource(getResources().getIdentifier("up_"+myself.getRank(), "mipmap", getContext().getPackageName()));
                                rank_member.setText("R"+myself.getRank()+"级会员");
                                rank_txt.setText(myself.getRank_content());
                                dialog.show();
                            }


                            //更新本地存储信息
                            sp.edit().putString("bankpass",myself.getBankpass()+"").commit();
                            // These calls copy profile fields into the UserInfo preferences. Each
                            // commit writes synchronously. Fields joined with "" are turned into
                            // strings, so a null value is stored as the text "null".
                            sp.edit().putString("bank",myself.getBank()+"").commit();
                            sp.edit().putString("nickname",myself.getNickname()).commit();
                            sp.edit().putString("name",myself.getName()).commit();
                            sp.edit().putString("image",myself.getImage()).commit();
                            // upgrade and idauth are stored as ints. The main_btn4 click reads
                            // idauth to choose between the machine screen and identity
                            // verification.
                            sp.edit().putInt("upgrade",myself.getUpgrade()).commit();
                            sp.edit().putInt("idauth",myself.getIdauth()).commit();
                            sp.edit().putString("idcode",myself.getIdcode()).commit();
                            sp.edit().putString("money",myself.getMoney()+"").commit();
                            sp.edit().putString("grade",myself.getGrade()+"").commit();
                        }
                    }
                    break;
                case 2://地址
                    ReturnJson returnstring2=(ReturnJson)msg.obj;
                    if (getContext()!=null){
                        if(tu.checkCode(getContext(),returnstring2)){
                            // Storing a non-zero address count makes later initData calls skip
                            // queryAddress.
                            Address address=tu.fromJson(returnstring2.getReturndata().toString(),Address.class);
                            sp.edit().putInt("addresscount",address.getCount()).commit();
                        }
                    }
                    break;
                case 3://收到广播通知
                    // The broadcast's typeid extra defaults to 0 when it is missing. Any value
                    // below 6, including that default, shows the notice dot.
                    int type=(int)msg.obj;
                    if(type<6){
                        //显示小红点
                        notice_dot.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4://获取轮播
                    ReturnJson bannerjson=(ReturnJson)msg.obj;
                    Log.d(TAG, "handleMessage: banner-->"+bannerjson);
                    if(tu.checkCode(getContext(),bannerjson)){
                        // The banner JSON is cached under layout_banner and then read back and
                        // rendered. Later initData calls reuse this cache instead of querying,
                        // until requestData removes it.
                        acache.put("layout_banner",bannerjson.getReturndata().toString(),172800);
                        bannerCache(acache.getAsString("layout_banner"));
                    }
                    break;
                case 5://获取版本
                    ReturnJson versionjson=(ReturnJson)msg.obj;
                    if(tu.checkCode(getContext(),versionjson)){
                        // The version reply's code is compared with the second element returned by
                        // tu.getVersionInfo for this app.
                        Version version=tu.fromJson(versionjson.getReturndata().toString(),Version.class);
                        //获取当前版本信息
                        String[] info=tu.getVersionInfo(getActivity());
                        // Both versions are compared as integers with their dots removed, so each
                        // must hold only digits and dots or Integer.valueOf throws. Example:
                        // server "1.0.3" gives 103 and local "1.0.2" gives 102. Since 103 > 102,
                        // the login is cleared.
                        if(Integer.valueOf(version.getCode().replace(".",""))>Integer.valueOf(info[1].replace(".",""))){
                            //清空登录
                            SharedPreferences.Editor editor=sp.edit();
                            editor.clear();
                            editor.commit();
                            //跳到登录页
                            intent=new Intent(getContext(),LoginActivity.class);
                            startActivity(intent);
                            ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            ((Activity)getContext()).finish();
                        }
                    }
                    break;
            }
            return false;
        }
    }).get());

    private static final String TAG = "MyFragment1";
    /**
     * Holds the machine_status from the last index reply. A value of 1 makes main_btn4 show the
     * stop dialog instead of navigating.
     */
    private int buy_status;
    private View oneView1,oneView2;//界面1
    private View twoView1,twoView2;//界面2
    /**
     * These views live inside oneView1, oneView2, twoView1 and twoView2, not in the fragment
     * layout. They only appear once the pagers attach those pages.
     */
    private TextView pos_my_volume,code_my_volume,trade_my_volume,pos_team_volume,code_team_volume,trade_team_volume;//本月数据
    private TextView y_pos_my_volume,y_code_my_volume,y_trade_my_volume,y_pos_team_volume,y_code_team_volume,y_trade_team_volume;//上月数据
    private TextView pos_val,code_num_val,act_val,code_act_val;//本月数据
    private TextView y_pos_val,y_code_num_val,y_act_val,y_code_act_val;//上月数据
    /**
     * Holds the machine_tips text shown by showMallDialog when buy_status is 1.
     */
    private String buy_tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fg_one,container,false);
        // initView must run first, because init puts the page views into the pager lists and pads
        // oneLayout.
        initView(v,savedInstanceState);
        init();
        return v;
    }

    /**
     * Looks up every view in the fragment layout and in the four pager pages, and routes all
     * clicks to this fragment's onClick.
     */
    private void initView(View v, Bundle savedInstanceState) {
        oneBanner=(BannerView)v.findViewById(R.id.one_banner);
        oneActivity=(BannerView)v.findViewById(R.id.one_activity);
        swipeRefreshLayout=(SwipeRefreshLayout)v.findViewById(R.id.one_swipe);
        oneLayout=(LinearLayout) v.findViewById(R.id.one_one);
        one_teamd=(TextView) v.findViewById(R.id.one_teamd);
        one_teamy=(TextView) v.findViewById(R.id.one_teamy);
        notice_dot=(ImageView)v.findViewById(R.id.grid_img);
        activity_dot=(ImageView) v.findViewById(R.id.index_img);

        // The pager pages are inflated with no parent, so they are attached only when a pager
        // adapter adds them to its container.
        oneView1=getActivity().getLayoutInflater().inflate(R.layout.item_one1,null);
        oneView2=getActivity().getLayoutInflater().inflate(R.layout.item_one2,null);
        twoView1=getActivity().getLayoutInflater().inflate(R.layout.item_two1,null);
        twoView2=getActivity().getLayoutInflater().inflate(R.layout.item_two2,null);

        one_month=(TextView)v.findViewById(R.id.one_month);
        one_lmonth=(TextView)v.findViewById(R.id.one_lmonth);
        //本月数据
        pos_my_volume=(TextView)oneView1.findViewById(R.id.pos_my_volume);
        code_my_volume=(TextView)oneView1.findViewById(R.id.code_my_volume);
        trade_my_volume=(TextView)oneView1.findViewById(R.id.trade_my_volume);
        pos_team_volume=(TextView)oneView1.findViewById(R.id.pos_team_volume);
        code_team_volume=(TextView)oneView1.findViewById(R.id.code_team_volume);
        trade_team_volume=(TextView)oneView1.findViewById(R.id.trade_team_volume);

        //上月数据
        y_pos_my_volume=(TextView)oneView2.findViewById(R.id.y_pos_my_volume);
        y_code_my_volume=(TextView)oneView2.findViewById(R.id.y_code_my_volume);
        y_trade_my_volume=(TextView)oneView2.findViewById(R.id.y_trade_my_volume);
        y_pos_team_volume=(TextView)oneView2.findViewById(R.id.y_pos_team_volume);
        y_code_team_volume=(TextView)oneView2.findViewById(R.id.y_code_team_volume);
        y_trade_team_volume=(TextView)oneView2.findViewById(R.id.y_trade_team_volume);

        //本月数据
        pos_val=(TextView)twoView1.findViewById(R.id.pos_val);
        act_val=(TextView)twoView1.findViewById(R.id.act_val);
        code_num_val=(TextView)twoView1.findViewById(R.id.code_num_val);
        code_act_val=(TextView)twoView1.findViewById(R.id.code_act_val);
        //上月数据
        y_pos_val=(TextView)twoView2.findViewById(R.id.y_pos_val);
        y_act_val=(TextView)twoView2.findViewById(R.id.y_act_val);
        y_code_num_val=(TextView)twoView2.findViewById(R.id.y_code_num_val);
        y_code_act_val=(TextView)twoView2.findViewById(R.id.y_code_act_val);

        onePage=(ViewPager)v.findViewById(R.id.one_viewpager);
        twoPage=(ViewPager)v.findViewById(R.id.two_viewpager);

        //事件
        one_teamd.setOnClickListener(this);
        one_teamy.setOnClickListener(this);
        one_month.setOnClickListener(this);
        one_lmonth.setOnClickListener(this);
        //统计
        v.findViewById(R.id.one_team).setOnClickListener(this);
        v.findViewById(R.id.one_client).setOnClickListener(this);

        //快捷方式
        v.findViewById(R.id.main_btn1).setOnClickListener(this);
        v.findViewById(R.id.main_btn2).setOnClickListener(this);
        v.findViewById(R.id.main_btn3).setOnClickListener(this);
        v.findViewById(R.id.main_btn4).setOnClickListener(this);
        v.findViewById(R.id.main_btn5).setOnClickListener(this);
        v.findViewById(R.id.main_btn6).setOnClickListener(this);
        v.findViewById(R.id.main_btn7).setOnClickListener(this);
        v.findViewById(R.id.main_btn8).setOnClickListener(this);
    }

    /**
     * Sets up the pagers, preferences, refresh gesture, event sources and default carousel sizes,
     * then starts the first load. Each step it takes must come after initView.
     */
    private void init() {
        acache=ACache.get(getContext());
        //调整顶部padding
        int statusBarHeight=-1;//状态栏高度
        // getIdentifier returns 0 when the platform has no status_bar_height dimension. In that
        // case neither the light status bar flag nor the top padding is applied.
        int resourceId=getResources().getIdentifier("status_bar_height","dimen","android");
        //根据资源ID获取响应的尺寸值
        if(resourceId>0){
            statusBarHeight=getResources().getDimensionPixelSize(resourceId);
            ((Activity)getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            oneLayout.setPadding(0,statusBarHeight,0,0);
        }

        // data and tu must exist before initData, because every query method clears data and calls
        // tu.
        data = new HashMap<>();
        tu=new ToolUtil();

        // The order of insertion is the page index, so page 0 is this month and page 1 is last
        // month, matching changeText's 0/1 convention.
        viewList=new ArrayList<View>();
        viewList2=new ArrayList<View>();
        viewList.add(oneView1);
        viewList.add(oneView2);
        viewList2.add(twoView1);
        viewList2.add(twoView2);

        onePage.setAdapter(new PagerAdapterOne());//设置页卡适配器
        // The argument tells AdPageChangeListener which tab pair to update: 1 for onePage and 2
        // for twoPage.
        onePage.setOnPageChangeListener(new AdPageChangeListener(1));
        twoPage.setAdapter(new PagerAdapterTwo());//设置页卡适配器
        twoPage.setOnPageChangeListener(new AdPageChangeListener(2));

        int width=tu.getScreenWidth(getContext());

        // sp has to be assigned before initData runs, because every query reads id and token from
        // it.
        sp= getContext().getSharedPreferences("UserInfo", getContext().MODE_PRIVATE);

        initData();

        // The colors are ARGB ints, so each is fully opaque.
        swipeRefreshLayout.setColorSchemeColors(0xFF00FF00,0xFFFFFF00,0xFFFF0000);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });

        // The guard avoids registering twice if the view is created again for the same fragment
        // instance, since EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The receiver forwards status-change broadcasts to the handler as code 3 with the typeid
        // extra, so the dot is updated in the handler's branch.
        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("cn.obranor.app.CHANGE_STATUS")){
                    Message message=new Message();
                    message.what=3;
                    message.obj=intent.getIntExtra("typeid",0);
                    handler.sendMessage(message);
                }
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("cn.obranor.app.CHANGE_STATUS");
        // The receiver stays registered on this context until onDestroy unregisters it.
        getContext().registerReceiver(mReceiver,filter);

        //设置活动背景高度
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,width/2);
            params.setMargins(0,0,0,tu.dp2px(getContext(),10));
            params.addRule(RelativeLayout.BELOW,R.id.one_one);
        oneActivity.setLayoutParams(params);

        oneActivity.setVisibility(View.GONE);

        //设置轮播高度
        LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(width,width/2);
        oneBanner.setLayoutParams(params2);

        // Pull-to-refresh is allowed only while the banner is on position 0, so horizontal swipes
        // on other slides are not taken as refresh gestures. The activity carousel below uses the
        // same rule.
        oneBanner.setOnViewChangeLisener(new OnViewChangeListener() {
            @Override
            public void onViewChange(int position) {
                if(position==0){
                    swipeRefreshLayout.setEnabled(true);
                }else{
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        oneActivity.setOnViewChangeLisener(new OnViewChangeListener() {
            @Override
            public void onViewChange(int position) {
                if(position==0){
                    swipeRefreshLayout.setEnabled(true);
                }else{
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Unregisters mReceiver from the given context. Android throws IllegalArgumentException if the
     * receiver is not registered on that context.
     */
    public void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(mReceiver);
    }

    /**
     * 接收广播信息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        // Runs on the main thread because of ThreadMode.MAIN. "notice" hides the notice dot,
        // "activity" hides the activity dot, and any other message is ignored.
        if("notice".equals(event.getMessage())){
            notice_dot.setVisibility(View.GONE);
        }else if("activity".equals(event.getMessage())){
            activity_dot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending version-check work, detaches from EventBus and the broadcast, and then
        // drops queued handler messages. That last step stops a delayed refresh or a late reply
        // from touching views after destruction.
        AllenVersionChecker.getInstance().cancelAllMission();
        EventBus.getDefault().unregister(this);
        if(mReceiver!=null){
            getContext().unregisterReceiver(mReceiver);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * With n equal to 0 the first tab gets the highlight color and the orange background and the
     * second is greyed. Any other n reverses this.
     */
    private void changeText(int n,TextView one,TextView two){
        if(n==0){
            one.setTextColor(getContext().getResources().getColor(R.color.c615FF2));
            two.setTextColor(getContext().getResources().getColor(R.color.cCECECE));
            one.setBackgroundResource(R.drawable.one_orange);
            two.setBackgroundResource(R.drawable.one_gray);
        }else{
            one.setTextColor(getContext().getResources().getColor(R.color.cCECECE));
            two.setTextColor(getContext().getResources().getColor(R.color.c615FF2));
            one.setBackgroundResource(R.drawable.one_gray);
            two.setBackgroundResource(R.drawable.one_orange);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case builds its own Intent and opens it with the same slide-left animation. The
        // "back" extra is "index" on every navigation branch.
        switch (v.getId()){
            // These four cases only change tabs and pager pages. They do not start any other
            // screen.
            case R.id.one_teamd://本月收益
                changeText(0,one_teamd,one_teamy);
                onePage.setCurrentItem(0);
                break;
            case R.id.one_teamy://上月收益
                changeText(1,one_teamd,one_teamy);
                onePage.setCurrentItem(1);
                break;
            case R.id.one_month://本月个人
                changeText(0,one_month,one_lmonth);
                twoPage.setCurrentItem(0);
                break;
            case R.id.one_lmonth://上月个人
                changeText(1,one_month,one_lmonth);
                twoPage.setCurrentItem(1);
                break;
            case R.id.one_team:
                intent=new Intent(getContext(), SituationActivity.class);
                intent.putExtra("header","伙伴客户");

                intent.putExtra("back","index");
                intent.putExtra("fun","pos");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.one_client:
                intent=new Intent(getContext(), PartnerActivity.class);
                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.main_btn1:
                intent=new Intent(getContext(), ActDYTActivity.class);
                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.main_btn2://数据分析
                intent=new Intent(getContext(), AnalysisActivity.class);
                intent.putExtra("header","数据分析");
                intent.putExtra("fun","");

                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.main_btn3://商户App
                intent=new Intent(getContext(), ShopCodeActivity.class);
                intent.putExtra("header","商户App");
                intent.putExtra("fun","");

                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.main_btn4://机具领用
                // If the last index reply marked machines as stopped, the tip dialog is shown and
                // the break skips navigation.
                if(buy_status==1){
                    //提示个锤锤
                    showMallDialog(buy_tip);
                    break;
                }
                // A stored idauth of 0, which is also the default when the key is missing, sends
                // the user to identity verification instead of the machine screen.
                if(sp.getInt("idauth",0)!=0){
                    intent=new Intent(getContext(), MachineDYTActivity.class);
                    intent.putExtra("header","机具领用");
                    intent.putExtra("fun","dyt");
                }else{
                    intent=new Intent(getContext(), IDActivity.class);
                    intent.putExtra("header","身份认证");
                    intent.putExtra("fun","");
                }


                // The extra set here applies to whichever screen the idauth check chose.
                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.main_btn5://消息中心
                intent=new Intent(getContext(), NoticeCenterActivity.class);
                intent.putExtra("header","消息中心");
                intent.putExtra("fun","");

                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.main_btn6://最新活动
                intent=new Intent(getContext(), ActivityActivity.class);
                intent.putExtra("header","最新活动");
                intent.putExtra("fun","");
                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.main_btn7://我的团队
                intent=new Intent(getContext(), TeamActivity.class);
                intent.putExtra("header","我的团队");
                intent.putExtra("fun","");
                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.main_btn8://我的客户
                intent=new Intent(getContext(), ClientDYTActivity.class);
                intent.putExtra("header","我的客户");
                intent.putExtra("fun","");

                intent.putExtra("back","index");
                getContext().startActivity(intent);
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    /**
     * Keeps a pager's tabs and the refresh gesture in step with that pager. fen selects the tab
     * pair: 1 for onePage and any other value for twoPage.
     */
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener{

        private int fen;

        public AdPageChangeListener(int fen){
            this.fen= fen;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A state of 0 is ViewPager's idle state. Refresh is disabled while a page is being
            // dragged or is settling, so a diagonal swipe is not read as a pull.
            if(state==0){
                swipeRefreshLayout.setEnabled(true);
            }else{
                swipeRefreshLayout.setEnabled(false);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // arg0 is the new page index, 0 or 1, and changeText uses it directly to pick the
            // highlighted tab.
            if(fen==1){
                changeText(arg0,one_teamd,one_teamy);
            }else{
                changeText(arg0,one_month,one_lmonth);
            }
        }

    }

    /**
     * Like the other query methods, this refills the shared data map with the stored id and token.
     * Reply code 2 routes the result to the address branch.
     */
    private void queryAddress(){
        data.clear();
        data.put("id", sp.getString("id",""));
        data.put("token", sp.getString("token",""));
        tu.interquery("partner/address", data, handler, 2);
    }

    /**
     * Reply code 4 routes the banner reply to the branch that caches it and renders it.
     */
    private void queryBanner(){
        data.clear();
        data.put("id", sp.getString("id",""));
        data.put("token", sp.getString("token",""));
        tu.interquery("system/banner", data, handler, 4);
    }

    /**
     * Reply code 1 routes the result to the index branch, which fills the statistics and may open
     * the rank popup.
     */
    private void queryIndex(){
        data.clear();
        data.put("id", sp.getString("id",""));
        data.put("token", sp.getString("token",""));
        tu.interquery("Partner/index", data, handler, 1);
    }

    /**
     * Reply code 5 routes the result to the version comparison, which can clear the login.
     */
    private void checkEdition(){
        data.clear();
        data.put("id", sp.getString("id",""));
        data.put("token", sp.getString("token",""));
        tu.interquery("system/version", data, handler, 5);
    }

    /**
     * Builds the version-check dialog from the UIData title and content. A tap outside the dialog
     * cancels it.
     */
    private CustomVersionDialogListener createVersionDialog(){
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                BaseDialog baseDialog = new BaseDialog(context, R.style.versionCheckLibCustomDialog, R.layout.custom_dialog_two_layout);
                TextView textView = baseDialog.findViewById(R.id.tv_title);
                TextView textViewMsg = baseDialog.findViewById(R.id.tv_msg);
                textView.setText(versionBundle.getTitle());
                textViewMsg.setText(versionBundle.getContent());
                baseDialog.setCanceledOnTouchOutside(true);
                return baseDialog;
            }
        };
    }

    /**
     * Parses the cached banner JSON and loads the top carousel. It is used both for a fresh reply
     * and for a cache hit in initData.
     */
    private void bannerCache(String json){
        Banner banner=tu.fromJson(json,Banner.class);
        // If parsing gives null, the method returns early and the banner keeps whatever it was
        // showing.
        if(banner==null) return;
        bannerImg = new String[banner.getAryList().size()];
        for(int i=0;i<banner.getAryList().size();i++){
            String url=banner.getAryList().get(i).getImage();
            // The URLs follow the same rule as the activity images: values starting with "http"
            // are used as-is, and anything else gets the server base prefix.
            if(!TextUtils.isEmpty(url)&&url.startsWith("http")){
                bannerImg[i] = banner.getAryList().get(i).getImage();
            }else{
                bannerImg[i] = "http://api.shop.example/"+banner.getAryList().get(i).getImage();
            }
        }
        // More than one banner image turns on autoplay with 6dp indicator dots. A single image is
        // shown without autoplay.
        if(banner.getAryList().size()>1){
            oneBanner.setBannerStyle(1);
            oneBanner.setIndicatorGravity(6);
            oneBanner.isAutoPlay(true);
            oneBanner.setDelayTime(3000);
            oneBanner.setWidthHeight(tu.dp2px(getContext(), 6),tu.dp2px(getContext(), 6));
            oneBanner.setSelectedResId(R.drawable.orange_radius,R.drawable.white_radius);
        }else{
            oneBanner.isAutoPlay(false);
        }

        oneBanner.setImages(bannerImg, new BannerView.OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView view, Object url) {
                Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setAdjustViewBounds(true);
            }
        });
    }

    /**
     * Shows the stop dialog with the given tip. The dialog is closed only by dialog_close or by
     * the dialog's own default dismissal.
     */
    private void showMallDialog(String tip) {
        //停运
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext(),R.style.AlertDialogStyle);
        View view= LayoutInflater.from(getContext()).inflate(R.layout.item_stop,null);
        builder.setView(view);
        AlertDialog dialog=builder.show();

        RelativeLayout dialog_box=(RelativeLayout)view.findViewById(R.id.dialog_box);
        ImageView dialog_img=(ImageView)view.findViewById(R.id.dialog_img);
        TextView dialog_txt=(TextView)view.findViewById(R.id.dialog_txt);
        TextView dialog_close=(TextView)view.findViewById(R.id.dialog_close);

        ViewGroup.LayoutParams p=dialog_box.getLayoutParams();
        // The dialog box is 60dp narrower than the screen. Example: a 1080 px screen at density 3
        // gives 1080 - 180 = 900 px.
        p.width=tu.getScreenWidth(getContext())-tu.dp2px(getContext(),60);

        dialog_img.setImageResource(R.mipmap.buybg);
        dialog_close.setBackgroundResource(R.drawable.orange_circle_btn);
        // Two ideographic spaces indent the first line of the tip.
        dialog_txt.setText("　　"+tip);

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Serves the two fixed views in viewList. The same view objects are added and removed each
     * time, so the page contents persist between swipes.
     */
    private class PagerAdapterOne extends PagerAdapter{
        @Override
        public int getCount() {
            return viewList.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            container.removeView(viewList.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the correct match.
            return arg0 == arg1;
        }
    }

    private class PagerAdapterTwo extends PagerAdapter{
        @Override
        public int getCount() {
            return viewList2.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList2.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList2.get(position));
            return viewList2.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Runs the start-up queries. The address is queried only while no address count is stored, and
     * the banner only when there is no cache. The index and version queries are sent on every
     * call.
     */
    private void initData(){
        if(sp.getInt("addresscount",0)==0){
            queryAddress();
        }
        //判断是否有缓存
        if(acache.getAsString("layout_banner")==null){
            queryBanner();
        }else{
            bannerCache(acache.getAsString("layout_banner"));
        }
        queryIndex();
        checkEdition();
    }

    /**
     * Waits 100 on the handler and then drops the banner cache, so initData requests fresh
     * banners. The spinner stops as soon as the requests are sent, not when their replies arrive.
     */
    private void requestData(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                acache.remove("layout_banner");
                initData();
                swipeRefreshLayout.setRefreshing(false);
            }
        },100);
    }
}
