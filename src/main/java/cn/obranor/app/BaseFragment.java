/*
 * Fragment counterpart of BaseActivity's progress-dialog pair. The shared fields, including tu,
 * acache, sp and statusBarCompat, are never assigned here, so subclasses must set them before use.
 */
package cn.obranor.app;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.obranor.app.util.ACache;
import cn.obranor.app.util.StatusBarCompat;
import cn.obranor.app.util.ToolUtil;

import java.util.Map;

public class BaseFragment extends Fragment {
    protected ACache acache;
    protected Map<String, Object> data;
    protected AlertDialog dialogs;
    protected ProgressDialog progressDialog;
    protected SharedPreferences sp;
    protected StatusBarCompat statusBarCompat;

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
    }

    protected ToolUtil tu;

    protected void showProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // The dialog's context is the host activity, so this must run while the fragment is
        // attached.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.show();
    }

    protected void cancelProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog;
        // Dismissing keeps the reference, so a later showProgressDialog sees a dialog that is not
        // showing and builds a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}
