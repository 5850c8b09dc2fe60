/*
 * Bottom-anchored dialog that walks the user through three list levels, province, city and
 * district, and reports the chosen names joined into one string through OnSureLisener. Area data
 * comes from a local cache or, when absent, from a network request whose reply arrives on the
 * handler, is cached and parsed into an Area tree. One shared list of id/name maps is cleared and
 * refilled for each level, and each level installs a new adapter and click listener over it, so
 * each click handler reads the tapped name before the list is refilled. The province label holding
 * its placeholder text means no province is chosen.
 */
package cn.obranor.app.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.R;
import cn.obranor.app.model.Area;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ACache;
import cn.obranor.app.util.ToolUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityPickerDialog extends Dialog implements View.OnClickListener {

    private TextView sure;
    private TextView byprovince;
    private TextView bycity;
    private TextView bydistrict;
    private ListView listView;
    private ImageView img1, img2;
    private OnSureLisener onSureLisener;
    private Map<String, Object> data;

    private ACache acache;
    private SimpleAdapter area_adapter;
    private String cityName, districtName, provinceName;
    private ToolUtil toolUtil;
    /**
     * Only a province tap changes it, so the city header reloads the cities of the last tapped
     * province.
     */
    private int cityIndex;//选中省份的下标
    private SharedPreferences sharedPreferences;// 实例化SharedPreferences对象
    /**
     * Shared backing list for every level; getprovince, getcity and the city tap clear and refill
     * it in place.
     */
    private List<Map<String, Object>> area;
    /**
     * Null until cached or fetched data has been parsed, which is why the province reset checks it
     * before rebuilding.
     */
    private Area areaInfo;


    /**
     * Code 0 shows a generic error toast; code 2 carries the reply to the request sent by run().
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            /** 返回消息处理 */
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson returnObj2 = (ReturnJson) msg.obj;
                    // Only a reply that passes checkCode is cached under layout_area and parsed,
                    // so a failed reply leaves the list empty and nothing cached for the next
                    // attempt.
                    if (toolUtil.checkCode(getContext(), returnObj2)) {
                        acache.put("layout_area", returnObj2.getReturndata().toString(),
                                172800);
                        CityPickerDialog.this.AreaCache(returnObj2.getReturndata().toString());

                    }
                    break;
            }
            return false;
        }
    }).get());

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    /**
     * The cache is obtained here so areaquery can read it as soon as onCreate runs.
     */
    public CityPickerDialog(Context context) {
        super(context, R.style.dialog_style);
        acache = ACache.get(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbk_dialog_pick_city);
        // initView must run first: it creates toolUtil, which initParas needs for the screen
        // width.
        initView();
        initParas();
    }

    private void initView() {
        sure = (TextView) findViewById(R.id.sure);
        byprovince = (TextView) findViewById(R.id.province);
        bycity = (TextView) findViewById(R.id.city);
        bydistrict = (TextView) findViewById(R.id.district);
        listView = (ListView) findViewById(R.id.listview);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        cityIndex = 0;
        sure.setOnClickListener(this);
        bycity.setOnClickListener(this);
        byprovince.setOnClickListener(this);
        area = new ArrayList<Map<String, Object>>();
        sharedPreferences = getContext().getSharedPreferences("UserInfo", 0);
        data = new HashMap<>();
        toolUtil = new ToolUtil();
        // With cached data this reaches initData synchronously, so listView must already be found
        // above.
        areaquery();
    }

    /**
     * 获取地区数据
     */
    public void areaquery() {
        // A cached string is parsed at once; otherwise the list stays empty until the request
        // answers on the handler.
        if (acache.getAsString("layout_area") == null) {
            run();//获取数据
        } else {
            AreaCache(acache.getAsString("layout_area"));
        }
    }

    private void run() {
        data.clear();
        // Credentials come from the UserInfo preferences; missing values are sent as empty
        // strings.
        data.put("id", sharedPreferences.getString("id", ""));
        data.put("token", sharedPreferences.getString("token", ""));
        // Passes the handler and code 2, the code its caching branch handles.
        toolUtil.interquery("system/area", data, handler, 2);
    }

    //地区缓存
    private void

    AreaCache(String s) {

        // Parsing replaces areaInfo, then the province level is rebuilt from it.
        areaInfo = toolUtil.fromJson(s, Area.class);//json解析
        CityPickerDialog.this.getprovince(areaInfo);//省份信息
    }

    /**
     * 数据已经获取到了，到适配处理
     *
     * @param data
     */
    private void initData(final List<Map<String, Object>> data) {
        // The adapter binds each entry's name key to the area_name text view of item_area.
        area_adapter = new SimpleAdapter(getContext(), data, R.layout.item_area, new String[]{"name"},
                new int[]{R.id.area_name});
        listView.setAdapter(area_adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {

                CityPickerDialog.this.cityIndex = location;
                // The name is read before getcity, because getcity clears the shared list that
                // data refers to.
                provinceName = data.get(location).get("name").toString();
                String shownName = provinceName;
                // Names longer than three characters are cut to three plus an ellipsis, e.g. a
                // five-character name shows its first three characters and three dots;
                // provinceName keeps the full name.
                if (shownName.length() > 3) {
                    shownName = shownName.substring(0, 3) + "...";
                }
                byprovince.setText(shownName);
                img1.setImageResource(R.mipmap.aimg1);
                byprovince.setTextColor(getContext().getResources().getColor(R.color.c000000));
                getcity(location);//显示城市
            }
        });
    }

    /**
     * index1 is the province position, needed together with the tapped city position to reach that
     * city's districts in areaInfo.
     */
    private void cityData(final List<Map<String, Object>> data, final Integer index1) {
        area_adapter = new SimpleAdapter(getContext(), data, R.layout.item_area, new String[]{"name"},
                new int[]{R.id.area_name});
        listView.setAdapter(area_adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {

                cityName = data.get(location).get("name").toString();
                String shownName = cityName;
                if (shownName.length() > 3) {
                    shownName = shownName.substring(0, 3) + "...";
                }
                bycity.setText(shownName);
                img2.setImageResource(R.mipmap.aimg1);
                bycity.setTextColor(getContext().getResources().getColor(R.color.c000000));
                // The shared list is cleared only after cityName has been read from it, then
                // refilled with the districts of the tapped city.
                area.clear();
                for (int i = 0; i < areaInfo.getAryList().get(index1).getCity().get(location).getDistrict().size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", areaInfo.getAryList().get(index1).getCity().get(location).getDistrict().get(i).getId());
                    map.put("name", areaInfo.getAryList().get(index1).getCity().get(location).getDistrict().get(i).getName());
                    area.add(map);
                }
                /** 适配器更新 */
                area_adapter.notifyDataSetChanged();
                // districtData swaps in a new adapter and a listener that only records the
                // district; no deeper level follows.
                CityPickerDialog.this.districtData(area);//显示县区
            }
        });
    }

    private void districtData(final List<Map<String, Object>> data) {
        area_adapter = new SimpleAdapter(getContext(), data, R.layout.item_area, new String[]{"name"},
                new int[]{R.id.area_name});
        listView.setAdapter(area_adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {
                districtName = data.get(location).get("name").toString();
                String shownName = districtName;
                if (shownName.length() > 3) {
                    shownName = shownName.substring(0, 3) + "...";
                }
                bydistrict.setText(shownName);
                bydistrict.setTextColor(getContext().getResources().getColor(R.color.c000000));
            }
        });
    }


    /**
     * 获取省份
     *
     * @param areaInfo
     */
    private void getprovince(Area areaInfo) {
        // Clearing first keeps provinces from being appended to a previous level's entries; each
        // entry holds the province id and name.
        area.clear();//重新清空
        for (int i = 0; i < areaInfo.getAryList().size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", areaInfo.getAryList().get(i).getId());
            map.put("name", areaInfo.getAryList().get(i).getName());
            area.add(map);
        }
        CityPickerDialog.this.initData(area);//将省份信息传递走
    }


    /**
     * 获取城市
     *
     * @param index
     */
    private void getcity(int index) {
        area.clear();
        for (int i = 0; i < areaInfo.getAryList().get(index).getCity().size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", areaInfo.getAryList().get(index).getCity().get(i).getId());
            map.put("name", areaInfo.getAryList().get(index).getCity().get(i).getName());
            area.add(map);
        }
        // Refreshes the current adapter, which is backed by the same list, before cityData
        // replaces it.
        area_adapter.notifyDataSetChanged();
        cityData(area, index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the city header does nothing while the province label shows its placeholder;
            // otherwise city and district choices are reset and the cities of cityIndex are listed
            // again.
            case R.id.city:
                //不采用控件禁止点击处理
                if (!byprovince.getText().toString().equals("省份")) { //根据省份的信息为判断
                    districtName = "";
                    img2.setImageResource(R.mipmap.aimg2);
                    bycity.setTextColor(getContext().getResources().getColor(R.color.c999999));
                    bydistrict.setTextColor(getContext().getResources().getColor(R.color.c999999));
                    bydistrict.setText("县区");
                    bycity.setText("城市");
                    getcity(cityIndex);//直接将省份的下标传递过去
                    break;
                } else {
                    break;
                }
            // Resets every header and both arrows and, once data is loaded, lists provinces again;
            // the stored province and city names stay until new taps replace them.
            case R.id.province://选择省份，重置
                districtName = "";
                img1.setImageResource(R.mipmap.aimg2);
                img2.setImageResource(R.mipmap.aimg2);
                bycity.setTextColor(getContext().getResources().getColor(R.color.c999999));
                bydistrict.setTextColor(getContext().getResources().getColor(R.color.c999999));
                bydistrict.setText("县区");
                bycity.setText("城市");
                byprovince.setText("省份");
                if (areaInfo != null) {
                    getprovince(areaInfo);
                }
                break;
            case R.id.sure:
                // Confirming needs a chosen district; without one the tap does nothing and the
                // dialog stays open.
                if (districtName != null && !districtName.equals("")) {
                    dismiss();
                    if (onSureLisener != null) {
                        // Names are joined with no separator, e.g. A, B and C give ABC.
                        onSureLisener.onSure(provinceName + cityName + districtName);
                        // The reset to the province level and placeholders runs only when a
                        // listener is set, so without one the dialog keeps its last choice for the
                        // next show.
                        getprovince(areaInfo);
                        districtName = "";
                        cityName = "";
                        provinceName = "";
                        bydistrict.setText("县区");
                        bycity.setText("城市");
                        byprovince.setText("省份");
                        bycity.setTextColor(getContext().getResources().getColor(R.color.c999999));
                        bydistrict.setTextColor(getContext().getResources().getColor(R.color.c999999));
                        img1.setImageResource(R.mipmap.aimg2);
                        img2.setImageResource(R.mipmap.aimg2);
                    }
                }
                break;
        }
    }

    private void initParas() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Width comes from toolUtil's screen width, and the gravity set above pins the dialog to
        // the bottom edge.
        params.width = toolUtil.getScreenWidth(getContext());
        getWindow().setAttributes(params);
    }
}
