/*
 * Shows a course page in a WebView, with a progress bar and the page title in the header. The url
 * extra is used as it is when it starts with "http"; otherwise the fixed course base address is
 * put in front of it. The WebViewClient keeps http and https navigation inside the view, hands
 * tel: links to the system, and after each page load runs a script that fits images to the page
 * width. The WebChromeClient drives the progress bar and the title. The settings are applied after
 * the first loadUrl, so the closing reload loads the page again with them in effect.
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

import com.luck.picture.lib.tools.ScreenUtils;

public class CourseDetailActivity extends CheckActivity {
    private WebView wView;
    private ProgressBar pg;
    /**
     * Appended to the app's files directory to form the application cache path.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";
    private HeadLayout headLayout;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursedetail);
        wView=findViewById(R.id.course_detail);
        wView.setHorizontalScrollBarEnabled(false);
        pg=findViewById(R.id.progressBar);
        headLayout= findViewById(R.id.course_header);
        intent=getIntent();
        wView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        String url=intent.getStringExtra("url");
        //判断Url是不是网址格式
        if (url.indexOf("http")!=0){
            url="https://api.courses.example/"+url;
        }
        wView.loadUrl(url);
        wView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //跳转系统拨号界面实现拨号
                if (url.startsWith("tel:")) {
                    // Opens the number with ACTION_VIEW, so the system dial screen appears instead
                    // of the WebView loading it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else if (url.startsWith("http:") || url.startsWith("https:") ) {
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never loads a link by itself, so
                // links that are neither tel:, http: nor https: do nothing.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                int h=ScreenUtils.getScreenWidth(CourseDetailActivity.this);
                //遍历所有img节点，限制最大宽度为页面宽度并按比例调整高度
                view.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{" +
                        "var img = objs[i];       " +
                        "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                        "}" +
                        "})()");
                view.loadUrl("javascript:ResizeImages();");
            }
        });
        WebSettings settings = wView.getSettings();
        settings.setJavaScriptEnabled(true);
        wView.setWebChromeClient(new WebChromeClient() {
            // 进度变化时调用，返回的网页加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below 100 it is shown with the current value.
                if (newProgress == 100) {
                    pg.setVisibility(View.GONE);
                } else {
                    pg.setVisibility(View.VISIBLE);
                    pg.setProgress(newProgress);
                }
            }
            //返回Webview的标题
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                headLayout.setHeaderName(title);
            }
        });
        settings.setDefaultTextEncodingName("UTF-8");
        // LOAD_NO_CACHE fetches each page from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);// 开启DOM storage API 功能
        settings.setDatabaseEnabled(true);// 开启Database storage API 功能
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        settings.setUseWideViewPort(true);
        settings.setAppCachePath(cacheDirPath);// 设置Application caches缓存目录
        settings.setAppCacheEnabled(true);// 开启 Application Caches 功能
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // loadUrl ran before JavaScript, storage and the other settings were set, so reloading
        // loads the page again with all of them in effect.
        wView.reload();
    }
}
