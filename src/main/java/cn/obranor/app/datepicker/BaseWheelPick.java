package cn.obranor.app.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.obranor.app.datepicker.view.OnWheelScrollListener;
import cn.obranor.app.datepicker.view.WheelView;

/**
 * Base of the wheel pickers. The constructor inflates getLayout() into the picker; subclasses set
 * textColor and selectColor before they bind their wheels with setWheelListener.
 */
public abstract class BaseWheelPick extends LinearLayout implements OnWheelScrollListener {
    protected int textColor;
    protected int selectColor;

    public BaseWheelPick(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayout(), this);
    }

    /**
     * Shows data on the wheel in the picker's colors and reports its scrolling to this picker.
     */
    protected void setWheelListener(WheelView wheel, Object[] data, boolean isCyclic) {
        wheel.setItems(data);
        wheel.setCyclic(isCyclic);
        wheel.setTextColor(textColor);
        wheel.setSelectColor(selectColor);
        wheel.setScrollListener(this);
    }

    protected abstract int getLayout();

    protected abstract int getItemHeight();

    protected abstract void setData(Object[] datas);
}
