/*
 * A dialog that pages through a list of banners one at a time, loading each thumbnail into a cover
 * image with Coil. setBanner replaces the list and resets to the first item, and onCreate does the
 * same reset when the dialog is created. The current position is shared state that showNextImage
 * advances. Clicking the cover opens that banner's page in WebActivity, then either advances or,
 * on the last banner, dismisses.
 */
package cn.obranor.hm.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.WebActivity
import cn.obranor.hm.mvp.bean.BannerBean
import cn.obranor.hm.util.ToolUtil

import coil.load

class BannerDialog(context: Context) : Dialog(context, R.style.MessageDialog) {

    private val mData by lazy { ArrayList<BannerBean>() }

    private var mCurrentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dy_dialog_home_banner)
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { dismiss() }
        // Dismisses, then after 300 ms shows the dialog again and advances, so it reappears with
        // the next banner.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            dismiss()
            Handler().postDelayed({
                show()
                showNextImage()
            }, 300L)
        }
        findViewById<ImageView>(R.id.iv_cover).setOnClickListener {
            // The size check covers an empty list, where the click does nothing.
            if (mData.size > mCurrentIndex) {
                mData[mCurrentIndex]?.let {
                    WebActivity.openWebActivity(context, it.title ?: "", it.url ?: "")
                    // With 3 banners, a click at index 2 dismisses instead of advancing.
                    if (mCurrentIndex < (mData.size - 1)) {
                        showNextImage()
                    } else {
                        dismiss()
                    }
                }
            }
        }
        // Starts at the first banner each time the dialog is created.
        mCurrentIndex = 0
        showImage(mCurrentIndex)
        val window = window!!
        val params = window.attributes
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The dialog is 70% of the screen width, so a 1080 px screen gives 756 px.
        params.width = (ToolUtil.getScreenWidth(context) * 0.7f).toInt()
        window.attributes = params
        setCanceledOnTouchOutside(false)
    }

    private fun showNextImage() {
        mCurrentIndex += 1
        showImage(mCurrentIndex)
    }

    private fun showImage(index: Int) {
        if (mData.size > index) {
            mData[index]?.let {
                val cover = findViewById<ImageView>(R.id.iv_cover)
                cover?.load(it.thumb ?: "") {
                    crossfade(true)
                }
            }
        }

        // The next button is hidden when no item follows this index: with 3 items, index 2 gives 3
        // <= 3, so it is invisible.
        if (mData.size <= index + 1) {
            findViewById<TextView>(R.id.tv_next)?.visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_next)?.visibility = View.VISIBLE
        }
    }

    /**
     * Copies the given list, leaves it empty on null or empty input, and returns this for
     * chaining.
     */
    fun setBanner(data: List<BannerBean>?): BannerDialog {
        mData.clear()
        if (!data.isNullOrEmpty()) {
            mData.addAll(data)
        }
        mCurrentIndex = 0
        showImage(mCurrentIndex)
        return this
    }
}
