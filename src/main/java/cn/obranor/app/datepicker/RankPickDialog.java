/*
 * A dialog that shows a single wheel of ranks built from the GetRank given to the constructor.
 * onCreate inflates the layout, builds a RankPicker for that data, adds it to wheelLayout and then
 * sizes the window. The confirm button closes the dialog and passes the picker's selected value
 * string to OnRankSureLisener; the close button only dismisses.
 */
package cn.obranor.app.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.obranor.app.R;
import cn.obranor.app.model.GetRank;

public class RankPickDialog extends Dialog implements View.OnClickListener{
    private OnRankSureLisener onRankSureLisener;
    private FrameLayout wheelLayout;
    private RankPicker rankPicker;
    private GetRank rank;
    private Context context;
    public void setOnRankSureLisener(OnRankSureLisener onRankSureLisener) {
        this.onRankSureLisener = onRankSureLisener;
    }
    public RankPickDialog(Context context,GetRank rank) {
        super(context, R.style.dialog_style);
        this.context=context;
        this.rank=rank;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rank);
        initView();
        initParas();
    }
    /**
     * Runs init so the wheel is filled from rank before it is attached to wheelLayout.
     */
    private RankPicker getRankPicker(GetRank rank){
        RankPicker dor=new RankPicker(getContext(),rank);
        dor.init();
        return dor;
    }
    private void initView(){
         wheelLayout=findViewById(R.id.wheelLayout);
        findViewById(R.id.rank_btn).setOnClickListener(this);
        findViewById(R.id.rank_close).setOnClickListener(this);
        rankPicker=getRankPicker(rank);
        wheelLayout.addView(rankPicker);
    }
    private void initParas(){
        WindowManager.LayoutParams paras=getWindow().getAttributes();
        // Screen width minus 100, the same sizing the date dialog uses.
        paras.width= DateUtils.getScreenWidth(context)-100;
        getWindow().setAttributes(paras);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rank_btn:
                // Dismisses before notifying; with no listener set, the selection is discarded.
                dismiss();
                if (onRankSureLisener!=null){
                    onRankSureLisener.onSure(rankPicker.getSelectStr());
                }
                break;
            case R.id.rank_close:
                dismiss();
                break;
        }
    }
}
