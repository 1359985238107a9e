package Model;

/**
 * The signed-in user, read by Gson.
 */
public class User {
    private int account_id;
    private String email;

    public int getAccount_id() {
        return account_id;
    }

    public String getEmail() {
        return email;
    }
}
