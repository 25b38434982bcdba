/*
 * Holds one page of a shop's products with the shop's categories. Unlike the other answer types
 * here, returns and rows are ints, so the answer must give them as numbers.
 */
package pts.lianshangpintai.data;

import java.util.List;

/**
 * One page of a shop's products with the shop's product categories; rows is the number of pages.
 */
public class ShopNewDetailBean {

	private int returns;
	private String message;
	private int rows;
	private List<Category> categoryList;
	private List<PdcCollectListItemBean> productList;

	public int getReturns() {
		return returns;
	}

	public String getMessage() {
		return message;
	}

	public int getRows() {
		return rows;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public List<PdcCollectListItemBean> getProductList() {
		return productList;
	}

	/** A product category; isType marks the selected one. */
	public static class Category {
		private String name;
		private String tid;
		private boolean isType;

		public String getName() {
			return name;
		}

		public String getTid() {
			return tid;
		}

		public boolean isType() {
			return isType;
		}

		/**
		 * Setting one category does not clear the others, so the caller has to keep only one
		 * marked.
		 */
		public void setType(boolean isType) {
			this.isType = isType;
		}
	}
}
