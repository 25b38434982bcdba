/*
 * Gives each plain screen the saved skin colour and one progress dialog. The dialog is created
 * only on its first show and reused afterwards.
 */
package pts.lianshangpintai.namespace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import pts.lianshangpintai.control.SaveInfoService;

/**
 * The screens' base: the skin colour and one progress dialog.
 */
public class BaseActivity extends Activity {

	/** The app's skin colour, "#RRGGBB", loaded by themeChange. */
	public String themeColor;
	private ProgressDialog progressDialog;

	/** Loads themeColor; subclasses then colour their title bars with it. */
	public void themeChange() {
		themeColor = loadThemeColor(this);
	}

	/** The saved skin colour, else the default one. */
	public static String loadThemeColor(Context context) {
		String color = new SaveInfoService(context).getData("themeColor");
		// For example, when nothing is saved under "themeColor" the result is "#cc3333"; a saved
		// "#3366cc" is returned as it is.
		return TextUtils.isEmpty(color) ? "#cc3333" : color;
	}

	public void showProgress() {
		// Built on the first call only, so later calls show the same dialog again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		// The null check allows dismissing before any dialog was ever shown.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public boolean isProgress() {
		// False both before the first show and after a dismiss.
		return progressDialog != null && progressDialog.isShowing();
	}
}
