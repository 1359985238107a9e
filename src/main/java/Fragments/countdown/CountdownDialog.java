/*
 * Shows a dialog that counts down a lockout given in seconds and closes itself when the count
 * reaches zero. showDialog builds the dialog, shows it, wires the OK button and then starts the
 * timer, which rewrites the remainingTime text on each tick. The running CountDownTimer lives in a
 * static field so the dismiss listener can cancel it, whether the dialog closes through OK or
 * through the timer's own finish.
 */
package Fragments.countdown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvoza.tagandtrack.R;

public class CountdownDialog {

    /**
     * Shared by the dismiss listener and the timer callbacks; it is null before any countdown and
     * is cleared again after a dismiss or a finish.
     */
    private static CountDownTimer cdt;

    public static void showDialog(Activity activity, long timeout) {
        Dialog dialog = createDialog(activity);
        dialog.show();
        final TextView time = dialog.findViewById(R.id.remainingTime);
        Button okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(v-> dialog.dismiss());
        initTimer(activity, timeout, time, dialog);
    }

    private static Dialog createDialog(Activity activity){
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_account_locked);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Dialog width is 90% of the screen width, e.g. 1080 px gives 972 px, while the height
        // wraps the content.
        int width = (int) (displayMetrics.widthPixels * 0.9);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cancelling here stops ticks from writing to the text view of a dialog that was closed
        // early with OK.
        dialog.setOnDismissListener((v) -> {
            if (cdt != null) {
                cdt.cancel();
                cdt = null;
            }
        });
        return dialog;
    }

    private static void initTimer(Context context, long sec, TextView time, Dialog dialog){
        // timeout is in seconds, e.g. 60 becomes a 60000 ms countdown that ticks every 1000 ms.
        cdt = new CountDownTimer(1000* sec, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows as 59 seconds.
                time.setText(getTimeString(context, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                Log.i("LoginScreen", "Timer finished");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // When dismiss ran above, the dismiss listener has already cancelled and cleared
                // cdt; this line also clears it when the dialog was no longer showing.
                cdt = null;
            }
        };
        cdt.start();
    }

    private static String getTimeString(Context c, long sec) {
        int min = (int) (sec / 60);
        int remains = (int) (sec % 60);
        String timeUntilUnlock = c.getString(R.string.time_until_unlock);
        // Seconds are zero-padded to two digits: 125 gives min 2 and remains 5, so the label is
        // followed by "2:05"; 130 gives "2:10".
        return remains < 10 ?  timeUntilUnlock + " " + min + ":0" + remains : timeUntilUnlock + " " + min + ":" + remains;
    }

}
