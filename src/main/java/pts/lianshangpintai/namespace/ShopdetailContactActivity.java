/*
 * Shows a shop's contact card, taken from the ShopDetailBean passed in the starting intent, and
 * turns taps on its rows into actions in other apps. initView binds the views, applies the theme
 * colour, then fills the header (logo, level badge, name) and the contact rows. The filled
 * TextViews and the coordinate tags on the address view are the state that onClick later reads.
 * Phone rows open the dialer, the web row opens a browser, the QQ row launches an installed app by
 * its label, and the address row converts the stored coordinates with bd_decrypt and asks a map
 * app for a route, or offers its download when that package is absent.
 */
package pts.lianshangpintai.namespace;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.CheckApkIsInstall;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.ShopDetailBean;

/**
 * 联系方式
 */
public class ShopdetailContactActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout relative_tel, relative_qq, relative_web,
			relative_address, relative_phone,relative_title;
	private TextView tv_shopname, tv_company, tv_uname, tv_phone, tv_tel, tv_web,
			tv_address, tv_qq, tv_shop_detail_title;
	private ImageView image_back, image_logo, image_level;
	private Button btn_search, btn_code, btn_collect;
	/**
	 * Logo display settings: the default head picture stands in while loading, for an empty URI
	 * and on failure; bitmaps are cached in memory and on disc and decoded as RGB_565, two bytes
	 * per pixel instead of four.
	 */
	private DisplayImageOptions options_logo;
	public ShopDetailBean shopDetailBean;
	/**
	 * Written by bd_decrypt and read right after it in the address click to build the route URI;
	 * they hold only the last converted point.
	 */
	private double gg_lon, gg_lat;
	private CheckApkIsInstall checkApkIsInstall;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity_shopdetail_contact);
		initView();
	}

	public void initView() {
		checkApkIsInstall = new CheckApkIsInstall(this);
		options_logo = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		btn_search = (Button) findViewById(R.id.btn_home_search);
		btn_search.setOnClickListener(this);
		btn_code = (Button) findViewById(R.id.btn_home_code);
		btn_code.setOnClickListener(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title =(TextView) findViewById(R.id.tv_shop_detail_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_logo = (ImageView) findViewById(R.id.image_shopdetail_portrait);
		image_level = (ImageView) findViewById(R.id.image_shopdetail_level);
		tv_shopname = (TextView) findViewById(R.id.tv_shopdetail_id);
		btn_collect = (Button) findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);
		relative_qq = (RelativeLayout) findViewById(R.id.relative_shopdetail_qq);
		relative_qq.setOnClickListener(this);
		relative_address = (RelativeLayout) findViewById(R.id.relative_shopdetail_address);
		relative_address.setOnClickListener(this);
		relative_phone = (RelativeLayout) findViewById(R.id.relative_shopdetail_phone);
		relative_phone.setOnClickListener(this);
		relative_tel = (RelativeLayout) findViewById(R.id.relative_shopdetail_tel);
		relative_tel.setOnClickListener(this);
		relative_web = (RelativeLayout) findViewById(R.id.relative_shopdetail_web);
		relative_web.setOnClickListener(this);
		tv_company = (TextView) findViewById(R.id.tv_shopdetail_company);
		tv_uname = (TextView) findViewById(R.id.tv_shopdetail_name);
		tv_phone = (TextView) findViewById(R.id.tv_shopdetail_phone);
		tv_tel = (TextView) findViewById(R.id.tv_shopdetail_tel);
		tv_web = (TextView) findViewById(R.id.tv_shopdetail_web);
		tv_address = (TextView) findViewById(R.id.tv_shopdetail_address);
		tv_qq = (TextView) findViewById(R.id.tv_shopdetail_qq);
		
		// Must come after relative_title is found, because the override colours that view; it runs
		// before any data is filled in.
		themeChange();
		
		// The intent must carry a ShopDetailBean under this key: its getters are called at once,
		// while only addDataContact checks it for null.
		shopDetailBean = (ShopDetailBean) getIntent().getSerializableExtra(
				"shopDetailBean");
		addDataShopdetail(shopDetailBean.getLogo(),
				shopDetailBean.getLevel(), shopDetailBean.getName());
		addDataContact(shopDetailBean);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_home_search:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra("type", 0);
			startActivity(searchIntent);
			break;
		case R.id.btn_home_code:
			Intent captureIntent = new Intent(this, CaptureActivity.class);
			startActivity(captureIntent);
			break;
		case R.id.relative_shopdetail_phone:
			// Blank text means no number was supplied, so the tap does nothing. ACTION_DIAL only
			// opens the dialer with the number filled in; no call is placed.
			if (!TextUtils.isEmpty(tv_phone.getText().toString().trim())) {
				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_DIAL);
				dialIntent.setData(Uri.parse("tel:" + tv_phone.getText().toString()));
				startActivity(dialIntent);
			}
			break;
		case R.id.relative_shopdetail_tel:
			// Same as the mobile row, but using the shop's fixed-line field.
			if (!TextUtils.isEmpty(tv_tel.getText().toString().trim())) {
				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_DIAL);
				dialIntent.setData(Uri.parse("tel:" + tv_tel.getText().toString()));
				startActivity(dialIntent);
			}
			break;
		case R.id.relative_shopdetail_web:
			if (!TextUtils.isEmpty(tv_web.getText().toString().trim())) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri
							.parse(tv_web.getText().toString().trim());
					intent.setData(content_url);
					// Any browser may open it. If none is there, startActivity throws, and the
					// catch turns that into a toast. The text is parsed as typed, without adding a
					// scheme.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showToast("打开网页失败！", this);
				}
			}
			break;
		// The tags are null when the shop had no address and empty strings when it had one without
		// both coordinates; either way the tap is ignored.
		case R.id.relative_shopdetail_address:
			// 没有地址时坐标标签未设置
			if (tv_address.getTag(R.string.tag_locatX) != null
					&& tv_address.getTag(R.string.tag_locatY) != null
					&& !TextUtils.isEmpty(String.valueOf(tv_address
					.getTag(R.string.tag_locatX)))
					&& !TextUtils.isEmpty(String.valueOf(tv_address
							.getTag(R.string.tag_locatY)))) {
				if (checkApkIsInstall.isApkInstalled("com.autonavi.minimap")) {
					// The Y tag goes in as bd_lat and the X tag as bd_lon, each parsed with
					// Double.valueOf, so non-numeric text throws NumberFormatException. The
					// converted values land in gg_lat and gg_lon, which the URI below reads.
					bd_decrypt(

					Double.valueOf(String.valueOf(tv_address
							.getTag(R.string.tag_locatY))),

					Double.valueOf(String.valueOf(tv_address
							.getTag(R.string.tag_locatX))));
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The start coordinates are left empty and named 我的位置. The address text is
					// encoded, so characters such as # and & stay in dname.
					String data = "androidamap://route?sourceApplication="
							+ getResources().getString(R.string.app_name)
							+ "&slat=&slon=&sname=我的位置&dlat=" + gg_lat
							+ "&dlon=" + gg_lon + "&dname="
							+ Uri.encode(tv_address.getText().toString())
							+ "&dev=0&m=0&t=2&showType=1";
					intent.setData(Uri.parse(data));
					// Setting the package sends the route request only to the app checked above,
					// not to any handler of the scheme.
					intent.setPackage("com.autonavi.minimap");
					startActivity(intent);
				} else {
					installDialog();
				}
			}
			break;

		case R.id.relative_shopdetail_qq:
			// Looks the app up by its launcher label, not by package, so the label must match
			// exactly.
			this.openApp("QQ", this);
			break;

		default:
			break;
		}

	}

	/**
	 * 将百度坐标转换为高德坐标的算法
	 * 
	 * @param bd_lat
	 * @param bd_lon
	 */
	public void bd_decrypt(double bd_lat, double bd_lon) {
		// Shifts the point by fixed offsets, converts it to polar form, nudges the radius by a
		// sine term of y and the angle by a cosine term of x, then converts back. Example: bd_lat
		// 0.006 and bd_lon 0.0065 give x = y = 0, so z = 0 and gg_lon = gg_lat = 0 whatever theta
		// is. Results go to the fields, not to a return value.
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002
				* Math.sin(y * Math.PI);
		double theta = Math.atan2(y, x) - 0.000003
				* Math.cos(x * Math.PI);
		gg_lon = z * Math.cos(theta);
		gg_lat = z * Math.sin(theta);
	}

	/**
	 * 提示高德导航相关框
	 */
	public void installDialog() {
		// 创建builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("你没有安装高德地图,是否安装?");
		// 是否安装
		builder.setPositiveButton("安装",
				new DialogInterface.OnClickListener() {
					// Closes the dialog first, then hands the download URL to whatever app views
					// it, usually a browser.
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri
								.parse("http://mapdownload.autonavi.com/mobileapk/amap_android.apk");
						intent.setData(content_url);
						startActivity(intent);
					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// 建立builder
		builder.create().show();
	}

	/**
	 * 店铺 Logo 、 等级 、 用户名
	 * 
	 * @param logo
	 * @param level
	 * @param name
	 */
	public void addDataShopdetail(String logo, String level,
			String name) {
		// Loading is asynchronous; the listener only adds the fade once the bitmap arrives, and a
		// null or empty logo shows the default picture.
		ImageLoader.getInstance().displayImage(logo, image_logo,
				options_logo, animateFirstDisplayListener);
		// An empty level leaves the badge as laid out. Otherwise it must be a whole-number string,
		// or Integer.valueOf throws NumberFormatException. 20 gives diamond, 21 platinum, and 22
		// or any other number gold; for example "5" shows gold.
		if (!TextUtils.isEmpty(level)) {
			switch (Integer.valueOf(level)) {
			case 20:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_diamond));
				break;
			case 21:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_platinum));
				break;
			case 22:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));
				break;
			default:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));

				break;
			}
		}
		tv_shopname.setText(name);
	}

	/**
	 * 添加具体数据
	 * 
	 * @param shopDetailBean
	 */
	public void addDataContact(ShopDetailBean shopDetailBean) {
		// Each row is set only when its field is non-empty, so an empty field keeps the layout's
		// text. onClick relies on that text being blank to skip the dial and web actions.
		if (shopDetailBean != null) {
			if (!TextUtils.isEmpty(shopDetailBean.getName())) {
				tv_company.setText(shopDetailBean.getName());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getUname())) {
				tv_uname.setText(shopDetailBean.getUname());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getUtel())) {
				tv_phone.setText(shopDetailBean.getUtel());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getTel())) {
				tv_tel.setText(shopDetailBean.getTel());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getNet())) {
				tv_web.setText(shopDetailBean.getNet());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getAddress())) {
				tv_address.setText(shopDetailBean.getAddress());
				// Both coordinates must be present to be stored as tags; otherwise both tags
				// become empty strings, so the address click skips navigation.
				if (!TextUtils.isEmpty(shopDetailBean.getLocation_x())
						&& !TextUtils.isEmpty(shopDetailBean.getLocation_y())) {
					tv_address.setTag(R.string.tag_locatX,
							shopDetailBean.getLocation_x());
					tv_address.setTag(R.string.tag_locatY,
							shopDetailBean.getLocation_y());
				} else {
					tv_address.setTag(R.string.tag_locatX, "");
					tv_address.setTag(R.string.tag_locatY, "");
				}
			}
		}
	}

	private void openApp(String APPName, Context mContext) {
		// Lists every launcher activity, sorts them by display label, and launches the first whose
		// application label equals APPName exactly; if none matches, a toast says the app is not
		// installed.
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager mPackageManager = mContext.getPackageManager();
		List<ResolveInfo> mAllApps = mPackageManager.queryIntentActivities(
				mainIntent, 0);
		Collections.sort(mAllApps,
				new ResolveInfo.DisplayNameComparator(mPackageManager));
		boolean found = false;
		for (ResolveInfo res : mAllApps) {
			String pkg = res.activityInfo.packageName;
			String cls = res.activityInfo.name;
			String appname = (String) res.activityInfo.applicationInfo
					.loadLabel(mPackageManager);
			if (appname.contentEquals(APPName)) {
				found = true;
				ComponentName componet = new ComponentName(pkg, cls);
				Intent launchIntent = new Intent();
				launchIntent.setComponent(componet);
				// NEW_TASK is added because mContext may be any Context, not only an activity.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(launchIntent);
				break;
			}
		}
		if (found == false) {
			Toast.makeText(this, "您未安装" + APPName + "！", Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor comes from BaseActivity and must be a string Color.parseColor accepts, such
		// as #RRGGBB, or it throws IllegalArgumentException.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));

	}
	
	/**
	 * Fades a bitmap in over 300 ms only on the first completed load of its URI; later loads of
	 * the same URI, such as from cache, show without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every instance and lasts as long as the
		 * class stays loaded; the wrapper makes each add and contains call synchronized.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and its URI is not recorded, so a later successful load can
			// still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
