/*
 * A general RecyclerView holder that caches child views by id in a SparseArray after the first
 * findViewById. It offers setters for text, text colour, visibility, named drawable backgrounds
 * and Glide-loaded images, all of which go through getView. It also remembers each TextView's
 * layout colour the first time that colour is reset, so a reused row can go back to it.
 */
package cn.obranor.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    //保存根据id找到的内容，避免重复查找
    private SparseArray<View> arrayView = new SparseArray<>();
    private SparseArray<ColorStateList> layoutColors = new SparseArray<>();


    private int itemId;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so the caller's target type must match the real view, or a
     * ClassCastException is thrown at the assignment. An id missing from itemView stores null,
     * which reads back as a miss, so the lookup repeats on every call.
     */
    public <T extends View> T getView(int viewId){
        View view = arrayView.get(viewId);
        if (view==null){
            view = itemView.findViewById(viewId);
            arrayView.put(viewId,view);
        }
        return (T) view;
    }

    public void setText(int viewId, String text){
        TextView tv_text = getView(viewId);
        tv_text.setText(text);
    }

    public void setBitmapImage(int viewId, int url){
        ImageView imageView = getView(viewId);
        imageView.setImageResource(url);

    }

    public void setTextColor(Context context, int viewId, int color){
        TextView tv_text = getView(viewId);
        tv_text.setTextColor(color);
    }

    /**
     * Here color is a colour resource id that is resolved through the context's resources.
     * setTextColor instead takes a colour value directly.
     */
    public void setTextColorResource(Context context, int viewId, int color){
        TextView tv_text = getView(viewId);
        tv_text.setTextColor(context.getResources().getColor(color));
    }

    /**
     * Gives the text back the colour it had from the layout when this holder first reset it, so a
     * reused row loses a colour set for the row it showed before.
     */
    public void resetTextColor(int viewId){
        TextView tv_text = getView(viewId);
        // The first call for an id stores the view's current colours as the original. It must
        // therefore come before any setTextColor on that view, or the changed colour is stored
        // instead.
        ColorStateList color = layoutColors.get(viewId);
        if (color == null) {
            color = tv_text.getTextColors();
            layoutColors.put(viewId, color);
        }
        tv_text.setTextColor(color);
    }

    public void setViewVisibility(int viewId, int visibility) {

        getView(viewId).setVisibility(visibility);

    }

    public void setBackgroundImage(Context context, int viewId, String url){
        View iv = getView(viewId);
       // getIdentifier looks up a drawable by name in the app package and returns 0 when none
       // exists. setBackgroundResource(0) then removes the background.
       iv.setBackgroundResource( context.getResources().getIdentifier(url, "drawable", context.getPackageName()));
    }

    /**
     * Glide网络加载图片
     */
    public void setUrlImage(Context context, int viewId, String url){
        ImageView imageView = getView(viewId);
        // The image is decoded as a bitmap and scaled with fitCenter. The placeholder shows while
        // the load runs.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .fitCenter()
                .placeholder(R.mipmap.picture_default)//加载图片失败或不存在时显示的默认图
                .diskCacheStrategy(DiskCacheStrategy.ALL)//全部缓存包括原始图片(原图)
                .into(imageView);
    }
}
