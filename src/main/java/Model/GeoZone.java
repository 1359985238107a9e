/*
 * Describes a zone by integer id, name, type and a nested PreferencesGeo, filled by Gson from the
 * matching JSON keys and parcelled in the fixed order id, name, type, preferences, which both
 * parcel methods must keep.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeoZone implements Parcelable
{

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("preferences")
    @Expose
    public PreferencesGeo preferences;
    public final static Creator<GeoZone> CREATOR = new Creator<GeoZone>() {


        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })
        public GeoZone createFromParcel(Parcel in) {
            return new GeoZone(in);
        }

        public GeoZone[] newArray(int size) {
            return (new GeoZone[size]);
        }

    }
            ;

    protected GeoZone(Parcel in) {
        // writeValue boxes the primitive id, so an Integer always comes back here and unboxes into
        // the field.
        this.id = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.name = ((String) in.readValue((String.class.getClassLoader())));
        this.type = ((String) in.readValue((String.class.getClassLoader())));
        // The nested preferences is rebuilt from the type tag that writeValue stored, and a null
        // preferences comes back as null.
        this.preferences = ((PreferencesGeo) in.readValue((PreferencesGeo.class.getClassLoader())));
    }

    public GeoZone() {
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(type);
        dest.writeValue(preferences);
    }

    public int describeContents() {
        return 0;
    }

}
