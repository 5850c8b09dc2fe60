/*
 * Builds a shared page header whose title and extra action come from the launching Activity's
 * intent extras, header and fun. init pads the header by the status bar height when that resource
 * exists, then shows the one action control that fun selects and wires it to onClick. onClick
 * either finishes the Activity or opens another screen, passing that screen its own header and fun
 * extras. The share action first requests system/facerg; the handler then writes the launcher icon
 * to a cache file and opens a share dialog with the returned title and text. The view's context is
 * cast to Activity throughout.
 */
package cn.obranor.app.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.R;
import cn.obranor.app.activity.ActKJTransferRecordActivity;
import cn.obranor.app.activity.ExchangeActivity;
import cn.obranor.app.activity.ExchangeRecordActivity;
import cn.obranor.app.activity.NoticeActivity;
import cn.obranor.app.activity.UserCenter.AddAddressActivity;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class HeadLayout extends LinearLayout implements View.OnClickListener {

    private ImageView ivBack, addview, shareview, historyview, blankview;
    private LinearLayout blanklayout;
    private SharedPreferences sp;
    private TextView textView, exchangeTextView;
    private TextView tvTransferRecord;
    private TextView tvExchangeRecord;

    /**
     * Holds the launching intent after init; each Intent that onClick builds then replaces it.
     */
    private Intent intent;
    private ToolUtil tu;
    private Map<String, Object> data;

    public HeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated before initView, which looks up the inflated children.
        LayoutInflater.from(context).inflate(R.layout.list_head, this);
        initView();
        init();
    }

    public void setHeaderName(String name) {
        textView.setText(name);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        addview = (ImageView) findViewById(R.id.all_add);
        historyview = (ImageView) findViewById(R.id.history);
        shareview = (ImageView) findViewById(R.id.all_share);
        blankview = (ImageView) findViewById(R.id.all_blank);
        textView = (TextView) findViewById(R.id.all_header);
        findViewById(R.id.all_back).setOnClickListener(this);
        blanklayout = (LinearLayout) findViewById(R.id.blank_header);
        tvTransferRecord = (TextView) findViewById(R.id.tv_transfer_record);
        exchangeTextView = (TextView) findViewById(R.id.tv_exchange);
        tvExchangeRecord = (TextView) findViewById(R.id.tv_exchange_record);
    }

    public void init() {
        tu = new ToolUtil();
        data = new HashMap<>();
        // Looks up the system status bar height dimension by name; an id of 0 means it was not
        // found, and then the padding step is skipped.
        int isbar = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When found, switches the status bar to dark icons and pads the header down by the bar
        // height so its content sits below the bar.
        if (isbar > 0) {
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            blanklayout.setPadding(0, getResources().getDimensionPixelSize(isbar), 0, 0);
            // Replaces the header's layout params with full width and height.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            blanklayout.setLayoutParams(lp);
        }
        sp = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The context is cast to Activity, so placing this view in any other context throws
        // ClassCastException here.
        intent = ((Activity) getContext()).getIntent();
        textView.setText(intent.getStringExtra("header"));
        // A switch on a null String throws NullPointerException, so every launch must set the fun
        // extra; other values, such as an empty string, match no case and show no action.
        switch (intent.getStringExtra("fun")) {
            case "dyt":
                exchangeTextView.setVisibility(View.VISIBLE);
                exchangeTextView.setOnClickListener(this);
                break;
            case "share":
                shareview.setVisibility(View.VISIBLE);
                findViewById(R.id.all_share).setOnClickListener(this);
                break;
            case "add":
                addview.setVisibility(View.VISIBLE);
                // The add and notice cases also hide blankview; the other cases leave it as the
                // layout sets it.
                blankview.setVisibility(View.GONE);
                findViewById(R.id.all_act).setOnClickListener(this);
                break;
            case "notice":
                historyview.setVisibility(View.VISIBLE);
                blankview.setVisibility(View.GONE);
                findViewById(R.id.history).setOnClickListener(this);
                break;
            case "transferRecord":
                tvTransferRecord.setVisibility(VISIBLE);
                tvTransferRecord.setOnClickListener(this);
                break;
            case "exchange":
                tvExchangeRecord.setVisibility(View.VISIBLE);
                tvExchangeRecord.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back control closes the hosting Activity.
            case R.id.all_back:
                ((Activity) getContext()).finish();
                break;
            case R.id.all_share:
                share();
                break;
            case R.id.all_act:
                // Opens the address form with an empty address array and back set to address, then
                // finishes this Activity so it does not stay under the form.
                intent = new Intent(getContext(), AddAddressActivity.class);
                intent.putExtra("address", new String[]{});
                intent.putExtra("header", "新增收货地址");
                intent.putExtra("fun", "");
                intent.putExtra("back", "address");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                ((Activity) getContext()).finish();
                break;
            case R.id.history:
                // Unlike the add action, this one and the remaining actions keep the current
                // Activity open.
                intent = new Intent(getContext(), NoticeActivity.class);
                intent.putExtra("header", "消息通知");
                intent.putExtra("fun", "");
                intent.putExtra("back", "close");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.tv_exchange:
                intent = new Intent(getContext(), ExchangeActivity.class);
                intent.putExtra("header", "兑换");
                intent.putExtra("fun", "exchange");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.tv_transfer_record:
                intent = new Intent(getContext(), ActKJTransferRecordActivity.class);
                intent.putExtra("header", "划转记录");
                intent.putExtra("fun", "");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.tv_exchange_record:
                intent = new Intent(getContext(), ExchangeRecordActivity.class);
                intent.putExtra("header", "兑换记录");
                intent.putExtra("fun", "");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    private void share() {
        // The reused data map is cleared, then the stored id and token are sent with request code
        // 2, so the reply reaches the share branch of handler.
        data.clear();
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        tu.interquery("system/facerg", data, handler, 2);
    }

    /**
     * Built the same way as in BillLayout: the callback is unwrapped at once, and the Handler uses
     * the constructing thread's looper.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://服务器异常
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson rj2 = (ReturnJson) msg.obj;
                    if (tu.checkCode(getContext(), rj2)) {
                        // The share image is the launcher icon; if decoding returns null, no file
                        // is written and no dialog opens.
                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher_yfgj);
                        if (bitmap != null) {
                            try {
                                // createNewFile does nothing when the file already exists; the
                                // stream then overwrites it, so each share rewrites the same cache
                                // file.
                                File file = new File(getContext().getExternalCacheDir(), "dyhb.png");
                                file.createNewFile();
                                FileOutputStream fos = new FileOutputStream(file);
                                // Closing in finally releases the stream even when compress or
                                // flush throws.
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                                // The dialog is configured only after the file is written, because
                                // setImagePath points at that same file. Title and text come from
                                // returndata with every double quote removed, and the text also
                                // turns literal backslash-n pairs into newlines. The title link
                                // and the share url both end in the referral code from UserInfo.
                                final OnekeyShare oks = new OnekeyShare();
                                //关闭sso授权
                                oks.disableSSOWhenAuthorize();
                                // title标题，微信、QQ、QQ空间等平台使用
                                oks.setTitle(rj2.getReturndata().get("article_title").toString().replace("\"", ""));
                                // titleUrl QQ和QQ空间跳转链接
                                oks.setTitleUrl("http://api.appserver.example//mobile/register/commonrg/refer/" + sp.getString("referral", "") + ".html");
                                // text是分享文本，所有平台都需要这个字段
                                oks.setText(rj2.getReturndata().get("article_content").toString().replace("\"", "").replace("\\n", "\n"));
                                // imagePath是图片的本地路径，
                                oks.setImagePath(new File(getContext().getExternalCacheDir(), "dyhb.png").getPath());
                                // url在微信、易信、Line和微博分享时使用
                                oks.setUrl("http://api.appserver.example//mobile/register/commonrg/refer/" + sp.getString("referral", "") + ".html");
                                // comment是我对这条分享的评论
                                oks.setComment(null);
                                oks.show(getContext());
                            } catch (FileNotFoundException e) {
                                // A failure while writing the file is only printed, so no share
                                // dialog appears.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    }).get());
}
