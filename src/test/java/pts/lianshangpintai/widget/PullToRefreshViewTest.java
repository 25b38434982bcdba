/*
 * Checks PullToRefreshView, inflated from the shop list layout, and PullToRefreshView1, built by
 * hand. Drags are fed through dispatchTouchEvent while the tests watch scrollY, the header and
 * footer labels and the listener calls recorded in calls. shopList fills the list with the given
 * number of rows, hooks both listeners and lays the root out at 480 by 800, so 40 rows overflow
 * the screen and 3 do not. A pull fires only if it is long enough and starts at the matching edge
 * of the list. The widget then stays offset, showing its refreshing label, until the matching
 * complete call resets it.
 */
package pts.lianshangpintai.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pts.LianShang.scp1310.R;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Down at fromY, moves in two steps to toY, up there. */
	private static void drag(View view, int fromY, int toY) {
		// The first move covers a tenth of the distance so the widget sees the direction before
		// the large step: for example, 100 to 500 gives 100, 140, 500, 500.
		int[] ys = { fromY, fromY + (toY - fromY) / 10, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Event times step by 10 ms, and x stays at 200.
			MotionEvent ev = MotionEvent.obtain(0, i * 10, actions[i], 200, ys[i], 0);
			view.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	private PullToRefreshView shopList(int rows) {
		View root = LayoutInflater.from(context).inflate(R.layout.activity_shop, null);
		PullToRefreshView view = (PullToRefreshView) root.findViewById(R.id.refreshview);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++)
			items.add("row " + i);
		ListView list = (ListView) root.findViewById(R.id.listview_shop);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView v) {
				calls.add("header");
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView v) {
				calls.add("footer");
			}
		});
		layout(root);
		return view;
	}

	@Test
	public void longPullDownAtTopRefreshesUntilComplete() {
		PullToRefreshView view = shopList(40);
		// Child 0 is the header label, which comes ahead of the content.
		TextView header = (TextView) view.getChildAt(0);
		// A 60 pixel pull is too short: no call is made and the view returns to scrollY 0.
		drag(view, 100, 160);
		assertEquals("short pull", 0, calls.size());
		assertEquals(0, view.getScrollY());

		drag(view, 100, 500);
		assertEquals("[header]", calls.toString());
		assertEquals("正在刷新", header.getText().toString());
		// A negative scrollY keeps the header shown while refreshing.
		assertTrue(view.getScrollY() < 0);

		view.onHeaderRefreshComplete();
		assertEquals(0, view.getScrollY());
		assertEquals("下拉刷新", header.getText().toString());
		// A long list is not at its bottom: the pull up is left to the list.
		drag(view, 500, 100);
		assertEquals("[header]", calls.toString());
	}

	@Test
	public void pullDownInsideScrolledListIsLeftToTheList() {
		PullToRefreshView view = shopList(40);
		// Child 1 is the ListView between the header and the footer.
		ListView list = (ListView) view.getChildAt(1);
		list.setSelection(20);
		// A fresh layout applies the selection, so the list's first visible row becomes 20 and the
		// list is no longer at its top.
		layout(view.getRootView());
		drag(view, 100, 500);
		assertEquals(0, calls.size());
		assertEquals(0, view.getScrollY());
	}

	@Test
	public void longPullUpAtBottomLoadsUntilComplete() {
		PullToRefreshView view = shopList(3);
		// Child 2 is the footer label, after the list.
		TextView footer = (TextView) view.getChildAt(2);
		// With 3 rows the list ends on screen, so a 400 pixel pull up reaches the footer.
		drag(view, 500, 100);
		assertEquals("[footer]", calls.toString());
		assertEquals("正在加载", footer.getText().toString());
		// A positive scrollY keeps the footer shown while loading.
		assertTrue(view.getScrollY() > 0);

		view.onFooterRefreshComplete();
		assertEquals(0, view.getScrollY());
		assertEquals("上拉加载更多", footer.getText().toString());
	}

	@Test
	public void headerOnlyViewHasNoFooter() {
		// No layout is inflated here; the ScrollView holding one TextView is the only content
		// added.
		PullToRefreshView1 view = new PullToRefreshView1(context, null);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(new TextView(context));
		view.addView(scrollView);
		view.setOnHeaderRefreshListener(new PullToRefreshView1.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView1 v) {
				calls.add("header");
			}
		});
		layout(view);
		drag(view, 500, 100);
		// A pull up does nothing here, since there is no footer to reveal.
		assertEquals(0, view.getScrollY());
		// The two children are the header and the ScrollView; no footer child exists.
		assertEquals(2, view.getChildCount());
		drag(view, 100, 500);
		assertEquals("[header]", calls.toString());
	}
}
