/*
 * Shows a paged list of shop entries for the uid and pid passed in the Intent, and loads more
 * pages as the user scrolls to the bottom. Each fetch runs as a NewShopTask on a Timer thread: it
 * posts the form string in postdata to Url_collection, parses the reply into shopListBean, and
 * signals newShopHandler on the main thread, which creates or extends the adapter. The scroll
 * callbacks share isCanLoad, isLoading, page and row. onScroll arms a load when the last row is
 * fully shown, and onScrollStateChanged starts it once scrolling stops. Tapping a row opens
 * ShopdetailIntroActivity for that entry.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.NewlistAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.data.ShopListBean;
import pts.lianshangpintai.data.ShopListItemBean;

/**
 * 文件名：NewShopListActivity.java 内容摘要：最新Activity处理事件
 */

public class NewShopListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /** 显示等待框 */
    private static final int MSG_PROGRESS_SHOW = 1;

    /** 取消显示等待框 */
    private static final int MSG_PROGRESS_DISMISS = 2;

    /** 获取数据解析到listview上 */
    private static final int MSG_ADDATA_SHOPLIST = 3;

    /** 添加数据 */
    private static final int MSG_ADDLIST = 4;

    private ListView list;

    private NewlistAdapter newlistAdapter;

    private ImageView iv_back, iv_search;

    private TextView tv_title;

    private RelativeLayout rl_newlist;

    /**
     * Intent extra "title"; when it is absent, the title view falls back to the new_list_name
     * string.
     */
    private String title = null;

    private Timer timer;

    private GetDateFromHttp getDateFromHttp;

    private String postdata, uid, pid;

    private ShopListBean shopListBean;

    /**
     * Zero-based index of the page last requested; it is sent as the page parameter and compared
     * with row to decide whether another page exists.
     */
    private int page = 0;

    /**
     * Highest page index allowed, set once from the first reply's rows value minus one; e.g. rows
     * "3" gives 2, so pages 0, 1 and 2 can be fetched.
     */
    private int row = 0;

    private ShopDetailBean shopDetailBean;

    // 上拉加载More
    private ArrayList<ShopListItemBean> arrlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newshoplist_activity);
        initView();
    }

    public void initView() {
        list = (ListView) this.findViewById(R.id.new_shop_list);
        iv_back = (ImageView) this.findViewById(R.id.new_list_image_back);
        iv_search = (ImageView) this.findViewById(R.id.new_list_image_search);
        tv_title = (TextView) this.findViewById(R.id.new_tv_title);
        title = this.getIntent().getStringExtra("title");
        rl_newlist = (RelativeLayout) findViewById(R.id.rl_bg_newlist);
        getDateFromHttp = new GetDateFromHttp(this);

        if (title != null) {
            tv_title.setText(title);
        } else {
            tv_title.setText(R.string.new_list_name);
        }

        // 根据当前应用皮肤颜色换色
        themeChange();

        list.setOnItemClickListener(this);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        shopDetailBean = (ShopDetailBean) getIntent().getSerializableExtra("shopDetailBean");
        list.setOnScrollListener(this);

        uid = this.getIntent().getStringExtra("uid");
        pid = this.getIntent().getStringExtra("pid");

        // Builds the first request with page 0; onScrollStateChanged rebuilds it the same way for
        // each later page number.
        postdata = "appkey=" + Interfaces.appKey + "&uid=" + uid + "&pid=" + pid + "&page=" + page;

        timer = new Timer();
        // Runs the first fetch on the Timer's own thread after 300 ms, so the blocking network
        // call stays off the main thread.
        timer.schedule(new NewShopTask(), 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_list_image_back:
                this.finish();
                break;
            case R.id.new_list_image_search:// 搜索
                Intent searchInt = new Intent(NewShopListActivity.this, SearchActivity.class);
                searchInt.putExtra("type", 0);
                startActivity(searchInt);
                break;
        }
    }

    @Override
    public void themeChange() {
        super.themeChange();
        // themeColor comes from BaseActivity, and Color.parseColor throws IllegalArgumentException
        // if it is not a colour string such as "#RRGGBB"; initView calls this only after
        // rl_newlist has been found.
        rl_newlist.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(NewShopListActivity.this, ShopdetailIntroActivity.class);
        intent.putExtra("shopDetailBean", shopDetailBean);
        intent.putExtra("type", "type");
        if (newlistAdapter != null) {
            // The position indexes the adapter's items, so the id belongs to the row that was
            // tapped, including rows appended from later pages.
            intent.putExtra("id", ((ShopListItemBean) newlistAdapter.getItem(position)).getId());
        }
        // A pid of "27", ignoring surrounding spaces, opens the detail as "culture"; any other pid
        // opens it as "exhibit".
        if (pid.trim().equals("27")) {
            intent.putExtra("istype", "culture");
            startActivity(intent);
        } else {
            intent.putExtra("istype", "exhibit");
            startActivity(intent);
        }
    }

    /**
     * 线程
     */
    private class NewShopTask extends TimerTask {
        @Override
        public void run() {
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            // Blocking HTTP post that reads postdata at run time, so it sends the page number that
            // was set just before this task was scheduled.
            String json = getDateFromHttp.obtainDataForPost(Interfaces.Url_collection, postdata);
            if (!TextUtils.isEmpty(json)) {
                shopListBean = ParseData.parseNewList(json);
                if (shopListBean != null) {
                    // A returns value of "0" is treated as no data, and the only effect is that
                    // the progress dialog closes.
                    if (!shopListBean.getReturns().equals("0")) {
                        // Page 0 is the first load, which creates or replaces the list; any later
                        // page is appended to it.
                        if (page != 0) {
                            sendHandlerMessage(MSG_ADDLIST);
                        } else {
                            sendHandlerMessage(MSG_ADDATA_SHOPLIST);
                        }
                    } else {
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    }
                } else {
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);
                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }
        }
    }

    private void sendHandlerMessage(int msgWhat) {
        // obtainMessage reuses a pooled Message bound to newShopHandler, and sendMessage hands it
        // to the main thread, so the UI calls in handleMessage never run on the Timer thread.
        Message msg = newShopHandler.obtainMessage();
        msg.what = msgWhat;
        newShopHandler.sendMessage(msg);
    }

    /**
     * Created as a field while the Activity is constructed on the main thread, so this Handler
     * binds to the main Looper.
     */
    private Handler newShopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    // Clearing isLoading here means that scrolling to the bottom again can retry
                    // after a failed or empty page request.
                    isLoading = false;
                    break;
                case MSG_ADDATA_SHOPLIST:
                    dismissProgress();
                    if (newlistAdapter != null) {
                        newlistAdapter.updata(shopListBean.getList());
                    } else {
                        newlistAdapter = new NewlistAdapter(NewShopListActivity.this, shopListBean
                                .getList());
                        arrlist = (ArrayList<ShopListItemBean>) shopListBean.getList();
                        // rows must be an integer string, because Integer.parseInt throws
                        // NumberFormatException otherwise.
                        row = Integer.parseInt(shopListBean.getRows()) - 1;
                        list.setAdapter(newlistAdapter);
                    }
                    break;
                case MSG_ADDLIST:
                    dismissProgress();
                    isLoading = false;
                    if (newlistAdapter != null) {
                        newlistAdapter.addmore(shopListBean.getList());
                    } else {
                        arrlist.addAll(shopListBean.getList());
                        newlistAdapter = new NewlistAdapter(NewShopListActivity.this, arrlist);
                        list.setAdapter(newlistAdapter);
                    }
                    break;
            }
        }
    };

    /**
     * Set by onScroll when the last row is fully on screen, and consumed by onScrollStateChanged,
     * so one idle event starts at most one load.
     */
    private boolean isCanLoad = false;

    /**
     * True from the moment a page load is scheduled until the handler dismisses the dialog or
     * appends the page; while it is true, onScroll does not arm another load.
     */
    private boolean isLoading = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getChildAt counts only the child views currently attached, so index visibleItemCount - 1
        // is the last row drawn; it is null when the list has no children.
        View lastItem = view.getChildAt(visibleItemCount - 1);
        if (lastItem == null) {
            return;
        }
        // 最后一项已完全显示，允许加载下一页
        if (lastItem.getBottom() <= view.getHeight()) {
            if (!isLoading) {
                isCanLoad = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (isCanLoad == true) {
                isCanLoad = false;
                isLoading = true;
                // With row 2, page steps to 1 and then to 2; after that, no further request is
                // sent.
                if (page < row) {
                    page += 1;
                    postdata = "appkey=" + Interfaces.appKey + "&uid=" + uid + "&pid=" + pid
                            + "&page=" + page;
                    // Each load gets a new Timer, and the field keeps the latest one so that
                    // onDestroy can cancel it.
                    timer = new Timer();
                    timer.schedule(new NewShopTask(), 300);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a task that has not started yet, so it cannot fetch data or post
        // messages after the Activity is gone.
        if (timer != null)
            timer.cancel();
    }
}
