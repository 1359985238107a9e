/*
 * Holds the current and the new password for a change request, each set through its own setter.
 */
package Model;

/**
 * Request body for a password change.
 */
public class ChangePasswordRequest {
    private String current_password;
    private String new_password;

    public ChangePasswordRequest(){}

    public void setCurrent_password(String current_password) {
        this.current_password = current_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }
}
