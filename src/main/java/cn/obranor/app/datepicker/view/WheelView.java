/*
 * Custom-drawn vertical text wheel. onMeasure sizes it to the widest label and five rows. onDraw
 * paints the rows around currentItem, shifted by offset. Touch moves build up offset, and
 * moveByOffset turns each half row of drag into a step of currentItem. On release the offset is
 * reset, and the listener is told when a drag starts and ends.
 */
package cn.obranor.app.datepicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of text items. The middle row is the current item, drawn in the select color
 * between two lines. Dragging moves the items row by row; on release the wheel snaps to the row
 * in the middle.
 */
public class WheelView extends View {
    /**
     * Five rows are shown. The measured height is five row heights, with the current item in the
     * middle row.
     */
    private static final int VISIBLE_ITEMS = 5;

    private Object[] items = new Object[0];
    private boolean cyclic;
    private int textColor;
    private int selectColor;
    private int currentItem;
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Drag distance not yet turned into a row change, kept within half a row. */
    private float offset;
    private float lastY;
    private OnWheelScrollListener scrollListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row height is 40dp converted to pixels for this display and stays fixed.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(Object[] items) {
        this.items = items != null ? items : new Object[0];
        // This re-clamps the old index to the new length, so a shorter list cannot leave
        // currentItem out of range.
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        invalidate();
    }

    public void setScrollListener(OnWheelScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setCurrentItem(int index) {
        // With 12 items an index of 15 becomes 11 and -2 becomes 0. An empty list gives 0.
        currentItem = items.length == 0 ? 0 : Math.max(0, Math.min(index, items.length - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : items) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        // The width is the widest label plus one row height of spare space. Both sizes are still
        // subject to the parent's measure spec.
        int width = resolveSize((int) textWidth + itemHeight, widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        paint.setColor(textColor);
        // The two lines mark the top and bottom edges of the middle row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (items.length == 0) {
            return;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // This moves the text baseline so each label is centred vertically on its row position.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        // half is 3, so rows -3 to 3 are drawn. That is one beyond each visible edge, so rows
        // sliding in during a drag are painted too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // The double modulo wraps negative indexes. For example, -1 with 12 items becomes
                // 11.
                index = ((index % items.length) + items.length) % items.length;
            } else if (index < 0 || index >= items.length) {
                continue;
            }
            paint.setColor(i == 0 ? selectColor : textColor);
            float y = centerY + i * itemHeight + offset;
            canvas.drawText(String.valueOf(items[index]), centerX, y + baselineShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.length == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // This stops a scrolling parent from taking over the vertical drag partway
                // through.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (scrollListener != null) {
                    scrollListener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag is added to offset and lastY is moved forward, so each move event
                // counts only its own distance.
                offset += event.getY() - lastY;
                lastY = event.getY();
                moveByOffset();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release snaps the wheel by dropping the leftover drag. The current row is
                // whatever moveByOffset last reached.
                offset = 0;
                invalidate();
                if (scrollListener != null) {
                    scrollListener.onScrollingFinished(this);
                }
                break;
        }
        // Returning true consumes the event, so later move and up events keep arriving here.
        return true;
    }

    /**
     * Dragging down brings earlier items to the middle, dragging up later ones. A wheel that is not
     * cyclic stops at its first and last item.
     */
    private void moveByOffset() {
        // Take itemHeight as 120px: an offset of 70 exceeds 60, so currentItem goes back one and
        // offset becomes -50.
        float halfRow = itemHeight / 2f;
        while (offset > halfRow) {
            if (!cyclic && currentItem == 0) {
                // Offset is held at half a row at the first item, so further downward dragging has
                // no effect.
                offset = halfRow;
                break;
            }
            // Adding items.length before the modulo lets a cyclic wheel wrap from the first item
            // to the last.
            currentItem = (currentItem - 1 + items.length) % items.length;
            offset -= itemHeight;
        }
        while (offset < -halfRow) {
            if (!cyclic && currentItem == items.length - 1) {
                // Offset is held at minus half a row at the last item, so further upward dragging
                // has no effect.
                offset = -halfRow;
                break;
            }
            currentItem = (currentItem + 1) % items.length;
            offset += itemHeight;
        }
    }
}
