/*
 * A popup window that shows a list of items in a RecyclerView and leaves row binding and tap
 * handling to subclasses. The constructor inflates the layout, builds an adapter that forwards
 * both to the abstract methods, and makes the popup dismissible from outside. Callers then pass
 * items through setData and can refresh rows with notifyDataSetChanged.
 */
package cn.obranor.hm.widget.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import cn.obranor.hm.R

import com.wareroom.lib_base.ui.adapter.SimpleAdapter

/**
 * Desc: 通用 List 选择弹窗
 */
abstract class PopListPicker<T>(context: Context) : PopupWindow() {

    private var mAdapter: SimpleAdapter<T>? = null;
    private var mRecyclerView: RecyclerView? = null;

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dy_pop_list_picker, null, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mAdapter = createAdapter();
        mRecyclerView?.adapter = mAdapter;
        setContentView(view);
        // A transparent background is set together with outside-touchable so that touches outside
        // the popup can dismiss it.
        setBackgroundDrawable(ColorDrawable(0));
        setOutsideTouchable(true);
        // Tapping the dimmed background closes the popup
        view.findViewById<View>(R.id.view_bg).setOnClickListener {
            dismiss();
        }
    }

    private fun createAdapter(): SimpleAdapter<T> {
        return object : SimpleAdapter<T>(R.layout.dy_item_pop_list_picker) {
            override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder, position: Int, itemData: T) {
                // The qualified this calls the popup's abstract convert rather than the adapter's
                // own, which would recurse.
                this@PopListPicker.convert(viewHolder, position, itemData);
            }

            override fun onItemClick(data: T, position: Int) {
                // Passing the popup itself lets the handler dismiss or update it after a choice.
                this@PopListPicker.onItemChecked(this@PopListPicker, data, position);
            }
        };
    }

    fun setData(data: List<T>) {
        mAdapter?.setData(data);
    }

    fun notifyDataSetChanged() {
        mAdapter?.notifyDataSetChanged();
    }

    abstract fun convert(viewHolder: SimpleAdapter.SimpleViewHolder, position: Int, itemData: T);

    abstract fun onItemChecked(pop: PopListPicker<T>, data: T, position: Int);
}
