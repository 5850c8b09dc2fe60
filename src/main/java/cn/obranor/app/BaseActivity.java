/*
 * Base screen for the app's activities: onCreate sets up a ToolUtil helper and a translucent
 * status bar, showProgressDialog and cancelProgressDialog share one ProgressDialog, and finish
 * plays a slide-right exit animation. Subclasses must call super.onCreate before they use tu.
 */
package cn.obranor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.obranor.app.util.StatusBarCompat;
import cn.obranor.app.util.ToolUtil;

import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    protected Map<String, Object> data;
    protected AlertDialog dialogs;
    protected Intent intent;
    protected ProgressDialog progressDialog;
    protected ToolUtil tu;

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tu = new ToolUtil();
        StatusBarCompat.translucentStatusBar(this, false);
        getWindow().getDecorView().setSystemUiVisibility(256);
    }

    protected void showProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog;
        // This check stops repeated calls from stacking dialogs. Once the previous dialog has been
        // dismissed, a fresh one replaces the reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.show();
    }

    protected void cancelProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog;
        // Does nothing when no dialog was ever shown or the last one is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override // android.app.Activity
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide-right pair becomes this activity's closing
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
