/*
 * Runs the pager's auto-turn on a main-thread Handler that queues its own next message: the
 * constructor queues the first one, and each message handled turns a page and queues another. The
 * adapter is read at construction, so the pager must already have its adapter set.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import pts.lianshangpintai.fragment.HomeFragment;
import pts.lianshangpintai.widget.ChildViewPager;

/**
 * Turns the home activity pager every 4 s, back to the first page after the last, through a
 * handler that receives HomeFragment.MSG_LOOPPLAYBACK and sends it to itself again. Every page
 * change, also a swipe or a button, gives the current page's button the clear overlay and the
 * others the dim one. It stops once the pager has another adapter, that is when the home screen
 * has built a new control for fresh data.
 */
public class LoopPlaybackControl {

	private static final long PERIOD = 4000;

	private ChildViewPager viewPager;
	private PagerAdapter adapter;
	private Button[] buttons;
	/**
	 * The message code this control's handler reacts to; the public constructor uses
	 * HomeFragment.MSG_LOOPPLAYBACK, and the protected one lets a subclass choose.
	 */
	private int what;

	private Handler playbackHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The loop ends by returning without sending again: once the pager shows another
			// adapter, this control's messages stop.
			if (msg.what != what || viewPager.getAdapter() != adapter)
				return;
			if (adapter != null && adapter.getCount() > 0)
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
			sendEmptyMessageDelayed(what, PERIOD);
		}
	};

	public LoopPlaybackControl(Context context, ChildViewPager viewPager, Button[] buttons) {
		this(viewPager, buttons, HomeFragment.MSG_LOOPPLAYBACK);
	}

	protected LoopPlaybackControl(ChildViewPager viewPager, Button[] buttons, int what) {
		this.viewPager = viewPager;
		this.adapter = viewPager.getAdapter();
		this.buttons = buttons;
		this.what = what;
		// setOnPageChangeListener replaces any earlier listener on the pager, so the newest
		// control owns the button colours.
		viewPager.setOnPageChangeListener(new ButtonPageChangeListener());
		playbackHandler.sendEmptyMessageDelayed(what, PERIOD);
	}

	private class ButtonPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The home screen's array has one slot per child of the button row, and only the
			// first three or four hold buttons.
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i] == null)
					continue;
				if (i == position)
					buttons[i].setBackgroundColor(Color.parseColor("#00000000"));
				else
					buttons[i].setBackgroundColor(Color.parseColor("#a0000000"));
			}
		}
	}
}
