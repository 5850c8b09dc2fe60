/*
 * ListView adapter for machine rows. Each row shows an image, name, model, price and quantity, a
 * column of option buttons built from the row map, add and subtract buttons, and a quantity edit
 * box. Taps on add, subtract and the selection label go to MachineListener.onClick with the row's
 * position and the tapped view's id. Option taps save the chosen index and a disid in sels and
 * report them as well. Quantity edits reach MachineListener.onChange with the row's saved
 * selection. Rows are recycled through ViewHolder tags, so each bind resets and rebuilds the
 * options, label, listeners and text watcher.
 */
package cn.obranor.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.inter.MachineListener;
import cn.obranor.app.util.ToolUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Map;

public class MachineItemAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;
	private MachineListener callback;
	/**
	 * Set on every option tap to the latest choice in any row; the per-row record is kept in sels.
	 */
	private int disid,selid;
	private ToolUtil tu;
	/**
	 * Set by tapping any row's edit box and never cleared, so it gates the watchers of all rows.
	 */
	private boolean editclick;
	/**
	 * Set by tapping any row's option and never cleared; together with editclick it must be true
	 * before any watcher calls onChange.
	 */
	private boolean btnclick = false;
	// Option index and disid chosen in each row, by position.
	private SparseArray<int[]> sels = new SparseArray<int[]>();

	public static class ViewHolder {
		TextView mAd_btn_add;
		TextView mAd_btn_sub;
		EditText mAd_edit;
		TextView mAd_txt;
		ImageView mAd_img;
		TextView mAd_text_name;
		TextView mAd_text_mod;
		TextView mAd_text_price;
		TextView mAd_text_sel;
		LinearLayout mAd_layout;
		/**
		 * The selection label's text as first inflated, restored on each bind before a saved
		 * choice is applied.
		 */
		CharSequence mAd_sel_default;
		/**
		 * The watcher attached in the last bind, kept so the next bind can remove it before
		 * attaching one for the new position.
		 */
		TextWatcher mAd_watcher;
	}

	public MachineItemAdapter(Context context,List<Map<String, Object>> list,MachineListener callback) {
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
		final View rootView;
		final ViewHolder holder;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The option list is rebuilt on every bind for the row's position, so a recycled row
		// shows its own options.
		if (convertView == null) {
			// Inflating with a null parent means the row root gets no layout params from the list.
			rootView = mInflater.inflate(R.layout.item_machine, null);
			holder = new ViewHolder();
			holder.mAd_txt = (TextView) rootView.findViewById(R.id.machine_num);
			holder.mAd_edit = (EditText) rootView.findViewById(R.id.machine_edit);
			holder.mAd_btn_sub = (TextView) rootView.findViewById(R.id.machine_sub);
			holder.mAd_btn_add = (TextView) rootView.findViewById(R.id.machine_add);
			holder.mAd_img = (ImageView) rootView.findViewById(R.id.machine_img);
			holder.mAd_text_name = (TextView) rootView.findViewById(R.id.machine_nam);
			holder.mAd_text_mod = (TextView) rootView.findViewById(R.id.machine_mod);
			holder.mAd_text_price = (TextView) rootView.findViewById(R.id.machine_money);
			holder.mAd_text_sel = (TextView) rootView.findViewById(R.id.machine_select);
			holder.mAd_layout = (LinearLayout) rootView.findViewById(R.id.machine_layout);
			// Read right after inflation, before any setText, so it holds the layout's own text.
			holder.mAd_sel_default = holder.mAd_text_sel.getText();
			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (ViewHolder) rootView.getTag();
		}
		// A recycled row may still hold another row's options and label, so both are cleared
		// before rebuilding.
		holder.mAd_layout.removeAllViews();
		holder.mAd_text_sel.setText(holder.mAd_sel_default);
		// This position's saved pair of option index and disid, or null if no option has been
		// chosen there yet.
		final int[] cur = sels.get(position);

			// "ary" holds the option count as text, and option i is the map under "fav" plus i;
			// for example, an "ary" of "2" reads fav0 and fav1.
			final int aryi = Integer.valueOf(list.get(position).get("ary").toString());
			for (int i=0;i<aryi;i++) {
				Map<String, Object> mapStr = (Map<String, Object>) list.get(position).get("fav"+i);

				final TextView tmpTv = new TextView(context);
				tmpTv.setText(mapStr.get("name").toString());
				tmpTv.setTextSize(12);
				tmpTv.setGravity(Gravity.CENTER);
				tmpTv.setPadding(0,20,0,20);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0,0,0,15);
				tmpTv.setLayoutParams(params);
				tmpTv.setBackgroundResource(R.drawable.gray_mac);
				tmpTv.setTextColor(context.getResources().getColor(R.color.c666666));
				// The label is the option name up to the full-width colon plus "∧"; for example
				// "A：B" gives "A∧". A name without that colon makes indexOf return -1 and
				// substring throw.
				final String tmpstr = mapStr.get("name").toString().substring(0,mapStr.get("name").toString().indexOf("：")) + "∧";

				final int tmpi = i;
				// Re-applies the saved choice, so a recycled row highlights its own option and
				// label.
				if (cur != null && cur[0] == tmpi) {
					holder.mAd_text_sel.setText(tmpstr);
					tmpTv.setTextColor(context.getResources().getColor(R.color.maincolor));
					tmpTv.setBackgroundResource(R.drawable.blue_mac);
				}
				tmpTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						btnclick = true;
						holder.mAd_text_sel.setText(tmpstr);
						TextView selTv = (TextView)view;
						selTv.setTextColor(context.getResources().getColor(R.color.maincolor));
						selTv.setBackgroundResource(R.drawable.blue_mac);
				        // Child x of the option layout is option x, since the layout is emptied
				        // and then filled in loop order.
				        for(int x=0;x<aryi;x++){
				        	if(x != tmpi) {
								TextView otherTv = (TextView) holder.mAd_layout.getChildAt(x);
								otherTv.setTextColor(context.getResources().getColor(R.color.c666666));
								otherTv.setBackgroundResource(R.drawable.gray_mac);
							}
					    }
				        // disid is 0 only when the label equals the literal on this line,
				        // otherwise 1; it is saved with the index in sels before the callback
				        // fires.
				        disid = tmpstr.equals("划拨∧") ? 0 : 1;
						selid = tmpi;
						sels.put(position, new int[]{tmpi, disid});
						callback.onClick(view,parent,position,R.id.machine_layout,tmpi,disid);
					}
				});

				holder.mAd_layout.addView(tmpTv);
			}

		// Each of "img", "mod", "nam", "money" and "num" must be present, since every one is read
		// through toString.
		Glide.with(context).load(list.get(position).get("img").toString()).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mAd_img);
		holder.mAd_text_mod.setText(list.get(position).get("mod").toString());
		holder.mAd_text_name.setText(list.get(position).get("nam").toString());
		// The money text is parsed as a float and formatted through ToolUtil before the fixed
		// prefix and suffix are added.
		holder.mAd_text_price.setText("价钱：" + tu.moneyformat(Float.valueOf(list.get(position).get("money").toString())) + "元");
		holder.mAd_txt.setText("数量：" + list.get(position).get("num").toString());
		// Removing the earlier watcher first keeps the setText below from reaching a watcher bound
		// to a different position.
		if (holder.mAd_watcher != null) {
			holder.mAd_edit.removeTextChangedListener(holder.mAd_watcher);
		}
		holder.mAd_edit.setText(list.get(position).get("num").toString());

		final int btn_add = holder.mAd_btn_add.getId();
		holder.mAd_btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Add, subtract and label taps pass 0 for both option index and disid; only option
				// taps report real values.
				callback.onClick(rootView,parent,position, btn_add,0,0);
			}
		});

		final int btn_sub = holder.mAd_btn_sub.getId();
		holder.mAd_btn_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onClick(rootView,parent,position, btn_sub,0,0);
			}
		});

		final int btn_sel = holder.mAd_text_sel.getId();
		holder.mAd_text_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onClick(rootView,parent,position, btn_sel,0,0);
			}
		});

		final int edit_num = holder.mAd_edit.getId();
		holder.mAd_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Makes the box editable and sets editclick, one of the two conditions for
				// reporting edits.
				holder.mAd_edit.setFocusable(true);
				holder.mAd_edit.setFocusableInTouchMode(true);
				holder.mAd_edit.requestFocus();
				editclick = true;
			}
		});
		holder.mAd_watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

			@Override
			public void afterTextChanged(Editable editable) {//当EditText输入框中的内容发生变化时，会调用afterTextChanged()方法
				// Changes reach onChange only after both an edit-box tap and an option tap in this
				// row. The setText during binding before then is ignored.
				int[] rowSel = sels.get(position);
				// Text changes are ignored until both adapter-wide flags are set and this position
				// has a saved selection.
				if (editclick && btnclick && rowSel != null) {
					if (editable.toString().length()>0 && !editable.equals("0")) {
						// Non-empty text is parsed as an integer and sent with the saved option
						// index and disid.
						callback.onChange(position, edit_num,rowSel[0],rowSel[1],Integer.valueOf(editable.toString()));
						holder.mAd_edit.setFocusable(true);
						holder.mAd_edit.setFocusableInTouchMode(true);
						holder.mAd_edit.requestFocus();
						holder.mAd_edit.findFocus();
						// The cursor goes to the end of the text after each reported change.
						holder.mAd_edit.setSelection(editable.toString().length());
					}else{
						// Empty text is replaced with "0", and that setText runs this watcher
						// again.
						holder.mAd_edit.setText("0");
					}
				}
			}
		};
		// Attached after the quantity text is set, so this bind's own setText does not reach it.
		holder.mAd_edit.addTextChangedListener(holder.mAd_watcher);

		return rootView;
	}
}
