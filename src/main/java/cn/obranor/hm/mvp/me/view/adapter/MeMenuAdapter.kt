/*
 * Shows each menu entry as a label with its icon drawn above the text, and passes taps on an entry
 * to the listener that is set. Binding reads the row's item from the base adapter's data list, and
 * the click handler reuses that same item, so a tap reports the entry shown in that row.
 */
package cn.obranor.hm.mvp.me.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.obranor.hm.R
import cn.obranor.hm.mvp.bean.MeMenuBean

import com.wareroom.lib_base.ui.adapter.BaseAdapter

import kotlinx.android.synthetic.main.dy_item_me_menu.view.*

/**
 * 我的- 菜单列表
 */
class MeMenuAdapter : BaseAdapter<MeMenuBean, MeMenuAdapter.MenuViewHolder>() {

    // Read when a tap happens, not when the row is bound, so it can be set or replaced after rows
    // are shown; null means taps do nothing.
    var onMenuClickListener: OnMenuClickListener? = null

    interface OnMenuClickListener {
        fun onMenuClick(menuBean: MeMenuBean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.dy_item_me_menu, parent, false)
        return MenuViewHolder(view)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        var menuBean: MeMenuBean? = null
        // A position past the end of the list leaves menuBean null, and the row is blanked below.
        if (mData != null && position < mData.size) {
            menuBean = mData[position]
        }

        if (menuBean != null) {
            val bean = menuBean
            with(holder.itemView) {
                tv_menu.text = bean.name
                tv_menu.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, bean.icon),
                    null,
                    null
                )
            }
        } else {
            // Clearing the text and icon stops a recycled row from still showing its previous
            // entry.
            holder.itemView.tv_menu.text = ""
            holder.itemView.tv_menu.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }

        //点击
        holder.itemView.setOnClickListener {
            (menuBean ?: return@setOnClickListener).run {
                onMenuClickListener?.onMenuClick(this)
            }
        }
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
