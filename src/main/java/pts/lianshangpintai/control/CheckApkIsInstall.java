/*
 * Asks the package manager for the named package's info and turns a NameNotFoundException into
 * false.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether another app is installed.
 */
public class CheckApkIsInstall {

	private Context context;

	public CheckApkIsInstall(Context context) {
		this.context = context;
	}

	public boolean isApkInstalled(String packageName) {
		try {
			// Flag 0 asks for no extra details, since only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
