/*
 * Shows one partner's team details and lets the user change that partner's rank, hand out codes to
 * them, and open related screens. Each request goes through tu.interquery with the shared data map
 * and a message code. Replies come back to one Handler callback that switches on that code: 1 is
 * the rank list, 2 the team content, 3 the machine count, 4 and 5 success toasts, and 0 an error
 * toast. The team content reply fills the header and builds four stat pages for a ViewPager, and
 * changetxt keeps the tabs and the sliding indicator in step with it. Values from the replies
 * (sendcount, minnum, allpos, is_set) gate later taps, so until those replies arrive the taps act
 * on defaults.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.CurrencyAdapter;
import cn.obranor.app.datepicker.OnRankSureLisener;
import cn.obranor.app.datepicker.RankPickDialog;
import cn.obranor.app.model.Act;
import cn.obranor.app.model.GetRank;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.TeamDetail;
import cn.obranor.app.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamDetailActivity extends CheckActivity implements View.OnClickListener {
    private TextView tdsend, tdbind, tdmonn, tdalln, tdname, tdmonth, tdday, tdall, tdlast, tdclick, tdtel, tdcount, tdbtn,tdactcode;
    private View tdview;
    private TextView[] txtViews;
    /**
     * Tab labels in page order, filled in init: day, month, last, all, matching the four pages
     * built in case 2.
     */
    private LinearLayout tdback, tdshow, tdset;
    private RelativeLayout tdbg;
    private RoundImageView tdimg;
    private RankPickDialog dialog;
    /**
     * Indicator offset in pixels after the last changetxt call, used as the start point of the
     * next animation.
     */
    private float original;
    /**
     * distribute is compared with the strings "true" and "false", and is_set with "1"; pid is sent
     * as partnerid in every team and code request.
     */
    private String distribute, pid, is_set, backtip, type;
    private Intent intent;
    /**
     * minnum and sendcount come from the team content reply and allpos from the machine count
     * reply; all are 0 until then.
     */
    private int minnum, allpos, sendcount, count_dyf, count_hc;
    private ViewPager viewPager;
    private TextView tdtxt;
    private CurrencyAdapter adapter;
    private List<View> pageViews;
    /**
     * Tab index saved by requestData so the rebuilt pager reopens on the same page; 0 on first
     * load.
     */
    private int page;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Single dispatch point for replies: msg.what is the code given to tu.interquery, and for
     * codes 1 to 5 msg.obj is cast to ReturnJson and used only if tu.checkCode accepts it.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(TeamDetailActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    ReturnJson returnjs1 = (ReturnJson) msg.obj;
                    if (tu.checkCode(TeamDetailActivity.this, returnjs1)) {
                        GetRank rankjson = tu.fromJson(returnjs1.getReturndata().toString(), GetRank.class);
                        // The server's rank list fills the picker; the chosen rank is posted for
                        // this partner and its result comes back as code 4.
                        dialog = new RankPickDialog(TeamDetailActivity.this, rankjson);
                        dialog.setOnRankSureLisener(new OnRankSureLisener() {
                            @Override
                            public void onSure(String rank) {
                                // data is shared by every request, so it is cleared first to drop
                                // keys from the previous one.
                                data.clear();
                                data.put("id", userid);
                                data.put("token", token);
                                data.put("partnerid", pid);
                                data.put("subrank", rank);
                                tu.interquery("team/setrank", data, handler, 4);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case 2:
                    ReturnJson returnjs2 = (ReturnJson) msg.obj;
                    if (tu.checkCode(TeamDetailActivity.this, returnjs2)) {
                        TeamDetail teamdetail = tu.fromJson(returnjs2.getReturndata().toString(), TeamDetail.class);
                        // sendcount caps the number accepted by the distribution dialog, while
                        // count_dyf and count_hc only appear in its label; Integer.valueOf needs
                        // whole-number strings here.
                        sendcount = Integer.valueOf(teamdetail.getCodedata().getCurrent_count());//可下发数
                        count_dyf = Integer.valueOf(teamdetail.getCodedata().getCount_dyf());
                        count_hc = Integer.valueOf(teamdetail.getCodedata().getCount_hc());
                        tdsend.setText(teamdetail.getCodedata().getAll_count());//累计下发码数
                        tdbind.setText(teamdetail.getCodedata().getBind_count());//已激活码数
                        tdname.setText(teamdetail.getName());
                        tdmonn.setText(teamdetail.getMonth_partner() + "");
                        tdalln.setText(teamdetail.getAll_partner() + "");
                        tdtxt.setText(teamdetail.getTips_partenrback());
                        is_set = teamdetail.getIs_upperbackcash();
                        backtip = teamdetail.getTips_upperback();
                        // One page per tab in txtViews order: 0 uses the ytd fields, 1 the month
                        // fields, 2 the last fields and 3 the totals. Pages are appended, so
                        // pageViews must be empty on entry, which requestData ensures before a
                        // refresh.
                        for (int i = 0; i < 4; i++) {
                            View view = LayoutInflater.from(TeamDetailActivity.this).inflate(R.layout.item_teamdetail, null);
                            TextView td_txt1 = view.findViewById(R.id.td_txt1);
                            TextView td_txt2 = view.findViewById(R.id.td_txt2);
                            TextView td_txt3 = view.findViewById(R.id.td_txt3);
                            TextView td_txt4 = view.findViewById(R.id.td_txt4);
                            switch (i) {
                                case 0:
                                    td_txt1.setText(teamdetail.getYtd_act() + "");
                                    td_txt2.setText(tu.moneyformat(Float.valueOf(teamdetail.getYtd_volume())));
                                    td_txt3.setText(teamdetail.getYtd_teamact() + "");
                                    td_txt4.setText(tu.moneyformat(Float.valueOf(teamdetail.getYtd_teamvolume())));
                                    break;
                                case 1:
                                    td_txt1.setText(teamdetail.getMonth_act() + "");
                                    td_txt2.setText(tu.moneyformat(Float.valueOf(teamdetail.getMonth_volume())));
                                    td_txt3.setText(teamdetail.getMonth_teamact() + "");
                                    td_txt4.setText(tu.moneyformat(Float.valueOf(teamdetail.getMonth_teamvolume())));
                                    break;
                                case 2:
                                    td_txt1.setText(teamdetail.getLast_act() + "");
                                    td_txt2.setText(tu.moneyformat(Float.valueOf(teamdetail.getLast_volume())));
                                    td_txt3.setText(teamdetail.getLast_teamact() + "");
                                    td_txt4.setText(tu.moneyformat(Float.valueOf(teamdetail.getLast_teamvolume())));
                                    break;
                                case 3:
                                    td_txt1.setText(teamdetail.getAct() + "");
                                    td_txt2.setText(tu.moneyformat(Float.valueOf(teamdetail.getVolume())));
                                    td_txt3.setText(teamdetail.getTeamact() + "");
                                    td_txt4.setText(tu.moneyformat(Float.valueOf(teamdetail.getTeamvolume())));
                                    break;
                            }
                            pageViews.add(view);
                        }
                        // A new adapter is set on every reply, and page puts the user back on the
                        // tab they were viewing.
                        adapter = new CurrencyAdapter(pageViews);
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(page);
                        if (distribute.equals("true")) {
                            tdcount.setText(teamdetail.getCountpos() + "");
                        } else {
                            tdcount.setText(teamdetail.getCountpos() + "");
                        }
                        //判断是否显示返利调整
                        if (teamdetail.getIs_setsubrank().equals("0") && distribute.equals("true")) {
                            tdshow.setVisibility(View.VISIBLE);
                        }
                        minnum = teamdetail.getMinnumber();
                        // The rank picks a mipmap named r plus the rank, so rank 2 loads r2; a
                        // rank without such a resource yields identifier 0, and getDrawable then
                        // throws Resources.NotFoundException.
                        Drawable drawable = ContextCompat.getDrawable(TeamDetailActivity.this, getResources().getIdentifier("r" + teamdetail.getRank(), "mipmap", getPackageName()));
                        // setCompoundDrawables draws nothing without bounds, so they are set from
                        // the drawable's own size first.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                        tdname.setCompoundDrawables(null, null, drawable, null);
                        tdname.setCompoundDrawablePadding(10);
                        tdtel.setText(teamdetail.getTelephone());
                        Glide.with(TeamDetailActivity.this).load(teamdetail.getImage()).placeholder(R.mipmap.man).diskCacheStrategy(DiskCacheStrategy.ALL).into(tdimg);
                    }
                    break;
                case 3:
                    ReturnJson returnjs3 = (ReturnJson) msg.obj;
                    if (tu.checkCode(TeamDetailActivity.this, returnjs3)) {
                        Act act = tu.fromJson(returnjs3.getReturndata().toString(), Act.class);
                        // allpos is compared with minnum when td_click is tapped.
                        allpos = act.getCount();
                    }
                    break;
                case 4:
                    ReturnJson returnjs4 = (ReturnJson) msg.obj;
                    if (tu.checkCode(TeamDetailActivity.this, returnjs4)) {
                        Toast.makeText(TeamDetailActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    ReturnJson returnjs5 = (ReturnJson) msg.obj;
                    if (tu.checkCode(TeamDetailActivity.this, returnjs5)) {
                        Toast.makeText(TeamDetailActivity.this, "下发成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Returning false lets the Handler run its own handleMessage as well, which does
            // nothing for a plain Handler.
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamdetail);
        // initView must run first because init reads the views it finds.
        initView();
        init();
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.td_swipe);
        tdimg = findViewById(R.id.td_img);
        viewPager = findViewById(R.id.team_viewpage);
        tdsend = findViewById(R.id.td_send);
        tdbind = findViewById(R.id.td_bind);
        tdmonn = findViewById(R.id.td_monn);
        tdalln = findViewById(R.id.td_alln);
        tdview = findViewById(R.id.team_view);
        tdday = findViewById(R.id.team_day);
        tdmonth = findViewById(R.id.team_month);
        tdlast = findViewById(R.id.team_last);
        tdall = findViewById(R.id.team_all);
        tdtel = findViewById(R.id.td_tel);
        tdname = findViewById(R.id.td_name);
        tdclick = findViewById(R.id.td_click);
        tdactcode = findViewById(R.id.td_actcode);
        tdcount = findViewById(R.id.td_countpos);
        tdbtn = findViewById(R.id.td_btn);
        tdtxt = findViewById(R.id.td_txt);
        tdshow = findViewById(R.id.td_show);
        tdback = findViewById(R.id.td_back);
        tdbg = findViewById(R.id.td_top1);
        tdset = findViewById(R.id.td_set);
        tdclick.setOnClickListener(this);
        tdback.setOnClickListener(this);
        tdday.setOnClickListener(this);
        tdmonth.setOnClickListener(this);
        tdall.setOnClickListener(this);
        tdlast.setOnClickListener(this);
        tdcount.setOnClickListener(this);
        tdbtn.setOnClickListener(this);
        tdset.setOnClickListener(this);
        tdactcode.setOnClickListener(this);
    }

    private void init() {
        // Pads the top block by the status bar height so its content starts below the bar; if the
        // dimen is not found the id is 0 and no padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            tdbg.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
        }
        txtViews = new TextView[4];
        txtViews[0] = tdday;
        txtViews[1] = tdmonth;
        txtViews[2] = tdlast;
        txtViews[3] = tdall;
        pageViews = new ArrayList<>();
        data = new HashMap<>();
        intent = getIntent();
        minnum = 0;
        allpos = 0;
        pid = intent.getStringExtra("pid");
        // The default distribution type is 1. showDialog sets it again from the radio button that
        // is checked when each dialog opens.
        type = "1";
        // The caller must pass the distribute extra, since it is dereferenced with equals here and
        // in case 2.
        distribute = intent.getStringExtra("distribute");
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.YELLOW, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        if (distribute.equals("false")) {
            tdtel.setVisibility(View.GONE);
            tdset.setVisibility(View.GONE);
        }
        // Both loads start at once; each rebuilds data from scratch, and their replies arrive as
        // codes 3 and 2.
        qureymachine();
        query();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //不用
            }

            @Override
            public void onPageSelected(int position) {
                //不用
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //页面变化时调用的方法
                if (state == 2) {
                    changetxt(viewPager.getCurrentItem());
                } else if (state == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void requestData() {
        // Runs on a separate Handler, so the removal in onDestroy does not cancel this runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = viewPager.getCurrentItem();
                // Pages are cleared before the reload so case 2 rebuilds exactly four; the machine
                // count is not reloaded on refresh.
                pageViews.clear();
                query();
                // The spinner stops as soon as the request is sent, not when its reply arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 100);
    }

    private void query() {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        data.put("partnerid", pid);
        tu.interquery("team/content", data, handler, 2);
    }

    private void qureymachine() {
        data.clear();
        // Only the count in the reply is read in case 3, so one item per page is enough.
        data.put("page", 0);
        data.put("pagesize", 1);
        data.put("type", 1);
        data.put("id", userid);
        data.put("token", token);
        data.put("keyword", "");
        tu.interquery("act/index", data, handler, 3);
    }

    private void changetxt(int position) {
        // position must be 0 to 3, the size of txtViews; the chosen tab gets the main color and
        // the rest grey.
        for (int i = 0; i < txtViews.length; i++) {
            if (i == position) {
                txtViews[position].setTextColor(getResources().getColor(R.color.maincolor));
            } else {
                txtViews[i].setTextColor(getResources().getColor(R.color.cA5A5A5));
            }
        }
        // Moving from tab 1 to tab 3 animates from dp2px(50) to dp2px(150), and that end value is
        // stored in original for the next move.
        tu.viewanimation(tdview, original, tu.dp2px(this, (position * 50)));
        original = tu.dp2px(this, (position * 50));
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_day:
                changetxt(0);
                break;
            case R.id.team_month:
                changetxt(1);
                break;
            case R.id.team_last:
                changetxt(2);
                break;
            case R.id.team_all:
                changetxt(3);
                break;
            case R.id.td_back://返回
                finish();
                break;
            case R.id.td_actcode:
                //下发码数
                showDialog();
                break;
            case R.id.td_countpos:
                // This screen finishes after starting the next one, so going back there does not
                // return here.
                intent = new Intent(TeamDetailActivity.this, ActDYTActivity.class);
                intent.putExtra("partnerid", pid);
                intent.putExtra("back", "teamdetail");
                intent.putExtra("distribute", distribute);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.td_btn://返利调整
                data.clear();
                data.put("id", userid);
                data.put("token", token);
                // The reply arrives as code 1, which opens the rank picker.
                tu.interquery("team/getRankList", data, handler, 1);
                break;
            case R.id.td_click:
                // Opens PosActivity only when allpos is strictly greater than minnum; with allpos
                // 5 and minnum 5 the not_machine toast shows instead, as it does before the
                // replies arrive, when both are 0.
                if (allpos > minnum) {
                    intent = new Intent(TeamDetailActivity.this, PosActivity.class);
                    intent.putExtra("pid", "" + pid);
                    intent.putExtra("name", tdname.getText());
                    intent.putExtra("allpos", allpos + "");
                    intent.putExtra("minnum", minnum + "");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    Toast.makeText(TeamDetailActivity.this, R.string.not_machine, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.td_set:
                // is_set and backtip are filled only by case 2. Until the team content reply
                // arrives, is_set is null and the settings screen does not open.
                if ("1".equals(is_set)) {
                    intent = new Intent(TeamDetailActivity.this, SetActivity.class);//设置电银电签返现
                    intent.putExtra("pid", pid);
                    intent.putExtra("header", "电银电签返现设置");
                    intent.putExtra("fun", "");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (backtip != null) {
                    Toast.makeText(TeamDetailActivity.this, backtip, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so replies already posted are not handled after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.item_issue, null);
        builder.setView(layout);
        // This local dialog shadows the rank picker field, which is left unchanged.
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        // The window is styled and sized to 320 by 350 dp only after show, once the dialog's
        // window is in use.
        dialog.getWindow().setLayout(tu.dp2px(this, 320), tu.dp2px(this, 350));
        TextView is_num = layout.findViewById(R.id.is_num);
        final EditText is_edit = layout.findViewById(R.id.is_edit);
        is_num.setText("当前可下发[电银付:" + count_dyf + "] 和 [海草:" + count_hc + "]");
        RadioGroup radioDroup = layout.findViewById(R.id.radioDroup);
        final RadioButton rd_dyf = layout.findViewById(R.id.rd_dyf);
        final RadioButton rd_haicao = layout.findViewById(R.id.rd_haicao);
        // Syncs type with whichever button the layout starts checked, since the listener fires
        // only on later changes.
        type = rd_haicao.isChecked() ? "2" : "1";
        radioDroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both the id and the checked state are tested, so only the button that has just
                // become checked sets type, to 1 or 2.
                if (checkedId == rd_dyf.getId() && rd_dyf.isChecked()) {
                    type = "1";
                } else if (checkedId == rd_haicao.getId() && rd_haicao.isChecked()) {
                    type = "2";
                }
            }
        });
        layout.findViewById(R.id.is_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.is_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is rejected with a toast. A number equal to sendcount is allowed and
                // anything above it, even past the int range, is refused.
                if (!is_edit.getText().toString().isEmpty()) {
                    int number;
                    try {
                        number = Integer.parseInt(is_edit.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(TeamDetailActivity.this, "下发数量大于可下发数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The limit is sendcount whichever type is chosen, so 10 against a sendcount
                    // of 10 passes and 11 is refused.
                    if (number > sendcount) {
                        Toast.makeText(TeamDetailActivity.this, "下发数量大于可下发数", Toast.LENGTH_SHORT).show();
                    } else {
                        data.clear();
                        // The text is sent as typed, not the parsed int.
                        data.put("number", is_edit.getText().toString());
                        data.put("partnerid", pid);
                        data.put("id", userid);
                        data.put("token", token);
                        data.put("type", type);
                        tu.interquery("code/distribute", data, handler, 5);
                        // The dialog closes right after sending; the success toast comes later
                        // from case 5, and the counts are not reloaded.
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(TeamDetailActivity.this, "下发数量不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
