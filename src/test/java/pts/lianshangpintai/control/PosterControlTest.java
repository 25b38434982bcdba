/*
 * Checks that PosterControl, given a ViewPager backed by a PosterAdapter and one dot ImageView per
 * page, gives the dot of the current page the selected pointer drawable and every other dot the
 * unselected one. The pager, its three pages and the dots are built by hand, so the test needs no
 * layout.
 */
package pts.lianshangpintai.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.PosterAdapter;

@RunWith(RobolectricTestRunner.class)
public class PosterControlTest {

	@Test
	public void pageChangeMarksItsDot() {
		Context context = RuntimeEnvironment.getApplication();
		ViewPager pager = new ViewPager(context);
		List<ImageView> pages = new ArrayList<ImageView>();
		ImageView[] dots = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			pages.add(new ImageView(context));
			dots[i] = new ImageView(context);
		}
		pager.setAdapter(new PosterAdapter(context, pages));
		PosterControl control = new PosterControl(context, pager, dots);
		// The page is changed only after the control is built, so the marking has to come from the
		// control reacting to the change; with three pages, index 2 is the third dot.
		pager.setCurrentItem(2);
		// The control's thread is stopped before the dots are read.
		control.setThreadStop();
		int[] expected = { R.drawable.shape_poster_pointer_unselect, R.drawable.shape_poster_pointer_unselect,
				R.drawable.shape_poster_pointer_selected };
		for (int i = 0; i < 3; i++)
			assertEquals(expected[i], shadowOf(dots[i].getBackground()).getCreatedFromResId());
	}
}
