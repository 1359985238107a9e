/*
 * Callback that reports a menu choice for adding a photo, as an integer type.
 */
package Interface;

public interface AddPhotoInterface {
    void OnMenuItemClick(int menuType);
}
