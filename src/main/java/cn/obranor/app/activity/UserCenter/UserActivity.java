/*
 * Profile screen that loads the member's details and goods limits at start, then lets the member
 * edit the nickname, replace the avatar, or dial their superior. Requests are sent with the shared
 * data map and a request code; the handler branches on that code, 2 for details, 3 for the avatar
 * upload, 4 for the nickname change and 5 for the goods list. An avatar is picked by camera or
 * gallery, cropped with UCrop, shown at once, then base64-encoded and uploaded. A progress dialog
 * is opened before each upload or nickname request and dismissed when its reply arrives.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.Detail;
import cn.obranor.app.model.GetBack;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.Base64Util;
import cn.obranor.app.util.ImgUtil;
import cn.obranor.app.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yalantis.ucrop.UCrop;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UserActivity extends CheckActivity implements View.OnClickListener {

    //ui控件定义...
    private TextView u_idcode;
    private TextView u_name;
    private EditText u_nick;
    private TextView u_edit;
    private TextView h_name;
    private TextView h_tel;
    private TextView u_referral;
    private RoundImageView u_image;
    /**
     * The superior's full phone number from the detail reply; the screen shows a masked copy,
     * while the call button dials this value.
     */
    private String tel;
    private Intent intent;
    private LinearLayout layout1;
    private LinearLayout layout2;
    /**
     * Set only by querynick and upImage, so it stays null until one of those has run.
     */
    private AlertDialog dialog;
    private LinearLayout u_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        initView();
        // initView must come first, because init pads u_layout and locks u_nick, which initView
        // assigns.
        init();

    }

    private void initView() {
        u_layout = findViewById(R.id.user_layout);
        u_idcode = findViewById(R.id.user_idcode);
        u_name = (TextView) findViewById(R.id.user_name);
        u_edit = (TextView) findViewById(R.id.user_edit);
        h_name = (TextView) findViewById(R.id.user_hname);
        h_tel = (TextView) findViewById(R.id.user_htel);
        u_nick = (EditText) findViewById(R.id.user_nick);
        u_referral = (TextView) findViewById(R.id.user_referral);
        u_image = (RoundImageView) findViewById(R.id.user_image);
        layout1 = (LinearLayout) findViewById(R.id.user_layout1);
        layout2 = (LinearLayout) findViewById(R.id.user_layout2);
        findViewById(R.id.user_call).setOnClickListener(this);
        findViewById(R.id.user_back).setOnClickListener(this);
        findViewById(R.id.user_act).setOnClickListener(this);
        u_image.setOnClickListener(this);
    }

    private void init() {
        //同化高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            u_layout.setPadding(0, statusBarHeight, 0, 0);
        }
        //设置传递参数
        data = new HashMap<String, Object>();
        // Nickname starts read-only; the edit action in onClick unlocks it.
        u_nick.setFocusable(false);
        u_nick.setFocusableInTouchMode(false);
        // Both requests start together; the detail reply arrives as message 2 and the goods reply
        // as message 5.
        query();
        queryGoods();
    }

    private void queryGoods() {
        //设置传递参数
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        //网络交互加载数据
        tu.interquery("team/getGoods", data, handler, 5);
    }


    private void query() {
        // The referral text is set straight from the inherited value, before any network reply.
        u_referral.setText(referral);
        //设置传递参数
        data.put("id", userid);
        data.put("token", token);
        //网络交互加载数据
        tu.interquery("partner/detail", data, handler, 2);
    }

    /**
     * kill handler message and runnable
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message and callback so no reply is handled after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Null check is needed because errors can arrive from the detail or goods
                    // requests, which open no progress dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(UserActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson mydata2 = (ReturnJson) msg.obj;
                    if (tu.checkCode(UserActivity.this, mydata2)) {
                        //Gson解析
                        Detail list = tu.fromJson(mydata2.getReturndata().toString(), Detail.class);
                        u_idcode.setText(list.getIdcode());
                        u_nick.setText(list.getNickname());
                        u_name.setText(list.getName());
                        h_name.setText(list.getHighername());
                        tel = list.getHighertel();
                        // Only the first three and last four digits are kept, e.g. "13812345678"
                        // is shown as "138****5678".
                        h_tel.setText(tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4, tel.length()));
                        //设置头像
                        Glide.with(UserActivity.this).load(list.getImage()).placeholder(R.mipmap.man).diskCacheStrategy(DiskCacheStrategy.ALL).into(u_image);
                    }
                    break;
                case 3:
                    ReturnJson mydata3 = (ReturnJson) msg.obj;
                    // The dialog was opened by upImage before this request, so it is dismissed
                    // before the result is checked.
                    dialog.dismiss();
                    if (tu.checkCode(UserActivity.this, mydata3)) {
                        Toast.makeText(UserActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    ReturnJson mydata4 = (ReturnJson) msg.obj;
                    // The dialog was opened by querynick before this request and is dismissed
                    // first.
                    dialog.dismiss();
                    if (tu.checkCode(UserActivity.this, mydata4)) {
                        Toast.makeText(UserActivity.this, "修改昵称成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    ReturnJson mydata8 = (ReturnJson) msg.obj;
                    if (tu.checkCode(UserActivity.this, mydata8)) {
                        //Gson解析
                        GetBack list = tu.fromJson(mydata8.getReturndata().toString(), GetBack.class);
                        //创建View
                        for (int i = 0; i < list.getAryList().size(); i++) {
                            // Each list item adds one row to each layout: layout1 gets the
                            // inlimitCash value and layout2 the outlimitCash value.
                            addView(layout1, "1", list, i);
                            addView(layout2, "2", list, i);
                        }
                    }
                    break;
            }
            return false;
        }
    }).get());

    /**
     * Builds one row in mylayout for item i: a title, a value and a divider below them. A sign of
     * "1" shows inlimitCash; any other sign shows outlimitCash.
     */
    private void addView(LinearLayout mylayout, String sign, GetBack list, int i) {
        //主布局
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        //标题
        TextView title = new TextView(this);
        title.setTextAppearance(this, R.style.Set_txt);
        title.setText(list.getAryList().get(i).getName());
        // Title and value rows are both 49 dp tall, converted to pixels by dp2px.
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tu.dp2px(this, 49)));
        title.setGravity(Gravity.CENTER);
        //数值
        TextView value = new TextView(this);
        value.setTextAppearance(this, R.style.Set_edit);
        LinearLayout.LayoutParams it = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tu.dp2px(this, 49));
        value.setGravity(Gravity.RIGHT);
        value.setLayoutParams(it);
        if (sign.equals("1")) {
            value.setText(list.getAryList().get(i).getInlimitCash());
        } else {
            value.setText(list.getAryList().get(i).getOutlimitCash());
        }
        //画线
        View divider = new View(this);
        // A 0.5 dp full-width line is added after each row.
        LinearLayout.LayoutParams iv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tu.dp2px(this, 0.5f));
        divider.setBackgroundColor(Color.parseColor("#EDEDED"));
        divider.setLayoutParams(iv);
        //加载数据
        layout.addView(title);
        layout.addView(value);
        //加载到页面
        mylayout.addView(layout);
        mylayout.addView(divider);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_call:
                intent = new Intent(Intent.ACTION_DIAL);
                // Dials the superior number stored from the detail reply; the dialer opens for
                // confirmation rather than placing the call.
                Uri data = Uri.parse("tel:" + tel);
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.user_back:
                intent = new Intent(this, MainActivity.class); //返回个人中心页面
                intent.putExtra("indexpage", "3");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.user_act:
                // Toggles between the two label states: the first press unlocks the nickname and
                // labels the button "完成", and the second press locks it again, restores "编辑" and
                // submits the nickname.
                if (u_edit.getText().equals("编辑")) {
                    u_nick.setFocusableInTouchMode(true);
                    u_nick.setFocusable(true);
                    u_nick.requestFocus();
                    u_edit.setText("完成");
                } else {
                    u_nick.setFocusable(false);
                    u_nick.setFocusableInTouchMode(false);
                    u_edit.setText("编辑");
                    querynick();
                }
                break;
            case R.id.user_image:
                // Opens the photo chooser; its result returns to onActivityResult with code 1 or
                // 2.
                ImgUtil.choicePhoto(this);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Code 1 crops the image at ImgUtil.imageUri, while code 2 crops the image URI
                    // returned by the gallery; both pass 1, 1 to startUCrop.
                    ImgUtil.startUCrop(this, ImgUtil.imageUri, 1, 1);
                    break;
                case 2:
                    //获取图片
                    if (data != null) {
                        try {
                            Uri uri = data.getData();
                            ImgUtil.startUCrop(this, uri, 1, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    // The cropped image is shown before the upload so the avatar changes at once.
                    Glide.with(this).load(resultUri).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(u_image);//将剪裁后的图片显示到UI上
                    // Opening, decoding or encoding failures are swallowed, and then no upload
                    // request is sent.
                    try (InputStream in = getContentResolver().openInputStream(resultUri)) {
                        Bitmap resizeBitmap = BitmapFactory.decodeStream(in);
                        String imgData = Base64Util.bitmapToBase64(resizeBitmap);//将剪裁后的图片转换为Base64
                        upImage(imgData);
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }
    }


    /**
     * 修改昵称
     */
    private void querynick() {
        dialog = tu.ProgressDialog(this);
        //设置传递参数
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        // Sends the current text of the nickname field.
        data.put("nickname", u_nick.getText());
        //网络交互加载数据
        tu.interquery("partner/modify", data, handler, 4);
    }


    /**
     * 修改头像
     */
    private void upImage(String url) {
        dialog = tu.ProgressDialog(this);
        //设置传递参数
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        // Adds a PNG data URI prefix to the encoded image before sending it.
        data.put("image", "data:image/png;base64," + url);
        //网络交互加载数据
        tu.interquery("partner/image", data, handler, 3);
    }

}
