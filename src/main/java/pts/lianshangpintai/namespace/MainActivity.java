/*
 * Runs the main screen: five bottom buttons, a frame that holds one visible fragment, and the
 * button bar colours. Home is added at start. Tab changes go through showFragmentByType, which
 * posts the switch to the main thread; switchFragment then hides the current fragment and shows or
 * adds the target. Buttons 3 and 4 open other screens instead of switching. ChangeButtonBackground
 * recolours the bar from any thread.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import java.util.List;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.OptionPartnerItemBean;
import pts.lianshangpintai.fragment.HomeFragment;
import pts.lianshangpintai.fragment.TypeFragment;
import pts.lianshangpintai.fragment.WebViewFragment;

/**
 * 功能：主界面，底部五个按钮切换首页、分类、更多页面，商户、会员打开各自页面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static String home_title;// 首页标题，空时用应用名
	public static String main_type;// 分类标题，空时用 main_btns_2
	public List<OptionPartnerItemBean> list_option_partner;// 首页商户分组，HomeFragment 设置
	/**
	 * Built in onCreate and null before then; web code can call it from its own thread.
	 */
	public ChangeButtonBackground changeButtonBackground;

	/**
	 * Buttons 0 to 4 in layout order; the index passed to changeButtonBackground is the position
	 * in this array.
	 */
	private Button[] btns = new Button[5];
	private HomeFragment homeFragment;
	private TypeFragment typeFragment;
	private WebViewFragment webViewFragment;
	private Fragment currentFragment;
	private SaveInfoService saveInfoService;
	/**
	 * Created on the main thread at construction, so every Runnable posted to it runs on the main
	 * thread.
	 */
	private Handler mainHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		saveInfoService = new SaveInfoService(this);
		// Must run before any recolouring, because changeButtonBackground paints the chosen button
		// with themeColor.
		themeChange();

		int[] ids = { R.id.btn_main_1, R.id.btn_main_2, R.id.btn_main_3, R.id.btn_main_4, R.id.btn_main_5 };
		for (int i = 0; i < btns.length; i++) {
			btns[i] = (Button) findViewById(ids[i]);
			btns[i].setOnClickListener(this);
		}
		// For example, index 1 paints the second button in the skin colour and the other four in
		// "#f5f5f5"; an index outside 0 to 4 paints all five grey.
		changeButtonBackground = new ChangeButtonBackground() {
			@Override
			public void changeButtonBackground(final int index) {
				// 网页 js 接口在其自己的线程调用，按钮颜色在主线程改
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < btns.length; i++)
							btns[i].setBackgroundColor(Color.parseColor(i == index ? themeColor : "#f5f5f5"));
					}
				});
			}
		};

		homeFragment = new HomeFragment();
		// Home is the only fragment added at start; the others are created the first time they are
		// shown.
		getSupportFragmentManager().beginTransaction().add(R.id.framelayout_main, homeFragment).commit();
		currentFragment = homeFragment;
		changeButtonBackground.changeButtonBackground(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_1:
			showFragmentByType("home");
			changeButtonBackground.changeButtonBackground(0);
			break;
		case R.id.btn_main_2:
			showFragmentByType("type");
			changeButtonBackground.changeButtonBackground(1);
			break;
		case R.id.btn_main_3:
			// Opens another screen, so the current fragment and the button colours stay as they
			// are.
			startActivity(new Intent(this, ShopListActivity.class));
			break;
		case R.id.btn_main_4:
			showFragmentByType("user");
			changeButtonBackground.changeButtonBackground(3);
			break;
		case R.id.btn_main_5:
			showFragmentByType("more");
			changeButtonBackground.changeButtonBackground(4);
			break;
		}
	}

	/**
	 * 功能：按类型显示页面。js 接口在其线程调用，且 "myWebView" 之后才保存 My_title、My_value，
	 * 所以切换排到主线程的消息队列里执行
	 * 参数：type home、type、more、myWebView、user；morewodefujin、remai、tuangou、zuhechaxun 项目中没有页面，留在当前页
	 */
	public void showFragmentByType(final String type) {
		// Because of the post, a call from another thread returns before the switch happens, and
		// calls run in the order they were made.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				switchFragment(type);
			}
		});
	}

	private void switchFragment(String type) {
		// "user" opens the login screen and leaves the current fragment and currentFragment
		// unchanged.
		if (type.equals("user")) {
			startActivity(new Intent(this, login_null.class));
			return;
		}
		Fragment fragment;
		if (type.equals("home")) {
			fragment = homeFragment;
		} else if (type.equals("type")) {
			if (typeFragment == null)
				typeFragment = new TypeFragment();
			fragment = typeFragment;
		} else if (type.equals("more") || type.equals("myWebView")) {
			if (type.equals("more")) {
				// The saved title is the fifth button's current label, and the address is always
				// URL_MORE; "myWebView" skips this and keeps the values its caller saved.
				saveInfoService.saveData("My_title", btns[4].getText().toString());
				saveInfoService.saveData("My_value", Interfaces.URL_MORE);
			}
			// 第一次显示时才添加，它在 onActivityCreated 里加载 My_value
			if (webViewFragment == null)
				webViewFragment = new WebViewFragment();
			fragment = webViewFragment;
		} else {
			// Unknown types, including the ones listed without a page, do nothing.
			return;
		}
		// 先隐藏再显示，已显示的网页也经 onHiddenChanged(false) 重新加载
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(currentFragment);
		// The first switch to a fragment adds it to the frame; later switches only show it.
		if (fragment.isAdded())
			transaction.show(fragment);
		else
			transaction.add(R.id.framelayout_main, fragment);
		transaction.commit();
		// Runs the transaction now, so the fragment is added and shown before currentFragment
		// points at it and the next switch hides it.
		getSupportFragmentManager().executePendingTransactions();
		currentFragment = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 301 with RESULT_OK reaches typeFragment, which must already exist then; the
		// city and id come from CityListActivity's extras.
		super.onActivityResult(requestCode, resultCode, data);
		// 城市列表返回选中的城市
		if (requestCode == 301 && resultCode == RESULT_OK)
			typeFragment.updataCity(data.getStringExtra("city"), data.getStringExtra("id"));
	}

	/**
	 * Callback for marking the active bottom button by its index in btns.
	 */
	public interface ChangeButtonBackground {
		void changeButtonBackground(int index);
	}
}
