/*
 * Shows a paged list of shops fetched by POST from the shop-list endpoint, with pull-down refresh
 * and pull-up load-more. Background TimerTasks do the HTTP request and parsing and store the
 * parsed bean in a shared field. They then post a message code to shopHandler, which updates the
 * adapter or starts the next screen on the UI thread. The page counter and postdata_shoplist are
 * shared between the refresh callbacks and the tasks, so the request string must be rebuilt before
 * each task is scheduled. Tapping an item either opens the detail screen at once or first fetches
 * the detail, depending on tag.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.ShopListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.data.ShopListBean;
import pts.lianshangpintai.data.ShopListItemBean;
import pts.lianshangpintai.widget.PullToRefreshView;

/**
 * 商户/圈主列表
 *
 */
public class ShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Message codes posted from the worker tasks; each one has a case in shopHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_SHOPLIST = 3;
	private static final int MSG_GETDATA_FAIL = 4;
	private static final int MSG_UPDATA_SHOPLIST = 7;
	private static final int MSG_ADDMORE_SHOPLIST = 8;
	private static final int MSG_ADDATA_SHOPDETAIL = 9;

	/**
	 * Read from the "tag" extra, defaulting to -1. It decides whether an item click opens
	 * ShopDetailActivity directly, and whether "tagt" is forwarded to the product screen.
	 */
	private int tag = -1; // 商户->圈主
	private RelativeLayout relative_shop_title;
	private ImageView image_back;
	private Button btn_search, btn_code;
	private ListView listView_shop;
	private ShopListAdapter shopListAdapter;
	private Timer timer, newtimer;
	private GetDateFromHttp getDateFromHttp;
	private String postdata_shoplist, postdata_shopdetail;

	/**
	 * shopListBean holds the first page or a refresh, and its getRows is used as the page count.
	 * shopListBean2 holds only load-more results, so a failed load-more never replaces the page
	 * total.
	 */
	private ShopListBean shopListBean,shopListBean2;
	public ShopDetailBean shopDetailBean;
	/**
	 * Zero-based page index sent in the request; header refresh resets it to 0 and footer refresh
	 * advances it.
	 */
	private int page = 0;
	private SaveInfoService saveInfoService;
	private TextView main_shop;
	private PullToRefreshView refreshView;
	/**
	 * Taken from the "id" extra. If the extra is absent, string concatenation puts the literal
	 * "pid=null" into the request.
	 */
	private String pid = "";//组id

	/**
	 * Set only when the "title" extra is non-empty, and forwarded to the product screen only in
	 * that case.
	 */
	private String title = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		initview();
	}

	private void initview() {
		main_shop = (TextView) findViewById(R.id.main_shop);
		// Any failure reading the extra falls back to the same default string resource as an empty
		// title.
		try {
			if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
				title = getIntent().getStringExtra("title");
				main_shop.setText(title);
			}else{
				main_shop.setText(getResources().getString(R.string.main_btns_3));
			}
		} catch (Exception e) {
			main_shop.setText(getResources().getString(R.string.main_btns_3));
		}

		pid = getIntent().getStringExtra("id");
		tag = getIntent().getIntExtra("tag", -1);

		saveInfoService = new SaveInfoService(this);
		getDateFromHttp = new GetDateFromHttp(this);
		relative_shop_title = (RelativeLayout) findViewById(R.id.relative_shop_title);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_home_search);
		btn_search.setOnClickListener(this);
		btn_code = (Button) findViewById(R.id.btn_home_code);
		btn_code.setOnClickListener(this);
		listView_shop = (ListView) findViewById(R.id.listview_shop);
		listView_shop.setOnItemClickListener(this);
		//快速滑动时暂停加载图片
		listView_shop.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Must run after relative_shop_title is looked up, because themeChange colours that view.
		themeChange();

		// 获取列表数据
		postdata_shoplist = "appkey=" + Interfaces.appKey + "&page=" + page + "&pid="+pid;
		// First load: with page 0 the body is "appkey=…&page=0&pid=<pid>", run as task type 1
		// after a 350 ms delay on a new timer thread.
		timer = new Timer();
		timer.schedule(new ShopListTask(1), 350);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != shopListAdapter) {
			// With tag -1, ShopDetailActivity gets the item id and an empty title. Otherwise the
			// detail is fetched first and the navigation happens in MSG_ADDATA_SHOPDETAIL.
			if (tag == -1) {
				Intent intent=new Intent(this,ShopDetailActivity.class);
				intent.putExtra("id", ((ShopListItemBean) shopListAdapter.getItem(position)).getId());
				intent.putExtra("title", "");
				startActivity(intent);
			} else {
				postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id="+ ((ShopListItemBean) shopListAdapter.getItem(position)).getId();
				// Each click makes a new Timer, and newtimer keeps only the latest, so onDestroy
				// cancels just that one.
				newtimer = new Timer();
				newtimer.schedule(new ShopDetailTask(1), 300);
			}
		}

	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_shop_title.setBackgroundColor(Color.parseColor(themeColor));
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
			case R.id.btn_home_search:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			case R.id.btn_home_code:
				Intent captureIntent = new Intent(this, CaptureActivity.class);
				startActivity(captureIntent);
				break;

			default:
				break;
		}

	}

	// 发送不带数据的Message
	private void sendHandlerMessage(int what) {
		// obtainMessage takes a pooled Message already targeted at shopHandler.
		Message msg = shopHandler.obtainMessage();
		msg.what = what;
		shopHandler.sendMessage(msg);
	}

	// 发送带数据的Message
	private void sendHandlerMessage(int what, String content) {
		Message msg = shopHandler.obtainMessage();
		msg.what = what;
		msg.obj = content;
		shopHandler.sendMessage(msg);
	}

	/**
	 * Created with no Looper argument, so it binds to the thread constructing the activity, the
	 * main thread. All view changes requested by the tasks therefore run here.
	 */
	private Handler shopHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PROGRESS_SHOW:
					showProgress();
					break;

				// Also ends the header-refresh animation, so failed or rejected loads stop the
				// spinner too.
				case MSG_PROGRESS_DISMISS:
					dismissProgress();
					refreshView.onHeaderRefreshComplete();
					break;

				case MSG_ADDATA_SHOPLIST:
					dismissProgress();
					refreshView.onHeaderRefreshComplete();
					// The first successful load creates and attaches the adapter; later refreshes
					// replace its data through updata.
					if (null == shopListAdapter) {
						shopListAdapter = new ShopListAdapter(ShopListActivity.this, shopListBean.getList());
						listView_shop.setAdapter(shopListAdapter);
					} else {
						shopListAdapter.updata(shopListBean.getList());
					}
					break;

				// Clears the list by handing null data to the adapter. Only task type 2 sends
				// this.
				case MSG_GETDATA_FAIL:
					dismissProgress();
					if (null == shopListAdapter) {
						shopListAdapter = new ShopListAdapter(ShopListActivity.this, null);
						listView_shop.setAdapter(shopListAdapter);
					} else {
						shopListAdapter.updata(null);
					}
					break;
				case MSG_ADDMORE_SHOPLIST:
					dismissProgress();
					// Empty or missing pages are skipped, and real results are appended through
					// addmore.
					if (null != shopListBean2 && shopListBean2.getList().size() > 0) {
						shopListAdapter.addmore(shopListBean2.getList());
					}
					break;
				// Reads the shopDetailBean field, which ShopDetailTask assigns before it sends
				// this message.
				case MSG_ADDATA_SHOPDETAIL:
					dismissProgress();
					Intent intent = new Intent();
					intent.putExtra("shopDetailBean", shopDetailBean);
					intent.putExtra("uid", shopDetailBean.getId());
					if(tag != -1){
						intent.putExtra("tagt", tag);
					}
					if(title != null){
						intent.putExtra("title", title);
					}
					intent.setClass(ShopListActivity.this, ShopdetailProductProductionActivity.class);
					startActivity(intent);
					break;
			}

		}

	};

	// 获取列表时使用的线程
	private class ShopListTask extends TimerTask {
		/**
		 * Selects the path: 1 for first load or pull-down, 2 for a reload that also clears the
		 * list on failure, 3 for load-more into shopListBean2.
		 */
		private int type = 0;

		public ShopListTask(int which) {
			type = which;
		}

		@Override
		public void run() {
			// Each task is scheduled on a freshly created Timer, so each runs on its own thread.
			// Looper.prepare therefore runs once per thread; it throws if a thread already has a
			// Looper. The loop is never started and is quit at the end of run.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
				case 1: // 首次下载或下拉刷新
					String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST, postdata_shoplist);
					if (!TextUtils.isEmpty(content)) {

						shopListBean = ParseData.parseShopList(content);

						if (null != shopListBean) {
							// A returns value of "0" means the server rejected the request; its
							// message is shown as a toast and the list is left as it was.
							if (shopListBean.getReturns().equals("0")) {
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
								ToastUtil.showToast(shopListBean.getMessage(), ShopListActivity.this);
							} else {
								sendHandlerMessage(MSG_ADDATA_SHOPLIST);
							}

						} else {
							// 解析数据失败
							sendHandlerMessage(MSG_PROGRESS_DISMISS);

						}
					} else {
						// 下载失败
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}

					break;

				case 2:

					String content2 = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST, postdata_shoplist);

					if (!TextUtils.isEmpty(content2)) {

						shopListBean = ParseData.parseShopList(content2);

						if (null != shopListBean) {
							// Unlike type 1, a rejection here also clears the list through
							// MSG_GETDATA_FAIL.
							if (shopListBean.getReturns().equals("0")) {
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
								ToastUtil.showToast(shopListBean.getMessage(), ShopListActivity.this);
								sendHandlerMessage(MSG_GETDATA_FAIL);
							} else {
								sendHandlerMessage(MSG_ADDATA_SHOPLIST);
							}

						} else {
							// 解析数据失败
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							sendHandlerMessage(MSG_GETDATA_FAIL);
						}
					} else {
						// 下载失败
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						sendHandlerMessage(MSG_GETDATA_FAIL);
					}

					break;

				case 3: // 上拉加载更多
					String content3 = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST, postdata_shoplist);
					if (!TextUtils.isEmpty(content3)) {
						shopListBean2 = ParseData.parseShopList(content3);
						if (null != shopListBean2) {
							// Rolls back the page advanced in onFooterRefresh. Example: page 2 is
							// shown, the request for 3 fails, page returns to 2, and the next pull
							// asks for 3 again.
							if (shopListBean2.getReturns().equals("0")) {
								page--;
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
								ToastUtil.showToast(shopListBean2.getMessage(), ShopListActivity.this);
							} else {
								sendHandlerMessage(MSG_ADDMORE_SHOPLIST);
							}

						} else {
							// 解析数据失败
							page--;
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else {
						// 下载失败
						page--;
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
					break;
			}
			// Quits the Looper prepared at the start of run.
			Looper.myLooper().quit();
		}

	}

	/**
	 * 商户详情
	 */
	private class ShopDetailTask extends TimerTask {
		/**
		 * Only type 1 is handled.
		 */
		private int type;

		public ShopDetailTask(int which) {
			type = which;
		}

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
				case 1:
					String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPDETAIL, postdata_shopdetail);
					if (!TextUtils.isEmpty(content)) {
						shopDetailBean = ParseData.parseShopDetail(content);

						if (null != shopDetailBean) {

							// On rejection the toast is shown and the progress dismissed, and no
							// navigation happens.
							if (shopDetailBean.getReturns().equals("0")) {
								ToastUtil.showToast(shopDetailBean.getMessage(), ShopListActivity.this);
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
							} else {
								sendHandlerMessage(MSG_ADDATA_SHOPDETAIL);
							}

						} else {
							// 解析数据失败
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else {
						// 下载失败
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
					break;
			}
			Looper.myLooper().quit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter and cancels the latest list timer and detail timer.
		if (null != shopListAdapter) {
			shopListAdapter.release();
		}
		if (timer != null)
			timer.cancel();
		if (newtimer != null)
			newtimer.cancel();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Load-more needs a successful earlier list with a non-empty rows value. Otherwise the
		// footer is just completed.
		if (null != shopListBean) {
			if (!TextUtils.isEmpty(shopListBean.getRows())) {
				// Increment first and roll back on overflow or a failed load, so page always holds
				// the last page actually loaded.
				page++;
				// rows is read as the total page count. Example: rows "3" allows pages 0–2, so at
				// page 2 the increment gives 3 > 2 and the load stops.
				if (page > (Integer.parseInt(shopListBean.getRows()) - 1)) {
					refreshView.onFooterRefreshComplete();
					page--;
				} else {
					// 请求数据
					postdata_shoplist = "appkey=" + Interfaces.appKey + "&page="
							+ page + "&pid="+pid;
					timer = new Timer();
					timer.schedule(new ShopListTask(3), 0);
					// 定义成默认加载完毕
					refreshView.onFooterRefreshComplete();
				}
			} else {
				refreshView.onFooterRefreshComplete();
			}
		} else {
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
		// 重新获取数据
		page = 0;
		// Rebuilds the request for page 0 and reruns type 1. On failure the current list stays on
		// screen, and on success the adapter data is replaced.
		postdata_shoplist = "appkey=" + Interfaces.appKey + "&page=" + page + "&pid="+pid;
		timer = new Timer();
		timer.schedule(new ShopListTask(1), 0);
	}
}
