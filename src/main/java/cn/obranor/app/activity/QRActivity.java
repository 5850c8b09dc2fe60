/*
 * Shows a web page in a WebView and lets the user share a screenshot of it. The page address is a
 * fixed base followed by the "url" extra, and a progress bar follows the loading progress.
 * Pressing share first runs screenShot, which copies the window's drawing cache, crops off the
 * header band and writes the result as screenshot.png in the external cache directory. share then
 * passes that file's path to OnekeyShare. The shotSaved flag links the two steps, so sharing only
 * starts when the file was written during that same click.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRActivity extends CheckActivity implements View.OnClickListener {
    private WebView wView;
    private ProgressBar pg;
    private LinearLayout qr_layout;
    private Intent intent;
    /**
     * Appended to the files directory path in initData to form the web app cache path.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache"; // web缓存目录
    /**
     * Written only by screenShot and read by onClick right after that call returns.
     */
    private boolean shotSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        // initView must run before init, because init pads qr_layout and initData uses wView and
        // pg.
        initView();
        init();


    }

    private void initView() {
        qr_layout = (LinearLayout) findViewById(R.id.qr_header);
        wView = (WebView) findViewById(R.id.qr_detail);
        pg = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.qr_share).setOnClickListener(this);
        findViewById(R.id.qr_back).setOnClickListener(this);
    }

    private void init() {
        // getIdentifier returns 0 when the resource does not exist, so the padding step is skipped
        // on such devices.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // Pushes the header down by the status bar height in pixels, so its content sits below
            // the status bar.
            qr_layout.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
        }
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qr_back:
                finish();
                break;
            case R.id.qr_share:
                screenShot();
                // share reads the PNG back from disk, so it runs only when this click's capture
                // wrote the file.
                if (shotSaved) {
                    share();
                }
                break;
        }
    }

    private void screenShot() {
        // Reset first so that a failed capture cannot reuse an earlier success.
        shotSaved = false;
        View view = getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache is read below.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        int width = getWindow().getDecorView().getRootView()
                .getWidth();
        int height = getWindow().getDecorView().getRootView()
                .getHeight();
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int i;
        if (resourceId > 0) {
            // The crop offset is the tu.dp2px value for 64 plus the status bar height. For
            // example, 192 + 72 gives i = 264, so the bitmap covers rows 264 to height-1.
            i = tu.dp2px(QRActivity.this, 64) + getResources().getDimensionPixelSize(resourceId);
        } else {
            // With no status bar resource nothing is cropped, and the whole window is saved.
            i = 0;
        }
        // Copies the region from row i down to the bottom; this needs height - i to be greater
        // than 0.
        Bitmap bmps = Bitmap.createBitmap(view.getDrawingCache(), 0, i, width, height - i);

        if (bmps != null) {
            FileOutputStream fos = null;
            try {
                // A fixed name, so each share overwrites the last file; share builds the same
                // path.
                File scFile = new File(getExternalCacheDir(), "screenshot.png");
                // createNewFile returns false when the file already exists; that is fine, because
                // FileOutputStream truncates it anyway.
                scFile.createNewFile();
                fos = new FileOutputStream(scFile);
                bmps.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // Reached only when compress, flush and close all finish without an IOException.
                shotSaved = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream as well when an exception is thrown before the close inside
                // the try.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Only the image path carries content; the title, text, URL and comment are all null.
     */
    private void share() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        //title标题
        oks.setTitle(null);
        //titleUrl是标题的网络链接
        oks.setTitleUrl(null);
        //text是分享文本
        oks.setText(null);
        //imagePath是图片的本地路径
        oks.setImagePath(new File(getExternalCacheDir(), "screenshot.png").getPath());
        oks.setUrl(null);
        //comment是对这条分享的评论
        oks.setComment(null);
        //启动分享
        oks.show(QRActivity.this);
    }

    /**
     * If the "url" extra is missing, string concatenation appends the text "null" to the base.
     */
    private void initData() {
        intent = getIntent();
        wView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //加载需要显示的网页
        String url = "https://api.app.example/" + intent.getStringExtra("url");
        // The page starts loading before the clients and settings are set; the reload at the end
        // loads it again with them in effect.
        wView.loadUrl(url);
        Log.d("WebView", "initData: " + url);
        //覆写shouldOverrideUrlLoading法使页面在加载的时候不会弹出浏览器
        wView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the navigation is handled here, and the loadUrl
                // call above keeps it inside this view.
                return true;
            }
        });
        //启用支持javascript
        WebSettings setting = wView.getSettings();
        setting.setJavaScriptEnabled(true);
        wView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows the bar and moves it to that
                // percentage.
                if (newProgress == 100) {
                    pg.setVisibility(View.GONE);
                } else {
                    pg.setVisibility(View.VISIBLE);
                    pg.setProgress(newProgress);
                }
            }
        });

        setting.setDefaultTextEncodingName("UTF-8");
        // 不使用缓存，总是从网络加载
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 应用可以有数据库
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);


        // The cache path is the files directory plus "/webcache".
        setting.setAppCachePath(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        setting.setAppCacheEnabled(true);
        // Reloads after all configuration, so JavaScript, DOM storage and the no-cache mode apply
        // to the page.
        wView.reload();
    }
}
