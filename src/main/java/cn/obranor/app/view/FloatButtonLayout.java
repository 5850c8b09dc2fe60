/*
 * Hosts one draggable image button inside a FrameLayout, placed by gravity at the bottom end,
 * which opens a customer service screen when tapped. Dragging is tracked in both
 * onInterceptTouchEvent and onTouchEvent: a move past the touch slop starts a drag, and each move
 * shifts the button by the finger delta, clamped to this layout. Release snaps the button to the
 * left or right side. The drag offsets live in two fields that applyOffsets re-applies after every
 * layout pass, so a relayout does not undo a drag.
 */
package cn.obranor.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import cn.obranor.app.R;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

public class FloatButtonLayout extends FrameLayout {

    public static final String TAG = "FloatButtonLayout";

    private ImageView mFloatBtn;

    /**
     * Position that gravity gives the button before any drag offset; re-read on every layout pass.
     */
    private int mFloatBtnLeft; //左边距
    private int mFloatBtnTop;  //上边距
    /**
     * Total drag offset from that gravity position, in pixels; a horizontal value of 0 is the
     * right snap side.
     */
    private int mFloatBtnOffsetLeft;
    private int mFloatBtnOffsetTop;

    private float touchDownX = 0; //按下的 X
    private float touchDownY = 0; //按下的 Y

    private float lastTouchX = 0; //最后一次移动

    private float lastTouchY = 0; //最后一次移动
    private int touchSlop; //超过该距离才算滑动
    private boolean isDragging; //正在拉拽
    private boolean isTouchDownInFloatBtn = false; //按下在 float button 上

    private int screenWidth; //屏幕宽度
    /**
     * Screen x of the button at its right-side gravity spot, and its mirror (screen width minus
     * that x); both are set in onLayout and read by moveToScreenSide.
     */
    private float leftSideX = 0;
    private float rightSideX = 0;
    private int width;



    public FloatButtonLayout(Context context) {
        super(context);
        // Read only here, before init, so moveToScreenSide has it; nothing shown refreshes it
        // later.
        this.screenWidth = getScreenWidth();
        init(context);
    }

