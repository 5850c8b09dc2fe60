/*
 * Builds the user-center screen: it shows the signed-in user's profile, rank, earnings progress
 * and badges, and routes menu taps to other screens. onCreateView runs initView, which must come
 * first because init uses the views it finds. init then reads cached values from the "UserInfo"
 * preferences and sends the "partner/index" request through ToolUtil. The reply arrives on the
 * handler with code 1, which updates the views, the fields that drive later clicks, and the
 * preferences. Merchant menu items instead call getMerchantInfo and pick a screen from the result
 * or the error.
 */
package cn.obranor.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.MerchantModifyActivity;
import cn.obranor.app.R;
import cn.obranor.app.activity.ActDYTActivity;
import cn.obranor.app.activity.AddPayBankActivity;
import cn.obranor.app.activity.MerchantSignupActivity;
import cn.obranor.app.activity.PartnerActivity;
import cn.obranor.app.activity.SituationActivity;
import cn.obranor.app.activity.UploadMerchantPhotoActivity;
import cn.obranor.app.activity.UploadMerchantPhotoResultActivity;
import cn.obranor.app.activity.UserCenter.BankActivity;
import cn.obranor.app.activity.UserCenter.BindActivity;
import cn.obranor.app.activity.UserCenter.IDActivity;
import cn.obranor.app.activity.UserCenter.OrderActivity;
import cn.obranor.app.activity.UserCenter.RecordActivity;
import cn.obranor.app.activity.UserCenter.SetActivity;
import cn.obranor.app.activity.UserCenter.TrueActivity;
import cn.obranor.app.activity.UserCenter.UserActivity;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.MerchantBean;
import cn.obranor.app.model.Myself;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;
import cn.obranor.app.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MyFragment4 extends BaseFragment implements View.OnClickListener {
    /**
     * Each view field is bound once in initView and later filled by init and by the handler's case
     * 1.
     */
    private TextView fourcode;
    private RelativeLayout fourfinish, fourlayout;
    private TextView fourname, fourmoney;
    private ImageView fourrank, fourleader;
    /**
     * Shared by every onClick branch; each branch replaces it before the common extras are added
     * and the activity is started.
     */
    private Intent intent;
    /**
     * support comes from the last profile reply and goes to SetActivity; tel is the shown name;
     * mCurrentUserId is the cached "id" preference used by both merchant lookups.
     */
    private String support, tel, mCurrentUserId;
    private RoundImageView fourimg;
    /**
     * Both start at 0 until a reply arrives, so before that the identity item opens IDActivity and
     * the bank item opens BindActivity.
     */
    private int idauth, bank;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate, bind, then load data, in that order: init needs fourlayout, swipeRefreshLayout
        // and the text views already bound.
        View view = inflater.inflate(R.layout.fg_four, container, false);
        initView(view);
        init();
        return view;
    }

    private void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.four_swipe);
        view.findViewById(R.id.four_order).setOnClickListener(this);
        view.findViewById(R.id.four_true).setOnClickListener(this);
        view.findViewById(R.id.four_set).setOnClickListener(this);
        view.findViewById(R.id.four_bind).setOnClickListener(this);
        view.findViewById(R.id.four_activity).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_merchant).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_bank).setOnClickListener(this);
        // This button opens a Unicorn customer-service session itself, so it skips the shared
        // onClick path and gets no "back" extra and no slide animation.
        view.findViewById(R.id.tv_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsultSource source = new ConsultSource(null, "", "custom information string");
                // 客服分组ID
                source.groupId = 480977020L;
                Unicorn.openServiceActivity(getContext(), "亿付管家客服", source);
            }
        });
        fourfinish = view.findViewById(R.id.four_finish);
        fourcode = view.findViewById(R.id.four_code);
        fourname = view.findViewById(R.id.four_name);
        fourimg = view.findViewById(R.id.four_img);
        fourrank = view.findViewById(R.id.four_rank);
        fourleader = view.findViewById(R.id.four_leader);
        fourmoney = view.findViewById(R.id.four_money);
        fourlayout = view.findViewById(R.id.four_layout);
        // Tapping the header block opens the same account-info screen as four_edit.
        fourlayout.setOnClickListener(this);

        view.findViewById(R.id.four_edit).setOnClickListener(this);
        view.findViewById(R.id.four_machine).setOnClickListener(this);
        view.findViewById(R.id.four_partner).setOnClickListener(this);
        view.findViewById(R.id.four_client).setOnClickListener(this);
        // Looks up the current merchant record first, then opens MerchantModifyActivity with 1 and
        // the fetched bean; nothing opens if the lookup fails, and a toast shows instead.
        view.findViewById(R.id.tv_menu_modify_merchant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                RetrofitService.getMerchantInfo(mCurrentUserId)
                        .subscribeWith(new ApiSubscriber<MerchantBean>() {
                            @Override
                            public void onNext(MerchantBean bean) {
                                // The progress dialog is dismissed before the detached check, so
                                // it never stays up when the fragment has left its activity.
                                cancelProgressDialog();
                                if (getActivity() == null) {
                                    return;
                                }
                                MerchantModifyActivity.openActivity(getActivity(), 1, bean);
                            }

                            @Override
                            protected void onFail(NetErrorException e) {
                                cancelProgressDialog();
                                if (getActivity() == null) {
                                    return;
                                }
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
        view.findViewById(R.id.tv_menu_upload_merchant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMerchantInfo();
            }
        });

    }

    /**
     * Chooses the next screen from the merchant record's upload state; it also runs again from the
     * retry button of its own error dialog.
     */
    private void queryMerchantInfo() {
        showProgressDialog();
        RetrofitService
                .getMerchantInfo(mCurrentUserId)
                .subscribeWith(new ApiSubscriber<MerchantBean>() {
                    @Override
                    public void onNext(MerchantBean bean) {
                        cancelProgressDialog();
                        if (getContext() == null) {
                            return;
                        }
                        Intent intent;
                        if (bean != null) {
                            // Upload status "1", or no record at all, opens the photo upload
                            // screen; any other status, for example "2", opens the result screen
                            // with that status string.
                            if ("1".equals(bean.getUploadStatus())) {
                                intent = new Intent(getContext(), UploadMerchantPhotoActivity.class);
                                MyFragment4.this.startActivity(intent);
                            } else {
                                UploadMerchantPhotoResultActivity.openUploadMerchantResultActivity(getContext(), bean.getUploadStatus());
                            }
                        } else {
                            intent = new Intent(getContext(), UploadMerchantPhotoActivity.class);
                            MyFragment4.this.startActivity(intent);
                        }
                    }

                    @Override
                    protected void onFail(NetErrorException e) {
                        cancelProgressDialog();
                        // A reply that arrives after the fragment has detached has no context to
                        // build a dialog, so it is dropped.
                        if (getContext() == null) {
                            return;
                        }
                        // This exact server message means no merchant exists yet, so the dialog
                        // offers to open signup instead of retrying.
                        if ("请先注册商户".equals(e.getMessage())) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("提醒")
                                    .setMessage(e.getMessage())
                                    .setCancelable(false)
                                    .setNegativeButton("取消", (di, i) -> {
                                        di.dismiss();
                                    })
                                    .setPositiveButton("立即注册", (di, i) -> {
                                        di.dismiss();
                                        startActivity(new Intent(getContext(), MerchantSignupActivity.class));
                                    })
                                    .show();
                        } else {
                            // Every other error gets a non-cancelable dialog whose positive button
                            // calls queryMerchantInfo again; each retry shows its own progress
                            // dialog.
                            new AlertDialog.Builder(getContext())
                                    .setTitle("提醒")
                                    .setMessage(e.getMessage())
                                    .setCancelable(false)
                                    .setNegativeButton("取消", (di, i) -> {
                                        di.dismiss();
                                    })
                                    .setPositiveButton("重试", (di, i) -> {
                                        di.dismiss();
                                        queryMerchantInfo();
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void init() {
        // Looks up the platform's status_bar_height dimension by name; the id is 0 when absent,
        // and then no padding is added.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            // Top padding equal to the status bar height keeps the header content below the status
            // bar.
            fourlayout.setPadding(0, getResources().getDimensionPixelSize(statusBarHeightId), 0, 0);
        }
        // data, tu and sp are assigned here, so initData and the handler can only run after init.
        data = new HashMap<>();
        tu = new ToolUtil();
        sp = getContext().getSharedPreferences("UserInfo", 0);
        fourcode.setText("推荐码：" + sp.getString("referral", ""));
        Glide.with(getContext()).load(sp.getString("image", "")).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(fourimg);
        // Shows the cached nickname, falls back to the cached telephone, and uses "" if neither is
        // stored.
        tel = sp.getString("nickname", sp.getString("telephone", ""));
        // Read once here; the merchant lookups use this value, not the id in the later reply.
        mCurrentUserId = sp.getString("id", "");
        fourname.setText(tel);
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.YELLOW, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        initData();
    }

    private void requestData() {
        // The spinner is stopped 100 ms after the pull, right after the request is sent, not when
        // the reply arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 100);
    }

    private void initData() {
        // The map is reused across refreshes, so it is cleared before the id and token are put
        // back in.
        data.clear();
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        // Passes the handler and 1 so the reply can be handled by case 1 of the callback below.
        tu.interquery("partner/index", data, handler, 1);
    }

    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the fragment has detached are ignored.
            if (getContext() == null) return false;
            switch (msg.what) {
                case 0:
                    // Code 0 shows only the generic app_error text.
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    ReturnJson return1 = (ReturnJson) msg.obj;
                    if (getContext() != null) {
                        if (tu.checkCode(getContext(), return1)) {
                            // The reply's returndata is parsed as a Myself profile only after
                            // checkCode accepts the result.
                            Myself myself = tu.fromJson(return1.getReturndata().toString(), Myself.class);
                            support = myself.getSupport_tips();
                            // A nickname of exactly one space counts as unset and falls back to
                            // the cached telephone.
                            tel = myself.getNickname().equals(" ") ? sp.getString("telephone", "") : myself.getNickname();
                            fourname.setText(tel);
                            fourcode.setText("推荐码：" + sp.getString("referral", ""));

                            idauth = myself.getIdauth();
                            bank = myself.getBank();
                            fourrank.setImageResource(
                                    getResources().getIdentifier("r" + myself.getRank(), "mipmap", getContext().getPackageName()));
                            // section holds "current,target" in units of ten thousand; for example
                            // "5,10" shows "5W/10W".
                            String[] section = myself.getSection().split(",");
                            fourmoney.setText(section[0] + "W/" + section[1] + "W");
                            // Converts the target to plain units: "10" gives 100000.
                            int allMoeny = Integer.valueOf(section[1]) * 10000;
                            // Progress bar width is 109 times profit over the target: profit 50000
                            // with target 100000 gives 109*50000/100000 = 54 px (integer
                            // division), with a height of 3 dp.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((109 * (int) myself.getProfit() / allMoeny),
                                    tu.dp2px(getContext(), 3));
                            fourfinish.setLayoutParams(params);

                            // An is_operation of "1" takes priority over the leader value;
                            // otherwise leader "1" and "2" choose between two badge images and any
                            // other value hides the badge.
                            if (myself.getIs_operation().equals("1")) {
                                fourleader.setVisibility(View.VISIBLE);
                                fourleader.setImageResource(R.mipmap.ic_yun_yin_zx);
                            } else {
                                if (myself.getLeader().equals("1")) {
                                    fourleader.setVisibility(View.VISIBLE);
                                    fourleader.setImageResource(R.mipmap.leaderimg);
                                } else if (myself.getLeader().equals("2")) {
                                    fourleader.setVisibility(View.VISIBLE);
                                    fourleader.setImageResource(R.mipmap.leaderimg_big);
                                } else {
                                    fourleader.setVisibility(View.GONE);
                                }
                            }
                            // Each value is committed on its own; init reads nickname and image
                            // back from these keys on the next open.
                            sp.edit().putInt("idauth", myself.getIdauth()).commit();
                            sp.edit().putString("nickname", myself.getNickname()).commit();
                            sp.edit().putString("money", myself.getMoney() + "").commit();
                            sp.edit().putString("grade", myself.getGrade() + "").commit();
                            sp.edit().putString("image", myself.getImage()).commit();
                            sp.edit().putString("bank", myself.getBank() + "").commit();

                            // Reloads the avatar from the just-stored image URL, this time with
                            // the "man" placeholder instead of picture_default.
                            Glide.with(getContext()).load(sp.getString("image", "")).placeholder(R.mipmap.man).diskCacheStrategy(DiskCacheStrategy.ALL).into(fourimg);
                        }
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh runnable and queued replies so none of them touch the views
        // after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.four_layout:
                intent = new Intent(getContext(), UserActivity.class);
                intent.putExtra("header", "账号信息");
                intent.putExtra("fun", "edit");
                break;
            case R.id.four_order:
                intent = new Intent(getContext(), OrderActivity.class);
                intent.putExtra("header", "历史订单");
                intent.putExtra("fun", "");
                break;
            case R.id.four_true:
                // idauth 1 or 2 opens TrueActivity with the value passed as a string, for example
                // "2"; 0 or any other value opens IDActivity.
                if (idauth == 1 || idauth == 2) {
                    intent = new Intent(getContext(), TrueActivity.class);
                    intent.putExtra("header", "实名认证");
                    intent.putExtra("idauth", "" + idauth);
                    intent.putExtra("fun", "");
                } else {
                    intent = new Intent(getContext(), IDActivity.class);
                    intent.putExtra("header", "身份认证");
                    intent.putExtra("fun", "");
                }
                break;
            case R.id.four_set:
                intent = new Intent(getContext(), SetActivity.class);
                intent.putExtra("support", support);
                intent.putExtra("header", "设置");
                intent.putExtra("fun", "");
                break;
            case R.id.four_bind:
                // A bank value of 1 opens the card list; any other value opens the bind-card
                // screen.
                if (bank == 1) {
                    intent = new Intent(getContext(), BankActivity.class);
                    intent.putExtra("header", "银行卡列表");
                    intent.putExtra("fun", "");
                } else {
                    intent = new Intent(getContext(), BindActivity.class);
                    intent.putExtra("header", "绑定银行卡");
                    intent.putExtra("fun", "");
                }
                break;
            case R.id.four_activity:
                intent = new Intent(getContext(), RecordActivity.class);
                intent.putExtra("header", "划拨记录");
                intent.putExtra("fun", "");
                break;
            case R.id.four_edit:
                intent = new Intent(getContext(), UserActivity.class);
                intent.putExtra("header", "账号信息");
                intent.putExtra("fun", "edit");
                break;
            case R.id.four_machine:
                intent = new Intent(getContext(), ActDYTActivity.class);
                intent.putExtra("header", "我的机具");
                intent.putExtra("fun", "");
                break;
            // These screens get no header or fun extras, only the shared "back" extra added below.
            case R.id.four_partner:
                intent = new Intent(getContext(), PartnerActivity.class);
                break;
            case R.id.four_client:
                intent = new Intent(getContext(), SituationActivity.class);
                intent.putExtra("header", "伙伴客户");
                intent.putExtra("fun", "pos");
                break;
            case R.id.tv_menu_merchant:
                intent = new Intent(getContext(), MerchantSignupActivity.class);
                break;
            case R.id.tv_menu_bank:
                intent = new Intent(getContext(), AddPayBankActivity.class);
                break;
        }
        // Added after the switch so every destination gets the same marker, whichever branch built
        // the intent.
        intent.putExtra("back", "usercenter");
        startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
