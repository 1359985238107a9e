package Model;

/**
 * Request body that registers this install's push token.
 */
public class SavePushTokenRequest {
    private String token;

    public SavePushTokenRequest(){}

    public void setToken(String token) {
        this.token = token;
    }
}
