/*
 * Maps JSON text onto bean objects by reflection: each public method hands a fresh bean, or an
 * item class, to parse or parseList, which build a JSONObject and call fill. fill walks the bean's
 * class chain and, for every member with a matching key, has value convert the JSON value to the
 * member's declared type; value calls fill again for each object in a list of beans. Any exception
 * in this chain is caught at the top, and the whole result becomes null.
 */
package pts.lianshangpintai.control;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import pts.lianshangpintai.data.AddShoppingCartResultBean;
import pts.lianshangpintai.data.CityItemBean;
import pts.lianshangpintai.data.HomeBean;
import pts.lianshangpintai.data.LoginBean;
import pts.lianshangpintai.data.MemberCartBean;
import pts.lianshangpintai.data.NewsCommentBean;
import pts.lianshangpintai.data.NewsCommentListBean;
import pts.lianshangpintai.data.NewsDetailBean;
import pts.lianshangpintai.data.NewsTypeItemBean;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.PdcDetailBean;
import pts.lianshangpintai.data.PdcTypeItemBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.data.ShopListBean;
import pts.lianshangpintai.data.ShopNewDetailBean;

/**
 * Turns the server's JSON into beans. The JSON keys are the bean members' names. Each method
 * answers null when the JSON is malformed.
 */
public class ParseData {

	public static HomeBean parseHome(String json) {
		return parse(json, new HomeBean());
	}

	/** The list of {"list":[...]}: the types, each with its sub-types. */
	public static ArrayList<PdcTypeItemBean> parsePdcType(String json) {
		return parseList(json, PdcTypeItemBean.class);
	}

	public static ArrayList<NewsTypeItemBean> parseNewsType(String json) {
		return parseList(json, NewsTypeItemBean.class);
	}

	public static ArrayList<CityItemBean> parseCity(String json) {
		return parseList(json, CityItemBean.class);
	}

	public static ShopListBean parseShopList(String json) {
		return parse(json, new ShopListBean());
	}

	/** News lists come in the shape of shop lists. */
	public static ShopListBean parseNewList(String json) {
		return parseShopList(json);
	}

	public static ShopDetailBean parseShopDetail(String json) {
		return parse(json, new ShopDetailBean());
	}

	public static ShopNewDetailBean parseShopNewDetail(String json) {
		return parse(json, new ShopNewDetailBean());
	}

	public static PdcCollectBean parsePdcCollect(String json) {
		return parse(json, new PdcCollectBean());
	}

	public static NewsDetailBean parseNewsDetail(String json) {
		return parse(json, new NewsDetailBean());
	}

	public static NewsCommentListBean parseNewsCommentList(String json) {
		return parse(json, new NewsCommentListBean());
	}

	public static NewsCommentBean parseNewsComment(String json) {
		return parse(json, new NewsCommentBean());
	}

	public static AddShoppingCartResultBean parseAddShoppingCart(String json) {
		return parse(json, new AddShoppingCartResultBean());
	}

	public static PdcDetailBean parsePdcDetail(String json) {
		return parse(json, new PdcDetailBean());
	}

	public static LoginBean parseLogin(String json) {
		return parse(json, new LoginBean());
	}

	public static MemberCartBean parseMemberCart(String json) {
		return parse(json, new MemberCartBean());
	}

	/**
	 * Catches Exception, not just JSONException, so a type mismatch or a failing reflective call
	 * also answers null rather than a half-filled bean.
	 */
	private static <T> T parse(String json, T bean) {
		try {
			return fill(bean, new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> ArrayList<T> parseList(String json, Class<T> itemClass) {
		try {
			// A missing "list" key throws and gives null; the item class is passed to value as the
			// item type, so every element becomes a filled bean.
			return (ArrayList<T>) value(ArrayList.class, itemClass, new JSONObject(json).get("list"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets each member of the bean and of its superclasses from the key of the same name; members
	 * whose key is missing keep their value.
	 */
	private static <T> T fill(T bean, JSONObject jo) throws Exception {
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static members are skipped, so only per-bean members are set.
				if (Modifier.isStatic(field.getModifiers()) || !jo.has(field.getName()))
					continue;
				Type type = field.getGenericType();
				// The first type argument, e.g. PdcTypeItemBean for an ArrayList<PdcTypeItemBean>
				// member; it stays null for a member without type arguments, so a list member must
				// be declared with one.
				Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
				field.setAccessible(true);
				field.set(bean, value(field.getType(), item, jo.get(field.getName())));
			}
		}
		return bean;
	}

	/**
	 * Converts a JSON value to a member's type: text, a number, a text array, a list of beans
	 * (item is their class) or a map of texts.
	 */
	private static Object value(Class<?> type, Type item, Object json) throws Exception {
		if (type == String.class)
			return json == JSONObject.NULL ? null : String.valueOf(json);
		if (type == int.class)
			return Integer.parseInt(String.valueOf(json));
		if (type == String[].class) {
			JSONArray array = (JSONArray) json;
			String[] texts = new String[array.length()];
			for (int i = 0; i < texts.length; i++)
				texts[i] = array.getString(i);
			return texts;
		}
		// Only a member declared exactly as HashMap matches; every value is read with getString,
		// so numbers become text.
		if (type == HashMap.class) {
			JSONObject jo = (JSONObject) json;
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, jo.getString(key));
			}
			return map;
		}
		// Any other member type is treated as a list of beans: a value that is not a JSONArray
		// throws ClassCastException, and each element must be an object whose item class has a
		// no-argument constructor.
		JSONArray array = (JSONArray) json;
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++)
			list.add(fill(((Class<?>) item).getDeclaredConstructor().newInstance(), array.getJSONObject(i)));
		return list;
	}
}
