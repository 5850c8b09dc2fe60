/*
 * Binds a list of order maps to rows built from item_order, reusing rows through a ViewHolder kept
 * in the view tag. Each row shows the order number and a line with the item count and formatted
 * total. It also shows a nested non-scrolling list whose SimpleAdapter is taken ready-made from
 * the map. Tapping the row's view-order text passes the row view, parent, position and that text's
 * id to the ListItemClickHelp callback.
 */
package cn.obranor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.inter.ListItemClickHelp;
import cn.obranor.app.util.ToolUtil;
import cn.obranor.app.view.NoScroolListView;

import java.util.List;
import java.util.Map;

public class OrderItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> list;
	private ListItemClickHelp callback;
	private ToolUtil tu;
	/**
	 * Overwritten on every getView call, so it only holds the adapter of the row bound most
	 * recently.
	 */
	private SimpleAdapter goods_adapter ;
	
    public OrderItemAdapter(Context context, List<Map<String, Object>> list,
            ListItemClickHelp callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        tu = new ToolUtil();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means a new row: its child views are looked up once and kept in the
        // holder. Recycled rows reuse the holder found in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order, null);
            holder = new ViewHolder();
            holder.o_order_view = (TextView) convertView.findViewById(R.id.order_view);
            holder.o_order_sn = (TextView) convertView.findViewById(R.id.order_sn);
            holder.o_order_detail = (TextView) convertView.findViewById(R.id.order_detail);
            holder.o_goods_list = (NoScroolListView) convertView.findViewById(R.id.order_goods_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each map must have non-null "sn", "num" and "price" entries, or toString throws. "price"
        // must parse as a float, or parseFloat throws NumberFormatException.
        holder.o_order_sn.setText("订单号："+list.get(position).get("sn").toString());
        // For num 3 and price "12.5" this builds "共3件商品 合计：￥", then moneyformat(12.5f), then "元".
        String order_detail = "共" + list.get(position).get("num").toString() + "件商品 合计：￥";
        order_detail += tu.moneyformat(Float.parseFloat(list.get(position).get("price").toString()))+"元";
        holder.o_order_detail.setText(order_detail);
        // The "ary" entry must already be a SimpleAdapter built by the caller for this order's
        // goods, or the cast throws ClassCastException.
        goods_adapter = (SimpleAdapter) list.get(position).get("ary");
        holder.o_goods_list.setAdapter(goods_adapter);
        // The id and row view are copied into finals so the listener can capture them. The
        // listener is replaced on every bind, so a recycled row reports its current position.
        final int order_view = holder.o_order_view.getId();
        final View itemView = convertView;
        holder.o_order_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callback.onClick(itemView, parent, position, order_view);
			}
		});
        return convertView;
    }

    public static class ViewHolder {
    	TextView o_order_sn;
    	TextView o_order_detail;
    	TextView o_order_view;
    	NoScroolListView o_goods_list;
    	
    }

}
