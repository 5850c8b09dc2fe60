/*
 * Callback pair for long and short taps on an item, each given the tapped view and its position.
 */
package cn.obranor.app.adapter;

import android.view.View;

public interface ItemClickListener {
    void onLongClick(View view, int pos);

    void onClick(View view, int pos);
}
