/*
 * Shows a QR code for a fixed payment link and a fixed amount, and saves a composed payment image
 * on demand. onCreate wires the views, then init encodes the code string into a 200 by 200 bitmap
 * for the on-screen image. A tap on the save button starts a new thread. That thread calls
 * addQrcode, which draws a larger, cropped QR code and the money text onto a background resource,
 * and passes the result to tu.saveBitmap. The money and code fields set in init are read again by
 * addQrcode, so init must run first.
 */
package cn.obranor.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class PayCodeActivity extends CheckActivity implements View.OnClickListener {

    private String money;
    private String code;
    private ImageView pc_code;
    private TextView  pc_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paycode);

        // initView must come first because init writes into pc_code.
        initView();
        init();
    }

    private void initView() {
        pc_code = findViewById(R.id.pc_code);
        pc_money = findViewById(R.id.pc_money);

        findViewById(R.id.pc_btn).setOnClickListener(this);
    }

    private void init() {
        intent = getIntent();
        money = "￥"+"1200.00";
        code = "www.163.com";
        // The size is in raw pixels here, not scaled by density as it is in addQrcode.
        Bitmap bitmap = generateBitmap(code, 200, 200);
        pc_code.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pc_btn:
                Thread h = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A Looper is prepared on this worker thread so that code run by
                        // saveBitmap can post to it; Looper.loop below then blocks until the
                        // delayed quit fires.
                        Looper.prepare();
                        // The file name adds a random double in [0, 100), for example
                        // codeimg42.17..., so repeated saves usually get distinct names.
                        tu.saveBitmap(PayCodeActivity.this, addQrcode(), "codeimg" + Math.random() * 100);
                        // Ends the loop once the toast that saveBitmap shows has had its time, so the thread ends.
                        final Looper looper = Looper.myLooper();
                        new Handler(looper).postDelayed(looper::quitSafely, 4000);
                        Looper.loop();
                    }
                });
                // Each tap starts its own thread, so quick repeated taps save several images in
                // parallel.
                h.start();
                break;
        }
    }


    /**
     * 添加二维码的水印
     */
    private Bitmap addQrcode() {
        float density = getResources().getDisplayMetrics().density;
        String qrcode = code;//二维码水印内容
        // The code is sized in dp, so at density 2 it is 360 by 360 pixels.
        Bitmap Qrcode = generateBitmap(qrcode, Math.round(180f * density), Math.round(180f * density));
        Bitmap Paycode = BitmapFactory.decodeResource(getResources(), R.mipmap.codebg, null);
        // Trims 30 pixels of border from each side; at density 2 this leaves a 300 by 300 square
        // taken from (30, 30).
        Bitmap Cutcode = Bitmap.createBitmap(Qrcode, 30, 30, Qrcode.getWidth() - 60, Qrcode.getHeight() - 60);
        // 创建画布
        Bitmap newb = Bitmap.createBitmap(Paycode.getWidth(), Paycode.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawColor(Color.WHITE);
        // 在画布上绘出要加水印的原图
        Rect src = new Rect(0, 0, Paycode.getWidth(), Paycode.getHeight());// 要加水印的原图大小
        Rect dst = new Rect(0, 0, Paycode.getWidth(), Paycode.getHeight());
        cv.drawBitmap(Paycode, src, dst, null);// 在 0，0坐标开始画入原图

        // 金额文字区域的白色底块
        Paint trop = new Paint();
        trop.setStyle(Paint.Style.FILL);
        trop.setColor(Color.WHITE);
        // Fixed pixel coordinates, not scaled by density; the block's centre is (500, 450), and
        // both text lines are placed from it.
        RectF rec = new RectF(200, 300, 800, 600);
        cv.drawRect(rec, trop);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        paint.setTextSize((int) (20f * density));
        paint.setColor(Color.rgb(52, 52, 52));
        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text box vertically on rec: half the text height minus the part below the
        // baseline, added to centerY.
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + rec.centerY();
        cv.drawText("" + money + "", rec.centerX(), baseline, paint);// 画入文字坐标，具体位置可自己调整
        paint.setTextSize((int) (10f * density));
        // The label is drawn at half the amount's size, 100 pixels above the amount's baseline.
        cv.drawText("待付款金额", rec.centerX(), baseline -100f, paint);// 画入文字坐标，具体位置可自己调整
        src = new Rect(0, 0, Cutcode.getWidth(), Cutcode.getHeight());// 裁剪后二维码的大小
        // Centres the cropped code horizontally with its top edge 138 dp down, so at density 2 the
        // 300 pixel square spans y 276 to 576.
        dst = new Rect((Paycode.getWidth() - Cutcode.getWidth()) / 2, Math.round(138f * density), (Paycode.getWidth() - Cutcode.getWidth()) / 2 + Cutcode.getWidth(), Math.round(138f * density) + Cutcode.getHeight());
        cv.drawBitmap(Cutcode, src, dst, null);// 水平居中画入二维码
        return newb;
    }

    /**
     * 生成二维码图片
     *
     * @param content 内容
     * @param width   宽度
     * @param height  高度
     * @return 二维码图片
     */
    private Bitmap generateBitmap(String content, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One int per pixel in row-major order, so bit (j, i) of the matrix lands at index i *
            // width + j.
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (encode.get(j, i)) {
                        // RGB_565 stores no alpha, so this zero value shows as black, and set
                        // modules come out black on white.
                        pixels[i * width + j] = 0x00000000;
                    } else {
                        pixels[i * width + j] = 0xffffffff;
                    }
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when encoding fails, so callers receive null in that case.
        return null;
    }
}
