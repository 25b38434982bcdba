/*
 * Shows the given text as a short toast in the given context.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/** Needs a Looper on the calling thread. */
	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
