/*
 * Builds a bill filter panel where the user picks a bill type from a grid of buttons, then either
 * a quick range (yesterday, this month, last month) or explicit start and end dates. The type grid
 * comes from query, which either requests bill/type through ToolUtil with handler as the reply
 * target, or rebuilds from the ACache entry layout_bill; a good reply is cached and passed to
 * TypeCache. The fields type, startDate and endDate hold the current choice, and the reset button
 * clears them. Confirm validates them, hides the panel and hands them to the OnViewClickListener.
 */
package cn.obranor.app.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.R;
import cn.obranor.app.datepicker.DatePickDialog;
import cn.obranor.app.datepicker.OnSureLisener;
import cn.obranor.app.datepicker.bean.DateType;
import cn.obranor.app.inter.OnViewClickListener;
import cn.obranor.app.model.BillType;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ACache;
import cn.obranor.app.util.ToolUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the fixed buttons; each type button gets its own listener in
 * TypeCache.
 */
public class BillLayout extends LinearLayout implements View.OnClickListener {

    private TextView b_start;//开始日期
    private TextView b_end;//结束日期
    private TextView b_day;//昨日
    private TextView b_month;//本月
    private TextView b_last;//上月

    private DatePickDialog dialog;//日期控件
    private Calendar calendar;//日期功能
    private Date billDate;//日期
    private SimpleDateFormat daysdf;//日期格式
    private SimpleDateFormat monthsdf;
    /**
     * These hold the current selection sent on confirm; an empty string means not chosen, and the
     * confirm checks call equals on them, so they must never be null.
     */
    private String type;//类型
    private String startDate;//开始日期
    private String endDate;//结束日期

    private LinearLayout billlayout;//布局

    /**
     * Holds the three quick-range buttons, indexed 0 yesterday, 1 this month, 2 last month, to
     * match the positions passed to setbtn.
     */
    private TextView[] b_btn;
    /**
     * Holds the type buttons and the horizontal rows that contain them, both rebuilt by TypeCache;
     * linelayout stays null until the first build, which is how query avoids building twice.
     */
    private TextView[] textbtn;
    private LinearLayout[] linelayout;
    private Map<String, Object> data;
    private ToolUtil tu;
    private ACache acache;
    private SharedPreferences sp;
    private OnViewClickListener onViewClickLisener;

    public void setOnViewClickLisener(OnViewClickListener onViewClickLisener) {
        this.onViewClickLisener = onViewClickLisener;
    }

