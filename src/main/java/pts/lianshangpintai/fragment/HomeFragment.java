/*
 * Builds a home screen from one POST to the home endpoint. A Timer task fetches and parses the
 * response into a HomeBean, then posts message codes to homeHandler. The handler fills the poster
 * carousel, option previews and grid, activity images, the activity pager and the shop promotion
 * pager, and writes the raw response to the local database. Taps on previews, grid cells and pages
 * either open a detail or list screen directly or first run another request on a worker thread,
 * whose result comes back through the same handler. Pull-to-refresh repeats the home fetch.
 */
package pts.lianshangpintai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.HomeActivityPageAdapter;
import pts.lianshangpintai.adapter.HomePreviewGridAdapter;
import pts.lianshangpintai.adapter.HomePromotionPageAdapter;
import pts.lianshangpintai.adapter.PosterAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.LoopPlaybackControl;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.PosterControl;
import pts.lianshangpintai.control.PromotionPlayBackControl;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.HomeBean;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.NewsTypeItemBean;
import pts.lianshangpintai.data.OptionPartnerItemBean;
import pts.lianshangpintai.data.PdcTypeItemBean;
import pts.lianshangpintai.database.DBAdapter;
import pts.lianshangpintai.namespace.MainActivity;
import pts.lianshangpintai.namespace.NewsDetailActivity;
import pts.lianshangpintai.namespace.NewsTypeListFirActivity;
import pts.lianshangpintai.namespace.NewsTypeListSecActivity;
import pts.lianshangpintai.namespace.ProductDetailActivity;
import pts.lianshangpintai.namespace.ProductListActivity;
import pts.lianshangpintai.namespace.ProductTypeListAcitivty;
import pts.lianshangpintai.namespace.SearchActivity;
import pts.lianshangpintai.namespace.ShopDetailActivity;
import pts.lianshangpintai.namespace.ShopListActivity;
import pts.lianshangpintai.widget.ChildViewPager;
import pts.lianshangpintai.widget.PullToRefreshView1;

