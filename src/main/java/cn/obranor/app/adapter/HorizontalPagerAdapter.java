/*
 * Builds one ViewPager page per map in the list, loading the map's "img" entry into an image view
 * with Glide. A tap on that image goes to the ListItemClickHelp callback with the page view, the
 * container, the position and the image view's id. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged makes the ViewPager destroy and rebuild every page from the current list.
 */
package cn.obranor.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.obranor.app.R;
import cn.obranor.app.inter.ListItemClickHelp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Map;

public class HorizontalPagerAdapter extends PagerAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater mLayoutInflater;
	private ListItemClickHelp callback;
	private Context mContext;

	public static class ViewHolder {
		ImageView qrimg;
		TextView qrtxt;
	}

	public HorizontalPagerAdapter(Context context,List<Map<String, Object>> list,ListItemClickHelp callback) {
		this.mContext = context;
		this.list = list;
		this.callback = callback;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every existing page as gone, so each data change re-creates all pages instead of
		// keeping stale ones.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		final View itemView = mLayoutInflater.inflate(R.layout.item_two_way, container, false);
		ViewHolder holder = new ViewHolder();
		holder.qrimg = (ImageView) itemView.findViewById(R.id.qr_img);
		itemView.setTag(holder);
		// Each map must hold a non-null "img" entry, or toString fails here.
		String imgpath = list.get(position).get("img").toString();
		String imgurl = "";
		if (!TextUtils.isEmpty(imgpath) && !imgpath.startsWith("http")) {
			imgurl = "http://img.example/" + imgpath;
		}
		else {
			imgurl = imgpath;
		}
		// The placeholder is shown until the image loads, and DiskCacheStrategy.ALL keeps images
		// on disk for later pages.
		Glide.with(mContext).load(imgurl).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.qrimg);
		// The image view's id is captured so the callback can tell which view in the page was
		// tapped.
		final int btn_img = holder.qrimg.getId();
		holder.qrimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onClick(itemView,container,position,btn_img);

			}
		});
		//手动调用viewpager.addView()方法
		container.addView(itemView);

		// This same view is the key that isViewFromObject compares and destroyItem removes.
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
