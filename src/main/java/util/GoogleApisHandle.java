package util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding through the platform's Geocoder. It answers synchronously, so it may be
 * called on the UI thread as well as from a background task.
 */
public class GoogleApisHandle {

    private final Context context;

    private GoogleApisHandle(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleApisHandle with(Context context) {
        return new GoogleApisHandle(context);
    }

    /**
     * The one-line address nearest to the point, or "" when there is none or no geocoder.
     */
    public String decodeAddressFromLatLng(double lat, double lng) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            List<String> lines = new ArrayList<>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            if (lines.isEmpty()) {
                for (String part : new String[]{address.getThoroughfare(), address.getLocality(), address.getCountryName()}) {
                    if (part != null) {
                        lines.add(part);
                    }
                }
            }
            return String.join(", ", lines);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }
}
