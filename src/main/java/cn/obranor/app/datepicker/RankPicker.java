/*
 * A one-wheel picker that shows rank labels but returns a separate value for the chosen entry.
 * init copies each entry of rank's list into two parallel arrays: labels in rArr for display and
 * values in rInt. getSelectStr looks up rInt by the wheel's current index.
 */
package cn.obranor.app.datepicker;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cn.obranor.app.R;
import cn.obranor.app.datepicker.view.WheelView;
import cn.obranor.app.model.GetRank;

public class RankPicker extends BaseWheelPick{
    private WheelView rankView;
    /**
     * Parallel arrays in which index i holds entry i's label and value, so a selection at index 2
     * maps to rInt[2].
     */
    private String[] rArr,rInt;
    private GetRank rank;

    public RankPicker(Context context, GetRank rank) {
        super(context);
        // Colors for unselected and selected items, assigned before init fills the wheel.
        textColor= ContextCompat.getColor(context,R.color.cB6BEC9);
        selectColor=ContextCompat.getColor(context,R.color.maincolor);
        this.rank=rank;
    }

    @Override
    protected void setData(Object[] datas) {

    }
    public void init(){
        rankView = (WheelView) findViewById(R.id.rank);
        rArr=new String[rank.getAryList().size()];
        rInt=new String[rank.getAryList().size()];
            for (int i=0;i<rank.getAryList().size();i++){
                rArr[i]=rank.getAryList().get(i).getRank();
                rInt[i]=rank.getAryList().get(i).getRankVal();
            }
        setWheelListener(rankView, rArr, false);
        // Starts on the first entry, so confirming without scrolling returns rInt[0].
        rankView.setCurrentItem(0);
    }
    @Override
    protected int getItemHeight() {
        return rankView.getItemHeight();
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

    }
    public String getSelectStr(){
        return rInt[rankView.getCurrentItem()];
    }

    @Override
    protected int getLayout() {
        return R.layout.cbk_wheel_rank;
    }
}
