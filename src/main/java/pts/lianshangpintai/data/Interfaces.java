/*
 * Builds every server address from two hosts when the class loads. Only the shop list and the
 * product list use HOST_API; all the other addresses use HOST.
 */
package pts.lianshangpintai.data;

/**
 * The shop server's addresses and the app key every request carries.
 */
public class Interfaces {

	/**
	 * Sent with requests as the form field "appkey=" + appKey, as CityListActivity does for the
	 * city list.
	 */
	public static final String appKey = "1310";

	private static final String HOST = "http://shop.example/api/1310/";
	private static final String HOST_API = "http://shop-api.example/api/1310/";

	public static final String URL_HOME = HOST + "index.php";
	public static final String URL_PDCTYPE = HOST + "pdctype.php";
	/** The same type list, asked with tid for one type's sub-types. */
	public static final String homeType = URL_PDCTYPE;
	/**
	 * Moving HOST_API moves only this address and URL_PDCLIST.
	 */
	public static final String URL_SHOPLIST = HOST_API + "partner.php";
	public static final String URL_SHOPDETAIL = HOST + "shopdetail.php";
	public static final String URL_PDCCOLLECT = HOST + "collect.php";
	public static final String Url_collection = HOST + "newslist.php";
	public static final String URL_NEWS_DETAIL = HOST + "newsdetail.php";
	public static final String URL_NEWS_COMMNET_LIST = HOST + "commentlist.php";
	public static final String URL_NEWS_COMMENT = HOST + "comment.php";
	public static final String URL_NEWS_TYPE = HOST + "newstype.php";
	public static final String URL_SHOPPINGCART_ADD = HOST + "cartadd.php";
	public static final String URL_PDCDETAIL = HOST + "pdcdetail.php";
	public static final String URL_PDCLIST = HOST_API + "product.php";
	public static final String URL_LOGIN = HOST + "login.php";
	public static final String URL_SHOPPINGCART = HOST + "cart.php";
	public static final String URL_CITY = HOST + "city.php";
	/**
	 * MainActivity saves this address as My_value each time the More tab is opened.
	 */
	public static final String URL_MORE = HOST + "more.php";
}
