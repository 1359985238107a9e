package util;

import com.obvoza.tagandtrack.R;

/**
 * Icons chosen from a value, in the bands the map cards use.
 */
public class IconUtils {

    /**
     * Battery bars for a charge in percent: up to 25 one bar, up to 50 two, up to 75 three,
     * above that four. A value below 0 shows one bar.
     */
    public static int getBatteryIcon(int percent) {
        if (percent <= 25) {
            return R.drawable.ic_battery_one_bar;
        } else if (percent <= 50) {
            return R.drawable.ic_battery_two_bar;
        } else if (percent <= 75) {
            return R.drawable.ic_battery_three_bar;
        }
        return R.drawable.ic_battery_four_bar;
    }
}
