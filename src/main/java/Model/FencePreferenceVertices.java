/*
 * Pairs a northeast and a southwest FencePreferencePoint, set by the constructor or the setters
 * and stored exactly as given, so null or swapped corners pass through unchanged.
 */
package Model;

public class FencePreferenceVertices {
    private FencePreferencePoint northeast;
    private FencePreferencePoint southwest;
    public FencePreferenceVertices(FencePreferencePoint northeast, FencePreferencePoint southwest){
        this.northeast = northeast;
        this.southwest = southwest;
    }
    public FencePreferencePoint getNortheast() {
        return northeast;
    }

    public void setNortheast(FencePreferencePoint northeast) {
        this.northeast = northeast;
    }

    public FencePreferencePoint getSouthwest() {
        return southwest;
    }

    public void setSouthwest(FencePreferencePoint southwest) {
        this.southwest = southwest;
    }

}