    public BillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates list_bill into this view before initView looks up its children; init needs
        // those children too, because resetDate writes their hints.
        LayoutInflater.from(context).inflate(R.layout.list_bill, this);
        initView();
        init(context);
    }

    private void initView() {
        b_start = (TextView) findViewById(R.id.bill_start);
        b_end = (TextView) findViewById(R.id.bill_end);
        b_day = (TextView) findViewById(R.id.bill_day);
        b_month = (TextView) findViewById(R.id.bill_month);
        b_last = (TextView) findViewById(R.id.bill_last);
        billlayout=(LinearLayout)findViewById(R.id.bill_layout1);
        b_day.setOnClickListener(this);
        b_month.setOnClickListener(this);
        b_last.setOnClickListener(this);
        b_start.setOnClickListener(this);
        b_end.setOnClickListener(this);
        findViewById(R.id.bill_reset).setOnClickListener(this);
        findViewById(R.id.bill_confirm).setOnClickListener(this);
    }

    private void init(Context context) {
        b_btn = new TextView[]{b_day, b_month, b_last};
        dialog = new DatePickDialog(context);
        //设置上下年分限制
        dialog.setYearLimt(5);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(DateType.TYPE_YMD);
        //设置选择回调
        dialog.setOnChangeLisener(null);
        calendar = Calendar.getInstance();
        daysdf = new SimpleDateFormat("yyyy-MM-dd");
        monthsdf = new SimpleDateFormat("yyyy-MM");
        // resetDate must run after calendar and daysdf are created, since it reads both.
        resetDate();
        acache=ACache.get(context);
        sp=getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        data=new HashMap<>();
        tu=new ToolUtil();
        // Empty strings rather than null, so the equals checks in onClick work before any choice
        // is made.
        type="";
        startDate="";
        endDate="";
    }

    /**
     * 重设日期
     */
    private void resetDate() {
        //获取日期
        billDate = calendar.getTime();
        SpannableString st = new SpannableString(daysdf.format(billDate));
        //设置默认值
        b_end.setHint(st);
        b_start.setHint(st);
    }

    /**
     * 设置日期按钮选中状态
     */
    private void setbtn(int position) {
        // Highlights the button at position and resets the others; a position of 4 matches none of
        // the three indexes, so reset and the date pickers use it to clear every highlight.
        for (int l = 0; l < b_btn.length; l++) {
            if (l == position) {
                b_btn[position].setTextColor(getContext().getResources().getColor(R.color.maincolor));
                b_btn[position].setBackgroundResource(R.mipmap.bill_click);
            } else {
                b_btn[l].setTextColor(getContext().getResources().getColor(R.color.c707070));
                b_btn[l].setBackgroundResource(R.mipmap.bill_btn);
            }
        }
    }

    public void query(){
        // A missing layout_bill entry triggers a server request; otherwise the grid is built from
        // the cached JSON, but only while linelayout is still null.
        if (acache.getAsString("layout_bill") == null) {
            run();
        }else{
            if(linelayout==null){
                TypeCache(acache.getAsString("layout_bill"));
            }
        }
    }

    /**
     * The next query then requests the types from the server again; rows already built stay on
     * screen until a rebuild.
     */
    public void clearCache(){
        acache.remove("layout_bill");
    }
    private void run() {
        // The shared data map is cleared before reuse; id and token come from the UserInfo
        // preferences, and request code 2 matches the handler case that reads the reply.
        data.clear();
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        tu.interquery("bill/type",data,handler,2);
    }

    private void changeBtn(int position){
        // Works like setbtn but for the type buttons, so textbtn must already be built by
        // TypeCache.
        for (int i = 0; i < textbtn.length; i++) {
            if (i == position) {
                textbtn[position].setTextColor(getContext().getResources().getColor(R.color.maincolor));
                textbtn[position].setBackgroundResource(R.mipmap.bill_click);
            } else {
                textbtn[i].setTextColor(getContext().getResources().getColor(R.color.c707070));
                textbtn[i].setBackgroundResource(R.mipmap.bill_btn);
            }
        }
    }

    /**
     * 重设账单类型
     */
    private void TypeCache(String json) {
        // Parses the JSON into BillType; rows from an earlier build are removed first so a rebuild
        // does not duplicate them.
        final BillType billType = tu.fromJson(json, BillType.class);
        if(linelayout!=null){
            for(LinearLayout row:linelayout){
                billlayout.removeView(row);
            }
        }
        //模块数量
        int aysize =billType.getAryList().size();
        //布局数量
        int linesize ;
        //按钮间距
        int size = tu.dp2px(getContext(), 4);
        textbtn= new TextView[aysize];
        // Puts three buttons in each row: 7 types give ceil(7/3.0) = 3 rows, and dividing by 3.0
        // avoids integer division, which would give only 2.
        linesize= (int) Math.ceil(aysize/3.0);
        linelayout=new LinearLayout[linesize];
        //按钮属性
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, tu.dp2px(getContext(), 29));
        params.weight=1;
        //布局控件
        for(int a=0;a<aysize;a++){
            // Copies the loop index into a final local so the anonymous listener can capture it.
            final int c=a;
            textbtn[a]=new TextView(getContext());
            params.setMargins(size, size, size, size);
            textbtn[a].setGravity(Gravity.CENTER);
            textbtn[a].setText(billType.getAryList().get(a).getVal());
            textbtn[a].setTextSize(12);
            textbtn[a].setBackgroundResource(R.mipmap.bill_btn);
            textbtn[a].setTextColor(getContext().getResources().getColor(R.color.c707070));
            textbtn[a].setLayoutParams(params);
            textbtn[a].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    changeBtn(c);
                    // Clicking a type highlights it and stores its type code, not its display
                    // text, for confirm.
                    type=billType.getAryList().get(c).getType();
                }
            });
            // Button a goes into row a/3, so indexes 0–2 fill row 0 and 3–5 fill row 1; each row
            // is created when its first button arrives.
            if(linelayout[a/3]==null){
                linelayout[a/3]=new LinearLayout(getContext());
                linelayout[a/3].setOrientation(LinearLayout.HORIZONTAL);
            }
            linelayout[a/3].addView(textbtn[a]);
            // After the last button, empty views pad the final row to three cells: with 7 types,
            // 3*3-7 = 2 fillers go into row 2, so the lone button there stays one third wide.
            if(a+1==aysize){//判断是否最后一个按钮
                for(int b=0;b<(linesize*3-aysize);b++){
                    View view=new View(getContext());
                    view.setLayoutParams(params);
                    linelayout[a/3].addView(view);
                }
            }
        }
        // Rows are attached only after all of them are filled, appended in order to bill_layout1.
        for(int a=0;a<linesize;a++){
            billlayout.addView(linelayout[a]);
        }
    }
    /**
     * 按钮设置日期
     */
    private void clearDate(String i) {
        //获取日期
        billDate = calendar.getTime();
        // A quick range sets startDate from the calendar, as yyyy-MM-dd for day or yyyy-MM
        // otherwise. It also clears endDate and both picked-date texts, so confirm treats the
        // choice as a range without explicit dates.
        if (i.equals("day")) {
            startDate = daysdf.format(billDate);
        } else {
            startDate = monthsdf.format(billDate);
        }
        endDate = "";
        b_start.setText("");
        b_end.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_reset:
                // Adding zero leaves the calendar as the last quick button set it, so resetDate
                // shows that date as the hint.
                calendar.add(Calendar.DATE, 0);
                resetDate();
                // textbtn is null until the types load, so type highlights are cleared only once
                // it exists.
                if(textbtn!=null) {
                    for(int i=0;i<textbtn.length;i++) {
                        textbtn[i].setTextColor(getContext().getResources().getColor(R.color.c707070));
                        textbtn[i].setBackgroundResource(R.mipmap.bill_btn);
                    }
                }
                setbtn(4);
                type="";
                startDate="";
                endDate="";
                b_start.setText("");
                b_end.setText("");
                break;
            case R.id.bill_day:
                // Each quick button restarts from the current time: yesterday subtracts one day,
                // this month adds zero months, and last month subtracts one month before clearDate
                // formats it.
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, -1);
                clearDate("day");
                setbtn(0);
                break;
            case R.id.bill_month:
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH, 0);
                clearDate("month");
                setbtn(1);
                break;
            case R.id.bill_last:
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH, -1);
                clearDate("month");
                setbtn(2);
                break;
            case R.id.bill_start:
                // The listener is set after show and replaced on every open, so the single shared
                // dialog writes to whichever date field was tapped last. Picking a start date
                // clears the quick-range highlights and overrides any quick-range startDate.
                dialog.show();
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date,String message) {
                        setbtn(4);
                        b_start.setTextColor(getResources().getColor(R.color.c666666));
                        b_start.setText(daysdf.format(date));
                        startDate=daysdf.format(date);
                    }
                });
                break;
            case R.id.bill_end:
                dialog.show();
                // The end picker follows the same pattern, filling b_end and endDate.
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date,String message) {
                        setbtn(4);
                        b_end.setTextColor(getResources().getColor(R.color.c666666));
                        b_end.setText(daysdf.format(date));
                        endDate=daysdf.format(date);
                    }
                });
                break;
            case R.id.bill_confirm:
               // o records whether every check so far has passed; once it is false, later checks
               // skip their toast, so only the first failing rule is shown.
               boolean o=true;
                if(!type.equals("")&&o){

                }else if(o){
                    Toast.makeText(getContext(),"请选择账单类型",Toast.LENGTH_SHORT).show();
                    o=false;
                }
                // startDate is set either by a quick range or by picking a start date.
                if(!startDate.equals("")&&o){

                }else if(o){
                    Toast.makeText(getContext(),"请选择日期类型",Toast.LENGTH_SHORT).show();
                    o=false;
                }
                // Passes when both picked dates are filled or both are empty; fails when only one
                // of them is filled.
                if(!(b_start.getText().toString().equals("")&&!b_end.getText().toString().equals(""))
                        &&!(!b_start.getText().toString().equals("")&&b_end.getText().toString().equals(""))
                        &&o){

                }else if(o){
                    Toast.makeText(getContext(),"请选择开始时间和终止时间",Toast.LENGTH_SHORT).show();
                    o=false;
                }
                // When both dates are picked, the start must be strictly before the end, so equal
                // days also fail because before is strict.
                if((!b_start.getText().toString().equals("")&&!b_end.getText().toString().equals("")&&o)){
                    try {
                        if(!daysdf.parse(b_start.getText().toString()).before((daysdf.parse(b_end.getText().toString())))){
                            Toast.makeText(getContext(),"开始时间不能超过终止时间",Toast.LENGTH_SHORT).show();
                            o=false;
                        }
                    } catch (Exception e) {
                    }
                }
                // On success the panel hides itself and then reports type, startDate and endDate;
                // endDate is empty when a quick range was chosen.
                if(o){
                    this.setVisibility(GONE);
                    if(onViewClickLisener!=null){
                        onViewClickLisener.onViewClick(type, startDate, endDate);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs during field initialization, before the constructor body, so the handler exists when
     * run is first called. The callback is wrapped and then unwrapped right away with get(), so
     * the Handler receives the callback object itself, bound to the looper of the constructing
     * thread.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://服务器异常
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson rj2 = (ReturnJson) msg.obj;
                    // Only a reply accepted by checkCode is cached under layout_bill and turned
                    // into buttons, so a rejected reply leaves the current grid in place.
                    if (tu.checkCode(getContext(), rj2)) {
                        acache.put("layout_bill",rj2.getReturndata().toString(),172800);
                        TypeCache(rj2.getReturndata().toString());
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    }).get());
}
