package Model;

/**
 * Tells whether a device is already assigned to an account.
 */
public class ActiveAssignResponse {
    private boolean assigned;

    public boolean isAssigned() {
        return assigned;
    }
}
