/*
 * SpeedLimit is a speed-limit record with an enable flag, a value and a unit, mapped by Gson and
 * made Parcelable. Its boxed fields can stay null when the JSON omits them.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpeedLimit implements Parcelable {

	@SerializedName("enable")
	@Expose
	public Boolean enable;


	@SerializedName("value")
	@Expose
	public Integer value;

	@SerializedName("unit")
	@Expose
	public String unit;

	protected SpeedLimit(Parcel in) {
		// Reads enable, value and unit in exactly the order writeToParcel writes them. The two
		// methods must change together because Parcel values are positional.
		enable = (Boolean) in.readValue(Boolean.class.getClassLoader());
		value = (Integer) in.readValue(Integer.class.getClassLoader());
			unit = (String) in.readValue(String.class.getClassLoader());
	}
	public SpeedLimit() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags each value with its type, so null fields are written and later read back
		// as null.
		dest.writeValue(enable);
		dest.writeValue(value);
		dest.writeValue(unit);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<SpeedLimit> CREATOR = new Parcelable.Creator<SpeedLimit>() {
		@Override
		public SpeedLimit createFromParcel(Parcel in) {
			return new SpeedLimit(in);
		}

		@Override
		public SpeedLimit[] newArray(int size) {
			return new SpeedLimit[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
