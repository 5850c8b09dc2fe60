// Stand-in for HorizontalInfiniteCycleViewPager (com.gigamole.infinitecycleviewpager): an androidx
// ViewPager whose pages repeat in a cycle (the adapter's pages are shown over and over in both
// directions), with the centre page large and its neighbours scaled down and drawn beside it, and a
// settable scroll interpolator and duration.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class HorizontalInfiniteCycleViewPager extends ViewPager {
    // The adapter's pages are repeated this many times, and the pager starts in the middle.
    private static final int CYCLES = 1000;

    private Interpolator interpolator;
    private int scrollDuration;
    private float centerPageScaleOffset;
    private float minPageScaleOffset;
    private float maxPageScale = 1f;
    private float minPageScale = 1f;
    private boolean mediumScaled = true;

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
        installScroller();
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                scalePage(page, position);
            }
        });
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        installScroller();
    }

    /**
     * Duration in ms of every page change animation.
     */
    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    /**
     * The smallest distance in px between the centre page and the pager's edges.
     */
    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
        this.centerPageScaleOffset = centerPageScaleOffset;
    }

    /**
     * The distance in px between the centre page and its neighbours.
     */
    public void setMinPageScaleOffset(float minPageScaleOffset) {
        this.minPageScaleOffset = minPageScaleOffset;
    }

    public void setMaxPageScale(float maxPageScale) {
        this.maxPageScale = maxPageScale;
    }

    public void setMinPageScale(float minPageScale) {
        this.minPageScale = minPageScale;
    }

    /**
     * Whether the neighbours of the centre page get a medium scale (halfway between the centre
     * page's scale and the minimum) instead of the minimum scale.
     */
    public void setMediumScaled(boolean mediumScaled) {
        this.mediumScaled = mediumScaled;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new CycleAdapter(adapter));
        if (adapter != null && adapter.getCount() > 1) {
            setCurrentItem(adapter.getCount() * (CYCLES / 2), false);
        }
    }

    private void scalePage(View page, float position) {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float centerScale = Math.min(maxPageScale, (width - 2 * centerPageScaleOffset) / width);
        float sideScale = mediumScaled ? (centerScale + minPageScale) / 2 : minPageScale;
        float distance = Math.min(Math.abs(position), 1f);
        float scale = centerScale + (sideScale - centerScale) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Moves each page so that a neighbour sits minPageScaleOffset beside the centre page
        // instead of a whole pager width away.
        page.setTranslationX(position * ((centerScale + sideScale) * width / 2 + minPageScaleOffset - width));
    }

    /**
     * Replaces ViewPager's scroller with one that uses the interpolator and duration set here.
     */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, scrollDuration > 0 ? scrollDuration : duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // Keeps ViewPager's own scroller.
        }
    }

    /**
     * Repeats the pages of the given adapter; the given adapter always sees its own positions.
     */
    private static class CycleAdapter extends PagerAdapter {
        private final PagerAdapter pages;

        CycleAdapter(PagerAdapter pages) {
            this.pages = pages;
            pages.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int pageOf(int position) {
            int count = pages.getCount();
            return count > 0 ? position % count : position;
        }

        @Override
        public int getCount() {
            int count = pages.getCount();
            return count > 1 ? count * CYCLES : count;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            pages.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return pages.instantiateItem(container, pageOf(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.destroyItem(container, pageOf(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            pages.setPrimaryItem(container, pageOf(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            pages.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return pages.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A page the adapter moved has no single place in the cycle, so it is rebuilt.
            int position = pages.getItemPosition(object);
            return position < 0 ? position : POSITION_NONE;
        }
    }
}
