package Model;

/**
 * Account details read by Gson. The phone number is in international form, e.g. "+34612345678".
 */
public class AccountDetailsModel {
    private String phone;
    private String email;
    private Preferences preferences;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public Preferences getPreferences() {
        return preferences;
    }
}
