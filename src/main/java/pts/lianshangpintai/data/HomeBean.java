/*
 * Holds the home page answer as received: a returns string, a time string and seven lists of
 * nested item types. It has only getters, and none of them converts, checks or copies a value, so
 * a list can be null if the answer lacks it.
 */
package pts.lianshangpintai.data;

import java.util.List;

/**
 * The home page answer: posters, option tiles, previews, activities, promoted shops and news.
 */
public class HomeBean {

	/**
	 * Kept as a plain string and never interpreted in this class.
	 */
	private String returns;
	private String time;
	private List<PosterItemBean> list_poster;
	private List<OptionItemBean> list_option;
	/**
	 * These tiles use the top-level OptionPartnerItemBean type, not a nested type.
	 */
	private List<OptionPartnerItemBean> list_option_partner;
	/**
	 * list_pdc1 and list_pdc2 share one row type, so each row carries the same five fields
	 * whichever list it is in.
	 */
	private List<PdcItemBean> list_pdc1;
	private List<PdcItemBean> list_pdc2;
	private List<ShopItemBean> list_shop;
	private List<NewsItemBean> list_news;

	public String getReturns() {
		return returns;
	}

	public String getTime() {
		return time;
	}

	public List<PosterItemBean> getList_poster() {
		return list_poster;
	}

	public List<OptionItemBean> getList_option() {
		return list_option;
	}

	public List<OptionPartnerItemBean> getList_option_partner() {
		return list_option_partner;
	}

	public List<PdcItemBean> getList_pdc1() {
		return list_pdc1;
	}

	public List<PdcItemBean> getList_pdc2() {
		return list_pdc2;
	}

	public List<ShopItemBean> getList_shop() {
		return list_shop;
	}

	public List<NewsItemBean> getList_news() {
		return list_news;
	}

	/** type is url, product, partner or news; id is the target id, or the address for url. */
	public static class PosterItemBean {
		/**
		 * The same field is read as an address when type is url and as an id for the other types.
		 */
		private String img;
		private String id;
		private String type;

		public String getImg() {
			return img;
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}
	}

	/** A product type shown as a preview image. */
	public static class OptionItemBean {
		private String img;
		private String id;
		private String title;

		public String getImg() {
			return img;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * A row of list_pdc1 or list_pdc2 with two images, img_bit and img, a title, a name and an id.
	 */
	public static class PdcItemBean {
		private String img_bit;
		private String img;
		private String title;
		private String name;
		private String id;

		public String getImg_bit() {
			return img_bit;
		}

		public String getImg() {
			return img;
		}

		public String getTitle() {
			return title;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * A row of list_shop: two images and the shop id.
	 */
	public static class ShopItemBean {
		private String img_bit;
		private String img;
		private String id;

		public String getImg_bit() {
			return img_bit;
		}

		public String getImg() {
			return img;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Has the same four string fields as OptionPartnerItemBean, including the spelling coloe.
	 */
	public static class NewsItemBean {
		private String title;
		private String coloe;
		private String icon;
		private String id;

		public String getTitle() {
			return title;
		}

		public String getColoe() {
			return coloe;
		}

		public String getIcon() {
			return icon;
		}

		public String getId() {
			return id;
		}
	}
}
