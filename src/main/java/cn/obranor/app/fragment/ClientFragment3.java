/*
 * Loads a ranking once when the view is created and shows it as two volume totals above a
 * non-scrolling list. query sends the stored id and token to "act/ranking". The handler's what-2
 * branch formats the totals, builds one map per entry with a rank icon chosen by its index, and
 * initData binds those maps through a SimpleAdapter. Tapping an entry opens
 * ClientDetailDYTActivity for it.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.BaseFragment;
import cn.obranor.app.R;
import cn.obranor.app.activity.ClientDetailDYTActivity;
import cn.obranor.app.model.ActRanking;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;
import cn.obranor.app.view.NoScroolListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientFragment3 extends BaseFragment {
    private NoScroolListView listView;
    private List<Map<String, Object>> act;
    private SimpleAdapter act_adapter;
    private TextView armonv, arallv;
    private Intent intent;

    /**
     * what 2 carries the ranking response and what 0 shows a generic error toast; nothing is
     * handled once getContext() is null.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) return false;
            switch (msg.what) {
                case 2:
                    ReturnJson re = (ReturnJson) msg.obj;
                    // Totals and rows are filled only when tu.checkCode accepts the response.
                    if (tu.checkCode(getContext(), re)) {
                        ActRanking rok = tu.fromJson(re.getReturndata()
                                .toString(), ActRanking.class);
                        armonv.setText(tu.moneyformat(rok.getMonthvolume()));
                        arallv.setText(tu.moneyformat(rok.getAllvolume()));
                        for (int i = 0; i < rok.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("cli", rok.getAryList().get(i).getClient());
                            // The "sn: " prefix is stored into the row's text, which is also what
                            // the item click handler reads back.
                            map.put("sn", "sn: " + rok.getAryList().get(i).getPossn());
                            map.put("vol", tu.moneyformat(rok.getAryList().get(i).getVolume()));
                            // The icon is found by name from the zero-based index, so the third
                            // entry uses mipmap "rank2"; getIdentifier returns 0 when no such
                            // resource exists.
                            map.put("rak", getResources().getIdentifier("rank" + (i), "mipmap", getContext().getPackageName()));
                            act.add(map);
                        }
                        // act is never cleared, and only one query is made per view creation, so
                        // each load fills it once.
                        initData(act);

                    }
                    break;
                case 0:
                    Toast.makeText(getContext(), R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    }).get());


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_actrank, container, false);
        initView(view, savedInstanceState);
        init();
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        listView = (NoScroolListView) view.findViewById(R.id.ar_list);
        armonv = (TextView) view.findViewById(R.id.ar_monv);
        arallv = (TextView) view.findViewById(R.id.ar_allv);

    }

    /**
     * Must run after initView, since query's response writes into armonv, arallv and listView.
     */
    private void init() {
        data = new HashMap<String, Object>();
        act = new ArrayList<>();
        tu = new ToolUtil();
        sp = getContext().getSharedPreferences("UserInfo", 0);
        query();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void query() {
        data.clear();
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        // The response returns to handler as what 2.
        tu.interquery("act/ranking", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending response message so the handler does not touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The keys map in order to the four view ids, so "rak" feeds R.id.ar_rank and "sn" feeds
     * R.id.ar_sn.
     */
    private void initData(final List<Map<String, Object>> act) {
        act_adapter = new SimpleAdapter(getContext(), act, R.layout.item_actrank, new String[]{"cli", "rak", "vol", "sn"}, new int[]{R.id.ar_cli, R.id.ar_rank, R.id.ar_vol, R.id.ar_sn});
        listView.setAdapter(act_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // position indexes act directly because the list has no header rows.
                    intent = new Intent(getContext(), ClientDetailDYTActivity.class);
                    intent.putExtra("show","1");
                    intent.putExtra("possn", act.get(position).get("sn").toString());
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

            }
        });

    }
}
