package Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device's settings document, read by Gson.
 */
public class SettingData {

    @SerializedName("preferences")
    @Expose
    public PreferencesSetting preferences;
}
