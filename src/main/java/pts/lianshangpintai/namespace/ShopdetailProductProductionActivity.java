/*
 * Shows one shop's works: a header with the shop's logo, level badge and name, a grid of
 * categories, and a pull-to-refresh list of products loaded page by page. Each network request
 * runs on a new Timer thread as a ShopDetailTask. The task posts to the server, parses the reply
 * into the shared fields shopNewDetailBean or shopCollectBean, and sends a message code to
 * shopDetailHandler, which updates the views on the main thread. Callers rebuild the request
 * strings postdata_detali and postdata_collect from page, pid and tid before scheduling a task, so
 * a task sends whatever string was set last. isHeaderOrFooter tells a list reply whether to
 * replace the list or append to it.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.ShopProductProductionGridAdapter;
import pts.lianshangpintai.adapter.ShopProductProductionListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.PdcCollectListItemBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.data.ShopNewDetailBean;
import pts.lianshangpintai.widget.PullToRefreshView;

/**
 * 店铺作品
 *
 */
public class ShopdetailProductProductionActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener,AdapterView.OnItemClickListener,View.OnClickListener{

	private Button btn_code,btn_search,btn_collect;
	private RelativeLayout relative_title;
	private DisplayImageOptions options_logo;
	private ImageView image_logo,image_level,image_back;
	private TextView tv_shopname,tv_shop_detail_title,tv_title;
	private SaveInfoService saveInfoService;
	private GetDateFromHttp getDateFromHttp;
	private ImageLoader imageLoader;
	private PullToRefreshView refreshview;
	private int dpwidth;
	private DisplayMetrics displayMetrics;
	/**
	 * Message codes sent from ShopDetailTask to shopDetailHandler. ADDATA_SHOPDETAIL refills the
	 * whole screen, ADDMORE_SHOPDETAIL appends a page, and ADDDATA_TYPE swaps the list after a
	 * category pick.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_SHOPDETAIL = 3;
	private static final int MSG_ADDMORE_SHOPDETAIL = 4;
	private static final int MSG_ADDDATA_TYPE = 5;
	public GridView gridview;
	private ListView listview;
	/**
	 * Fades an image in the first time its URI finishes loading. displayedImages is static, so a
	 * URI already shown once is not animated again, even in a later instance of this screen.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only a loaded bitmap triggers the 300 ms fade and is recorded.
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
	private AnimateFirstDisplayListener animateFirstDisplayListener=new AnimateFirstDisplayListener();
	/**
	 * pid is the shop id taken from shopDetailBean. tid stays empty until a category is picked,
	 * and a header refresh clears it again.
	 */
	private String tid="",pid="";
	private ShopDetailBean shopDetailBean;
	private ShopNewDetailBean shopNewDetailBean;
	private PdcCollectBean shopCollectBean;
	private String postdata_collect;
	private String postdata_detali;
	private Timer timer;
	private ShopProductProductionGridAdapter gridAdapter;
	private ShopProductProductionListAdapter listAdapter;
	/**
	 * Zero-based page index, checked against getRows() - 1 before the next page is requested.
	 */
	private int page=0;
	private String title = null;
	/**
	 * Category position passed in the intent, with -1 meaning none was passed; a matching title
	 * overrides it in addData.
	 */
	private int tagt = -1;
	private int numtag = 0; //标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity_shopdetail_product_production);
		initView();
	}

	public void initView(){
		imageLoader=ImageLoader.getInstance();
		getDateFromHttp=new GetDateFromHttp(this);
		saveInfoService=new SaveInfoService(this);
		displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    dpwidth = displayMetrics.widthPixels;
	    options_logo = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		btn_search=(Button) findViewById(R.id.btn_home_search);
		btn_search.setOnClickListener(this);
		btn_code=(Button) findViewById(R.id.btn_home_code);
		btn_code.setOnClickListener(this);
		relative_title=(RelativeLayout) findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title=(TextView) findViewById(R.id.tv_shop_detail_title);
		image_back=(ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_logo=(ImageView) findViewById(R.id.image_shopdetail_portrait);
		image_level=(ImageView) findViewById(R.id.image_shopdetail_level);
		tv_shopname=(TextView) findViewById(R.id.tv_shopdetail_id);
		btn_collect=(Button) findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);
		gridview = (GridView)findViewById(R.id.shop_gridview);
		gridview.setOnItemClickListener(this);
		listview = (ListView) findViewById(R.id.shop_listview);
		listview.setOnItemClickListener(this);
		refreshview=(PullToRefreshView) findViewById(R.id.refreshview);
		refreshview.setOnHeaderRefreshListener(this);
		refreshview.setOnFooterRefreshListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("【作品】");
		// themeChange colours relative_title, so it must run after that view is found.
		themeChange();
		title = getIntent().getStringExtra("title");
		tagt = getIntent().getIntExtra("tagt", -1);
		// A saved NearMe id takes precedence over the intent's uid for the collect request. It is
		// cleared straight away, so it applies to one opening of this screen only.
		String nearMeId=saveInfoService.getData("NearMe");
		if(!nearMeId.equals("")){
			postdata_collect="appkey=" + Interfaces.appKey
					+"&id="+nearMeId
					+"&token="+saveInfoService.getData("token")
					+"&type=add&action=partner";
			saveInfoService.saveData("NearMe","");
		}
		else {
			postdata_collect="appkey=" + Interfaces.appKey
					+"&id="+getIntent().getStringExtra("uid")
					+"&token="+saveInfoService.getData("token")
					+"&type=add&action=partner";
		}

		// The intent must carry shopDetailBean, because getId() is called on it without a null
		// check.
		shopDetailBean = (ShopDetailBean) getIntent().getSerializableExtra("shopDetailBean");
		pid = shopDetailBean.getId();
		postdata_detali = "appkey=" + Interfaces.appKey
				+"&page="+page+"&pid="+pid+"&tid="+tid;
		timer=new Timer();
		// First load: a type 1 task with isHeaderOrFooter still 0 ends in MSG_ADDATA_SHOPDETAIL,
		// which calls addData to fill the header, grid and list.
		timer.schedule(new ShopDetailTask(1), 0);
	}

	/**
	 * level is parsed with Integer.valueOf, so it must be numeric. 20 shows diamond, 21 platinum,
	 * and 22 or any other value gold; an empty level leaves the badge as it was.
	 */
	public void addDataShopdetail(String logo,String level,String name){
		imageLoader.displayImage(logo, image_logo, options_logo, animateFirstDisplayListener);
		if(!TextUtils.isEmpty(level)){
			switch (Integer.valueOf(level)) {
			case 20:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.level_diamond));
				break;
			case 21:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.level_platinum));
				break;
			case 22:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.leve_gold));
				break;
			default:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.leve_gold));
				break;
			}
		}
		tv_shopname.setText(name);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_home_search:
			Intent intent = new Intent(this,SearchActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.btn_home_code:
			Intent captureIntent=new Intent(this,CaptureActivity.class);
			startActivity(captureIntent);
			break;
		case R.id.btn_shop_detail_collect:
			// Collecting needs a saved token and a loaded shop bean whose returns is not "0".
			// Otherwise nothing is sent, and only a missing token shows a toast.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (shopDetailBean != null && !shopDetailBean.getReturns().equals("0")) {
					timer = new Timer();
					timer.schedule(new ShopDetailTask(2), 0);
				}
			} else {
				ToastUtil.showToast("请用户先登录！", this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread for a full load. The first call creates the grid and list adapters;
	 * later calls only hand them the new lists.
	 */
	private void addData() {
		addDataShopdetail(shopDetailBean.getLogo(), shopDetailBean.getLevel(),shopDetailBean.getName());
		if(gridAdapter == null){
			gridAdapter = new ShopProductProductionGridAdapter(this, shopNewDetailBean.getCategoryList());
			gridview.setAdapter(gridAdapter);
			if(tagt!=-1&&numtag==0){  //add判断次数，回退时冲掉
				numtag++;
				Log.e("aaaalistsize", shopNewDetailBean.getCategoryList().size()+"");

				// The loop does not break, so the last match wins; for categories [A, B, A] and
				// title A, tagt becomes 2.
				if(title!=null){   // 按标题找到对应分类的位置
					for(int i=0;i<shopNewDetailBean.getCategoryList().size();i++){
						ShopNewDetailBean.Category category_item = (ShopNewDetailBean.Category)gridview.getItemAtPosition(i);
						if(category_item.getName().equals(title))
							tagt = i;
					}
				}
				// From here the step matches a grid tap: it highlights the category, resets to
				// page 0 and loads that category's list with a type 3 task.
				ShopNewDetailBean.Category category_item = (ShopNewDetailBean.Category)gridview.getItemAtPosition(tagt);
				tv_title.setText("【"+category_item.getName()+"】");
				gridAdapter.changeSeBag(tagt);
				isHeaderOrFooter = 1;
				page=0;
				tid = category_item.getTid();
				postdata_detali = "appkey=" + Interfaces.appKey
						+"&page="+page+"&pid="+pid+"&tid="+tid;
				timer=new Timer();
				timer.schedule(new ShopDetailTask(3), 0);
			}
		}else{
			gridAdapter.updateAdapter(shopNewDetailBean.getCategoryList());
		}
		if(listAdapter == null){
			listAdapter = new ShopProductProductionListAdapter(this, shopNewDetailBean.getProductList());
			listview.setAdapter(listAdapter);
		}else{
			listAdapter.updateAdapter(shopNewDetailBean.getProductList());
		}
	}

	/**
	 * 0 means a list reply replaces the list, and 1 means it is appended as a further page.
	 */
	private int isHeaderOrFooter = 0;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * messages are handled on the UI thread.
	 */
	private Handler shopDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				// The dismiss code does not know which gesture started the load, so it ends both
				// the header and the footer spinner.
				refreshview.onHeaderRefreshComplete();
				refreshview.onFooterRefreshComplete();
				break;
			case MSG_ADDATA_SHOPDETAIL:
				dismissProgress();
				refreshview.onHeaderRefreshComplete();
				addData();
				break;
			case MSG_ADDMORE_SHOPDETAIL:
				dismissProgress();
				refreshview.onFooterRefreshComplete();
				if (listAdapter != null) {	// 刷新UI
					listAdapter.addMore(shopNewDetailBean.getProductList());
				}
				break;
			case MSG_ADDDATA_TYPE:
				dismissProgress();
				if(shopNewDetailBean.getProductList() != null){
					if(listAdapter == null){
						listAdapter = new ShopProductProductionListAdapter(ShopdetailProductProductionActivity.this,shopNewDetailBean.getProductList());
						listview.setAdapter(listAdapter);
					}else{
						listAdapter.updateAdapter(shopNewDetailBean.getProductList());
					}
				}else{
					listAdapter=new ShopProductProductionListAdapter(ShopdetailProductProductionActivity.this,null);
					listview.setAdapter(listAdapter);
					listAdapter = null;
				}
				break;
			}
		}
	};

	/**
	 * Called from the timer threads; only the handler touches the views.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = what;
		shopDetailHandler.sendMessage(msg);
	}

	@Override
	public void themeChange() {//换肤
		super.themeChange();
		// themeColor comes from BaseActivity and must be a string Color.parseColor accepts.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// A grid tap filters the list to that category from page 0. A list tap opens the product's
		// detail screen with its id and an empty title.
		if(gridview == parent){
			ShopNewDetailBean.Category category_item = (ShopNewDetailBean.Category)parent.getItemAtPosition(position);
			tv_title.setText("【"+category_item.getName()+"】");
			gridAdapter.changeSeBag(position);
			isHeaderOrFooter = 1;
			page=0;
			tid = category_item.getTid();
			postdata_detali = "appkey=" + Interfaces.appKey
					+"&page="+page+"&pid="+pid+"&tid="+tid;
			timer=new Timer();
			timer.schedule(new ShopDetailTask(3), 0);
		}else if(listview==parent){
			PdcCollectListItemBean pdc_item = (PdcCollectListItemBean)parent.getItemAtPosition(position);
			intent.setClass(this, ProductDetailActivity.class);
			intent.putExtra("id", pdc_item.getId());
			intent.putExtra("title", "");
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
		// A pull down clears the category filter and the page. Because isHeaderOrFooter is 0, the
		// reply refills the whole screen through addData.
		isHeaderOrFooter = 0;
		tid = "";
		page=0;
		postdata_detali = "appkey=" + Interfaces.appKey
				+"&page="+page+"&pid="+pid+"&tid="+tid;
		timer=new Timer();
		timer.schedule(new ShopDetailTask(1), 0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isHeaderOrFooter = 1;
		// getRows() is used as the page count. With rows 3, pulls up load pages 1 and 2; at page 2
		// the test 2 < 2 fails and the no-more-data toast shows. tid is kept, so paging stays
		// within the chosen category.
		if(shopNewDetailBean != null && (page < (shopNewDetailBean.getRows() - 1))){
			page = page +1;
			postdata_detali = "appkey=" + Interfaces.appKey
					+"&page="+page+"&pid="+pid+"&tid="+tid;
			timer=new Timer();
			timer.schedule(new ShopDetailTask(1), 0);
		}else{
			Toast.makeText(this, "没有更多数据了~", Toast.LENGTH_SHORT).show();
			refreshview.onFooterRefreshComplete();
		}
	}

	/**
	 * type 1 loads a list page or the full screen, 2 sends the collect request, and 3 loads the
	 * list for a picked category.
	 */
	private class ShopDetailTask extends TimerTask {
		private int type;

		public ShopDetailTask(int type) {
			this.type=type;
		}
		@Override
		public void run() {
			// Gives this timer thread a Looper, since toasts may be raised from here as well as
			// from the UI thread; it is quit at the end, so the thread is free again.
			Looper.prepare();
			// Progress is shown first, and every branch below ends by sending a message that
			// dismisses it.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCLIST, postdata_detali);
				if (!TextUtils.isEmpty(content)) {
					shopNewDetailBean = ParseData.parseShopNewDetail(content);
					if (shopNewDetailBean != null) {
						// A returns of 0 shows the server's message and only dismisses progress,
						// leaving the screen unchanged.
						if (shopNewDetailBean.getReturns() == 0) {
							ToastUtil.showToast(shopNewDetailBean.getMessage(), ShopdetailProductProductionActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							// The flag is read when the reply arrives, so a gesture made during
							// the request decides whether the list is replaced or appended.
							sendHandlerMessage(isHeaderOrFooter == 0 ?
									MSG_ADDATA_SHOPDETAIL:MSG_ADDMORE_SHOPDETAIL);
						}
					} else
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} else
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				break;
			case 2:
				String contentCollect = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCCOLLECT, postdata_collect);
				if (!TextUtils.isEmpty(contentCollect)) {
					shopCollectBean = ParseData.parsePdcCollect(contentCollect);
					if (shopCollectBean != null) {
						// For the collect reply, returns is compared as the string "0", while the
						// list reply's returns is compared as an int.
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(), ShopdetailProductProductionActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("收藏成功!", ShopdetailProductProductionActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} else
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				break;
			case 3:
				// Same request as type 1. Its reply only replaces the product list and leaves the
				// header and grid untouched.
				String contentType = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCLIST, postdata_detali);
				if (!TextUtils.isEmpty(contentType)) {
					shopNewDetailBean = ParseData.parseShopNewDetail(contentType);
					if (shopNewDetailBean != null) {
						if (shopNewDetailBean.getReturns() == 0) {
							ToastUtil.showToast(shopNewDetailBean.getMessage(), ShopdetailProductProductionActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else
							sendHandlerMessage(MSG_ADDDATA_TYPE);
					} else
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} else
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				break;
			}
			Looper.myLooper().quit();
		}
	}

	@Override
	protected void onDestroy() {
		// timer holds the Timer of the latest request, since each request replaces it, and
		// cancelling it drops any work still queued on that thread.
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}
}
