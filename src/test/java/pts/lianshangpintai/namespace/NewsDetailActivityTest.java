package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.scp1310.R;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

	@Test
	public void opensThemed() {
		Intent intent = new Intent().putExtra("id", "1");
		NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		ColorDrawable title = (ColorDrawable) activity.findViewById(R.id.relative_news_detail_title).getBackground();
		assertEquals(Color.parseColor(activity.themeColor), title.getColor());
	}
}
