package Model;

/**
 * Request body for the password reset steps. Fields left null are omitted from the JSON, so the
 * first step sends only the email and the second the email and code.
 */
public class ResetPasswordRequest {
    private String email;
    private String code;
    private String password;

    public ResetPasswordRequest(){}

    public ResetPasswordRequest(String email) {
        this.email = email;
    }

    public ResetPasswordRequest(String email, String code) {
        this.email = email;
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
