package pts.lianshangpintai.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

// SKELETON: compiles only; behaviour comes under issue 4.
public class PosterControl {

	public PosterControl(Context context, ViewPager viewPager, ImageView[] pointers) {
	}

	public void setThreadStop() {
	}
}
