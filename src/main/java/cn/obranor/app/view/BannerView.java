/*
 * The constructor builds its own ViewPager and a bottom LinearLayout of dots. setImages rebuilds
 * the page ImageViews, the dots and the adapter, so style, dot size and dot resources must be set
 * before setImages to take effect. Auto play is a runnable on a main-looper Handler that advances
 * one page every delayTime ms and wraps to the first. It stops while the user drags, restarts when
 * the pager goes idle, and follows attach and detach.
 */
package cn.obranor.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.inter.OnViewChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image, loaded by the caller's OnLoadImageListener, with optional
 * dot indicator and auto play. Clicks report the page 1-based; the view change listener receives
 * the pager's scroll state (0 when idle).
 */
public class BannerView extends FrameLayout {
    private static final int STYLE_CIRCLE_INDICATOR = 1;
    private static final int GRAVITY_LEFT = 5;
    private static final int GRAVITY_RIGHT = 7;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> imageViews = new ArrayList<>();
    /**
     * Main-looper handler, so autoPlayTask always touches the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int bannerStyle;
    private boolean autoPlay;
    /**
     * Milliseconds between automatic page changes; read at each posting, so a new value applies
     * from the next step.
     */
    private int delayTime = 3000;
    /**
     * WRAP_CONTENT is -2, so the margins computed as width / 2 in setImages are -1 until
     * setWidthHeight supplies a pixel size.
     */
    private int indicatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int indicatorHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int selectedResId, unselectedResId;
    private OnBannerClickListener bannerClickListener;
    private OnViewChangeListener viewChangeListener;

    /**
     * Reschedules itself only while more than one page exists; with 3 pages the index runs 0, 1,
     * 2, 0.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER_HORIZONTAL);
        // 8 dp converted to pixels, e.g. 16 px at density 2.0.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging cancels the pending step so auto play does not fight the user. Idle
                // also follows each automatic page change, and startAutoPlay removes the task
                // before posting, so only one step is pending at a time.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(autoPlayTask);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startAutoPlay();
                }
                if (viewChangeListener != null) {
                    viewChangeListener.onViewChange(state);
                }
            }
        });
    }

    /**
     * @param bannerStyle 1 shows the dot indicator, anything else none
     */
    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    /**
     * @param gravity 5 left, 7 right, anything else (6) centre
     */
    public void setIndicatorGravity(int gravity) {
        if (gravity == GRAVITY_LEFT) {
            indicator.setGravity(Gravity.LEFT);
        } else if (gravity == GRAVITY_RIGHT) {
            indicator.setGravity(Gravity.RIGHT);
        } else {
            indicator.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Only stores the flag; it takes effect at the next startAutoPlay, from setImages, attach or
     * idle.
     */
    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Size of one indicator dot, in pixels.
     */
    public void setWidthHeight(int width, int height) {
        this.indicatorWidth = width;
        this.indicatorHeight = height;
    }

    public void setSelectedResId(int selectedResId, int unselectedResId) {
        this.selectedResId = selectedResId;
        this.unselectedResId = unselectedResId;
    }

    public void setOnBannerClickListener(OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setOnViewChangeLisener(OnViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    /**
     * Replaces the pages with one per image and starts at the first; each ImageView is handed to
     * loadImageListener together with its image.
     */
    public void setImages(Object[] images, OnLoadImageListener loadImageListener) {
        // Cancels the pending step first; startAutoPlay at the end schedules a fresh one for the
        // new pages.
        handler.removeCallbacks(autoPlayTask);
        imageViews.clear();
        indicator.removeAllViews();
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(getContext());
            final int position = i + 1;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        bannerClickListener.OnBannerClick(v, position);
                    }
                }
            });
            imageViews.add(imageView);
            loadImageListener.OnLoadImage(imageView, images[i]);
            // A single image gets no indicator even in style 1.
            if (bannerStyle == STYLE_CIRCLE_INDICATOR && images.length > 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                // Half the dot width on each side, so 20 px dots sit 20 px apart.
                params.leftMargin = indicatorWidth / 2;
                params.rightMargin = indicatorWidth / 2;
                indicator.addView(new View(getContext()), params);
            }
        }
        // A new adapter on each call makes the pager drop the pages it showed before.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is keyed by its ImageView, which instantiateItem returns.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Views are prebuilt in setImages; this only attaches the one for the position,
                // and destroyItem detaches it again.
                ImageView imageView = imageViews.get(position);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Dot 0 is marked directly, since onPageSelected does not run for the initial page.
        updateIndicator(0);
        startAutoPlay();
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Each dot gets one of the two resources, the selected one only at the matching index.
            indicator.getChildAt(i).setBackgroundResource(i == position ? selectedResId : unselectedResId);
        }
    }

    private void startAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        // Needs both the flag and at least two pages; removing first keeps at most one step
        // pending.
        if (autoPlay && imageViews.size() > 1) {
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so no step runs against a detached view; attaching starts it
        // again.
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    public interface OnLoadImageListener {
        /**
         * Called once per image during setImages, before the adapter is set; url is the array
         * element as given.
         */
        void OnLoadImage(ImageView view, Object url);
    }

    public interface OnBannerClickListener {
        void OnBannerClick(View view, int position);
    }
}
