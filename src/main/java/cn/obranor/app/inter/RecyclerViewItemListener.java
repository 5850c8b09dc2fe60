/*
 * Callback for item clicks that receives the holder, a flag and the item position.
 */
package cn.obranor.app.inter;

import cn.obranor.app.adapter.RecyclerViewHolder;

public interface RecyclerViewItemListener {
    void onItemViewClick(RecyclerViewHolder v, int flag, int position);
}
