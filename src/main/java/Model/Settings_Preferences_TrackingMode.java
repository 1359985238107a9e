/*
 * Settings_Preferences_TrackingMode holds a tracking mode: a sample rate, a count of samples per
 * report and a measurement string. These stay 0, 0 and null until assigned, and
 * Settings.setTracking_mode assigns all three together.
 */
package Model;

public class Settings_Preferences_TrackingMode {
    private int sample_rate;
    private int samples_per_report;
    private String tracking_measurment;


    public int getSample_rate() {
        return sample_rate;
    }

    public void setSample_rate(int sample_rate) {
        this.sample_rate = sample_rate;
    }

    public int getSamples_per_report() {
        return samples_per_report;
    }

    public void setSamples_per_report(int samples_per_report) {
        this.samples_per_report = samples_per_report;
    }

    public String getTracking_measurment() {
        return tracking_measurment;
    }

    public void setTracking_measurment(String tracking_measurment) {
        this.tracking_measurment = tracking_measurment;
    }
}
