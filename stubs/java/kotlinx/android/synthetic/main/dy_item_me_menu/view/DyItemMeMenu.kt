// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout dy_item_me_menu
// (kotlinx.android.synthetic.main.dy_item_me_menu.view): each finds its view by id (the views are in
// the layout, hence non-null).
package kotlinx.android.synthetic.main.dy_item_me_menu.view

import android.view.View
import android.widget.TextView

import cn.obranor.hm.R

val View.tv_menu: TextView get() = findViewById<TextView>(R.id.tv_menu)!!
