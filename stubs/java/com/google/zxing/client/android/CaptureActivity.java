package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * STAND-IN for the barcode scanner's CaptureActivity, which needs a camera these machines lack
 * and which no served jar holds. It only opens and says so.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("扫码功能在此环境中不可用（扫描器替身）");
		setContentView(text);
	}
}
