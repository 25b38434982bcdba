/*
 * Holds one news type and its sub-types as a tree that can be parcelled, so the whole tree can
 * travel in an Intent or a Bundle. writeToParcel and CREATOR must handle the fields in the same
 * order: id, name, num, then the child list. Any change to one of them has to be made in the
 * other.
 */
package pts.lianshangpintai.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A news type; num counts its sub-types, which list holds.
 */
public class NewsTypeItemBean implements Parcelable {

	private String id;
	private String name;
	private String num;
	private ArrayList<NewsTypeItemBean> list;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public ArrayList<NewsTypeItemBean> getList() {
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(num);
		// writeTypedList calls each child's writeToParcel, so the whole sub-type tree is written
		// recursively; a null list is written as a marker.
		dest.writeTypedList(list);
	}

	public static final Parcelable.Creator<NewsTypeItemBean> CREATOR = new Parcelable.Creator<NewsTypeItemBean>() {
		@Override
		public NewsTypeItemBean createFromParcel(Parcel source) {
			NewsTypeItemBean bean = new NewsTypeItemBean();
			bean.id = source.readString();
			bean.name = source.readString();
			bean.num = source.readString();
			// Rebuilds the children with this same CREATOR, so nesting is restored to any depth;
			// the null marker reads back as a null list.
			bean.list = source.createTypedArrayList(CREATOR);
			return bean;
		}

		@Override
		public NewsTypeItemBean[] newArray(int size) {
			return new NewsTypeItemBean[size];
		}
	};
}
