/*
 * Stores and reads string values in one private preferences file named "saveinfo", so every
 * instance sees the same keys.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values (token, name, NearMe, hometime, My_title, My_value, ...).
 */
public class SaveInfoService {

	private SharedPreferences preferences;

	public SaveInfoService(Context context) {
		preferences = context.getSharedPreferences("saveinfo", Context.MODE_PRIVATE);
	}

	public void saveData(String key, String value) {
		// commit writes synchronously, so the value is already stored when saveData returns.
		preferences.edit().putString(key, value).commit();
	}

	/** The saved value, or "" when none is saved. */
	public String getData(String key) {
		return preferences.getString(key, "");
	}
}
