/*
 * Carries two nullable flags, enable and automatic, which Gson fills from JSON keys of the same
 * names and which Android passes between components as a Parcelable.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlightMode implements Parcelable
{

    @SerializedName("enable")
    @Expose
    public Boolean enable;
    @SerializedName("automatic")
    @Expose
    public Boolean automatic;
    /**
     * Lets the platform rebuild instances, and arrays of them, from a parcel.
     */
    public final static Creator<FlightMode> CREATOR = new Creator<FlightMode>() {

        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })
        public FlightMode createFromParcel(Parcel in) {
            return new FlightMode(in);
        }

        public FlightMode[] newArray(int size) {
            return (new FlightMode[size]);
        }

    }
            ;

    /**
     * Reads enable and then automatic, the order writeToParcel writes them; readValue keeps nulls,
     * so unset flags are still null after the round trip.
     */
    protected FlightMode(Parcel in) {
        this.enable = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.automatic = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
    }

    public FlightMode() {
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(enable);
        dest.writeValue(automatic);
    }

    public int describeContents() {
        return 0;
    }

}
