// Stands in for lib_base's SimpleAdapter: one item layout, bound by convert, with item clicks.
package com.wareroom.lib_base.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleAdapter<T> extends BaseAdapter<T, SimpleAdapter.SimpleViewHolder> {
    private final int mItemLayoutId;

    public SimpleAdapter(int itemLayoutId) {
        mItemLayoutId = itemLayoutId;
    }

    public abstract void convert(SimpleViewHolder viewHolder, int position, T itemData);

    public void onItemClick(T data, int position) {
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final T item = mData.get(position);
        convert(holder, position, item);
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION && current < mData.size()) {
                onItemClick(mData.get(current), current);
            }
        });
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
