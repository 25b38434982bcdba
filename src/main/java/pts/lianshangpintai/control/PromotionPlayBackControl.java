package pts.lianshangpintai.control;

import android.content.Context;
import android.widget.Button;

import pts.lianshangpintai.widget.ChildViewPager;

// SKELETON: compiles only; behaviour comes under issue 4.
public class PromotionPlayBackControl {

	public PromotionPlayBackControl(Context context, ChildViewPager viewPager, Button[] buttons) {
	}
}