/**
 * Listens for clicks on the buttons and preview images, for header refresh on the pull view, and
 * for item clicks on the preview grid.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView1.OnHeaderRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Message codes for homeHandler. Worker threads send them through sendHandlerMessage, so all
	 * view changes run on the handler's thread.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;

	private static final int MSG_ADDATA = 3;
	private static final int MSG_SAVEDATA_NATIVE = 4;
	public static final int MSG_PROMOTIONPLAYBACK = 102;
	public static final int MSG_LOOPPLAYBACK = 101;
	private static final int MSG_UPDATA = 6;
	/**
	 * Sent when a preview's type request returns subtypes. The list itself travels in
	 * list_pdcTypeItemBeans, not in the message.
	 */
	private static final int MSG_ADDDATA_TYPELIST = 7;
	/**
	 * msg.obj carries the tapped preview View, so the handler can read its tag_id and tag_title.
	 */
	private static final int MSG_PRODUCT_LSIT = 8;
	/**
	 * msg.getData() carries a Bundle with the keys content, id and title from the cooperation
	 * request.
	 */
	private static final int MSG_ISTYPE_LSIT = 9;

	/**
	 * One Intent field is shared by onClick, the handler and onItemClick, and each path assigns it
	 * before use.
	 */
	private Intent intent;
	private DBAdapter dbAdapter;
	private SaveInfoService saveInfoService;
	/**
	 * Written by HomeTask on the timer thread. Read by the MSG_ADDATA case and by addDataOptions.
	 * It stays null until a response parses.
	 */
	private HomeBean homeBean;
	/**
	 * Fixed request body for the home fetch, built in onActivityCreated with time=0.
	 */
	private String postdata;
	private GetDateFromHttp getDateFromHttp;
	private ImageLoader imageLoader;
	/**
	 * Fades an image in only the first time its URI finishes loading. See
	 * AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private DisplayMetrics displayMetrics;
	/**
	 * Holds displayMetrics.widthPixels, so every size formula below works in pixels.
	 */
	private int dpwidth;
	private LayoutInflater inflater;
	private PullToRefreshView1 refreshView;
	private ScrollView scrollview;

	private Button btn_search, btn_code;
	private TextView tv_title;

	private HomePreviewGridAdapter homePreviewGridAdapter;
	private ChildViewPager viewPager;
	private LinearLayout linear_pointers,linear_activity_btns,linear_merchants;
	private ImageView image_preview_1, image_preview_2, image_preview_3, image_preview_4;

	private ImageView image_activity_1, image_activity_2,img_activity_1,img_activity_2,img_activity_3;
	private TextView tv_activity_info_1, tv_activity_info_2, tv_activity_title_1, tv_activity_title_2;
	private ChildViewPager viewPager_activity;
	
	private ChildViewPager viewPager_promotion;
	private ImageView img_merchant_1, img_merchant_2, img_merchant_3, img_merchant_4;

	private GridView gridview_preview;
	/**
	 * Kept so that a later addPoster call can stop the previous carousel before it starts a new
	 * one.
	 */
	private PosterControl posterControl;
	/**
	 * Set by the preview-click worker and read by the MSG_ADDDATA_TYPELIST case, because that
	 * message carries no object.
	 */
	private ArrayList<PdcTypeItemBean> list_pdcTypeItemBeans;
	private FrameLayout frameLayout_title;
	private Button btn_activity_11,btn_activity_21,btn_activity_31;
	private Button btn_merchant_11,btn_merchant_21,btn_merchant_31,btn_merchant_41;
	
	/**
	 * Holds only the timer of the latest home fetch, so onDestroy can cancel it. The preview-click
	 * timers are local and are not stored here.
	 */
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_* attributes are not resolved
		// against container.
		View view = inflater.inflate(R.layout.fragment_home, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The screen width is read once here. initview and the add* methods size their views from
		// it.
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		inflater = LayoutInflater.from(getActivity());
		getDateFromHttp = new GetDateFromHttp(getActivity());
		imageLoader = ImageLoader.getInstance();
		dbAdapter = new DBAdapter(getActivity());
		saveInfoService = new SaveInfoService(getActivity());

		// postdata must be set before HomeTask runs, because the task reads it.
		postdata = "appkey=" + Interfaces.appKey + "&time=0";
		// initview must run before themeChange, which colours frameLayout_title, the view that
		// initview looks up.
		initview();
		themeChange();

		// The fetch starts only when a network is connected or connecting. Otherwise a toast is
		// shown and the views keep their layout defaults.
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			timer = new Timer();
			// HomeTask runs on the Timer's own thread after a 200 ms delay.
			timer.schedule(new HomeTask(), 200);
		} else {
			ToastUtil.showToast("请检查您的网络!", getActivity());
		}
	}

	/**
	 * Looks up every view, wires the listeners and sets sizes from the screen width. The add*
	 * methods and onClick rely on the fields set here.
	 */
	private void initview() {
		scrollview = (ScrollView) getView().findViewById(R.id.scrollview);

		tv_title = (TextView) getView().findViewById(R.id.home_title);
		// Uses the static MainActivity.home_title when it is non-empty, and the app name
		// otherwise.
		if (!TextUtils.isEmpty(MainActivity.home_title))
			tv_title.setText(MainActivity.home_title);
		else
			tv_title.setText(getResources().getString(R.string.app_name));
		frameLayout_title = (FrameLayout) getView().findViewById(R.id.framelayout_home_title);

		viewPager = (ChildViewPager) getView().findViewById(R.id.viewpager_home);
		linear_pointers = (LinearLayout) getView().findViewById(R.id.linearlayout_pointers);

		gridview_preview = (GridView) getView().findViewById(R.id.gridview_preview);
		gridview_preview.setOnItemClickListener(this);
		image_preview_1 = (ImageView) getView().findViewById(R.id.image_preview_1);
		image_preview_2 = (ImageView) getView().findViewById(R.id.image_preview_2);
		image_preview_3 = (ImageView) getView().findViewById(R.id.image_preview_3);
		image_preview_4 = (ImageView) getView().findViewById(R.id.image_preview_4);
		image_preview_1.setOnClickListener(this);
		image_preview_2.setOnClickListener(this);
		image_preview_3.setOnClickListener(this);
		image_preview_4.setOnClickListener(this);
		RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams) image_preview_1.getLayoutParams();
		// Each preview is half of the width left after 21 scaled-density units of spacing, and its
		// height is 180/300 of that width. For example, at 720 px and scaledDensity 2 the width is
		// (720 - 42) / 2 = 339 and the height is 203.
		params2.width = (int) ((dpwidth - 21 * displayMetrics.scaledDensity) / 2);
		params2.height = (int) ((dpwidth - 21 * displayMetrics.scaledDensity) / 2 * 180 / 300);
		image_preview_1.setLayoutParams(params2);
		RelativeLayout.LayoutParams params3 = (android.widget.RelativeLayout.LayoutParams) image_preview_2.getLayoutParams();
		params3.width = (int) ((dpwidth - 21 * displayMetrics.scaledDensity) / 2);
		params3.height = (int) ((dpwidth - 21 * displayMetrics.scaledDensity) / 2 * 180 / 300);
		image_preview_2.setLayoutParams(params3);
		RelativeLayout.LayoutParams params4 = (android.widget.RelativeLayout.LayoutParams) image_preview_3.getLayoutParams();
		params4.width = (int) ((dpwidth - 21 * displayMetrics.scaledDensity) / 2);
		params4.height = (int) ((dpwidth - 21 * displayMetrics.scaledDensity) / 2 * 180 / 300);
		image_preview_3.setLayoutParams(params4);
		RelativeLayout.LayoutParams params5 = (android.widget.RelativeLayout.LayoutParams) image_preview_4.getLayoutParams();
		params5.width = (int) ((dpwidth - 21 * displayMetrics.scaledDensity) / 2);
		params5.height = (int) ((dpwidth - 21 * displayMetrics.scaledDensity) / 2 * 180 / 300);
		image_preview_4.setLayoutParams(params5);

		image_activity_1 = (ImageView) getView().findViewById(R.id.image_activity_1);
		image_activity_2 = (ImageView) getView().findViewById(R.id.image_activity_2);
		tv_activity_info_1 = (TextView) getView().findViewById(R.id.tv_home_activity_1);
		tv_activity_info_2 = (TextView) getView().findViewById(R.id.tv_home_activity_2);
		tv_activity_title_1 = (TextView) getView().findViewById(R.id.tv_home_activity_title_1);
		tv_activity_title_2 = (TextView) getView().findViewById(R.id.tv_home_activity_title_2);
		viewPager_activity = (ChildViewPager) getView().findViewById(R.id.viewpager_home_activity);
		RelativeLayout.LayoutParams params8 = (android.widget.RelativeLayout.LayoutParams) image_activity_1.getLayoutParams();
		// The activity images keep a 602:245 ratio against the width less 20 px, using integer
		// maths. At 720 px the height is 700 * 245 / 602 = 284.
		params8.height = (dpwidth - 20) * 245 / 602;
		image_activity_1.setLayoutParams(params8);
		RelativeLayout.LayoutParams params9 = (android.widget.RelativeLayout.LayoutParams) image_activity_2.getLayoutParams();
		params9.height = (dpwidth - 20) * 245 / 602;
		image_activity_2.setLayoutParams(params9);
		image_activity_1.setOnClickListener(this);
		image_activity_2.setOnClickListener(this);

		linear_activity_btns = (LinearLayout) getView().findViewById(R.id.linearlayout_activity_btns);
		img_activity_1 = (ImageView) getView().findViewById(R.id.image_home_activity_btn_1);
		img_activity_2 = (ImageView) getView().findViewById(R.id.image_home_activity_btn_2);
		img_activity_3 = (ImageView) getView().findViewById(R.id.image_home_activity_btn_3);
		btn_activity_11 = (Button) getView().findViewById(R.id.btn_home_activity_btn_11);
		btn_activity_21 = (Button) getView().findViewById(R.id.btn_home_activity_btn_21);
		btn_activity_31 = (Button) getView().findViewById(R.id.btn_home_activity_btn_31);
		btn_activity_11.setOnClickListener(this);
		btn_activity_21.setOnClickListener(this);
		btn_activity_31.setOnClickListener(this);
		RelativeLayout.LayoutParams params11 = (android.widget.RelativeLayout.LayoutParams) linear_activity_btns.getLayoutParams();
		// Each of the three activity buttons gets a third of (width - 22), at a height ratio of
		// 100/199. At 720 px: 698 / 3 = 232, then 232 * 100 / 199 = 116.
		params11.height = (dpwidth - 22) / 3 * 100 / 199;
		linear_activity_btns.setLayoutParams(params11);

		viewPager_promotion = (ChildViewPager) getView().findViewById(R.id.viewpager_home_promotion);
		RelativeLayout.LayoutParams params6 = (android.widget.RelativeLayout.LayoutParams) viewPager_promotion.getLayoutParams();
		// The promotion pager keeps a 602:240 ratio against the width less 20 px. At 720 px: 700 *
		// 240 / 602 = 279.
		params6.height = (dpwidth - 20) * 240 / 602;
		viewPager_promotion.setLayoutParams(params6);
		
		linear_merchants = (LinearLayout) getView().findViewById(R.id.linearlayout_merchants);
		img_merchant_1 = (ImageView) getView().findViewById(R.id.image_home_merchant_1);
		img_merchant_2 = (ImageView) getView().findViewById(R.id.image_home_merchant_2);
		img_merchant_3 = (ImageView) getView().findViewById(R.id.image_home_merchant_3);
		img_merchant_4 = (ImageView) getView().findViewById(R.id.image_home_merchant_4);
		btn_merchant_11 = (Button) getView().findViewById(R.id.btn_home_merchant_11);
		btn_merchant_21 = (Button) getView().findViewById(R.id.btn_home_merchant_21);
		btn_merchant_31 = (Button) getView().findViewById(R.id.btn_home_merchant_31);
		btn_merchant_41 = (Button) getView().findViewById(R.id.btn_home_merchant_41);
		btn_merchant_11.setOnClickListener(this);
		btn_merchant_21.setOnClickListener(this);
		btn_merchant_31.setOnClickListener(this);
		btn_merchant_41.setOnClickListener(this);
		RelativeLayout.LayoutParams params7 = (android.widget.RelativeLayout.LayoutParams) linear_merchants.getLayoutParams();
		// The merchant row is a quarter of (width - 23), scaled by 100/149. At 720 px: 697 / 4 =
		// 174, then 17400 / 149 = 116.
		params7.height = (dpwidth - 23) /4 * 100 / 149;
		linear_merchants.setLayoutParams(params7);


		btn_search = (Button) getView().findViewById(R.id.btn_home_search);
		btn_search.setOnClickListener(this);
		btn_code = (Button) getView().findViewById(R.id.btn_home_code);
		btn_code.setOnClickListener(this);

		refreshView = (PullToRefreshView1) getView().findViewById(R.id.refreshview);
		// Pull-to-refresh calls onHeaderRefresh on this fragment.
		refreshView.setOnHeaderRefreshListener(this);
	}

	/**
	 * Rebuilds the poster carousel. It creates one full-width FIT_XY image per item, one 8x8 dot
	 * per image with the first dot selected, a PosterAdapter over the images, and a new
	 * PosterControl.
	 */
	private void addPoster(List<HomeBean.PosterItemBean> list) {
		// The dots are cleared first, so a null or empty list leaves no indicators behind.
		linear_pointers.removeAllViews();
		if (list == null || list.size() <= 0)
			return;
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// The poster height is 230/640 of the width. At 720 px that is 165600 / 640 = 258.
		params.height = dpwidth * 230 / 640;
		viewPager.setLayoutParams(params);

		final List<ImageView> list_poster = new ArrayList<ImageView>();
		HomeBean.PosterItemBean itemBean;
		ImageView imageView;
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpwidth * 230 / 640);
		for (int i = 0; i < list.size(); i++) {
			itemBean = list.get(i);
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params2);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The image loads asynchronously. animateFirstListener fades it in only on the first
			// load of that URI.
			imageLoader.displayImage(itemBean.getImg(), imageView, animateFirstListener);
			// tag_id holds the item's id and tag_title holds its type. onSingleTouch reads both
			// back to choose where to go.
			imageView.setTag(R.string.tag_id, itemBean.getId());
			imageView.setTag(R.string.tag_title, itemBean.getType());
			list_poster.add(imageView);
		}

		// The dot size and margin are raw pixels, not dp.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(8, 8);
		params3.leftMargin = 4;
		final ImageView[] pointers = new ImageView[list_poster.size()];
		for (int i = 0; i < list_poster.size(); i++) {
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params3);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.shape_poster_pointer_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.shape_poster_pointer_unselect);
			}
			pointers[i] = imageView;
			linear_pointers.addView(pointers[i]);
		}

		PosterAdapter posterAdapter = new PosterAdapter(getActivity(), list_poster);
		viewPager.setAdapter(posterAdapter);
		viewPager.setCurrentItem(0);
		// 启动轮播
		if (posterControl != null) {
			// Calls setThreadStop on the control left from an earlier load, such as a refresh,
			// before a new one is built for the same pager.
			posterControl.setThreadStop();
			posterControl = null;
		}
		// Gets the pager and the dot array. No other call is made on it in this method.
		posterControl = new PosterControl(getActivity(), viewPager, pointers);
		
		viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch() {
				// Uses the current page index as an index into list_poster, the list that
				// PosterAdapter was built from.
				View v = list_poster.get(viewPager.getCurrentItem());
				// A type of "url" opens tag_id as a URI with ACTION_VIEW. "product", "partner" and
				// "news" open their detail screen with tag_id as the "id" extra. Any other type
				// does nothing. String.valueOf turns a null tag_id into "null", which passes the
				// emptiness check.
				if(	v!=null && v.getTag(R.string.tag_title)!=null && !TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_title)))){
					if(String.valueOf(v.getTag(R.string.tag_title)).equals("url")){
						if(!TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_id)))){
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse( String.valueOf(v.getTag(R.string.tag_id))));
							getActivity().startActivity(intent);
						}
					}else if(String.valueOf(v.getTag(R.string.tag_title)).equals("product")){
						if(!TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_id)))){
							Intent intent = new Intent(getActivity(),ProductDetailActivity.class);
							intent.putExtra("id",String.valueOf(v.getTag(R.string.tag_id)));
							getActivity().startActivity(intent);
						}
					}else if(String.valueOf(v.getTag(R.string.tag_title)).equals("partner")){
						if(!TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_id)))){
							Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
							intent.putExtra("id",String.valueOf(v.getTag(R.string.tag_id)));
							getActivity().startActivity(intent);
						}
					}else if(String.valueOf(v.getTag(R.string.tag_title)).equals("news")){
						if(!TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_id)))){
							Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
							intent.putExtra("id",String.valueOf(v.getTag(R.string.tag_id)));
							getActivity().startActivity(intent);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Builds the activity pager from list_pdc2 out of inflated item views, each with a large
	 * image, a title and a name. Each item's small image loads separately into img_activity_N
	 * through ActivityBtnImageLoadingListener(i). A null or empty list returns before anything
	 * changes.
	 */
	private void addActivityShow(List<HomeBean.PdcItemBean> list) {
		if (list == null || list.size() <= 0)
			return;
		android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager_activity.getLayoutParams();
		params.height = (dpwidth - 20) * 245 / 602;
		viewPager_activity.setLayoutParams(params);

		final List<View> list_activity = new ArrayList<View>();
		HomeBean.PdcItemBean itemBean;
		// One LayoutParams instance is shared by every page image, with the same 602:245 height as
		// the pager.
		android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (dpwidth - 20) * 245 / 602);
		for (int i = 0; i < list.size(); i++) {
			itemBean = list.get(i);
			View view = inflater.inflate(R.layout.item_viewpager_home_activity, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image_item_viewpager_activity);
			imageView.setLayoutParams(params2);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_item_home_activity_title);
			TextView tv_info = (TextView) view.findViewById(R.id.tv_item_home_activity_info);
			imageLoader.displayImage(itemBean.getImg_bit(), imageView);
			tv_title.setText(itemBean.getTitle());
			tv_info.setText(itemBean.getName());
			imageLoader.loadImage(itemBean.getImg(), new ActivityBtnImageLoadingListener(i));
			view.setTag(R.string.tag_id, itemBean.getId());
			list_activity.add(view);
		}

		// The array is sized from the child count of linear_activity_btns, but slots 0 to 2 are
		// filled, so the layout needs at least three children.
		final Button[] activity_btns = new Button[linear_activity_btns.getChildCount()];
		// A fully transparent background marks the selected button, and a translucent black dims
		// the others.
		btn_activity_11.setBackgroundColor(Color.parseColor("#00000000"));
		activity_btns[0] = btn_activity_11;
		btn_activity_21.setBackgroundColor(Color.parseColor("#a0000000"));
		activity_btns[1] = btn_activity_21;
		btn_activity_31.setBackgroundColor(Color.parseColor("#a0000000"));
		activity_btns[2] = btn_activity_31;
		
		HomeActivityPageAdapter homeActivityPageAdapter = new HomeActivityPageAdapter(getActivity(), list_activity);
		viewPager_activity.setAdapter(homeActivityPageAdapter);
		viewPager_activity.setCurrentItem(0);
		// Gets the pager and the three buttons. The instance is not kept in a field.
		new LoopPlaybackControl(getActivity(), viewPager_activity, activity_btns);
		viewPager_activity.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch() {
				// A tap opens ProductDetailActivity with the current page's tag_id.
				View v = list_activity.get(viewPager_activity.getCurrentItem());
				if(!TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_id)))){
					Intent intent = new Intent(getActivity(),ProductDetailActivity.class);
					intent.putExtra("id",String.valueOf(v.getTag(R.string.tag_id)));
					getActivity().startActivity(intent);
				}
			}
		});
	}
	
	// 商户推荐
	private void addPromotion(List<HomeBean.ShopItemBean> list) {
		// Works like addActivityShow, but for list_shop. It uses plain ImageViews, four indicator
		// buttons, and ShopBtnImageLoadingListener to fill img_merchant_1 to 4.
		if (list == null || list.size() <= 0)
			return;

		final List<ImageView> list_promotion = new ArrayList<ImageView>();
		HomeBean.ShopItemBean itemBean;
		ImageView imageView;
		android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (dpwidth - 20) * 240 / 602);
		for (int i = 0; i < list.size(); i++) {
			itemBean = list.get(i);
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params2);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(itemBean.getImg_bit(), imageView, animateFirstListener);
			// Index i picks which merchant button image receives the small image.
			imageLoader.loadImage(itemBean.getImg(), new ShopBtnImageLoadingListener(i));
			imageView.setTag(R.string.tag_id,itemBean.getId());
			list_promotion.add(imageView);
		}

		// Four slots are filled, so linear_merchants needs at least four children.
		final Button[] merchant_btns = new Button[linear_merchants.getChildCount()];
		btn_merchant_11.setBackgroundColor(Color.parseColor("#00000000"));
		merchant_btns[0] = btn_merchant_11;
		btn_merchant_21.setBackgroundColor(Color.parseColor("#a0000000"));
		merchant_btns[1] = btn_merchant_21;
		btn_merchant_31.setBackgroundColor(Color.parseColor("#a0000000"));
		merchant_btns[2] = btn_merchant_31;
		btn_merchant_41.setBackgroundColor(Color.parseColor("#a0000000"));
		merchant_btns[3] = btn_merchant_41;

		HomePromotionPageAdapter promotionPageAdapter = new HomePromotionPageAdapter(getActivity(), list_promotion);
		viewPager_promotion.setAdapter(promotionPageAdapter);
		viewPager_promotion.setCurrentItem(0);
		// Gets the promotion pager and the four merchant buttons. The instance is not kept.
		new PromotionPlayBackControl(getActivity(), viewPager_promotion, merchant_btns);
		viewPager_promotion.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch() {
				// Promotion taps open ShopDetailActivity with the shop item's id.
				View v = list_promotion.get(viewPager_promotion.getCurrentItem());
				if(!TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_id)))){
					Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
					intent.putExtra("id",String.valueOf(v.getTag(R.string.tag_id)));
					getActivity().startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fills the two fixed activity slots from the first two items and ignores the rest. The tag_id
	 * set here is what onClick sends to ProductDetailActivity.
	 */
	private void addDataActivityImage(List<HomeBean.PdcItemBean> list) {
		if (list == null || list.size() <= 0)
			return;
		HomeBean.PdcItemBean itemBean;
		for (int i = 0; i < list.size(); i++) {
			itemBean = list.get(i);
			if (i == 0) {
				imageLoader.displayImage(itemBean.getImg_bit(), image_activity_1, animateFirstListener);
				tv_activity_title_1.setText(itemBean.getTitle());
				tv_activity_info_1.setText(itemBean.getName());
				image_activity_1.setTag(R.string.tag_id, itemBean.getId());
			} else if (i == 1) {
				imageLoader.displayImage(itemBean.getImg_bit(), image_activity_2, animateFirstListener);
				tv_activity_title_2.setText(itemBean.getTitle());
				tv_activity_info_2.setText(itemBean.getName());
				image_activity_2.setTag(R.string.tag_id, itemBean.getId());
			}
		}
	}

	/**
	 * Shows the first four option items in the four preview images (image, tag_id, tag_title), then
	 * appends the first news item to the option tiles as the last entry, and onItemClick treats
	 * the last grid position as that tile. A null list or an empty or null news list throws, the
	 * exception is swallowed, and the grid adapter is left as it was.
	 */
	private void addDataOptions(List<HomeBean.OptionItemBean> list) {
		try {
			ImageView[] previews = { image_preview_1, image_preview_2, image_preview_3, image_preview_4 };
			// The loop stops at the shorter of the list and the four previews. With fewer than
			// four items, the remaining previews keep whatever they showed before.
			for (int i = 0; i < list.size() && i < previews.length; i++) {
				imageLoader.displayImage(list.get(i).getImg(), previews[i], animateFirstListener);
				previews[i].setTag(R.string.tag_id, list.get(i).getId());
				previews[i].setTag(R.string.tag_title, list.get(i).getTitle());
			}
			HomeBean.NewsItemBean temp = homeBean.getList_news().get(0);
			OptionPartnerItemBean addNewOption = new OptionPartnerItemBean(temp.getTitle(), temp.getColoe(), temp.getIcon(), temp.getId());
			homeBean.getList_option_partner().add(addNewOption);
			homePreviewGridAdapter = new HomePreviewGridAdapter(getActivity(), homeBean.getList_option_partner());
			gridview_preview.setAdapter(homePreviewGridAdapter);
		} catch (IndexOutOfBoundsException e) {

		} catch (NullPointerException e) {

		}

	}

	@Override
	public void onClick(View v) {
		// Search opens SearchActivity with type 0 and the code button opens the barcode
		// CaptureActivity. Previews run a type request, activity images open product details, and
		// the numbered buttons jump their pagers to a fixed page.
		switch (v.getId()) {
		case R.id.btn_home_search:
			intent = new Intent(getActivity(),SearchActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.btn_home_code:
			intent = new Intent(getActivity(),CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.image_preview_1:
		case R.id.image_preview_2:
		case R.id.image_preview_3:
		case R.id.image_preview_4:
			// The preview's tag_id, set in addDataOptions, becomes the tid parameter.
			final String postdata_typelist = "appkey=" + Interfaces.appKey + "&tid=" + v.getTag(R.string.tag_id);
			// This local Timer hides the timer field, so onDestroy does not cancel it.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Looper.prepare gives this Timer thread its own Looper. It is quit at the end
					// and the timer cancelled, so the thread ends after the request.
					Looper.prepare();
					// Progress is shown through the handler because this code runs on the Timer
					// thread.
					sendHandlerMessage(MSG_PROGRESS_SHOW);
					String content = getDateFromHttp.obtainDataForPost(Interfaces.homeType, postdata_typelist);
					if (!TextUtils.isEmpty(content)) {
						// The result is stored in a field because MSG_ADDDATA_TYPELIST carries no
						// object for the handler.
						list_pdcTypeItemBeans = ParseData.parsePdcType(content);
						if (list_pdcTypeItemBeans != null && list_pdcTypeItemBeans.size() > 0) {
							sendHandlerMessage(MSG_ADDDATA_TYPELIST);
						} else {
							// 跳列表
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							// With no subtypes, or an empty response, the flow goes straight to
							// the product list. The view is passed so the handler can read its id
							// and title tags.
							sendHandlerMessage(MSG_PRODUCT_LSIT, v);
						}
					} else {
						// 跳列表
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						sendHandlerMessage(MSG_PRODUCT_LSIT, v);
					}
					Looper.myLooper().quit();
					timer.cancel();
				}
			}, 0);
			break;
		case R.id.image_activity_1:
		case R.id.image_activity_2:
			// Before data arrives the tag is null, so the "id" extra is the string "null".
			intent = new Intent(getActivity(),ProductDetailActivity.class);
			intent.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
			startActivity(intent);
			break;
		case R.id.btn_home_activity_btn_11:
			// The activity indicator buttons select pages 0, 1 and 2.
			viewPager_activity.setCurrentItem(0);
			break;
		case R.id.btn_home_activity_btn_21:
			viewPager_activity.setCurrentItem(1);
			break;
		case R.id.btn_home_activity_btn_31:
			viewPager_activity.setCurrentItem(2);
			break;
		case R.id.btn_home_merchant_11:
			// The merchant indicator buttons select pages 0 to 3 of the promotion pager.
			viewPager_promotion.setCurrentItem(0);
			break;
		case R.id.btn_home_merchant_21:
			viewPager_promotion.setCurrentItem(1);
			break;
		case R.id.btn_home_merchant_31:
			viewPager_promotion.setCurrentItem(2);
			break;
		case R.id.btn_home_merchant_41:
			viewPager_promotion.setCurrentItem(3);
			break;
		}
	}
	
	@Override
	public void themeChange() {
		super.themeChange();
		frameLayout_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it runs messages on the Looper of the
	 * thread that builds the fragment.
	 */
	private Handler homeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the fragment is detached (the user left), only the raw response is still saved.
			if (getActivity() == null && msg.what != MSG_SAVEDATA_NATIVE)
				return;
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				// Ends the pull-to-refresh header on every failure path too, because HomeTask
				// sends this code on failure.
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_ADDATA:
				dismissProgress();
				((MainActivity) getActivity()).list_option_partner = homeBean.getList_option_partner();
				refreshView.onHeaderRefreshComplete();
				// The disk image cache is cleared whenever an earlier hometime was saved. The
				// first load after install keeps the cache, and every later load clears it before
				// the new time is saved.
				if(!TextUtils.isEmpty(saveInfoService.getData("hometime"))){
					imageLoader.clearDiscCache();
				}
				saveInfoService.saveData("hometime", homeBean.getTime());
				// Fills the sections in screen order, each from its own HomeBean list. Every add*
				// method returns early on a null or empty list.
				addPoster(homeBean.getList_poster());
				addDataOptions(homeBean.getList_option());
				addDataActivityImage(homeBean.getList_pdc1());
				addActivityShow(homeBean.getList_pdc2());
				addPromotion(homeBean.getList_shop());
				break;
			case MSG_SAVEDATA_NATIVE:
				// 保存主页数据到本地
				dbAdapter.open();
				// Row 1 holds the cached home response. It is updated if the row exists and
				// inserted otherwise.
				Cursor cursor = dbAdapter.select(1);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						dbAdapter.update(String.valueOf(msg.obj), 1);
					} else {
						dbAdapter.insert(String.valueOf(msg.obj));
					}
					cursor.close();
					dbAdapter.close();
				}
				break;
			case MSG_ADDDATA_TYPELIST:
				dismissProgress();
				intent = new Intent(getActivity(),ProductTypeListAcitivty.class);
				// The subtypes travel as a parcelable list under the key "subtypelist".
				intent.putParcelableArrayListExtra("subtypelist", list_pdcTypeItemBeans);
				intent.putExtra("title", "分类");
				startActivity(intent);
				break;
			case MSG_PRODUCT_LSIT:
				dismissProgress();
				intent = new Intent(getActivity(),ProductListActivity.class);
				// msg.obj is the tapped preview, whose tags were set in addDataOptions.
				intent.putExtra("id", String.valueOf(((View) msg.obj).getTag(R.string.tag_id)));
				intent.putExtra("title", String.valueOf(((View) msg.obj).getTag(R.string.tag_title)));
				startActivity(intent);
				break;
			case MSG_ISTYPE_LSIT:
				intent = new Intent();
				Bundle bundle = msg.getData();
				try {
					// When is_cat is non-zero, coor_cat is parsed into the first-level news type
					// list. When it is 0, the second-level list opens with the tile's id and
					// title.
					JSONObject jo = new JSONObject(bundle.getString("content"));
					if(jo.getInt("is_cat") != 0){
						ArrayList<NewsTypeItemBean> list = ParseData.parseNewsType(jo.getString("coor_cat"));
						intent.putParcelableArrayListExtra("subtypelist", list);
						intent.putExtra("title", bundle.getString("title"));
						intent.setClass(getActivity(), NewsTypeListFirActivity.class);
						startActivity(intent);
					}else{
						intent.setClass(getActivity(), NewsTypeListSecActivity.class);
						intent.putExtra("id", bundle.getString("id"));
						intent.putExtra("title", bundle.getString("title"));
						startActivity(intent);
					}
				} catch (JSONException e) {
					// A JSONException falls back to the second-level list, as when is_cat is 0.
					e.printStackTrace();
					intent.setClass(getActivity(), NewsTypeListSecActivity.class);
					intent.putExtra("id", bundle.getString("id"));
					intent.putExtra("title", bundle.getString("title"));
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Can be called from worker threads. Delivery happens in order on homeHandler's thread.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = homeHandler.obtainMessage();
		msg.what = what;
		homeHandler.sendMessage(msg);
	}

	/**
	 * Same as above, but with msg.obj set. It is used for the raw response string and for the
	 * tapped view.
	 */
	private void sendHandlerMessage(int what, Object content) {
		Message msg = homeHandler.obtainMessage();
		msg.what = what;
		msg.obj = content;
		homeHandler.sendMessage(msg);
	}

	/**
	 * The static, synchronized URI list is shared by every instance of this listener and lasts
	 * until onDestroy clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI's first completed load fades in over 300 ms. Later loads of the same URI
				// show without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Clears the fade-in history and cancels the timer of the latest home fetch.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AnimateFirstDisplayListener.displayedImages.clear();
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Runs the same connectivity check as at startup, but starts HomeTask with no delay on a new
	 * Timer that replaces the field.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView1 pullToRefreshView) {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			timer = new Timer();
			timer.schedule(new HomeTask(), 0);
		} else {
			ToastUtil.showToast("请检查您的网络!", getActivity());
		}
	}

	/**
	 * Runs on a Timer thread and prepares a Looper for that thread. MSG_ADDATA and
	 * MSG_SAVEDATA_NATIVE are sent only when the response parses to a HomeBean whose returns is
	 * "1". An empty response, a null bean or any other returns value sends only
	 * MSG_PROGRESS_DISMISS.
	 */
	private class HomeTask extends TimerTask {

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_HOME, postdata);
			if (!TextUtils.isEmpty(content)) {
				homeBean = ParseData.parseHome(content);
				if (homeBean != null) {
					if (homeBean.getReturns().equals("1")) {
						// Sent before the save message, so the handler fills the screen before it
						// writes the database row.
						sendHandlerMessage(MSG_ADDATA);
						sendHandlerMessage(MSG_SAVEDATA_NATIVE, content);
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			// Quits the Looper prepared at the start of run.
			Looper.myLooper().quit();
		}
	}

	/**
	 * The last grid position is the news tile that addDataOptions appends. It fetches cooperation
	 * data on a new thread, and the handler then picks the news list screen. Every other position
	 * opens ShopListActivity with the position as the "tag" extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent();
		final OptionPartnerItemBean item = (OptionPartnerItemBean) parent.getItemAtPosition(position);
		if (parent.getCount() - 1 == position) {
			intent.setClass(getActivity(), NewsTypeListSecActivity.class);
			intent.putExtra("id", item.getId());
			intent.putExtra("title", item.getTitle());
			// The tile's id is sent as the pid parameter.
			final String postdata_cooperation = "appkey=" + Interfaces.appKey + "&pid="+item.getId();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					// The response is passed to the handler as it is, together with the tile's id
					// and title, because the handler chooses the screen from it.
					String content = getDateFromHttp.obtainDataForPost("http://shop.example/api/1310/cooperation.php", postdata_cooperation);
					Message msg = homeHandler.obtainMessage();
					msg.what = MSG_ISTYPE_LSIT;
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					bundle.putString("id", item.getId());
					bundle.putString("title", item.getTitle());
					msg.setData(bundle);
					homeHandler.sendMessage(msg);
					// Quits the Looper prepared at the start of this thread.
					Looper.myLooper().quit();
				}
			}).start();

		} else {
			intent.setClass(getActivity(), ShopListActivity.class);
			intent.putExtra("id", item.getId());
			intent.putExtra("tag", position);
			intent.putExtra("title", item.getTitle());
			startActivity(intent);

		}
	}
	/**
	 * pos selects which of img_activity_1 to 3 gets the loaded bitmap. A null bitmap hides that
	 * image. A pos above 2 matches no case and does nothing.
	 */
	class ActivityBtnImageLoadingListener implements ImageLoadingListener{

		/**
		 * The item index from addActivityShow.
		 */
		int pos = 0;
		
		ActivityBtnImageLoadingListener(int position){
			pos = position;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			switch(pos){
			case 0:
				if(loadedImage!=null){
					// Passing resources lets the drawable use the display density.
					Drawable drawable = new BitmapDrawable(getResources(), loadedImage);
					if(drawable!=null){
						img_activity_1.setImageDrawable(drawable);
					}
				}else{
					img_activity_1.setVisibility(View.GONE);
				}
				break;
			case 1:
				if(loadedImage!=null){
					Drawable drawable = new BitmapDrawable(getResources(), loadedImage);
					if(drawable!=null){
						img_activity_2.setImageDrawable(drawable);
					}
				}else{
					img_activity_2.setVisibility(View.GONE);
				}
				break;
			case 2:
				if(loadedImage!=null){
					Drawable drawable = new BitmapDrawable(getResources(), loadedImage);
					if(drawable!=null){
						img_activity_3.setImageDrawable(drawable);
					}
				}else{
					img_activity_3.setVisibility(View.GONE);
				}
				break;
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
		
	}
	/**
	 * Works like ActivityBtnImageLoadingListener, but fills img_merchant_1 to 4 for pos 0 to 3 and
	 * hides one when its bitmap is null.
	 */
	class ShopBtnImageLoadingListener implements ImageLoadingListener{

		/**
		 * The item index from addPromotion.
		 */
		int pos = 0;
		
		ShopBtnImageLoadingListener(int position){
			pos = position;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			switch(pos){
			case 0:
				if(loadedImage !=null){
					Drawable drawable = new BitmapDrawable(getResources(), loadedImage);
					if(drawable!=null){
						img_merchant_1.setImageDrawable(drawable);
					}
				}else{
					img_merchant_1.setVisibility(View.GONE);
				}
				break;
			case 1:
				if(loadedImage != null){
					Drawable drawable = new BitmapDrawable(getResources(), loadedImage);
					if(drawable!=null){
						img_merchant_2.setImageDrawable(drawable);
					}
				}else{
					img_merchant_2.setVisibility(View.GONE);
				}
				break;
			case 2:
				if(loadedImage != null){
					Drawable drawable = new BitmapDrawable(getResources(), loadedImage);
					if(drawable!=null){
						img_merchant_3.setImageDrawable(drawable);
					}	
				}else{
					img_merchant_3.setVisibility(View.GONE);
				}
				break;
			case 3:
				if(loadedImage !=null){
					Drawable drawable = new BitmapDrawable(getResources(), loadedImage);
					if(drawable!=null){
						img_merchant_4.setImageDrawable(drawable);
					}
				}else{
					img_merchant_4.setVisibility(View.GONE);
				}
				break;
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
		
	}

}
