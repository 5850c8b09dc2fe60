// Stands in for lib_base's BaseAdapter: a RecyclerView adapter over a list that can be replaced or extended.
package com.wareroom.lib_base.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mData = new ArrayList<>();

    public BaseAdapter() {
    }

    /** Replaces the list; null clears it. */
    public void setData(List<T> data) {
        mData = new ArrayList<>();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Adds to the end of the list; null adds nothing. */
    public void appendData(List<T> data) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
