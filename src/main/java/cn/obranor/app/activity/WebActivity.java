/*
 * Shows a remote page in a WebView, with a progress bar that tracks the load. onCreate inflates
 * the layout and looks up the views. init then builds the address from the launching intent and
 * loads it. After that it installs the link and progress handlers, configures encoding, caching
 * and storage, and reloads.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.layout.HeadLayout;

public class WebActivity extends CheckActivity {
    private HeadLayout head;
    private WebView wView;
    private Intent intent;
    /**
     * Appended to the app's internal files directory to form the application cache path set near
     * the end of init.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";
    private ProgressBar pg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        init();
    }

    private void initView(){
        head =(HeadLayout) findViewById(R.id.web_head);
        wView =(WebView) findViewById(R.id.web_detail);
        pg =(ProgressBar) findViewById(R.id.progressBar);
    }

    //初始化view
    private void init(){
        intent = getIntent();
        // 设置滚动条样式,0为不在滚动条首尾添加滚动区域，默认为0
        wView.setScrollBarStyle(0);
        // The launching intent supplies only the path under the fixed base address, in its "url"
        // extra.
        String committee_url = "https://api.example/" + intent.getStringExtra("url");
        wView.loadUrl(committee_url);
        wView.setWebViewClient(new WebViewClient()
        {
            //设备拨打手机
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never follows a link on its own: tel:
                // links are handed to the system as an ACTION_VIEW intent, http and https links
                // are loaded back into this same view, and any other scheme is dropped.
                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                }else if (url.startsWith("http:") || url.startsWith("https:") ) {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }
        });

        WebSettings set = wView.getSettings();
        //支持js
        set.setJavaScriptEnabled(true);
        //进度条
        wView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again and sets its position,
                // so each new navigation brings it back.
                if (newProgress == 100) {
                    // 网页加载完成
                    pg.setVisibility(View.GONE);
                } else {
                    // 加载中
                    pg.setVisibility(View.VISIBLE);
                    pg.setProgress(newProgress);
                }

            }
        });

        //设置编码
        set.setDefaultTextEncodingName("UTF-8");
        //设置缓存
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启DOM storage API 功能
        set.setDomStorageEnabled(true);
        //开启 database storage API功能
        set.setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        //设置Application caches缓存目录
        set.setAppCachePath(cacheDirPath);
        //开启 Application caches功能
        set.setAppCacheEnabled(true);
        // The first load started before the clients and settings above were applied, so reloading
        // fetches the page again under them.
        wView.reload();
    }

}
