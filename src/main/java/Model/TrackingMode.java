/*
 * TrackingMode is a tracking-mode record that Gson maps to sample_rate, samples_per_report and
 * tracking_measurment. Unlike Settings_Preferences_TrackingMode, it keeps samples per report as a
 * String and supports Parcelable.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrackingMode implements Parcelable {

	@SerializedName("sample_rate")
	@Expose
	public int sampleRate;


	@SerializedName("samples_per_report")
	@Expose
	public String samplesPerReport;


	@SerializedName("tracking_measurment")
	@Expose
	public String trackingMeasurment;


	protected TrackingMode(Parcel in) {
		// The int was boxed to an Integer when written, so it comes back as an Integer that is
		// cast and unboxed into the field. Reads must stay in the order rate, samples,
		// measurement.
		sampleRate = (Integer) in.readValue(int.class.getClassLoader());
		samplesPerReport = (String) in.readValue(String.class.getClassLoader());
		trackingMeasurment = (String) in.readValue(String.class.getClassLoader());
	}
	public TrackingMode() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The primitive rate is autoboxed here. The two string fields may be null, and they
		// round-trip as null.
		dest.writeValue(sampleRate);
		dest.writeValue(samplesPerReport);
		dest.writeValue(trackingMeasurment);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<TrackingMode> CREATOR = new Parcelable.Creator<TrackingMode>() {
		@Override
		public TrackingMode createFromParcel(Parcel in) {
			return new TrackingMode(in);
		}

		@Override
		public TrackingMode[] newArray(int size) {
			return new TrackingMode[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
