/*
 * Stores a trigger string and a vertices object, which the constructor builds from the two given
 * corner points; the trigger stays null until setTrigger runs, and setVertices replaces the whole
 * pair.
 */
package Model;

public class FencePreference {
    private String trigger;
    private FencePreferenceVertices vertices;
    public FencePreference(FencePreferencePoint northeast, FencePreferencePoint southwest){
        vertices = new FencePreferenceVertices(northeast, southwest);
    }
    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public FencePreferenceVertices getVertices() {
        return vertices;
    }

    public void setVertices(FencePreferenceVertices vertices) {
        this.vertices = vertices;
    }

}
