/*
 * Geofence made of an id, a name, a type and a FencePreference that holds the northeast and
 * southwest corners of a rectangle. The coordinate constructors build those corners around a
 * centre point by offsetting it in meters through SphericalUtil. setRectangle instead takes the
 * corners directly and also marks the fence as a rectangle with a BOTH trigger. The NE and SW
 * accessors read the corners back out of the preferences as new UserLatLng objects.
 */
package Model;

import util.SphericalUtil;

public class Fence {

    private String id;
    private String name;
    private String type;
    private FencePreference preferences;
    /**
     * Shrinks the north-south half-extent by 0.2% in the coordinate constructor; the east-west
     * offsets are not scaled.
     */
    public static final double FENCE_DEFAULT_OFFSET = 0.002;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the same value as getId.
     */
    public String getAlarmId() {
        return id;
    }

    public Fence(UserLatLng latLng) {
        // Default size of 300 m by 300 m around the given point.
        this(latLng.latitude, latLng.longitude, 300, 300);
    }

    /**
     * @param height meters
     * @param width meters
     */
    public Fence(double lat, double lng, double height, double width) {

        // The half-sizes extend each way from the centre: for 300 by 300, north and south each get
        // 150 × 0.998 = 149.7 m, and east and west each get 150 m.
        double del_height = height / 2;
        double del_width = width / 2;

        // Each returned array is read as latitude at index 0 and longitude at index 1.
        double[] sw_latlng = SphericalUtil.getOffsetOfPoint(lat, lng, -del_height * (1 - FENCE_DEFAULT_OFFSET), -del_width);
        double[] ne_latlng = SphericalUtil.getOffsetOfPoint(lat, lng, del_height * (1 - FENCE_DEFAULT_OFFSET), del_width);
        double sw_lat = sw_latlng[0];
        double sw_lng = sw_latlng[1];
        double ne_lat = ne_latlng[0];
        double ne_lng = ne_latlng[1];

        FencePreferencePoint ne = new FencePreferencePoint(ne_lat, ne_lng);
        FencePreferencePoint sw = new FencePreferencePoint(sw_lat, sw_lng);

        // type stays null here; setRectangle is what also sets the type and the trigger.
        this.preferences = new FencePreference(ne, sw);
    }

    public void setRectangle(UserLatLng sw_latlng, UserLatLng ne_latlng) {
        FencePreferencePoint ne = new FencePreferencePoint(ne_latlng.getLatitude(), ne_latlng.getLongitude());
        FencePreferencePoint sw = new FencePreferencePoint(sw_latlng.getLatitude(), sw_latlng.getLongitude());

        this.type = "rectangle";
        this.preferences = new FencePreference(ne, sw);
        this.preferences.setTrigger("BOTH");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FencePreference getPreferences() {
        return preferences;
    }

    public void setPreferences(FencePreference preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds a new UserLatLng from the stored doubles on every call, so changing the result does
     * not alter the fence.
     */
    public UserLatLng getNELatLng() {
        FencePreferencePoint ne = this.preferences.getVertices().getNortheast();
        return new UserLatLng(ne.getLat(), ne.getLng());
    }

    public UserLatLng getSWLatLng() {
        FencePreferencePoint sw = this.preferences.getVertices().getSouthwest();
        return new UserLatLng(sw.getLat(), sw.getLng());
    }
}
