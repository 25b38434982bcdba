/*
 * Holds one product type with an image and its sub-types as a tree that can be parcelled.
 * writeToParcel and CREATOR must treat the fields in the same order: id, name, img, num, then the
 * children. Because the list holds this same type, parcelling walks the whole tree.
 */
package pts.lianshangpintai.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product type; num counts its sub-types, which list holds.
 */
public class PdcTypeItemBean implements Parcelable {

	private String id;
	private String name;
	private String img;
	private String num;
	private ArrayList<PdcTypeItemBean> list;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getNum() {
		return num;
	}

	public ArrayList<PdcTypeItemBean> getList() {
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
		dest.writeString(img);
		dest.writeString(num);
		// writeTypedList writes each child with its own writeToParcel, so nested sub-types are
		// included; a null list is written as a marker.
		dest.writeTypedList(list);
	}

	public static final Parcelable.Creator<PdcTypeItemBean> CREATOR = new Parcelable.Creator<PdcTypeItemBean>() {
		@Override
		public PdcTypeItemBean createFromParcel(Parcel source) {
			PdcTypeItemBean bean = new PdcTypeItemBean();
			bean.id = source.readString();
			bean.name = source.readString();
			bean.img = source.readString();
			bean.num = source.readString();
			// The same CREATOR rebuilds each child, so nesting comes back to any depth; a null
			// list marker reads back as null.
			bean.list = source.createTypedArrayList(CREATOR);
			return bean;
		}

		@Override
		public PdcTypeItemBean[] newArray(int size) {
			return new PdcTypeItemBean[size];
		}
	};
}
