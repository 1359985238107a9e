/*
 * Vertices pairs a northeast and a southwest corner, which Gson maps from the northeast and
 * southwest keys, and passes them between components as a Parcelable.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vertices implements Parcelable{

	@SerializedName("northeast")
	@Expose
	public Northeast northeast;

	@SerializedName("southwest")
	@Expose
	public Southwest southwest;

	protected Vertices(Parcel in) {
		// Each corner is read with its own class's loader so readValue can rebuild it. Northeast
		// is read first, matching the write order.
		northeast = (Northeast) in.readValue(Northeast.class.getClassLoader());
		southwest = (Southwest) in.readValue(Southwest.class.getClassLoader());
	}
	public Vertices() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// For a Parcelable value such as Southwest, writeValue also stores its class name, which
		// is why the reading side needs a class loader.
		dest.writeValue(northeast);
		dest.writeValue(southwest);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Vertices> CREATOR = new Parcelable.Creator<Vertices>() {
		@Override
		public Vertices createFromParcel(Parcel in) {
			return new Vertices(in);
		}

		@Override
		public Vertices[] newArray(int size) {
			return new Vertices[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
