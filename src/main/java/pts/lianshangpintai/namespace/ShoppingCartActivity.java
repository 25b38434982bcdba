/*
 * Lets the user pick one value per product option group and a quantity, then adds the product to
 * the server-side shopping cart. initview reads the option groups and product id from the Intent
 * and builds a row of buttons per group. A per-group listener highlights the pressed button and
 * records an {id, val} JSON choice in buff_map_send, keyed by group name. The add button checks
 * the quantity, turns those choices into the POST body and runs AddShoppingCartTask on a Timer
 * thread. The task's result reaches addCartHandler, which shows progress or a dialog offering to
 * open the member cart.
 */
package pts.lianshangpintai.namespace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.AddShoppingCartResultBean;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcDetailBufItem;

/**
 * 查看加入购物车的商品详情
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {
	private ImageView image_back;
	private RelativeLayout relative_title;
	private Button btn_add;
	private DisplayMetrics displayMetrics;
	private LinearLayout linear_content;
	/**
	 * Option groups from the Intent; each has a name, an id and a map from option label to the
	 * value sent to the server.
	 */
	private ArrayList<PdcDetailBufItem> list_buff;
	private LayoutInflater inflater;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	/**
	 * Group name to the chosen option as {"id": group id, "val": option value}; a new choice
	 * replaces the old, so there is at most one entry per group.
	 */
	private HashMap<String, JSONObject> buff_map_send;
	/**
	 * id is the product id sent as pid; postdata is rebuilt on each add click and then read by the
	 * task.
	 */
	private String id = "", postdata;
	private EditText edit_count;
	private AddShoppingCartResultBean resultBean;
	private int dpwidth;
	private Timer timer;

	private static final int MSG_PROGRESS_SHOW = 1; // 显示进度条
	private static final int MSG_PROGRESS_DISMISS = 2; // 关闭进度条
	private static final int MSG_ADD_SHOPPINGCART_SUCCESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		initview();
	}

	private void initview() {
		inflater = getLayoutInflater();
		WindowManager wm = this.getWindowManager();
		displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;

		buff_map_send = new HashMap<String, JSONObject>();
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_shopping_cart_1);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_shopping_cart_add);
		btn_add.setOnClickListener(this);
		edit_count = (EditText) findViewById(R.id.edit_shoppingcart_count);
		linear_content = (LinearLayout) findViewById(R.id.linear_shoppingcart_content);
		// Needs relative_title and btn_add already looked up, because themeChange colours both.
		themeChange();
		list_buff = this.getIntent().getParcelableArrayListExtra("list_buff");
		id = this.getIntent().getStringExtra("id");

		addDataShoppingCart(list_buff);
	}

	/**
	 * Does nothing for a null or empty list. A group with an empty option map gets a title but no
	 * buttons and no entry in buff_map_send.
	 */
	private void addDataShoppingCart(ArrayList<PdcDetailBufItem> list_buff) {
		if (list_buff != null && list_buff.size() > 0) {
			for (int i = 0; i < list_buff.size(); i++) {
				final PdcDetailBufItem itemBean = list_buff.get(i);
				View view = inflater.inflate(R.layout.item_scrollview_shoppingcart, null);
				final TextView tv_title = (TextView) view.findViewById(R.id.tv_item_shoppingcart_title);
				final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_item_shoppingcart_content);

				tv_title.setText(itemBean.getName());
				tv_title.setTag(R.string.tag_id, itemBean.id);
				HashMap<String, String> map_array = itemBean.getArray();
				// Buttons follow the HashMap's key order, not the order in which options were
				// added.
				Object[] names = map_array.keySet().toArray();
				if (names.length > 0) {
					// Fits three buttons across the screen after 60 scaled units of margin. For
					// example, widthPixels 1080 and scaledDensity 3 give (1080 - 180) / 3 = 300 px
					// wide and 36 * 3 = 108 px high. The 10 px side margins are raw pixels.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((dpwidth - 60 * displayMetrics.scaledDensity) / 3),
							(int) (36 * displayMetrics.scaledDensity));
					params.leftMargin = 10;
					params.rightMargin = 10;
					// One listener per group, closed over that group's title and button row, so
					// choices in different groups stay independent.
					final View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Walks every button in the row: the clicked one gets a theme-coloured
							// fill with a 1 px #dddddd stroke, and the rest go back to the default
							// shape. This gives single selection per group.
							for (int m = 0; m < linearLayout.getChildCount(); m++) {
								View view = linearLayout.getChildAt(m);
								if (view.equals(v)) {
									GradientDrawable background = new GradientDrawable();
									background.setStroke(1, Color.parseColor("#dddddd"));
									background.setColor(Color.parseColor(themeColor));
									view.setBackgroundDrawable(background);

									JSONObject jsonObject = new JSONObject();
									try {
										// id is the group id kept on the title's tag, and val is
										// the option value the loop below stores on the button's
										// tag.
										jsonObject.put("id", String.valueOf(tv_title.getTag(R.string.tag_id)));
										jsonObject.put("val", String.valueOf(v.getTag(R.string.tag_id)));
									} catch (JSONException e) {
										e.printStackTrace();
										// A failed put drops this choice, leaving any earlier
										// choice for the group in the map.
										jsonObject = null;
									}
									if (jsonObject != null) {
										if (buff_map_send.containsKey(tv_title.getText())) {
											buff_map_send.remove(tv_title.getText());
										}
										buff_map_send.put(String.valueOf(tv_title.getText()), jsonObject);
									}
								} else {
									view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_merchant_listitem_bg));
								}
							}
						}
					};
					for (int n = 0; n < names.length; n++) {
						Button button = new Button(this);
						button.setLayoutParams(params);
						button.setText(String.valueOf(names[n]));
						button.setTextColor(Color.parseColor("#888888"));
						button.setTextSize(15);
						button.setPadding(0, 0, 0, 0);
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_merchant_listitem_bg));
						button.setOnClickListener(listener);
						// The tag holds the server value for this label, which the listener sends
						// as val.
						button.setTag(R.string.tag_id, map_array.get(button.getText()));
						linearLayout.addView(button);
					}
					// Preselects the first button, so each group with options has a choice
					// recorded before the user touches it.
					listener.onClick(linearLayout.getChildAt(0));
				}
				linear_content.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_shopping_cart_add:
			// Adding needs a stored token; without one the login screen opens instead.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (TextUtils.isEmpty(edit_count.getText().toString())) {
					ToastUtil.showToast("请填写数量！", this);
					break;
				}
				// Digits only, so "12" and "0" pass while "1.5" and "-3" are rejected; the empty
				// case was caught above.
				Pattern p = Pattern.compile("^[0-9]*$");
				Matcher m = p.matcher(edit_count.getText().toString());
				if (!m.matches()) {
					ToastUtil.showToast("请正确填写数量！", this);
					break;
				}
				if (buff_map_send != null && buff_map_send.size() > 0) {
					JSONArray jsonArray = new JSONArray();
					// Walks list_buff rather than the map, so the array follows the Intent's group
					// order. For example, groups colour then size give [colour choice, size
					// choice].
					for (int i = 0; i < list_buff.size(); i++) {
						if (buff_map_send.containsKey(list_buff.get(i).getName())) {
							jsonArray.put(buff_map_send.get(list_buff.get(i).getName()));
						}
					}
					postdata = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&pid=" + id + "&num="
							+ edit_count.getText().toString() + "&buff=" + jsonArray.toString();
				} else {
					// With no recorded choices, the buff parameter is left out entirely.
					postdata = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&pid=" + id + "&num="
							+ edit_count.getText().toString();
				}
				// Each click starts a new Timer thread that runs the task at once.
				timer = new Timer();
				timer.schedule(new AddShoppingCartTask(), 0);
			} else {
				Intent intent = new Intent(this, login_null.class);
				this.startActivity(intent);
				ToastUtil.showToast("请用户登录帐号！", this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_add.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * 消息句柄
	 */
	@SuppressWarnings("deprecation")
	private Handler addCartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the activity builds this handler, so it may show
			// dialogs. On success the progress is dismissed and a yes/no dialog is shown; this
			// screen stays open either way.
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADD_SHOPPINGCART_SUCCESS:
				dismissProgress();
				AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this);
				builder.setTitle("提示");
				builder.setMessage("加入购物车成功，是否进入购物车？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(ShoppingCartActivity.this, MemberShoppingCartActivity.class);
						// Passes "from" on as "productdetail" only when this screen was opened
						// with that value; any other or missing value becomes an empty string.
						if (!TextUtils.isEmpty(ShoppingCartActivity.this.getIntent().getStringExtra("from")) && ShoppingCartActivity.this.getIntent().getStringExtra("from").equals("productdetail")) {
							intent.putExtra("from", "productdetail");
						}else{
							intent.putExtra("from", "");
						}
						ShoppingCartActivity.this.startActivity(intent);
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
		}
	};

	private void sendHandlerMessage(int what) {
		Message msg = addCartHandler.obtainMessage();
		msg.what = what;
		addCartHandler.sendMessage(msg);
	}

	private class AddShoppingCartTask extends TimerTask {
		public void run() {
			// A Looper is prepared so ToastUtil can run on the Timer thread, and it is quit at the
			// end. A returns code of "0" toasts the server message; any other code triggers the
			// success dialog. An empty response or a null parse result just dismisses progress.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String result = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPPINGCART_ADD, postdata);
			if (!TextUtils.isEmpty(result)) {
				resultBean = ParseData.parseAddShoppingCart(result);
				if (resultBean != null) {
					if (resultBean.getReturns().equals("0")) {
						ToastUtil.showToast(resultBean.getMessage(), ShoppingCartActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADD_SHOPPINGCART_SUCCESS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops a pending add but does not interrupt a request already running. Only
		// the most recently created Timer is held here.
		if (timer != null)
			timer.cancel();
	}
}
