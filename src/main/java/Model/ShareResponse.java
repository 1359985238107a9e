package Model;

/**
 * The token of a shared live position link.
 */
public class ShareResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
