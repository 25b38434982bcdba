/*
 * Checks ChildViewPager's touch handling inside a parent that records
 * requestDisallowInterceptTouchEvent. The pager gets two pages through PosterAdapter and is
 * measured and laid out at 480 by 200. A down event must ask the parent not to intercept. A down
 * and an up one pixel apart count as a single tap, while a drag of 200 pixels must not call the
 * single-touch listener.
 */
package pts.lianshangpintai.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pts.lianshangpintai.adapter.PosterAdapter;

@RunWith(RobolectricTestRunner.class)
public class ChildViewPagerTest {

	private int taps;
	private boolean disallowed;

	private static void send(View view, int action, int x) {
		// Down time and event time are both 0 and y stays at 100; only x and the action vary.
		MotionEvent ev = MotionEvent.obtain(0, 0, action, x, 100, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void tapCallsSingleTouchButDragDoesNot() {
		Context context = RuntimeEnvironment.getApplication();
		// Overridden only to record the flag the pager sends; it is not passed on to the parent's
		// own handling.
		FrameLayout parent = new FrameLayout(context) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				disallowed = disallow;
			}
		};
		ChildViewPager pager = new ChildViewPager(context, null);
		List<ImageView> pages = new ArrayList<ImageView>();
		pages.add(new ImageView(context));
		pages.add(new ImageView(context));
		pager.setAdapter(new PosterAdapter(context, pages));
		parent.addView(pager);
		// A real size is given so the drags below are distances across a laid-out pager with two
		// pages.
		parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 480, 200);
		pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				taps++;
			}
		});

		send(pager, MotionEvent.ACTION_DOWN, 300);
		assertTrue(disallowed);
		// One pixel of movement keeps the gesture a tap, so the listener runs exactly once.
		send(pager, MotionEvent.ACTION_UP, 301);
		assertEquals(1, taps);

		send(pager, MotionEvent.ACTION_DOWN, 300);
		// Steps of 100 pixels make the gesture a drag, so the final UP adds no tap and the count
		// stays 1.
		send(pager, MotionEvent.ACTION_MOVE, 200);
		send(pager, MotionEvent.ACTION_MOVE, 100);
		send(pager, MotionEvent.ACTION_UP, 100);
		assertEquals(1, taps);
	}
}
