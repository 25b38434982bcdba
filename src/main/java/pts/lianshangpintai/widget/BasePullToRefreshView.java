/*
 * Turns vertical drags at the ends of a list, grid or scroll view into a scroll of the whole
 * layout that reveals a header or footer bar. startPull fixes pullState; it is reached from
 * onInterceptTouchEvent, and from onTouchEvent while no pull is under way. onTouchEvent then
 * scrolls by the drag and, on release, either sets refreshing and calls onHeaderRefresh or
 * onFooterRefresh, or scrolls back to zero. While refreshing is set no new pull starts, until
 * onHeaderRefreshComplete or onFooterRefreshComplete is called.
 */
package pts.lianshangpintai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The pull logic shared by PullToRefreshView, PullToRefreshView1 and PullToRefreshView2. A
 * vertical layout around one content child (list, grid or scroll view) with a header bar laid out
 * just above its top and, when hasFooter, a footer bar just below its bottom. A vertical drag that
 * the child can't follow (down at its top, up at its bottom) is taken here and scrolls the whole
 * layout by half the finger's way, which shows the bar. Released past the bar's height, the bar
 * stays in its refreshing state and the subclass calls its listener; a shorter drag springs back.
 */
public abstract class BasePullToRefreshView extends LinearLayout {

	/**
	 * Bar height in dp, turned into pixels by the constructor: 50 dp at density 2.0 gives 100 px,
	 * which is also how far a released pull must reach to refresh, so 200 px of finger travel.
	 */
	private static final int BAR_HEIGHT_DP = 50;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/**
	 * Set only through the constructor; the footer itself is made in onFinishInflate, so footer
	 * stays null when this is false.
	 */
	private boolean hasFooter;
	private TextView header, footer;
	private int barHeight;
	private int touchSlop;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN; raw values don't shift when this layout
	 * scrolls under the finger.
	 */
	private float downX, downY;
	// The drag in progress, and the bar that is refreshing (PULL_DOWN header, PULL_UP footer).
	private int pullState = PULL_NONE;
	private int refreshing = PULL_NONE;

	public BasePullToRefreshView(Context context, AttributeSet attrs, boolean hasFooter) {
		super(context, attrs);
		setOrientation(VERTICAL);
		this.hasFooter = hasFooter;
		barHeight = (int) (BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		// Moves of up to this many pixels don't start a pull, so taps and small jitters reach the
		// child.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The negative margin lays the header out above the top, so the content gets the full height.
		header = newBar("下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		params.topMargin = -barHeight;
		// The header is child 0, so the content from the layout file becomes child 1, which
		// isContentAtTop and isContentAtBottom rely on.
		addView(header, 0, params);
	}

	/**
	 * The footer goes after the content child that the layout file put here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (hasFooter) {
			footer = newBar("上拉加载更多");
			// Added last so it sits after the content and is revealed by scrolling the layout up.
			addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		}
	}

	private TextView newBar(String text) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setText(text);
		return bar;
	}

	protected abstract void onHeaderRefresh();

	protected abstract void onFooterRefresh();

	/**
	 * Always resets the header text, but scrolls back only when the header is the refreshing bar,
	 * so a call during a footer refresh leaves the footer shown.
	 */
	public void onHeaderRefreshComplete() {
		header.setText("下拉刷新");
		if (refreshing == PULL_DOWN) {
			refreshing = PULL_NONE;
			scrollTo(0, 0);
		}
	}

	public void onFooterRefreshComplete() {
		// Without a footer there is nothing to reset.
		if (footer == null)
			return;
		footer.setText("上拉加载更多");
		if (refreshing == PULL_UP) {
			refreshing = PULL_NONE;
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once startPull returns true the rest of the gesture comes to onTouchEvent instead of the
		// child.
		return startPull(ev);
	}

	/**
	 * Remembers where a touch starts and, on a move past the touch slop that is more vertical than
	 * horizontal, decides whether it pulls the header or the footer. Returns true once it does.
	 */
	private boolean startPull(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			// A new touch clears any pull left over from the last gesture.
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - downY;
			// No pull starts while a bar is refreshing, within the touch slop, or when the drag is
			// more sideways than vertical; with dy 30 and dx 40 the gesture stays with the child.
			if (refreshing != PULL_NONE || Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getRawX() - downX))
				break;
			// Down at the content's top pulls the header; up at its bottom pulls the footer, only
			// if there is one.
			if (dy > 0 && isContentAtTop())
				pullState = PULL_DOWN;
			else if (dy < 0 && footer != null && isContentAtBottom())
				pullState = PULL_UP;
			break;
		}
		return pullState != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached when no child took the touch, the ACTION_DOWN among them; startPull still
		// records the start, and returning true keeps the gesture coming here.
		if (pullState == PULL_NONE) {
			startPull(ev);
			return true;
		}
		// Half the finger's way: positive when pulled down, negative when pulled up.
		int offset = (int) (ev.getRawY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pullState == PULL_DOWN) {
				// A negative scroll moves the content down: a 160 px drag gives offset 80 and
				// scrollTo(0, -80). Dragging back past the start clamps to zero rather than
				// pulling the other bar.
				scrollTo(0, -Math.max(offset, 0));
				header.setText(offset >= barHeight ? "松开刷新" : "下拉刷新");
			} else {
				scrollTo(0, Math.max(-offset, 0));
				footer.setText(-offset >= barHeight ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// pullState is cleared before any listener runs, so the next gesture starts fresh.
			int state = pullState;
			pullState = PULL_NONE;
			// The listener comes last: callers may complete the refresh inside it.
			if (state == PULL_DOWN && offset >= barHeight) {
				refreshing = PULL_DOWN;
				// Holds the header fully shown while refreshing; the complete methods scroll back
				// to zero.
				scrollTo(0, -barHeight);
				header.setText("正在刷新");
				onHeaderRefresh();
			} else if (state == PULL_UP && -offset >= barHeight) {
				refreshing = PULL_UP;
				scrollTo(0, barHeight);
				footer.setText("正在加载");
				onFooterRefresh();
			} else {
				// A short pull springs back and resets both bar texts.
				scrollTo(0, 0);
				header.setText("下拉刷新");
				if (footer != null)
					footer.setText("上拉加载更多");
			}
			break;
		}
		return true;
	}

	// The content is the child after the header.
	private boolean isContentAtTop() {
		View content = getChildAt(1);
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			View first = list.getChildAt(0);
			// An empty list counts as at the top; otherwise the first row must be item 0 with its
			// top not above the padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (content instanceof ScrollView)
			return content.getScrollY() == 0;
		// Any other content type never starts a pull.
		return false;
	}

	private boolean isContentAtBottom() {
		View content = getChildAt(1);
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			View last = list.getChildAt(list.getChildCount() - 1);
			// An empty list counts as at the bottom; otherwise the last item must be visible with
			// its bottom inside the padding.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			View child = ((ScrollView) content).getChildAt(0);
			// With scrollY 400 and height 600 against a child of 1000, 400 + 600 >= 1000, so the
			// scroll view is at its end.
			return child == null || content.getScrollY() + content.getHeight() >= child.getHeight();
		}
		return false;
	}
}
