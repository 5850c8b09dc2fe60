/*
 * A dialog that hosts a date wheel and lets the user switch it between day and month granularity.
 * The setters only store values (type, start date, year limit); getDatePicker reads them whenever
 * it builds a wheel, starting with the first one built in onCreate. Each switch removes the
 * current wheel from wheelLayout and adds a freshly built one. The dialog is the wheel's change
 * listener and relays changes outward, and confirming reports the selected date together with
 * datetype.
 */
package cn.obranor.app.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.datepicker.bean.DateType;

import java.util.Date;

public class DatePickCenterDialog extends Dialog implements OnChangeLisener{
    /**
     * Granularity used for the next wheel built; the day and month buttons and setDateSelect
     * overwrite it.
     */
    private DateType type = DateType.TYPE_ALL;
    /**
     * Always "day" or "month". It is passed to OnSureLisener so the receiver knows which
     * granularity was confirmed.
     */
    private String datetype;
    private Date startDate = new Date();
    private DatePicker mDatePicker;
    private int yearLimt = 5;
    private TextView sure,byday,bymonth;
    private ImageView close;
    private FrameLayout wheelLayout;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    public void setType(DateType type) {
        this.type = type;
    }
    public void setStartDate(Date calendar) {
        this.startDate = calendar;
    }
    /**
     * When str is "month", switches to month-only mode and hides the day button; any other value
     * changes nothing. It touches views created in initView, so call it only after the dialog has
     * been created. The wheel is rebuilt only if the type is not already year-month.
     */
    public void setDateSelect(String str){
        if (str.equals("month")) {
            byday.setVisibility(View.GONE);
            bymonth.setTextColor(getContext().getResources().getColor(R.color.cFFFFFF));
            if (type != DateType.TYPE_YM) {
                wheelLayout.removeView(mDatePicker);
                type=DateType.TYPE_YM;
                mDatePicker=getDatePicker();
                wheelLayout.addView(mDatePicker);
            }
            datetype="month";
        }
    }
    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    public DatePickCenterDialog(Context context) {
        super(context, R.style.dialog_style);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbk_dialog_pick_center);
        initView();
        initParas();
    }
    /**
     * Builds a new wheel from the current type, startDate and yearLimt. This dialog is registered
     * as the wheel's change listener before init runs.
     */
    private DatePicker getDatePicker(){
        DatePicker picker=new DatePicker(getContext(),type);
        picker.setStartDate(startDate);
        picker.setYearLimt(yearLimt);
        picker.setOnChangeLisener(DatePickCenterDialog.this);
        picker.init();
        return picker;
    }
    private void initView(){
        sure=(TextView)findViewById(R.id.sure);
        byday=(TextView)findViewById(R.id.byday);
        bymonth=(TextView)findViewById(R.id.bymonth);
        close=(ImageView)findViewById(R.id.close);
        wheelLayout=findViewById(R.id.wheelLayout);
        mDatePicker=getDatePicker();
        wheelLayout.addView(mDatePicker);
        datetype="day";
       close.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               dismiss();
           }
       });
       byday.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Rebuilds the wheel on every tap, even when it already shows days.
               wheelLayout.removeView(mDatePicker);
               type=DateType.TYPE_YMD;
               mDatePicker=getDatePicker();
               wheelLayout.addView(mDatePicker);
               byday.setTextColor(getContext().getResources().getColor(R.color.cFFFFFF));
               bymonth.setTextColor(getContext().getResources().getColor(R.color.abg_white));
               datetype="day";
           }
       });
        bymonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wheelLayout.removeView(mDatePicker);
                type=DateType.TYPE_YM;
                mDatePicker=getDatePicker();
                wheelLayout.addView(mDatePicker);
                byday.setTextColor(getContext().getResources().getColor(R.color.abg_white));
                bymonth.setTextColor(getContext().getResources().getColor(R.color.cFFFFFF));
                datetype="month";
            }
        });
       sure.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Dismisses first, then reports the current wheel's date with datetype. With no
               // listener set, the choice is dropped.
               dismiss();
               if (onSureLisener!=null){
                   onSureLisener.onSure(mDatePicker.getSelectDate(),datetype);
               }
           }
       });
    }
    private void initParas(){
        WindowManager.LayoutParams paras=getWindow().getAttributes();
        // The width is the value DateUtils.getScreenWidth returns minus 100; for example, 1080
        // gives 980.
        paras.width=DateUtils.getScreenWidth(getContext())-100;
        getWindow().setAttributes(paras);
    }
    @Override
    public void onChanged(Date date) {
        if (onChangeLisener!=null){
            onChangeLisener.onChanged(date);
        }
    }
}
