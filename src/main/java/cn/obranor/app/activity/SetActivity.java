/*
 * Loads the goods list for the team member in the "pid" extra. For each item it builds two rows of
 * a name label and an input: one for the in-period back cash in layout1 and one for the
 * out-of-period value in layout2. init calls query, which sends "team/getGoods" with what-value 1.
 * The handler's case 1 parses a GetBack and builds the rows, so entry i of the list matches index
 * i in editary1 and editary2. The submit button validates editary1 through checkView. It then
 * sends both limits as JSON arrays to "team/setBackCash" with what-value 2, and case 2 shows a
 * success toast. Both replies dismiss the dialog that query creates.
 */
package cn.obranor.app.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.GetBack;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetActivity extends CheckActivity implements View.OnClickListener {

    private LinearLayout layout1, layout2;
    /**
     * Filled by addView while case 1 runs, with one EditText per goods item in list order.
     */
    private EditText[] editary1;
    private EditText[] editary2;
    private GetBack getBack;
    private String pid;
    /**
     * Both lists are rebuilt on each submit from the current inputs.
     */
    List<Map<String, Object>> ary1;
    List<Map<String, Object>> ary2;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(SetActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    ReturnJson obj = (ReturnJson) msg.obj;
                    // Dismisses the dialog that query(true) assigned before the request was sent.
                    dialogs.dismiss();
                    if (tu.checkCode(SetActivity.this, obj)) {
                        // Parses the reply's returndata, as a string, into the goods list with its
                        // limits.
                        getBack = tu.fromJson(obj.getReturndata().toString(), GetBack.class);
                        // Both arrays are sized to the list length, so addView can store each
                        // input at its own index i.
                        editary1 = new EditText[getBack.getAryList().size()];
                        editary2 = new EditText[getBack.getAryList().size()];
                        for (int i = 0; i < getBack.getAryList().size(); i++) {
                            // Each index adds one row to each layout: the in-period column and
                            // then the out-of-period column.
                            addView(layout1, editary1, getBack, i);
                            addView(layout2, editary2, getBack, i);
                        }
                    }
                    break;
                case 2:
                    ReturnJson o = (ReturnJson) msg.obj;
                    dialogs.dismiss();
                    if (tu.checkCode(SetActivity.this, o)) {
                        Toast.makeText(SetActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
        init();
    }

    private void initView() {
        layout1 = (LinearLayout) findViewById(R.id.set_layout1);
        layout2 = (LinearLayout) findViewById(R.id.set_layout2);
        findViewById(R.id.set_btn).setOnClickListener(this);
    }

    private void init() {
        intent = getIntent();
        // The id sent in both requests comes from this extra.
        pid = intent.getStringExtra("pid");
        data = new HashMap<>();
        tu = new ToolUtil();
        // query(true) assigns dialogs before any handler case calls dismiss on it.
        query(true);
    }

    @Override
    public void onClick(View v) {
        // Only the in-period inputs are checked before the dialog is shown and the request is
        // built.
        if (v.getId() == R.id.set_btn && checkView(editary1)) {
            dialogs.show();
            Gson gson = new Gson();
            ary1 = new ArrayList<Map<String, Object>>();
            ary2 = new ArrayList<Map<String, Object>>();
            // Each in-period item is sent as a gid with a backcash value, taken from the input
            // text as typed.
            for (int i = 0; i < editary1.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("gid", getBack.getAryList().get(i).getGid());
                map.put("backcash", editary1[i].getText().toString());
                ary1.add(map);
            }
            for (int i = 0; i < editary2.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("gid", getBack.getAryList().get(i).getGid());
                // Each out-of-period entry is sent as "0" for its gid, whatever the layout2 inputs
                // hold.
                map.put("backcash", "0");
                ary2.add(map);
            }
            // data is shared with query, so it is cleared before the submit keys are added.
            data.clear();
            data.put("id", pid);
            data.put("token", token);
            // Gson turns each list of maps into a JSON array of objects that each hold gid and
            // backcash.
            data.put("inlimits", gson.toJson(ary1).toString());
            data.put("outlimits", gson.toJson(ary2).toString());
            tu.interquery("team/setBackCash", data, handler, 2);
        }
    }

    private void query(boolean yes) {
        if (yes) {
            // The flag only controls whether a new dialog is made; the request is sent either way.
            dialogs = tu.ProgressDialog(this);
        }
        data.clear();
        data.put("id", pid);
        data.put("token", token);
        tu.interquery("team/getGoods", data, handler, 1);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies so none touch the views or the dialog after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 校验数据是否为空或超过最大值
     *
     * @return 校验不通过则return false
     */
    private Boolean checkView(EditText[] ary) {
        // The loop stops at the first failing field, so at most one toast is shown per check.
        Boolean yes = true;
        for (int i = 0; i < ary.length; i++) {
            // The empty check comes before any parsing, so an empty input gets the "cannot be
            // empty" message and not the format one.
            if (ary[i].getText().toString().equals("")) {
                yes = false;
                Toast.makeText(SetActivity.this, getBack.getAryList().get(i).getName() + "不能为空", Toast.LENGTH_SHORT).show();
                break;
            }

            try {
            // Arrays do not override equals, so this compares references, and the passed array
            // picks which limit applies. For example, "12.5" against an in-period limit of "10"
            // fails, because 12.5 > 10.
            if (ary.equals(editary1) && Double.valueOf(ary[i].getText().toString()) > Double.valueOf(getBack.getAryList().get(i).getInlimitVal())) {
                yes = false;
                Toast.makeText(SetActivity.this, getBack.getAryList().get(i).getName() + "有效期内返现最大值为" + getBack.getAryList().get(i).getInlimitVal(), Toast.LENGTH_SHORT).show();
                break;
            }

            if (ary.equals(editary2) && Double.valueOf(ary[i].getText().toString()) > Double.valueOf(getBack.getAryList().get(i).getOutlimitVal())) {
                yes = false;
                Toast.makeText(SetActivity.this, getBack.getAryList().get(i).getName() + "有效期外返现最大值为" + getBack.getAryList().get(i).getOutlimitVal(), Toast.LENGTH_SHORT).show();
                break;
            }
            } catch (NumberFormatException ex) {
                yes = false;
                Toast.makeText(SetActivity.this, getBack.getAryList().get(i).getName() + "格式不正确", Toast.LENGTH_SHORT).show();
                break;
            }

        }
        return yes;
    }

    /**
     * 添加view
     */
    private void addView(LinearLayout layout, EditText[] editAry, GetBack getBack, int i) {
        // Each item gets a horizontal row holding its name and its input, followed by a divider
        // view added below the row in the same column.
        LinearLayout l = new LinearLayout(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.setLayoutParams(lParams);
        TextView t = new TextView(this);
        t.setTextAppearance(this, R.style.Set_txt);
        t.setText(getBack.getAryList().get(i).getName());
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tu.dp2px(this, 49));
        t.setLayoutParams(tParams);
        t.setGravity(Gravity.CENTER);
        EditText e = new EditText(this);
        e.setTextAppearance(this, R.style.Set_edit);
        LinearLayout.LayoutParams eParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tu.dp2px(this, 49));
        e.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        e.setLayoutParams(eParams);
        // A reference comparison: inputs meant for editary1 take the in-period hint and value, and
        // all others take the out-of-period ones.
        if (editAry.equals(editary1)) {
            e.setHint("0~" + getBack.getAryList().get(i).getInlimitVal());
            // The value 未设置 is shown as an empty field, so the 0~limit hint is visible instead.
            e.setText(!getBack.getAryList().get(i).getInlimitCash().equals("未设置") ? getBack.getAryList().get(i).getInlimitCash() : "");
        } else {
            e.setHint("0~" + getBack.getAryList().get(i).getOutlimitVal());
            e.setText(!getBack.getAryList().get(i).getOutlimitCash().equals("未设置") ? getBack.getAryList().get(i).getOutlimitCash() : "");
        }


        // setBackground exists only from API 16; older versions use setBackgroundDrawable. Passing
        // null removes the EditText's default background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            e.setBackgroundDrawable(null);
        } else {
            e.setBackground(null);
        }
        // Stored by index before the row is added, so checkView and onClick can read each input by
        // its list position.
        editAry[i] = e;
        View v = new View(this);
        // The divider is a full-width view, 0.5 in height as passed to tu.dp2px, with a light gray
        // color.
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tu.dp2px(this, 0.5f));
        v.setBackgroundColor(Color.parseColor("#EDEDED"));
        v.setLayoutParams(vParams);
        l.addView(t);
        l.addView(editAry[i]);
        layout.addView(l);
        layout.addView(v);
    }
}
