package Model;

/**
 * Generic response body read by Gson. code and seconds_to_unblock are kept as strings; Gson also
 * reads a JSON number into them, so {"code":403} gives "403".
 */
public class APIResponse {
    private String code;
    private String seconds_to_unblock;
    private String user_token;

    public APIResponse(){}

    public String getCode() {
        return code;
    }

    public String getSeconds_to_unblock() {
        return seconds_to_unblock;
    }

    public String getUser_token() {
        return user_token;
    }
}
