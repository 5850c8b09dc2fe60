/*
 * Displays the activation code from the "sn" intent extra and a QR code rendered from the "url"
 * extra. init reads both extras, and generateBitmap encodes the URL with ZXing's QRCodeWriter into
 * a 200x200 bitmap shown in pb_img.
 */
package cn.obranor.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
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

public class PlaybillActivity extends CheckActivity{
    private TextView pb_sn;
    private ImageView pb_img;
    private String sn,url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playbill);
        initView();
        init();
    }

    private void initView(){
        pb_sn = (TextView)findViewById(R.id.pb_sn);
        pb_img = (ImageView)findViewById(R.id.pb_img);
    }

    private void init(){
        intent = getIntent();
        sn = intent.getStringExtra("sn");
        url = intent.getStringExtra("url");
        pb_sn.setText("激活码："+sn);
        pb_img.setImageBitmap(generateBitmap(url,200,200));
    }

    /**
     * Encodes content as a UTF-8 QR code at the given size and copies each module into one pixel;
     * if encoding throws WriterException, the trace is printed and null is returned.
     */
    private Bitmap generateBitmap(String content, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, String> hst = new HashMap<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

        try {
            BitMatrix encode = qrCodeWriter.encode(content,
                    BarcodeFormat.QR_CODE, width, height, hst);

            int[] pixels = new int[width * height];

            for(int y = 0; y < height; y++){
                for(int x = 0; x < width; x++){
                    if(encode.get(x, y)){
                        // RGB_565 keeps no alpha, so 0x00000000 shows as black and 0xffffffff as
                        // white; pixels are row-major, e.g. x=3, y=2 at width 200 lands at index
                        // 403.
                        pixels[y * width + x] = 0x00000000;
                    }else{
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // Offset 0 and a stride equal to width match the row-major layout filled above.
            return Bitmap.createBitmap(pixels, 0, width,
                    width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}
