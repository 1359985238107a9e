/*
 * Address suggestion holding a description and a place id, mapped from JSON by Gson and passed
 * between Android components as a Parcelable.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressData implements Parcelable {

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("place_id")
    @Expose
    public String placeId;

    /**
     * Reads the two values in the same order that writeToParcel writes them; writeValue records a
     * type tag, so null strings come back as null.
     */
    protected AddressData(Parcel in) {
        this.description = (String) in.readValue(String.class.getClassLoader());
        this.placeId = (String) in.readValue(String.class.getClassLoader());
    }

    public AddressData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.description);
        dest.writeValue(this.placeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AddressData> CREATOR = new Parcelable.Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel source) {
            return new AddressData(source);
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };
}
