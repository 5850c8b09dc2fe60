/*
 * Converts bitmaps to and from Base64 text and frees bitmap memory. The encoder writes JPEG at
 * quality 30, so passing a bitmap through bitmapToBase64 and then base64ToBitmap gives a lossy
 * copy, not the original pixels.
 */
package cn.obranor.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {

    /**
     * 释放bitmap的内存
     */
    public static void gcBitmap(Bitmap bitmap) {
        // The isRecycled check keeps a bitmap from being recycled twice; after this call the
        // bitmap can no longer be drawn, so callers must drop their reference to it.
        if (null !=bitmap && !bitmap.isRecycled()){
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * 将Bitmap转换成base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 30 of 100 gives up image detail in exchange for a much shorter Base64
                // string.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
            // A null bitmap skips encoding and returns null.
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException is caught.
        return null;
    }

    /**
     * 将base64转换成bitmap图片
     * @param string base64字符串
     * @return bitmap
     */
    public static Bitmap base64ToBitmap(String string) {
        byte[] bitmapArray;
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        bitmapArray = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

}
