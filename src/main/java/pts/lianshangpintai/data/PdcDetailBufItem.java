/*
 * Holds one option group of a product and can be parcelled to pass between screens. writeToParcel
 * and createFromParcel must keep the same order: id, name, then the map of choices.
 */
package pts.lianshangpintai.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * An option group of a product: its id, its name, and its choices as name -> value id.
 */
public class PdcDetailBufItem implements Parcelable {

	/**
	 * Public, unlike name and array, and it has no getter.
	 */
	public String id;
	private String name;
	private HashMap<String, String> array;

	public String getName() {
		return name;
	}

	public HashMap<String, String> getArray() {
		return array;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		// writeMap writes each key and value as a typed value; a null map is written as a marker.
		dest.writeMap(array);
	}

	public static final Parcelable.Creator<PdcDetailBufItem> CREATOR = new Parcelable.Creator<PdcDetailBufItem>() {
		@Override
		public PdcDetailBufItem createFromParcel(Parcel source) {
			PdcDetailBufItem item = new PdcDetailBufItem();
			item.id = source.readString();
			item.name = source.readString();
			// readMap fills a map that already exists, so the map has to be created first; the
			// String class loader is enough because keys and values are all strings.
			item.array = new HashMap<String, String>();
			source.readMap(item.array, String.class.getClassLoader());
			return item;
		}

		@Override
		public PdcDetailBufItem[] newArray(int size) {
			return new PdcDetailBufItem[size];
		}
	};
}
