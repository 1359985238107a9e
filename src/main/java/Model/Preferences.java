/*
 * Holds a set of settings: language, country, date format, first and last name, speed unit and
 * several on/off Boolean options, each stored as given through plain getters and setters, plus a
 * map for extra properties. The Boolean fields are boxed and start null, so callers must tell
 * unset apart from false before unboxing. Nothing here converts or checks the strings.
 */
package Model;

import java.util.HashMap;
import java.util.Map;

public class Preferences {
    private String language;
    private String country;
    private String date_format;
    private String first_name;
    private String last_name;
    private String speed_unit;
    private Boolean sos_alarm_sound;
    private Boolean hour_mode_24;
    private Boolean show_address;
    private Boolean email_notifications;
    private Boolean push_notifications;
    /**
     * Starts as an empty HashMap; setAdditionalProperties swaps in the caller's map itself, and
     * after that setAdditionalProperty writes into that map.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();


    public String getLanguage() {
        return language;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * Replaces the whole map with the given reference instead of merging, so entries added earlier
     * are dropped, and a null argument makes the next setAdditionalProperty throw.
     */
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDate_format() {
        return date_format;
    }

    public void setDate_format(String date_format) {
        this.date_format = date_format;
    }

    public String getSpeed_unit() {
        return speed_unit;
    }

    public void setSpeed_unit(String speed_unit) {
        this.speed_unit = speed_unit;
    }

    public Boolean getSos_alarm_sound() {
        return sos_alarm_sound;
    }

    public void setSos_alarm_sound(Boolean sos_alarm_sound) {
        this.sos_alarm_sound = sos_alarm_sound;
    }

    public Boolean getHour_mode_24() {
        return hour_mode_24;
    }

    public void setHour_mode_24(Boolean hour_mode_24) {
        this.hour_mode_24 = hour_mode_24;
    }

    public Boolean getShow_address() {
        return show_address;
    }

    public void setShow_address(Boolean show_address) {
        this.show_address = show_address;
    }

    public Boolean getEmail_notifications() {
        return email_notifications;
    }

    public void setEmail_notifications(Boolean email_notifications) {
        this.email_notifications = email_notifications;
    }

    public Boolean getPush_notifications() {
        return push_notifications;
    }

    public void setPush_notifications(Boolean push_notifications) {
        this.push_notifications = push_notifications;
    }

    /**
     * Returns the live map, so changes the caller makes show in this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
