/*
 * Inflates list_nodata into itself when built from XML, giving a placeholder view that has no
 * logic of its own.
 */
package cn.obranor.app.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.obranor.app.R;

public class NoDataLayout extends LinearLayout {

    public NoDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.list_nodata, this);
    }
}
