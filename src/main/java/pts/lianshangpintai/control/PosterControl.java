/*
 * Splits the auto-turn between a worker thread and the main thread: the worker only sleeps and
 * posts MSG_NEXTPAGE, while the Handler on the main looper reads the pager's current adapter and
 * turns the page. Both check the volatile isRunning flag, which setThreadStop clears.
 */
package pts.lianshangpintai.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import pts.LianShang.scp1310.R;

/**
 * Turns the home poster pager: its own thread wakes every 4 s and posts the turn to the main
 * thread, which moves to the next page, or back to the first after the last. Every page change,
 * also a swipe, marks the current page's dot.
 */
public class PosterControl {

	private static final int MSG_NEXTPAGE = 1;
	private static final long PERIOD = 4000;

	private ViewPager viewPager;
	private ImageView[] pointers;
	/**
	 * Volatile because setThreadStop writes it on one thread while the worker and the handler read
	 * it on others.
	 */
	private volatile boolean isRunning = true;
	private Thread thread;

	private Handler posterHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The flag check drops a turn that the worker sent after setThreadStop had already
			// removed the queued ones.
			if (msg.what != MSG_NEXTPAGE || !isRunning)
				return;
			PagerAdapter adapter = viewPager.getAdapter();
			if (adapter != null && adapter.getCount() > 0)
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
		}
	};

	public PosterControl(Context context, ViewPager viewPager, ImageView[] pointers) {
		this.viewPager = viewPager;
		this.pointers = pointers;
		viewPager.setOnPageChangeListener(new PosterPageChangeListener());
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRunning) {
					try {
						Thread.sleep(PERIOD);
					} catch (InterruptedException e) {
						// The interrupt from setThreadStop lands here during the sleep and ends
						// the thread at once.
						return;
					}
					posterHandler.sendEmptyMessage(MSG_NEXTPAGE);
				}
			}
		});
		thread.start();
	}

	/**
	 * Ends the thread; a turn it already posted is dropped.
	 */
	public void setThreadStop() {
		isRunning = false;
		thread.interrupt();
		posterHandler.removeMessages(MSG_NEXTPAGE);
	}

	private class PosterPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Pointer i marks page i, so pointers must hold no null entry; a page beyond the array
			// marks none.
			for (int i = 0; i < pointers.length; i++) {
				if (i == position)
					pointers[i].setBackgroundResource(R.drawable.shape_poster_pointer_selected);
				else
					pointers[i].setBackgroundResource(R.drawable.shape_poster_pointer_unselect);
			}
		}
	}
}
