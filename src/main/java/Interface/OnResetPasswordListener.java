/*
 * Four callbacks for a password reset flow; two carry the email, and one of those also carries a
 * code.
 */
package Interface;

public interface OnResetPasswordListener {
    void emailCallback(String email);
    void sendNewPasswordCallback();
    void PasswordResetSuccessfull();
    void sendEmailAndCodeCallback(String email, String code);
}