    public FloatButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.screenWidth = getScreenWidth();
        init(context);
    }

    public FloatButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.screenWidth = getScreenWidth();
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // Button size of 45 dp; at density 3.0 this is (int)(135 + 0.5) = 135 px.
        int dp2px = dp2px(context, 45);

        mFloatBtn = new ImageView(context);
        mFloatBtn.setImageResource(R.drawable.drag_btn);
        mFloatBtn.setBackgroundColor(Color.parseColor("#00000000"));
        // Fires only for a tap; once the intercept returns true, the button loses the rest of the
        // gesture, so a drag is not also a click.
        mFloatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ConsultSource mConsultSource = new ConsultSource(null, "", "custom information string");
                mConsultSource.groupId = 480977020L;
                Unicorn.openServiceActivity(getContext(), "示例应用客服", mConsultSource);
            }
        });
        LayoutParams lp = new LayoutParams(dp2px, dp2px);
        // The bottom-end gravity and margins fix the base position recorded in onLayout, and the
        // right snap side is offset 0 from it.
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        lp.bottomMargin = dp2px(context, 80);
        lp.rightMargin = dp2px(context, 30);
        addView(mFloatBtn, lp);

        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
    }

    public static int dp2px(Context contetxt, int dp) {
        float scale = contetxt.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values.
        return (int) (dp * scale + 0.5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mFloatBtn.getTop();
        // super.onLayout has just put the button back at its gravity spot, so these reads capture
        // the base before the stored offsets are re-applied.
        mFloatBtnTop = mFloatBtn.getTop();
        mFloatBtnLeft = mFloatBtn.getLeft();
        applyOffsets();


        // Read after the offsets are applied, then the current horizontal offset is removed, so the
        // value is the gravity position at the right edge.
        int[] floatBtnLocation = new int[2];
        mFloatBtn.getLocationOnScreen(floatBtnLocation); // 得到在屏幕上的坐标
        rightSideX = floatBtnLocation[0] - mFloatBtnOffsetLeft;
        // Example: screen 1080, rightSideX 900 gives leftSideX 180.
        leftSideX = (screenWidth - rightSideX);
    }

    public void applyOffsets() {
        // Each axis moves by the wanted offset minus the offset it already has, so a repeat call
        // moves nothing; e.g. base top 500, current top 470, wanted -50 moves by -50 - (-30) =
        // -20.
        ViewCompat.offsetTopAndBottom(mFloatBtn, mFloatBtnOffsetTop - (mFloatBtn.getTop() - mFloatBtnTop));
        ViewCompat.offsetLeftAndRight(mFloatBtn, mFloatBtnOffsetLeft - (mFloatBtn.getLeft() - mFloatBtnLeft));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag can only start for a gesture whose down lands on the button.
                isTouchDownInFloatBtn = isDownInFloatBtn(x, y);
                lastTouchX = touchDownX = x;
                lastTouchY = touchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isDragging && isTouchDownInFloatBtn){
                    //计算手指拖动距离
                    int xDistance = (int) (x - touchDownX);
                    int yDistance = (int) (y - touchDownY);
                    // The drag starts only once this integer distance from the down point is
                    // strictly greater than the slop.
                    double distance =  Math.sqrt( xDistance * xDistance + yDistance * yDistance);
                    if (distance > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    // Deltas are taken from the previous event, not the down point, so the offset
                    // grows step by step.
                    int dx = (int) (x - lastTouchX);
                    int dy = (int) (y - lastTouchY);
                    final int originLeft = mFloatBtn.getLeft();
                    final int originTop = mFloatBtn.getTop();
                    final int originWidth = mFloatBtn.getWidth();
                    final int parentWidth = getWidth();
                    final int originHeight = mFloatBtn.getHeight();
                    final int parentHeight = getHeight();

                    int afterLeft = originLeft + dx;
                    // Clamping keeps the button inside this layout: left 10 with dx -30 would give
                    // -20, so dx becomes -10 and the button stops at 0.
                    if (afterLeft < 0) {
                        dx = -originLeft;
                    } else if (afterLeft + originWidth > parentWidth) {
                        dx = parentWidth - originWidth - originLeft;
                    }

                    int afterTop = originTop + dy;
                    if (afterTop < 0) {
                        dy = -originTop;
                    } else if (afterTop + originHeight > parentHeight) {
                        dy = parentHeight - originHeight - originTop;
                    }

                    mFloatBtnOffsetLeft += dx;
                    mFloatBtnOffsetTop += dy;
                    applyOffsets();
                }
                // Updated on every move, even before a drag starts, so the first drag step covers
                // only motion since the last event.
                lastTouchX = x;
                lastTouchY = y;
                break;
            // Snapping runs only on an up or cancel seen here that ends a drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    moveToScreenSide(x);
                }
                isDragging = false;
                isTouchDownInFloatBtn = false;
                break;
        }
        // Returning true once dragging takes the rest of the gesture away from the button; later
        // events go to onTouchEvent.
        return isDragging;
    }

    /**
     * 移动按钮到两侧
     */
    private void moveToScreenSide(float x) {
        // Compares the finger's x in this layout against half the screen width.
        if(x < screenWidth/2){
            //靠左
            Log.d(TAG, "x : " + x + " , 目标位置没超过屏幕一半");
            // With rightSideX 900, leftSideX 180 and width 135, the offset is -(900 - 180 + 135) =
            // -855, leaving a 45 px left gap equal to the right gap of 1080 - 900 - 135.
            setLeftAndRightOffset(-(int)(rightSideX - leftSideX + mFloatBtn.getWidth()));
        }else{
            //靠右
            Log.i(TAG, "x : " + x + " , 目标位置超过屏幕一半");
            setLeftAndRightOffset(0);
        }
    }

    /**
     * 设置左右的偏移
     */
    private void setLeftAndRightOffset(int targetX) {
        // Skips the offset work when the button is already at the target.
        if(mFloatBtnOffsetLeft != targetX){
            mFloatBtnOffsetLeft = targetX;
            applyOffsets();
        }
    }

    private boolean isDownInFloatBtn(float x, float y) {
        // Strict comparisons leave out edge pixels; the bounds include the drag offset, since
        // offsetting moves left, top, right and bottom.
        return mFloatBtn.getLeft() < x && mFloatBtn.getRight() > x && mFloatBtn.getTop() < y && mFloatBtn.getBottom() > y;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gets events after the intercept has taken the gesture, or when no child used the down,
        // so it repeats the same drag steps on the same state.
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchDownInFloatBtn = isDownInFloatBtn(x, y);
                lastTouchX = touchDownX = x;
                lastTouchY = touchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isDragging && isTouchDownInFloatBtn){
                    //计算手指拖动距离
                    int xDistance = (int) (x - touchDownX);
                    int yDistance = (int) (y - touchDownY);
                    double distance =  Math.sqrt( xDistance * xDistance + yDistance * yDistance);
                    if (distance > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    int dx = (int) (x - lastTouchX);
                    int dy = (int) (y - lastTouchY);
                    final int originLeft = mFloatBtn.getLeft();
                    final int originTop = mFloatBtn.getTop();
                    final int originWidth = mFloatBtn.getWidth();
                    final int parentWidth = getWidth();
                    final int originHeight = mFloatBtn.getHeight();
                    final int parentHeight = getHeight();

                    int afterLeft = originLeft + dx;
                    if (afterLeft < 0) {
                        dx = -originLeft;
                    } else if (afterLeft + originWidth > parentWidth) {
                        dx = parentWidth - originWidth - originLeft;
                    }

                    int afterTop = originTop + dy;
                    if (afterTop < 0) {
                        dy = -originTop;
                    } else if (afterTop + originHeight > parentHeight) {
                        dy = parentHeight - originHeight - originTop;
                    }

                    mFloatBtnOffsetLeft += dx;
                    mFloatBtnOffsetTop += dy;
                    applyOffsets();
                }
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Here the snap runs on each up or cancel that reaches this method, whether or not
                // a drag was under way.
                isDragging = false;
                isTouchDownInFloatBtn = false;
                moveToScreenSide(x);
                break;
        }
        // Keeps the gesture while dragging, otherwise falls back to the default handling.
        return isDragging || super.onTouchEvent(ev);
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Width in pixels of the default display, taken from its metrics.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        return dm.widthPixels;
    }

}
