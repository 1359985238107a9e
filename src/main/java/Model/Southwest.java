/*
 * Southwest is a point with nullable longitude and latitude. Gson fills it through
 * @SerializedName, and it passes between Android components as a Parcelable.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Southwest implements Parcelable{

	@SerializedName("lng")
	@Expose
	public Double lng;

	@SerializedName("lat")
	@Expose
	public Double lat;


	protected Southwest(Parcel in) {
		// lat is read before lng, the order writeToParcel writes them. Parcel values are
		// positional, so changing the order on one side alone would swap the coordinates.
		lat = (Double) in.readValue(Double.class.getClassLoader());
		lng = (Double) in.readValue(Double.class.getClassLoader());
	}
	public Southwest() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue records a null as null, so a missing coordinate comes back as null rather
		// than 0.
		dest.writeValue(lat);
		dest.writeValue(lng);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Southwest> CREATOR = new Parcelable.Creator<Southwest>() {
		@Override
		public Southwest createFromParcel(Parcel in) {
			return new Southwest(in);
		}

		@Override
		public Southwest[] newArray(int size) {
			return new Southwest[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
