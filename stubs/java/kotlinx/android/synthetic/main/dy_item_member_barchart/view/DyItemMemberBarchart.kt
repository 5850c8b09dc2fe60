// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout dy_item_member_barchart
// (kotlinx.android.synthetic.main.dy_item_member_barchart.view): each finds its view by id (the views
// are in the layout, hence non-null).
package kotlinx.android.synthetic.main.dy_item_member_barchart.view

import android.view.View
import android.widget.TextView

import cn.obranor.hm.R

val View.view_bar: View get() = findViewById<View>(R.id.view_bar)!!
val View.tv_date: TextView get() = findViewById<TextView>(R.id.tv_date)!!
val View.tv_value: TextView get() = findViewById<TextView>(R.id.tv_value)!!
