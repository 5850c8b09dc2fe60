/*
 * Shows the signed-in user's income figures and a combined integral total, and routes taps to
 * bill, statistics, withdrawal and exchange screens. onCreateView binds the views, then init sets
 * up the shared request map, the tool helper and the "UserInfo" preferences before firing two
 * requests. query sends the income request, whose reply comes back through the handler as message
 * what 2; fetchIntegral subscribes to a Retrofit call that feeds bindIntegral. Pull-to-refresh
 * repeats both requests, while a "balanceSuccess" EventBus event repeats only the income request.
 */
package cn.obranor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.activity.ExchangeActivity;
import cn.obranor.app.activity.Income.ActBackActivity;
import cn.obranor.app.activity.Income.PersonalActivity;
import cn.obranor.app.activity.Income.TeamActivity;
import cn.obranor.app.activity.UserCenter.BankPassActivity;
import cn.obranor.app.activity.UserCenter.BillActivity;
import cn.obranor.app.activity.UserCenter.BindActivity;
import cn.obranor.app.activity.UserCenter.CashActivity;
import cn.obranor.app.activity.WithdrawalLogActivity;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.ActivityBean;
import cn.obranor.app.bean.IntegralBean;
import cn.obranor.app.model.Income;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 我的页面
public class MyFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by the onClick branches; each branch replaces it before the common extras are added
     * and the activity starts.
     */
    private Intent intent;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Income amounts filled from the what 2 reply; threeday and threeMall are shown with a leading
     * "+".
     */
    private TextView threecash, threeteam, threepersonal, threeback, threeday, threetotal,threeMall;
    private TextView tvIntegralDq;
    /**
     * Dispatches by msg.what: 2 carries the ReturnJson from query(), 0 shows the generic error
     * toast and any other code is ignored; returning false leaves the message unclaimed by the
     * callback.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            // The reply can arrive after the fragment is detached, when there is no context for
            // the toast or for checkCode.
            if (getContext() == null) return false;
            switch (msg.what) {
                case 2:
                    ReturnJson ret = (ReturnJson) msg.obj;
                    if (getContext() == null) break;
                    // 是否请求成功
                    if (tu.checkCode(getContext(), ret)) {
                        // Only after checkCode accepts the reply is returndata parsed into Income;
                        // each amount then goes through Float.valueOf and moneyformat before
                        // display.
                        Income i = tu.fromJson(ret.getReturndata().toString(), Income.class);
                        // Keeps the most recently parsed income.
                        mIncome = i;
                        // 更新
                        threecash.setText(tu.moneyformat(Float.valueOf(i.getMoney())));
                        threepersonal.setText(tu.moneyformat(Float.valueOf(i.getPersonal())));
                        threeteam.setText(tu.moneyformat(Float.valueOf(i.getTeam())));
                        threeback.setText(tu.moneyformat(Float.valueOf(i.getCashback())));
                        threeday.setText("+" + tu.moneyformat(Float.valueOf(i.getDayincome())));
                        threeMall.setText("+"+tu.moneyformat(Float.valueOf(i.getForeign_money())));
                    }
                    break;
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    }).get());
    private Income mIncome;

    private RelativeLayout threelayout;

    public MyFragment2() {
        // Required empty public constructor
    }

    // Fragment内如果监听多种Button的话用一个switch来监听
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cash:
                // 如果没绑定银行卡，先绑定
                if (sp.getString("bank", "").equals("0")) {
                    intent = new Intent(getContext(), BindActivity.class) ;
                    intent.putExtra("header", "绑定银行卡");
                }
                    // 密码没设置，先设置
                    else if (sp.getString("bankpass", "").equals("0")) {
                    intent = new Intent(getContext(), BankPassActivity.class);
                    intent.putExtra("header", "设置支付密码");
                } else {
                    // 提现
                    intent = new Intent(getContext(), CashActivity.class);
                    // Passes the personal amount text exactly as displayed, already formatted by
                    // moneyformat.
                    intent.putExtra("money", threepersonal.getText());
                    intent.putExtra("header", "提现");
                }
                break;
            case R.id.three_bill:
                intent = new Intent(getContext(), BillActivity.class);
                intent.putExtra("header", "账单明细");
                intent.putExtra("fun", "");
                break;
            case R.id.three_btn0:
                intent = new Intent(getContext(), PersonalActivity.class);
                intent.putExtra("header", "个人收益统计");
                break;
            case R.id.three_btn1:
                intent = new Intent(getContext(), TeamActivity.class);
                intent.putExtra("header", "管理津贴统计");
                break;
            case R.id.three_btn2:
                intent = new Intent(getContext(), ActBackActivity.class);
                intent.putExtra("header", "激活返现统计");
                break;
            // The cash links all open CashActivity and differ only in the "type" extra: 1, 2 and 3
            // for the person, manage and return views, and 4 for the mall balance entry.
            case R.id.tv_person_cash:
                intent = new Intent(getContext(), CashActivity.class);
                intent.putExtra("type", "1");
                break;
            case R.id.tv_manage_cash:
                intent = new Intent(getContext(), CashActivity.class);
                intent.putExtra("type", "2");
                break;
            case R.id.tv_return_cash:
                intent = new Intent(getContext(), CashActivity.class);
                intent.putExtra("type", "3");
                break;
            case R.id.withdraw_log:
                intent = new Intent(getContext(), WithdrawalLogActivity.class);
                break;
            case R.id.tv_exchange:
                intent = new Intent(getContext(), ExchangeActivity.class);
                intent.putExtra("header", "兑换");
                intent.putExtra("fun", "exchange");
                // Started here and returned early so the shared block below neither overwrites
                // "fun" with "" nor adds the "back" extra.
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;
            case R.id.ll_balance_mall:
                intent = new Intent(getContext(), CashActivity.class);
                intent.putExtra("type", "4");
                break;
        }
        // Every other branch ends here; "fun" is reset to "", overriding any value the branch set
        // earlier.
        intent.putExtra("back", "income");
        intent.putExtra("fun", "");
        startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_two, container, false);
        // initView must run first because init pads threelayout and configures swipeRefreshLayout,
        // both found there.
        initView(view, savedInstanceState);
        init();
        // Guards against registering twice when the view is recreated while the fragment instance
        // lives on, since EventBus rejects a second registration with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.three_swipe);
        threelayout = view.findViewById(R.id.three_layout);
        threecash = view.findViewById(R.id.three_cash);
        threeteam = view.findViewById(R.id.three_team);
        threepersonal = view.findViewById(R.id.three_personal);
        threeback = view.findViewById(R.id.three_back);
        threeday = view.findViewById(R.id.three_day);
        threetotal = view.findViewById(R.id.three_total);
        tvIntegralDq = view.findViewById(R.id.tv_integral_dq);
        threeMall = view.findViewById(R.id.three_mall);


        view.findViewById(R.id.cash).setOnClickListener(this);
        view.findViewById(R.id.three_bill).setOnClickListener(this);
        view.findViewById(R.id.three_btn0).setOnClickListener(this);
        view.findViewById(R.id.three_btn1).setOnClickListener(this);
        view.findViewById(R.id.three_btn2).setOnClickListener(this);
        view.findViewById(R.id.tv_manage_cash).setOnClickListener(this);
        view.findViewById(R.id.tv_person_cash).setOnClickListener(this);
        view.findViewById(R.id.tv_return_cash).setOnClickListener(this);
        view.findViewById(R.id.withdraw_log).setOnClickListener(this);
        view.findViewById(R.id.tv_exchange).setOnClickListener(this);
        view.findViewById(R.id.ll_balance_mall).setOnClickListener(this);
    }

    private void init() {
        // 设置沉浸状态栏
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            threelayout.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
        }
        // 初始化请求参数
        data = new HashMap<>();
        tu = new ToolUtil();
        sp = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // 设置进度控件，监听事件
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.YELLOW, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        query();
        fetchIntegral();
    }

    // 下拉刷新后的处理
    private void requestData() {
        // 使用handler实现100毫秒后自动“取消”动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The income query fires from the delayed runnable and the spinner stops right
                // after it, without waiting for the reply; fetchIntegral runs at once instead of
                // being delayed.
                query();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 100);
        fetchIntegral();
    }

    /**
     * Delivered on the main thread so query can run alongside the handler-driven views; a
     * "balanceSuccess" message refreshes income only, not the integral total.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("balanceSuccess".equals(event.getMessage())) {
            query();
        }
    }
    // 请求收益数据
    private void query() {
        // The shared map is reused, and put replaces id and token on each call, so the latest
        // stored session values are sent.
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        // The reply is posted to handler with what 2, which the callback above parses and shows.
        tu.interquery("bill/my_income", data, handler, 2);
    }

    /** 获取 integral 中的 dq、cp 字段 */
    private void fetchIntegral() {
        RetrofitService.getIntegral(sp.getString("id", ""), sp.getString("token", ""))
                .subscribeWith(new ApiSubscriber<ActivityBean>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        // Guards the toast when the call fails after the fragment is detached.
                        if (getContext() == null) return;
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ActivityBean bean) {
                        // A null bean is passed on as a null integral, which bindIntegral shows as
                        // 0.00.
                        bindIntegral(bean == null ? null : bean.getIntegral());
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    /** 显示 cp + dq 之和 */
    private void bindIntegral(IntegralBean integral) {
        // Missing integral data counts both parts as "0.00", so the total reads 0.00.
        String cp = integral == null ? "0.00" : integral.getActivityIntegralCp();
        String dq = integral == null ? "0.00" : integral.getActivityIntegralDq();
        // Adds with BigDecimal so the decimal strings are summed exactly, then truncates to two
        // places: cp "1.239" plus dq "2.5" gives 3.739, shown as 3.73.
        BigDecimal sum = new BigDecimal(cp).add(new BigDecimal(dq));
        tvIntegralDq.setText(sum.setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so later balanceSuccess events no longer reach a destroyed fragment;
        // clearing the handler also drops a pending delayed refresh runnable.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 释放handler
        handler.removeCallbacksAndMessages(null);
    }
}
