package util;

import android.util.Patterns;

/**
 * Input checks shared by the sign-up, password and e-mail screens.
 */
public class ValidationsUtils {

    private static ValidationsUtils instance;

    public static synchronized ValidationsUtils getInstance() {
        if (instance == null) {
            instance = new ValidationsUtils();
        }
        return instance;
    }

    public boolean isEmptyOrNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    public boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * The account password policy: at least 8 characters with an upper-case letter, a lower-case
     * letter and a digit, and no spaces.
     */
    public boolean isVodafoneValidationPassword(String password) {
        return password != null && password.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)\\S{8,}$");
    }
}
