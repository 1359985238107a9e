/*
 * Parcelable country entry holding a name, a flag image Uri and a country code.
 */
package Model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CountriesData implements Parcelable {

    public String name;
    public Uri flag;
    public String countrycode;

    /**
     * This is the only constructor, so instances are built from a Parcel; fields are read in
     * writeToParcel's order: name, flag, code.
     */
    public CountriesData(Parcel in) {
        this.name = in.readString();
        this.flag = in.readParcelable(Uri.class.getClassLoader());
        this.countrycode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The Uri is written through its own Parcelable form, with the flags passed along.
        dest.writeParcelable(this.flag, flags);
        dest.writeString(this.countrycode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountriesData> CREATOR = new Creator<CountriesData>() {
        @Override
        public CountriesData createFromParcel(Parcel in) {
            return new CountriesData(in);
        }

        @Override
        public CountriesData[] newArray(int size) {
            return new CountriesData[size];
        }
    };
}
