/*
 * Requests the "team/ranking" data once when the view is created and shows two formatted volume
 * totals plus a ranked list. init creates the request map, tool and preferences before query sends
 * id and token. The reply arrives as message 2 and is turned into row maps. initData then builds a
 * SimpleAdapter over those maps, with a custom binder for image URLs. Tapping a row opens the
 * detail screen for that row's id.
 */
package cn.obranor.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.R;
import cn.obranor.app.activity.TeamDetailActivity;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.TeamRanking;
import cn.obranor.app.util.ToolUtil;
import cn.obranor.app.view.NoScroolListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队排行
 */
public class TeamFragment3 extends BaseFragment {

    private NoScroolListView listView;
    private TextView trmonv, trallv;
    /**
     * Row maps with keys img, nam, pos, id, vol and rak. The adapter maps five of them to views,
     * while id is read only on click.
     */
    private List<Map<String, Object>> team;
    private SimpleAdapter team_adapter;
    private Intent intent;

    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) return false;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson result = (ReturnJson) msg.obj;
                    if (tu.checkCode(getContext(), result)) {
                        TeamRanking obj = tu.fromJson(result.getReturndata().toString(), TeamRanking.class);
                        // The monthly and total volumes are converted with Float.valueOf before
                        // moneyformat renders them into the two header fields.
                        trmonv.setText(tu.moneyformat(Float.valueOf(obj.getMonthvolume())));
                        trallv.setText(tu.moneyformat(Float.valueOf(obj.getAllvolume())));
                        for (int i = 0; i < obj.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("img", obj.getAryList().get(i).getImage());
                            map.put("nam", obj.getAryList().get(i).getName());
                            map.put("pos", "累计装机：" + obj.getAryList().get(i).getPos() + "(台)");
                            map.put("id", obj.getAryList().get(i).getId());
                            map.put("vol", tu.moneyformat(obj.getAryList().get(i).getVolume()));
                            // The rank badge is looked up by name from the row index, so row 0
                            // uses mipmap rank0, row 1 uses rank1, and so on. getIdentifier
                            // returns 0 when no such resource exists.
                            map.put("rak", getResources().getIdentifier("rank" + i, "mipmap", getContext().getPackageName()));
                            team.add(map);
                        }
                        initData(team);
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_teamrank, container, false);

        initView(view);
        init();

        return view;
    }

    private void initView(View view) {
        listView = (NoScroolListView) view.findViewById(R.id.tr_list);
        trmonv = (TextView) view.findViewById(R.id.tr_monv);
        trallv = (TextView) view.findViewById(R.id.tr_allv);
    }

    private void init() {
        data = new HashMap<>();
        team = new ArrayList<>();
        tu = new ToolUtil();
        sp = getContext().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

        query();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void query() {
        // Cleared first so that only id and token are sent.
        data.clear();
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));

        tu.interquery("team/ranking", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any reply still queued so it is not handled after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private void initData(final List<Map<String, Object>> team) {

        // The two arrays pair by index: nam to tr_nam, rak to tr_rank, img to tr_img, vol to
        // tr_money and pos to tr_addc.
        team_adapter = new SimpleAdapter(getContext(), team, R.layout.item_teamrank,
                new String[]{"nam", "rak", "img", "vol", "pos"},
                new int[]{R.id.tr_nam, R.id.tr_rank, R.id.tr_img, R.id.tr_money, R.id.tr_addc});
        listView.setAdapter(team_adapter);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                intent = new Intent(getContext(), TeamDetailActivity.class);
                // position indexes the same list the adapter shows, so it picks that row's id.
                // Here distribute is sent as true.
                intent.putExtra("pid", team.get(position).get("id").toString());
                intent.putExtra("distribute", "true");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        team_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // String data bound to an ImageView is treated as an image URL and loaded with
                // Glide, with man as placeholder and full disk caching. Anything else, including
                // the integer rank resource id, returns false and falls back to SimpleAdapter's
                // default binding.
                if (view instanceof ImageView && data instanceof String) {
                    ImageView iv = (ImageView) view;
                    Glide.with(getContext()).load((String) data).placeholder(R.mipmap.man).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
                    return true;
                } else
                    return false;
            }
        });
    }
}
