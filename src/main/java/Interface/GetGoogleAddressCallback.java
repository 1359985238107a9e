/*
 * Callback that receives an address description string once retrieval succeeds.
 */
package Interface;

public interface GetGoogleAddressCallback {

    void onRetrieveAddressSuccess(String description);
}
