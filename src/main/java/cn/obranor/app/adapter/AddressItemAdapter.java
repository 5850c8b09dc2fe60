/*
 * Backs a ListView of saved addresses, one row per map in the list passed to the constructor. Each
 * row shows the area and street, the name and phone, and a default label whose text picks the
 * row's icon and color. Taps on the modify, default, delete and name views all go to one
 * ListItemClickHelp callback, which tells them apart by the view id it receives.
 */
package cn.obranor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.obranor.app.R;
import cn.obranor.app.inter.ListItemClickHelp;

import java.util.List;
import java.util.Map;

public class AddressItemAdapter extends BaseAdapter {

    public static class ViewHolder {
        TextView a_address;
        TextView a_name;
        TextView a_default;
        TextView a_del;
        TextView a_modify;
        ImageView a_img;
    }

    private Context context;
    /**
     * Holds the caller's list by reference, not a copy, so the caller's changes to it show once
     * the list is redrawn; getCount reads its size.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater;
    private ListItemClickHelp callback;


    public AddressItemAdapter(Context context, List<Map<String, Object>> list,
                              ListItemClickHelp callback) {
        super();
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    public int getCount() {
        return list.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position, so callers must read rows from
     * the list themselves.
     */
    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(final int position, View rowView, final ViewGroup parent) {

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is given; its child views are looked up
        // once and kept in the tag, which later calls read back.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.item_address, null);
            holder = new ViewHolder();
            holder.a_address = rowView.findViewById(R.id.address_address);
            holder.a_name = rowView.findViewById(R.id.address_name);
            holder.a_default = rowView.findViewById(R.id.address_default);
            holder.a_del = rowView.findViewById(R.id.address_del);
            holder.a_modify = rowView.findViewById(R.id.address_modify);
            holder.a_img = rowView.findViewById(R.id.address_img);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Each map must hold non-null area, add, nam, tel and def entries, because toString is
        // called on each value.
        holder.a_address.setText(list.get(position).get("area").toString() + " " + list.get(position).get("add").toString());
        holder.a_name.setText(list.get(position).get("nam").toString() + " " + list.get(position).get("tel").toString());
        holder.a_default.setText(list.get(position).get("def").toString());
        // A def value equal to the fixed label string gets the address_unclick icon and gray text;
        // any other text gets the address_click icon and red text.
        if (list.get(position).get("def").toString().equals("设置默认")) {
            holder.a_img.setImageResource(context.getResources().getIdentifier("address_unclick", "mipmap", context.getPackageName()));
            holder.a_default.setTextColor(ContextCompat.getColor(context, R.color.c7A7A7A));
        } else {
            holder.a_img.setImageResource(context.getResources().getIdentifier("address_click", "mipmap", context.getPackageName()));
            holder.a_default.setTextColor(ContextCompat.getColor(context, R.color.cFF6262));
        }
        final View finalRowView = rowView;
        // The clicked view's id is passed as the last argument, so the callback can branch on
        // which of the four views in this row was tapped.
        int btn_modify = holder.a_modify.getId();
        holder.a_modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onClick(finalRowView, parent, position, btn_modify);
            }
        });
        int btn_default = holder.a_default.getId();
        holder.a_default.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onClick(finalRowView, parent, position, btn_default);
            }
        });
        int btn_del = holder.a_del.getId();
        holder.a_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onClick(finalRowView, parent, position, btn_del);
            }
        });
        // The name view reports under btn_back, using its own id like the others.
        int btn_back = holder.a_name.getId();
        holder.a_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(finalRowView, parent, position, btn_back);
            }
        });
        return rowView;
    }
}
