/*
 * Generic RecyclerView adapter base that inflates one fixed item layout for every row and hands
 * each row's map from the list to the subclass's bindConvert. The constructor stores the data list
 * and layout id and takes its Context from the RecyclerView passed in. onCreateViewHolder inflates
 * with that Context, and onBindViewHolder routes by view type, which is always TYPE_ITEM, so every
 * bind ends in bindConvert.
 */
package cn.obranor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/**
 * base 基础适配器
 *
 */
public abstract class BaseRecyclerAdapter<T> extends
	    RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Kept as the same list object the caller passed; a null list makes getItemCount report zero
     * rows.
     */
    private List<Map<String, Object>> lists;
   private int itemLayoutId;
   private Context context;
    private OnItemViewClickListener onItemViewClickListener;
    private OnItemViewChangeListener onItemViewChangeListener;
    private static final int TYPE_ITEM = 1;//普通的item
    private int totalList = 0;//数据源的数量

    /**
     * item 中不同的view的点击事件定义接口类型,暴露给外部调用
     */
    public interface OnItemViewClickListener {
        void onItemViewClick(RecyclerViewHolder holder, int pos, int viewId);
    }

    /**
     * item 中不同的view的点击事件定义接口类型,暴露给外部调用
     */
    private interface OnItemViewChangeListener {
        void onItemViewClick(RecyclerViewHolder holder, int pos, int viewId);

    }

    public void setonItemViewClickListener(OnItemViewClickListener listener) {
        this.onItemViewClickListener = listener;
    }

    public void setonItemViewChnageListener(OnItemViewChangeListener listener) {
        this.onItemViewChangeListener = listener;
    }

    /**
     * @param parent
     *            绑定RecyclerView
     * @param lists
     *            数据源
     * @param itemLayoutId
     *            item布局
     */
    public BaseRecyclerAdapter(RecyclerView parent, final List<Map<String, Object>> lists,
			int itemLayoutId) {
        this.lists = lists;
        this.itemLayoutId = itemLayoutId;
        // The RecyclerView is used only to obtain the Context, so it must be non-null.
        this.context = parent.getContext();

    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(itemLayoutId, arg0,
                false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                // Position comes from getItemCount, so it stays within 0 to size minus one while
                // the list is not changed unannounced.
                bindConvert(holder, position, lists.get(position));
                break;
        }

    }

    public int getItemCount() {
        if (this.lists == null)
            return 0;
        // The size is cached in totalList on every call, so it reflects the latest count.
        totalList = lists.size();
        return totalList;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means the switch in onBindViewHolder always takes the TYPE_ITEM
        // branch.
        return TYPE_ITEM;

    }

    /**
     * 具体的绑定方法
     *
     * @param holder
     * 		viewholder
     * @param position
     * 		当前索引值
     * @param item
     * 		具体的javabean
     */
    public abstract void bindConvert(RecyclerViewHolder holder, int position,
                                     Map<String, Object> item);

}
