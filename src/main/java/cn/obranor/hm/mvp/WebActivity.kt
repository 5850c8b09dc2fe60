/*
 * Shows a web page in a WebView. The title and URL come from the intent extras that
 * openWebActivity writes, under the two keys kept in the companion object.
 */
package cn.obranor.hm.mvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.obranor.hm.R

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

/**
 * Shows one web page under the given title.
 */
class WebActivity : BaseActivity<IPresenter>() {

    /**
     * No presenter is built, since the screen makes no requests of its own.
     */
    override fun getPresenter(): IPresenter? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title extra leaves an empty title.
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        setContentView(R.layout.dy_activity_web)
        val webView = findViewById<WebView>(R.id.web_view)
        // Scripts on the loaded page are allowed to run.
        webView.settings.javaScriptEnabled = true
        // Links open inside this screen instead of an outside browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        fun openWebActivity(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }
    }
}
