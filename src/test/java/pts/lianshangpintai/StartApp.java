/*
 * Resolves the launcher activity from the manifest through the package manager, so the entry point
 * isn't named in the code, and builds it through Robolectric. It polls with waitFor until four
 * home images have drawables and the preview grid has an adapter. Then it lays out the decor view,
 * prints the visible texts depth-first and draws the window into a PNG.
 */
package pts.lianshangpintai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pts.LianShang.scp1310.R;

/**
 * The start (not part of the test run): launches the manifest's launcher activity against the
 * stubs' server, lets the home screen load, prints the texts it shows and saves the window as
 * start.png in the build directory.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo;
		launcher.setClassName(info.packageName, info.name);
		// setup() runs create, start and resume, so the home screen's requests begin here.
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(info.name), launcher).setup().get();

		GridView grid = (GridView) activity.findViewById(R.id.gridview_preview);
		int[] images = { R.id.image_preview_4, R.id.image_activity_2, R.id.image_home_activity_btn_3, R.id.image_home_merchant_4 };
		// Images and the grid fill in from request threads; waitFor pumps the main looper so their
		// results land on the views.
		waitFor(() -> {
			for (int id : images)
				if (((ImageView) activity.findViewById(id)).getDrawable() == null)
					return false;
			return grid.getAdapter() != null;
		});

		View decor = activity.getWindow().getDecorView();
		// 720 by 1280 px is the configured 360 by 640 dp at xhdpi's density of 2.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		printTexts(decor);

		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// test-classes 的上一级即构建目录
		File png = new File(new File(StartApp.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect on the file.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + png);
	}

	private static void printTexts(View view) {
		// Prints only text views that are shown, have some area on screen and hold text, then
		// recurses into every child of a group.
		if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
				&& ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
