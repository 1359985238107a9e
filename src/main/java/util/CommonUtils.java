package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The app's one modal progress dialog (BaseActivity's start/stopProgressDialog and hideLoading,
 * and BaseFragment's showLoading/hideLoading all use it), and the error body of a failed API
 * response.
 */
public class CommonUtils {

    private static Dialog progressDialog;
    private static Context progressOwner;

    /**
     * Shows the spinner over the given activity. A call while it already shows there keeps it;
     * a dialog left on another activity is closed first.
     */
    public static void showProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressOwner == context) {
                return;
            }
            hideProgressDialog();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        progressDialog = dialog;
        progressOwner = context;
    }

    /**
     * Closes the spinner; nothing happens when none is showing.
     */
    public static void hideProgressDialog() {
        Dialog dialog = progressDialog;
        progressDialog = null;
        progressOwner = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone.
                e.printStackTrace();
            }
        }
    }

    /**
     * The text of a failed response's error body (the server's JSON with its "message"), or ""
     * when there is none.
     */
    public static String parseApiResponseError(Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
            return "";
        }
        try {
            return errorBody.string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
