/*
 * Gives screens that hold fragments the skin colour and one progress dialog that their fragments
 * share through BaseFragment. The colour comes from BaseActivity.loadThemeColor, so both kinds of
 * screen agree.
 */
package pts.lianshangpintai.namespace;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * The base of the screens that hold fragments: the skin colour and one progress dialog, which
 * their fragments share.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** The app's skin colour, "#RRGGBB", loaded by themeChange. */
	public String themeColor;
	private ProgressDialog progressDialog;

	public void themeChange() {
		themeColor = BaseActivity.loadThemeColor(this);
	}

	public void showProgress() {
		// Created on the first call only; every fragment of this activity shows the same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public boolean isProgress() {
		return progressDialog != null && progressDialog.isShowing();
	}
}
