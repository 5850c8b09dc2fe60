// Stand-in for MarqueeView (com.sunfusheng.marqueeview): a ViewFlipper of scrolling notices. The code
// only declares a field of this type, so the flipper itself is enough.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
