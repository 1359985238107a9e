/*
 * Callback with a single no-argument method, run on the yes answer to a delete prompt.
 */
package Interface;

public interface DeleteAlert {
    void onDeleteYes();
}
