/*
 * Shared base for the app's fragments. It keeps the host BaseActivity from onCreate and forwards
 * snackbars, logging, progress dialogs and fragment navigation to it. Its listener methods are
 * empty, so subclasses can register this as a click, item, selection or check listener and
 * override only the ones they use. onResume checks the stored login time against the current time
 * to set a session-expired flag. Protected helpers build spinner adapters, a delete-confirm
 * dialog, a blurred bitmap, map-box distances and a circular reveal animation.
 */
package Base;

import Interface.DeleteAlert;

import Model.UserLatLng;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.nispok.snackbar.listeners.ActionClickListener;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import util.CommonUtils;

public class BaseFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onCreate, so it is null before then; subclasses read it from onCreateView onward.
     */
    public BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast, so every activity hosting these fragments must extend BaseActivity or
        // this throws ClassCastException.
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        baseActivity.hideKeyboard();
        // Rebuilds the options menu so that it reflects this fragment after
        // setHasOptionsMenu(true).
        Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
        // Session check on every resume: the stored LoginTime and the current epoch milliseconds,
        // both as strings, go to hourDifference. A result of 12 or more stores isSessionExpired
        // true and calls setNotificationToken(false); anything less stores false. For example,
        // 11.9 stores false and 12.0 stores true. With no LoginTime stored, the flag is left as it
        // was.
        String loginTime = baseActivity.store.getString("LoginTime", null);
        if (loginTime != null) {
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();
            double hrs = baseActivity.hourDifference(loginTime, String.valueOf(currentTime));
            baseActivity.store.setBoolean("isSessionExpired", hrs >= 12);
            if (hrs >= 12) {
                baseActivity.setNotificationToken(false);
            }
        }
    }

    public void serverSnackBar(String message, String action, ActionClickListener actionClickListener) {
        // Catches both Error and Exception, so a failure while showing this snackbar is only
        // printed and never reaches the caller, unlike showSnackBar.
        try {
            baseActivity.serverSnackBar(message, action, actionClickListener);
        } catch (Error | Exception error) {
            error.printStackTrace();
        }
    }

    public void showSnackBar(String message, String action, ActionClickListener actionClickListener) {
        baseActivity.showSnackBar(message, action, actionClickListener);
    }

    /**
     * Empty so that subclasses can pass this as a View.OnClickListener and override it;
     * AddContactFragment calls super first.
     */
    @Override
    public void onClick(View v) {

    }

    public void showSnackBar(String msg) {
        baseActivity.showSnackBar(msg);
    }

    public void log(String message) {
        baseActivity.log(message);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void showLoading() {
        CommonUtils.showProgressDialog(baseActivity);
    }

    public void hideLoading() {
        CommonUtils.hideProgressDialog();
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    /**
     * Replaces whatever is in content_frame without a back-stack entry, so Back does not return to
     * the replaced fragment.
     */
    public void gotoFragment(Fragment fragment) {
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    /**
     * The same replace, but the transaction is added to the back stack with no name, so Back
     * reverses it and restores the previous fragment.
     */
    public void gotoFragmentWithStack(Fragment fragment) {
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                .addToBackStack(null)
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item draws the open
     * list; the String[] overload below does the same.
     */
    protected void setSpinnerAdapter(Spinner spinner, ArrayList<String> items) {
        ArrayAdapter<String> adapterTypeList = new ArrayAdapter<String>(baseActivity,
                android.R.layout.simple_spinner_item, items);
        adapterTypeList
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterTypeList);
    }

    protected void setSpinnerAdapter(Spinner spinner, String[] items) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(baseActivity,
                android.R.layout.simple_spinner_item, items);
        arrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }


    /**
     * Shows a confirm dialog 90% of the screen wide with the given title and message. Only the
     * delete button calls onDeleteYes, and it dismisses the dialog first. Touches outside the
     * dialog do not close it.
     */
    protected void deleteAlert(DeleteAlert deleteAlert, String title, String msg) {
        final Dialog dialog_delete = new Dialog(baseActivity);
        dialog_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_delete.setContentView(R.layout.dialog_delete_tracker);
        dialog_delete.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog_delete.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_delete.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes 90% of the screen width, e.g. 1080 px gives 972.
        int width = (int) (displayMetrics.widthPixels * 0.9);
        dialog_delete.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_delete.show();

        TextView titleTV = dialog_delete.findViewById(R.id.titleTV);
        TextView msgTV = dialog_delete.findViewById(R.id.msgTV);
        msgTV.setText(msg);
        titleTV.setText(title);
        Button delete = dialog_delete.findViewById(R.id.deletebtn);
        Button cancel = dialog_delete.findViewById(R.id.cancel_dialog);
        delete.setOnClickListener(view -> {
            dialog_delete.dismiss();
            deleteAlert.onDeleteYes();
        });

        cancel.setOnClickListener(view -> {
            dialog_delete.dismiss();
        });
    }

    protected Bitmap blur(Bitmap image) {
        // Null input gives null output rather than an exception.
        if (null == image) return null;

        Bitmap outputBitmap = Bitmap.createBitmap(image);
        // Each call creates its own RenderScript context and destroys it before returning.
        final RenderScript renderScript = RenderScript.create(baseActivity);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        //Intrinsic Gausian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // 25 is the largest radius ScriptIntrinsicBlur accepts. U8_4 means four 8-bit channels per
        // pixel, which matches 4-byte bitmaps such as ARGB_8888.
        theIntrinsic.setRadius(25f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Destroying the context releases its allocations and script with it.
        renderScript.destroy();
        return outputBitmap;
    }

    /**
     * East-west extent in metres: distanceBetween measures along the SW latitude from the SW
     * longitude to the NE longitude and writes the result into result[0].
     */
    protected static float getBoxGeoWidth(UserLatLng swLatLng, UserLatLng neLatLng) {
        float[] result =new float[1];
        Location.distanceBetween(swLatLng.latitude, swLatLng.longitude, swLatLng.latitude,neLatLng.longitude,result);
        return result[0];
    }
    /**
     * North-south extent in metres, measured along the SW longitude between the two latitudes; for
     * example, latitudes 0 and 1 give about 111 km.
     */
    protected static float getBoxGeoHeight(UserLatLng swLatLng, UserLatLng neLatLng) {
        float[] result =new float[1];
        Location.distanceBetween(swLatLng.latitude, swLatLng.longitude, neLatLng.latitude,swLatLng.longitude,result);
        return result[0];
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Circular reveal. With reveal true the view grows from radius 0 to the maximum. With reveal
     * false it shrinks to 0, then the dialog is dismissed and the view hidden.
     */
    protected void revealShow(View dialogView, boolean reveal, final Dialog dialog) {

        // post runs the block after the view has been laid out, so getWidth and getHeight return
        // real sizes rather than 0.
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                int w = dialogView.getWidth();
                int h = dialogView.getHeight();

                // Division binds first, so half the action-button minimum width is subtracted from
                // w. For example, w of 1000 px and a 96 px dimension give 952 for both the radius
                // and centerX, with the centre at mid height.
                int maxRadius = w - getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_action_button_min_width_material) / 2;
                int centerX = w - getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_action_button_min_width_material) / 2;
                int centerY = h / 2;

                // reveal sets the direction by swapping the start and end radii.
                float startRadius = reveal ? 0 : maxRadius;
                float endRadius = reveal ? maxRadius : 0;

                Animator anim =
                        ViewAnimationUtils.createCircularReveal(dialogView, centerX, centerY, startRadius, endRadius).setDuration(350);

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Only the hide animation has work to do at the end; after a reveal the
                        // view simply stays shown.
                        if (!reveal) {
                            super.onAnimationEnd(animation);
                            dialog.dismiss();
                            dialogView.setVisibility(View.INVISIBLE);

                        }
                    }

                });


                anim.start();
            }
        });
    }


}
