package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreferencesGeo implements Parcelable
{

    @SerializedName("trigger")
    @Expose
    public String trigger;
    @SerializedName("vertices")
    @Expose
    public Vertices vertices;
    public final static Creator<PreferencesGeo> CREATOR = new Creator<PreferencesGeo>() {


        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })
        public PreferencesGeo createFromParcel(Parcel in) {
            return new PreferencesGeo(in);
        }

        public PreferencesGeo[] newArray(int size) {
            return (new PreferencesGeo[size]);
        }

    }
            ;

    /**
     * Reads trigger then vertices, matching writeToParcel. The Vertices class loader lets
     * readValue rebuild the nested value.
     */
    protected PreferencesGeo(Parcel in) {
        this.trigger = ((String) in.readValue((String.class.getClassLoader())));
        this.vertices = ((Vertices) in.readValue((Vertices.class.getClassLoader())));
    }

    public PreferencesGeo() {
    }

    /**
     * Keep this order in step with the Parcel constructor, because reads are positional.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(trigger);
        dest.writeValue(vertices);
    }

    public int describeContents() {
        return 0;
    }

}
