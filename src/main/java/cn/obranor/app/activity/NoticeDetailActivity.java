/*
 * Shows one notice in detail. On create it binds three text views, then sends a request with the
 * notice id from the launching intent plus userid and token. When a reply with what 2 passes
 * tu.checkCode, the handler fills in the title, time and body; a what of 0 shows an error toast
 * instead. Messages still queued are dropped on destroy.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.NoticeDetail;
import cn.obranor.app.model.ReturnJson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class NoticeDetailActivity extends CheckActivity {
    private Intent intent;
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // notice detail returned by the server
                case 2:
                    ReturnJson rj = (ReturnJson) msg.obj;
                    if (tu.checkCode(NoticeDetailActivity.this, rj)) {
                        // The reply's returndata is turned back into a string and parsed as
                        // NoticeDetail. The views written here are already bound because initView
                        // runs before the request is sent.
                        NoticeDetail mdl = tu.fromJson(rj.getReturndata().toString(), NoticeDetail.class);
                        n_til.setText(mdl.getTitle());
                        n_time.setText(mdl.getAddtime());
                        n_detail.setText(mdl.getNotice());
                    }
                    break;
                // request failed
                case 0:
                    Toast.makeText(NoticeDetailActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_user_noticedetail);
        // initView must come first, because init sends the request and the reply writes into the
        // views that initView looks up.
        initView();
        init();
    }

    private TextView n_detail, n_time, n_til;

    private void initView() {
        n_detail = (TextView) findViewById(R.id.nd_detail);
        n_time = (TextView) findViewById(R.id.nd_time);
        n_til = (TextView) findViewById(R.id.nd_til);
    }

    private void init() {
        data = new HashMap<>();
        intent = this.getIntent();
        // The extra named id holds the notice id; if it is absent, null is put under noticeid.
        query(intent.getStringExtra("id"));
    }

    private void query(String id) {
        data.put("noticeid", id);
        // The key id here carries userid, not the notice id, which travels under noticeid.
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("system/noticedetail", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every queued message and callback stops a reply already in the queue from being
        // handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);

    }
}
