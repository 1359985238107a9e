/*
 * Builds and shows small modal dialogs for messages, confirmations and device actions, each from
 * its own layout. Every builder creates a Dialog, passes it to applyDialogSize before
 * setContentView, wires its buttons and then calls show. Buttons that confirm an action hand
 * control back to the caller through the one-method DialogCallback, while cancel and OK buttons
 * only dismiss.
 */
package Fragments.countdown;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obvoza.tagandtrack.R;

public class DialogUtils {

    /**
     * title and msg are string resource ids, so they go to the int overload of setText.
     */
    public static void showDialog(Activity a, int title, int msg){
        Dialog lockDialog = new Dialog(a);
        applyDialogSize(a, lockDialog);
        lockDialog.setContentView(R.layout.dialog_account_locked);
        lockDialog.setCanceledOnTouchOutside(false);
        TextView titleTV = lockDialog.findViewById(R.id.title);
        titleTV.setText(title);
        TextView msgTV = lockDialog.findViewById(R.id.message);
        msgTV.setText(msg);

        // Reuses the account-locked layout; GONE hides the countdown text and also removes the
        // space it would take.
        lockDialog.findViewById(R.id.remainingTime).setVisibility(View.GONE);

        View okBtn = lockDialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(v-> lockDialog.dismiss());
        lockDialog.show();
    }

    public static void showDeleteAllNotificationDialog(Activity a, DialogCallback callback){
        Dialog delete_dialog = new Dialog(a);
        applyDialogSize(a, delete_dialog);
        delete_dialog.setContentView(R.layout.dialog_delete_tracker);
        delete_dialog.setCanceledOnTouchOutside(false);
        TextView titleTV =delete_dialog.findViewById(R.id.titleTV);
        titleTV.setText(R.string.clear_all_notifications);
        TextView msgTV =delete_dialog.findViewById(R.id.msgTV);
        msgTV.setText(R.string.are_you_sure_you_would_like_to_delete_all_notifications);
        View cancel_dialog = delete_dialog.findViewById(R.id.cancel_dialog);
        cancel_dialog.setOnClickListener(v-> delete_dialog.dismiss());
        View deletebtn = delete_dialog.findViewById(R.id.deletebtn);
        // The callback is null-checked, so null is allowed and the button then only closes the
        // dialog; when present, the callback runs before the dismiss.
        deletebtn.setOnClickListener(v->{
                    if(callback!=null){callback.onClick();}
                    delete_dialog.dismiss();
                }
                );
        delete_dialog.show();

    }

    public static void noHistory(Activity a){
        Dialog no_history_dialog = new Dialog(a);
        applyDialogSize(a, no_history_dialog);
        no_history_dialog.setContentView(R.layout.no_history_dialog);
        View cancelHistoryBtn = no_history_dialog.findViewById(R.id.cancelHistoryBtn);
        cancelHistoryBtn.setOnClickListener(v-> no_history_dialog.dismiss());
        no_history_dialog.show();
    }


    public static void addDevice(Activity a, DialogCallback callback){
        Dialog add_tracker_dialog = new Dialog(a);
        applyDialogSize(a, add_tracker_dialog);
        add_tracker_dialog.setContentView(R.layout.dialog_add_tracker);

        add_tracker_dialog.findViewById(R.id.cancel_add_tracker_dialog).setOnClickListener(v-> add_tracker_dialog.dismiss());
        // Dismisses first and then runs the callback; there is no null check, so callers must pass
        // a callback.
        add_tracker_dialog.findViewById(R.id.addTrackerBtn_dialog).setOnClickListener(v->{
                    add_tracker_dialog.dismiss();
                    callback.onClick();
                }
        );
        add_tracker_dialog.show();
    }

    public static void share(Activity a, DialogCallback callback){
        Dialog share_dialog = new Dialog(a);
        applyDialogSize(a, share_dialog);
        share_dialog.setContentView(R.layout.dialog_share_device_details);
        share_dialog.findViewById(R.id.cancel_dialog).setOnClickListener(v-> share_dialog.dismiss());
        // Same order as addDevice: dismiss, then call the callback without a null check.
        share_dialog.findViewById(R.id.sharebtn).setOnClickListener(v->{
            share_dialog.dismiss();
            callback.onClick();
        } );
        share_dialog.show();

    }

    /**
     * Confirmation hook shared by these dialogs and by HistoryDialogUtils.
     */
    public interface DialogCallback{
        void onClick();
    }

    /**
     * Must run before setContentView, because requestWindowFeature is only accepted before content
     * is added to the window. It removes the title bar, makes the window background transparent so
     * the layout's own background shows, applies the shared dialog animation and sets the width to
     * 90% of the screen, e.g. 1440 px gives 1296 px, with the height wrapping the content.
     */
    public static void applyDialogSize(Activity a, Dialog d){
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a window, the title feature is still requested, but the styling and sizing are
        // skipped.
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = (int) (displayMetrics.widthPixels * 0.9);
            d.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}
