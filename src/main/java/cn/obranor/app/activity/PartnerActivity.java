/*
 * Shows partner statistics. On create it pads the header below the status bar, reads the screen
 * width and requests team data with userid and token. When a reply with what 2 passes
 * tu.checkCode, the handler parses it as Partner and writes the personal and team volumes (totals,
 * this month, last month) into text views. It then builds a horizontal strip of rank items from
 * the hierarchy list and scrolls to its end when the user's rank lies past the fifth slot. A what
 * of 0 shows an error toast, and the back button finishes the activity.
 */
package cn.obranor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.Partner;
import cn.obranor.app.model.ReturnJson;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 合伙人
 */
public class PartnerActivity extends CheckActivity implements View.OnClickListener {
    private TextView p_todaynum, p_monthnum, p_lastnum, p_personal, p_team, p_pmonth, p_plast, p_tmonth, p_tlast, parter_code, team_code, parter_mcode, parter_lcode, team_mcode, team_lcode;
    private LinearLayout p_layout, p_header;
    private HorizontalScrollView p_view;
    /**
     * Read once in init and divided by five in addview, so each rank item takes one fifth of the
     * screen width.
     */
    private int screenWidth;
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // team statistics returned by the server
                case 2:
                    ReturnJson rj = (ReturnJson) msg.obj;
                    if (tu.checkCode(PartnerActivity.this, rj)) {
                        Partner mdl = tu.fromJson(rj.getReturndata().toString(), Partner.class);
                        // Counts are concatenated with an empty string to pass them as text,
                        // because a bare int given to setText would be taken as a string resource
                        // id.
                        p_todaynum.setText(mdl.getDaynum() + "");
                        p_monthnum.setText(mdl.getMonthnum() + "");
                        p_lastnum.setText(mdl.getSum() + "");
                        p_personal.setText(tu.stringformat(mdl.getPosTotalVolume()));
                        parter_code.setText(tu.stringformat(mdl.getCodeTotalVolume()));
                        // Month and last-month figures get a label prefix, while the two totals
                        // above are shown without one.
                        p_pmonth.setText("机具：" + tu.stringformat(mdl.getCurrentMonthPosVolume()));
                        parter_mcode.setText("激活码：" + tu.stringformat(mdl.getCurrentMonthCodeVolume()));
                        p_plast.setText("机具：" + tu.stringformat(mdl.getLastMonthPosVolume()));
                        parter_lcode.setText("激活码：" + tu.stringformat(mdl.getLastMonthCodeVolume()));
                        p_team.setText(tu.stringformat(mdl.getPosTeamTotalVolume()));
                        team_code.setText(tu.stringformat(mdl.getCodeTeamTotalVolume()));
                        p_tmonth.setText("机具：" + tu.stringformat(mdl.getCurrentMonthTeamPosVolume()));
                        team_mcode.setText("激活码：" + tu.stringformat(mdl.getCurrentMonthTeamCodeVolume()));
                        p_tlast.setText("机具：" + tu.stringformat(mdl.getLastMonthPosTeamVolume()));
                        team_lcode.setText("激活码：" + tu.stringformat(mdl.getLastMonthCodeTeamVolume()));
                        addview(mdl);
                        // With five items per screen width, ranks 1 to 5 are visible without
                        // scrolling; from rank 6 on, the user's own item starts off screen.
                        if (mdl.getRank1() > 5) {
                            // Posted so the scroll runs after the newly added items are laid out;
                            // scrolling at once would use the content width from before they were
                            // added.
                            p_view.post(new Runnable() {
                                @Override
                                public void run() {
                                    p_view.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                                }
                            });
                        }
                    }
                    break;
                // request failed
                case 0:
                    Toast.makeText(PartnerActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner);
        initView();
        init();
    }

    private void initView() {
        p_todaynum = (TextView) findViewById(R.id.parter_todaynum);
        p_monthnum = (TextView) findViewById(R.id.parter_monthnum);
        p_lastnum = (TextView) findViewById(R.id.parter_lastnum);
        p_personal = (TextView) findViewById(R.id.parter_personal);
        p_team = (TextView) findViewById(R.id.parter_team);
        p_pmonth = (TextView) findViewById(R.id.parter_pmonth);
        p_plast = (TextView) findViewById(R.id.parter_plast);
        p_tmonth = (TextView) findViewById(R.id.parter_tmonth);
        p_tlast = (TextView) findViewById(R.id.parter_tlast);
        p_layout = (LinearLayout) findViewById(R.id.parter_layout);
        p_header = (LinearLayout) findViewById(R.id.parent_header);
        p_view = (HorizontalScrollView) findViewById(R.id.parter_view);
        parter_code = (TextView) findViewById(R.id.parter_code);
        team_code = (TextView) findViewById(R.id.team_code);
        parter_mcode = (TextView) findViewById(R.id.parter_mcode);
        parter_lcode = (TextView) findViewById(R.id.parter_lcode);
        team_mcode = (TextView) findViewById(R.id.team_mcode);
        team_lcode = (TextView) findViewById(R.id.team_lcode);
        findViewById(R.id.parter_back).setOnClickListener(this);

    }


    private void init() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is not found, and in that case the
        // header keeps its original padding.
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            int height = getResources().getDimensionPixelSize(resourceId);
            // Top padding equal to the status bar height pushes the header contents below the
            // status bar.
            p_header.setPadding(0, height, 0, 0);
        }
        // The map is created here before query, which clears and refills it on each call.
        data = new HashMap<>();
        screenWidth = tu.getScreenWidth(PartnerActivity.this);
        query();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parter_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Appends one item per hierarchy entry to p_layout. The entry at index rank1 - 1 uses the
     * user's own layout, showing R plus rank1 and the head image; every other entry shows its
     * value between ≥ and W, and R plus its key. For example, with six entries and rank1 3, index
     * 2 is the user's item and indexes 3 to 5 get recoloured connectors. If rank1 is 0 or larger
     * than the list size, no entry is drawn as the user's own, and with rank1 0 every connector is
     * recoloured.
     */
    private void addview(Partner plis) {
        View view;
        for (int i = 0; i < plis.getHierarchy().size(); i++) {
            if (i == plis.getRank1() - 1) {
                view = LayoutInflater.from(this).inflate(R.layout.item_myself, null);
                // On a 1080 px wide screen each item is 216 px wide; the height wraps the content.
                LinearLayout.LayoutParams pra2 = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(pra2);
                TextView m_txt = view.findViewById(R.id.myself_txt);
                ImageView m_img = view.findViewById(R.id.myself_img);
                m_txt.setText("R" + plis.getRank1());
                // headimg is loaded with a placeholder shown until it arrives, and
                // DiskCacheStrategy.ALL keeps it in the disk cache.
                Glide.with(PartnerActivity.this).load(headimg).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(m_img);
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.item_partner, null);
                LinearLayout.LayoutParams pra2 = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(pra2);
                TextView money = view.findViewById(R.id.partner_money);
                TextView rank = view.findViewById(R.id.partner_rank);
                money.setText("≥" + plis.getHierarchy().get(i).getVal() + "W");
                rank.setText("R" + plis.getHierarchy().get(i).getKey());
            }
            View left_ve = view.findViewById(R.id.this_left);
            View right_ve = view.findViewById(R.id.this_right);
            // The first item hides its left connector and the last hides its right one, so lines
            // run only between items; with a single entry, both are hidden.
            if (i == 0) {
                left_ve.setVisibility(View.GONE);
            }
            if (i == plis.getHierarchy().size() - 1) {
                right_ve.setVisibility(View.GONE);
            }
            // Connectors of entries after the user's position get the c4A47E7 colour; the user's
            // item and those before it keep the colour from their layout.
            if (i > plis.getRank1() - 1) {
                left_ve.setBackgroundColor(getResources().getColor(R.color.c4A47E7));
                right_ve.setBackgroundColor(getResources().getColor(R.color.c4A47E7));
            }
            p_layout.addView(view);
        }
    }

    private void query() {
        // Clearing first removes any keys left on the shared map from an earlier request.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("partner/allteam", data, handler, 2);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every queued message and callback stops a reply already in the queue from being
        // handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);

    }
}
