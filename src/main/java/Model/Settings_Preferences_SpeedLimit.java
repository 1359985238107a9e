package Model;

/**
 * Speed alarm held by SettingsPreferences. Every field holds the Java default, false, 0 or null,
 * until it is set.
 */
public class Settings_Preferences_SpeedLimit {
    private boolean enable;
    private int value;
    private String unit;


    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
