/*
 * Helpers for an Android app: unit and screen-size conversions, MD5 hashing, bitmap cropping and
 * saving, dialogs, an on-screen number keypad, a resend countdown, number formatting and
 * form-encoded POST calls. Every request helper URL-encodes a map, posts it through HttpUtil,
 * parses the reply with Gson and posts the parsed object to the caller's Handler under the
 * caller's `what` code, or `what` 0 on a network error. Server replies are then usually passed to
 * checkCode, which accepts the success code, forces logout on the kicked-off code and toasts the
 * message otherwise. The keypad keeps its progress in the instance fields keytmp and editint, so
 * one ToolUtil instance carries that state from dialog to dialog.
 */
package cn.obranor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.R;
import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.inter.HttpCallbackListener;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.WxJson;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用工具类
 */

public class ToolUtil {

    /**
     * Log tag for interquery; requestPOSTV5 logs under the literal "TAG" instead.
     */
    public static final String TAG = "ToolUtil";

    //将dp像素转换为px像素
    public int dp2px(Context context, float dpValue) {
        // Multiplies by density and adds 0.5 so positive values round to nearest, e.g. 3.3dp at
        // density 3 gives 9.9 + 0.5 = 10.4, so 10px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //将px像素转换为dp像素
    public int px2dp(Context context, float pxValue) {
        // Inverse of dp2px with the same rounding, e.g. 10px at density 3 gives 3.33 + 0.5, so
        // 3dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    //获取屏幕宽度
    public int getScreenWidth(Context context) {
        // Reads the full pixel metrics of the default display into a fresh DisplayMetrics and
        // returns its width.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    //获取屏幕高度
    public int getScreenHeight(Context context){
        // Same lookup as getScreenWidth, returning the pixel height instead.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    //View移动动画
    public void viewanimation(View targetview, float xstart, float xstop){
           // The animation slides the view horizontally from xstart to xstop over 250 ms, and
           // fillAfter keeps it drawn at the end position once the animation stops.
           LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(targetview.getLayoutParams());
           linearParams.setMargins((int) xstart,0,0,0);
          //X方向从xstart平移到xstop，Y方向不动
         final TranslateAnimation animation = new TranslateAnimation(xstart, xstop, 0, 0);
              animation.setDuration(250);//设置动画持续时间
              animation.setFillAfter(true);
          targetview.startAnimation(animation);
    }

    //获取md5加密数据
    public String md5(String string) {
        // Empty or null input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
            // string.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0–255; a one-digit result such as
                // "a" for 0x0a is padded to "0a" so every byte takes two characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 二维码图片，左上角图片裁剪
     */
    public Bitmap cropBitmap(Bitmap bitmap) {
        // Keeps a half-size block starting a tenth in from the top-left corner, e.g. a 1000x800
        // bitmap yields the 500x400 area starting at (100, 80).
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        /** x开始的坐标 y开始的坐标 要截的宽度 要截的高度 */
        return Bitmap.createBitmap(bitmap, w / 10, h / 10, w / 2, h / 2, null, false);
    }

    //发送验证参数
    public void getsafety(String id,String code, String typeid, final Handler handler, final int what){
        // The typeid, id and code arguments are sent as the type, id and token fields; the reply
        // reaches the handler under the caller's what.
        String url="system/safety";
        Map<String,Object> login =new HashMap<String,Object>();
        login.put("type",typeid);
        login.put("id",id);
        login.put("token",code);
        interquery(url,login,handler,what);
    }

    //获取短信验证码
    public void getcode(String mobile, int action, final Handler handler){
        // The reply always arrives under what 5, so the caller's handler must treat 5 as the
        // code-sent result.
        String url="system/mobilecode";
        Map<String,Object> login =new HashMap<String,Object>();
        login.put("type",action);
        login.put("mobile",mobile);
        interquery(url,login,handler,5);
    }

    //获取APP的VersionCode和VersionName
    public String[] getVersionInfo(Context context){
        // Index 0 holds versionCode as text and index 1 versionName; both stay null when the
        // package lookup fails.
        String[] Version = new String[2];
        PackageManager manager = context.getPackageManager();
        String packname = context.getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packname, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            Version[0] = String.valueOf(info.versionCode);
            Version[1] = info.versionName;
        }
        return Version;
    }

    /**
     * Returns true only for the success code "000000"; every other code shows a toast and returns
     * false, so callers should act on the reply only when it returns true.
     */
    public boolean checkCode(Context vcontext,ReturnJson vjson){
        boolean code= false;
        switch (vjson.getCode()){
            case "000000":
                code= true;
                break;
            // Forced-logout path: it casts the context to Activity for the transition and finish
            // calls, so here the caller must pass an Activity.
            case "000012": //已被迫下线
                Toast.makeText(vcontext , R.string.app_logout, Toast.LENGTH_SHORT).show();
                // Clearing the whole UserInfo preferences file drops the stored login before the
                // login screen opens.
                SharedPreferences sp = vcontext.getSharedPreferences("UserInfo",0);
                SharedPreferences.Editor editor =sp.edit();
                editor.clear();//清除缓存数据
                editor.commit();
                //自动注销退回登录界面
                Intent intent = new Intent(vcontext  , LoginActivity .class);
                // NEW_TASK lets the login screen start even when the context is not an Activity's
                // own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                vcontext.startActivity(intent);
                //设置登录页面跳转动效
                ((Activity)vcontext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                ((Activity)vcontext).finish();//销毁原页面
                break;
            default:
                Toast.makeText(vcontext , vjson.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
        return code;
    }
    //更新提示框
    public void showConfirmDialog(final Context vcontext, String tile, final String weburl) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(vcontext);
        View view = LayoutInflater.from(vcontext).inflate(R.layout.item_confirm, null);
        builder.setView(view);
        // show() creates and displays the dialog, so its window exists for the background call
        // that follows.
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        TextView dialog_til = (TextView) view.findViewById(R.id.dialog_til);
        TextView dialog_yes = (TextView) view.findViewById(R.id.dialog_yes);
        TextView dialog_no = (TextView) view.findViewById(R.id.dialog_no);
        dialog_til.setText(tile);
        dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm dismisses the dialog and opens weburl with a VIEW intent, leaving the system to
        // pick a handler for the address.
        dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url= Uri.parse(weburl);
                intent.setData(content_url);
                vcontext.startActivity(intent);
            }
        });
    }
    //保存图片
    public void saveBitmap(Context vcontext,Bitmap showQrscan,String namefile){
        String strFileName;
        // Devices whose brand string matches the one below save into DCIM/Camera, all others
        // straight into DCIM; any file already at that path is deleted first.
        if (Build.BRAND.equals("Xiaomi")){
            strFileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + namefile;
        }else {
            strFileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + namefile;
        }
        File file = new File(strFileName);
        if(file.exists()){
            file.delete();
        }
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(file);
            // Writes at JPEG quality 100 and, only if compression succeeds, also inserts the
            // bitmap into the MediaStore images table.
            if(showQrscan.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();
                //insert the images to system gallery
                MediaStore.Images.Media.insertImage(vcontext.getContentResolver(), showQrscan, strFileName, null);
            }
        }catch (FileNotFoundException e) {
            // On either exception a failure toast is shown and the method returns before the scan
            // broadcast and success toast.
            e.printStackTrace();
            Toast.makeText(vcontext, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(vcontext, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //发送广播通知图库更新。
        vcontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strFileName)));
        // The media-scan broadcast before this toast asks the gallery to index the new file path.
        Toast.makeText(vcontext, "已保存到相册", Toast.LENGTH_SHORT).show();
    }

    /**
     * Digits typed in single-box mode; shared across dialogs from the same instance.
     */
    private String keytmp="";
    /**
     * Index of the next empty box in multi-box mode; it is set back to 0 each time a keypad is
     * shown.
     */
    private int editint=0;
    //弹出数字键盘的code,查看底部键盘要注意activity的android:windowSoftInputMode
    public BottomSheetDialog showKeyboardDialog(final Context vcontext, final TextView[] numberreset){
        //创建数字键盘
        final BottomSheetDialog keyboardDialog = new BottomSheetDialog(vcontext);
        // The keys array holds the ten digits at indexes 0–9, the dot at 10 and close at 11; only
        // indexes 0–9 get the digit handler, and close dismisses the dialog.
        View Viewkeyboard  = LayoutInflater.from(vcontext).inflate(R.layout.item_keyboard, null);//使用自定义布局
        final RelativeLayout del_key =Viewkeyboard.findViewById(R.id.key_del);
        final TextView[] keyboards ={Viewkeyboard.findViewById(R.id.key_zero),Viewkeyboard.findViewById(R.id.key_one),Viewkeyboard.findViewById(R.id.key_two),Viewkeyboard.findViewById(R.id.key_three),
                Viewkeyboard.findViewById(R.id.key_four),Viewkeyboard.findViewById(R.id.key_five),Viewkeyboard.findViewById(R.id.key_six),
                Viewkeyboard.findViewById(R.id.key_seven),Viewkeyboard.findViewById(R.id.key_eight),Viewkeyboard.findViewById(R.id.key_nine),Viewkeyboard.findViewById(R.id.key_dot),Viewkeyboard.findViewById(R.id.key_close)};
        keyboards[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardDialog.dismiss();
            }
        });
        //如果只要求一个输入框直接把数据传过来，避免多次的参数传递
        if (numberreset.length == 1){keytmp = numberreset[0].getText().toString();}
        // With several boxes each digit fills the next box, stopping after six, so such an array
        // needs six boxes; with one box the digit is appended to keytmp, which starts from that
        // box's current text, e.g. "12" plus 3 shows "123".
        for(int i=0;i<10;i++){
            keyboards[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView keybox = (TextView) v;
                    if (numberreset.length>1 && editint<6){
                        numberreset[editint].setText(keybox.getText());
                        editint++;
                    }else if (numberreset.length == 1){ //在字符串末尾追加输入的数字
                        keytmp += keybox.getText();
                        numberreset[0].setText(keytmp);
                    }
                }
            });
        }
        del_key.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Delete steps editint back and clears that box, or in single-box mode drops the
                // last character, e.g. "123" becomes "12"; at zero boxes or empty text it does
                // nothing.
                if (numberreset.length >1  && editint>0){
                    editint--;
                    numberreset[editint].setText("");
                }else if (numberreset.length==1 && keytmp.length() >0){ //在字符串中截取最后一位之前的字符
                    keytmp = keytmp.substring(0, keytmp.length() - 1);
                    numberreset[0].setText(keytmp);
                }
            }
        });
        // Dim amount 0 keeps the screen behind the bottom sheet undimmed.
        keyboardDialog.getWindow().setDimAmount(0); // 去掉Dialog的遮罩
        // 下面这种 就可以自定义键盘布局
        keyboardDialog.setContentView(Viewkeyboard);//setContentView(模态窗布局)，避免衍生父类的dialog样式
        keyboardDialog.show();//显示底部键盘框
        //将editint置零，以便后续重新设置输入框
        editint=0;
        // Because clicks only arrive after this method returns, resetting editint just above still
        // makes each new keypad start at the first box.
        return  keyboardDialog;
    }

    /** 验证码按钮倒计时，60秒后可重新获取 **/
    public void CountDown(final  Context vcontext ,final TextView getcode){
        // Runs 60 s with a tick each second; the button stays disabled and shows whole seconds
        // left, e.g. 59500 ms shows 59, until onFinish re-enables it.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getcode.setEnabled(false);
                getcode.setTextColor(vcontext.getResources().getColor(R.color.line_color));
                getcode.setText("已发送("+millisUntilFinished / 1000 +")");
            }
            @Override
            public void onFinish() {
                getcode.setEnabled(true);
                getcode.setTextColor(vcontext.getResources().getColor(R.color.maincolor));
                getcode.setText("重新获取");
            }
        }.start();
    }

    //List 转换为指定符号拼接字符串
    public String listToString(List list, char separator) {
        // Appends every element and a separator, then drops the trailing separator, e.g. [a, b]
        // with ',' builds "a,b," and returns "a,b"; an empty list returns "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        if (sb.length() == 0) {
            return "";
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    public AlertDialog ProgressDialog(final Context vcontext){
        final AlertDialog.Builder builder = new AlertDialog.Builder(vcontext);
        View view = LayoutInflater.from(vcontext).inflate(R.layout.item_progress, null);
        builder.setView(view);
        AlertDialog dialog1 = builder.show();
        dialog1.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        // The window is sized to a 50dp square after show(), using dp2px for the current density.
        dialog1.getWindow().setLayout(dp2px(vcontext,50),dp2px(vcontext,50));
        return dialog1;
    }

    //支付后台查询接口 post请求
    public void payquery(Map<String, Object> map, final Handler handler, final int what){
        // Builds key=value pairs joined by '&'; String.valueOf turns a null value into the text
        // "null".
        StringBuilder postData = new StringBuilder();
        for(String key : map.keySet()){
            try {
                postData.append(key).append("=").append(URLEncoder.encode(String.valueOf(map.get(key)), "utf-8")).append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes the trailing '&', so the map must hold at least one entry or this index is -1
        // and deleteCharAt throws.
        postData.deleteCharAt(postData.length()-1);
        HttpUtil.sendHttpPostRequest("https://api.payapp.example/v4/alipay", postData.toString(), new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Message message=new Message();
                //1、利用gson解析方法
                Gson gson=new Gson();
                // Unlike interquery, the reply is parsed as WxJson.
                WxJson json=gson.fromJson(response,WxJson.class);
                //传递给主线程，以what区分
                message.what = what;
                message.obj=json;
                handler.sendMessage(message);
            }
            @Override
            public void onError(Exception e) {
                Message message=new Message();
                // What 0 marks a network failure with no object attached, so callers should not
                // use 0 as their own request code.
                message.what = 0;
                handler.sendMessage(message);
            }
        });
    }

    //POST请求方式后台查询接口
    public void interquery(String  path, Map<String, Object> map, final Handler handler, final int what){
        // Path is appended to the v4 base address, e.g. "system/safety" from getsafety.
        String weburl="https://api.payapp.example/v4/"+path;
        StringBuilder postData = new StringBuilder();
        for(String key : map.keySet()){
            try {
                postData.append(key).append("=").append(URLEncoder.encode(map.get(key).toString(), "utf-8")).append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // As in payquery, an empty map leaves nothing to delete and this throws.
        postData.deleteCharAt(postData.length()-1);
        Log.d(TAG, "request url: " + weburl);
        Log.d(TAG, "request param: " + map.keySet());
        HttpUtil.sendHttpPostRequest(weburl, postData.toString(), new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Log.d(TAG, "onFinish: " + response);
                Message message=new Message();
                //1、利用gson解析方法
                Gson gson=new Gson();
                // Parsed with a plain Gson, so JSON nulls stay null here, unlike the fromJson
                // helper below.
                ReturnJson json=gson.fromJson(response,ReturnJson.class);
                //传递给主线程，以what区分
                message.what = what;
                message.obj=json;
                handler.sendMessage(message);
            }
            @Override
            public void onError(Exception e) {
                Message message=new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        });
    }
    //请求后台v5接口
    public void requestPOSTV5(String  path, Map<String, Object> map, final Handler handler, final int what){
        // Same flow as interquery but against the v5 base address, and both the reply and any
        // error are logged with the full URL.
        final String weburl="https://api.payapp.example/v5/"+path;
        StringBuilder postData = new StringBuilder();
        for(String key : map.keySet()){
            try {
                postData.append(key).append("=").append(URLEncoder.encode(map.get(key).toString(), "utf-8")).append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        postData.deleteCharAt(postData.length()-1);
        HttpUtil.sendHttpPostRequest(weburl, postData.toString(), new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Log.d("TAG", weburl+" onFinish: " + response);
                Message message=new Message();
                //1、利用gson解析方法
                Gson gson=new Gson();
                ReturnJson json=gson.fromJson(response,ReturnJson.class);
                //传递给主线程，以what区分
                message.what = what;
                message.obj=json;
                handler.sendMessage(message);
            }
            @Override
            public void onError(Exception e) {
                Log.d("TAG", weburl+" onError: " + e);
                Message message=new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        });
    }

    //全局处理json格式错误
    public  <T> T  fromJson(String json, Class<T> classz) throws JsonSyntaxException {
        // A new Gson is built per call with the factory below, so every String field that is JSON
        // null comes back as "" rather than null.
        final GsonBuilder builder = new GsonBuilder();
        //注册适配器
        builder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>());
        Gson gson = builder.create();
        return gson.fromJson(json,classz);
    }
    //避免null数据进行自定义适配器，单个单个的敲代码，不利于统一的拓展
    private class StringNullAdapter extends TypeAdapter<String> {
        /**
         * A JSON null is consumed with nextNull before returning "", so the reader moves past it;
         * any other token is read with nextString.
         */
        @Override
        public String read(JsonReader reader) throws IOException {
            // 读取一个下一个json类型的值,作为String.
            // 先判断类型，如果是null，就返回""
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }
        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            // 如果value是null的话就输出null
            if (value == null) {
                // Writing keeps a null String as JSON null, so only reading maps null to "".
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
    //拓展策略，自定义Factory，适配所有String类中参数缺失客户端接受处理
    private class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        /**
         * Returning null for every type except String makes Gson fall back to its default adapters
         * for those types.
         */
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            @SuppressWarnings("unchecked")
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    //金额保留两位小数格式化
    public String moneyformat(Float money){
        // Pattern "0.00" always gives two decimals and at least one integer digit, e.g. 5 gives
        // "5.00" and 3.456 gives "3.46".
        return new DecimalFormat( "0.00").format(money);
    }
    //文字金额补齐为两位小数
    public String stringformat(String money){
        // Pads text amounts to two decimals by its dot position: "12.5" has the dot at index 2 and
        // length 4, so it gets a "0" to become "12.50".
        if(money.indexOf(".")>0){
            String tmpf;
            // One digit after the dot gets a zero; two or more digits, e.g. "12.345", are returned
            // unchanged.
            if(money.length()-2 == money.indexOf(".")){
                tmpf= money+"0";
            }else {tmpf=money;}
            return  tmpf;
        }else{
            // Text with no dot, e.g. "12", gets ".00" appended.
            return  money+".00";
        }
    }
}
