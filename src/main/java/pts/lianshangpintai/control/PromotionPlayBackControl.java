/*
 * Wires the loop playback that LoopPlaybackControl provides to a pager and its buttons; only its
 * message code, HomeFragment.MSG_PROMOTIONPLAYBACK, sets it apart.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.widget.Button;

import pts.lianshangpintai.fragment.HomeFragment;
import pts.lianshangpintai.widget.ChildViewPager;

/**
 * The same turning as LoopPlaybackControl for the home merchant pager, on
 * HomeFragment.MSG_PROMOTIONPLAYBACK.
 */
public class PromotionPlayBackControl extends LoopPlaybackControl {

	public PromotionPlayBackControl(Context context, ChildViewPager viewPager, Button[] buttons) {
		// The context argument is not passed on: only the pager, the buttons and the message code
		// reach the superclass.
		super(viewPager, buttons, HomeFragment.MSG_PROMOTIONPLAYBACK);
	}
}
