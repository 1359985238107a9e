/*
 * Robolectric tests that walk the Add tracker wizard on the main screen as a user would: typing or
 * scanning a tracker id and its check digits, naming it, adding a photo from the camera or the
 * gallery, then reading the summary and the home map. openWizard logs in and opens the wizard at
 * step 2. snackAfter, photo, summary and markers drive or read what the wizard shows, while
 * Launcher.until waits for server answers. Native graphics mode lets real bitmaps be drawn, saved
 * as JPEG and cropped.
 */
package com.obvoza.tagandtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.mikelau.croperino.CropActivity;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import Fragments.TrackersListAddedFragment;

/** Job 22, adding trackers (AddTrackerFragment, QRScannerFragment, AddPhotoFragment, the summary). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTrackerTest extends HostedTest {

    /**
     * Runs every task queued on the paused main looper now, so posted UI work finishes before the
     * next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View shown(MainActivity m) {
        // Replacing the fragment brings a new view, so callers fetch it again after each step
        // change.
        return m.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    static boolean visible(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Does what a user does and returns the snackbar message it leads to. */
    static String snackAfter(Runnable action) throws Exception {
        // Dismissing first keeps a snackbar left from earlier from being taken for the new one.
        SnackbarManager.dismiss();
        action.run();
        Launcher.until(() -> SnackbarManager.getCurrentSnackbar() != null && SnackbarManager.getCurrentSnackbar().isShowing());
        Snackbar s = SnackbarManager.getCurrentSnackbar();
        return s.getText().toString();
    }

    /** Titles of the markers on the home map. */
    static List<String> markers(MainActivity m) {
        List<String> titles = new ArrayList<>();
        MapView map = shown(m) == null ? null : shown(m).findViewById(R.id.mapView);
        // getMapAsync answers only once idle has run, so titles fills after that; with no map
        // view, the list stays empty.
        if (map != null) map.getMapAsync(g -> g.getMarkers().forEach((Marker k) -> titles.add(k.getTitle())));
        idle();
        return titles;
    }

    /**
     * Taps row 0 (camera) or 1 (gallery) of the photo sheet of the fragment shown, answers as that app
     * with a w x h picture, then runs the crop if the fragment asks for one.
     */
    static void photo(MainActivity m, int row, int w, int h) throws Exception {
        Fragment shown = m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The photo sheet is the fragment's first child fragment, a DialogFragment whose view is
        // the RecyclerView of choices.
        RecyclerView sheet = (RecyclerView) ((DialogFragment) shown.getChildFragmentManager().getFragments().get(0)).getView();
        sheet.measure(0, 0);
        // Measuring and laying out the sheet in a 600 × 600 box gives it row views that can be
        // clicked.
        sheet.layout(0, 0, 600, 600);
        sheet.getChildAt(row).findViewById(R.id.itemName).performClick();
        idle();
        // The camera or gallery request that the tap started.
        IntentForResult asked = shadowOf(m).getNextStartedActivityForResult();
        // The camera app writes to the file named in EXTRA_OUTPUT, while a gallery pick returns a
        // URI, here to a file in the cache directory.
        File file = row == 0 ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(m.getCacheDir(), "picked.jpg");
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            // The solid red w × h bitmap is written as JPEG at quality 90.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data; the gallery result carries the picked URI.
        shadowOf(m).receiveResult(asked.intent, Activity.RESULT_OK, row == 0 ? null : new Intent().setData(Uri.fromFile(file)));
        idle();
        IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
        // A request with code 3 is handled as the crop: CropActivity is created from its intent,
        // and its result is handed back unchanged.
        if (crop != null && crop.requestCode == 3) {
            Activity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).create().get();
            shadowOf(m).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            idle();
        }
    }

    /** Logs in and opens Add tracker from the drawer header, at step 2. */
    static MainActivity openWizard() throws Exception {
        Launcher.host();
        MainActivity m = Launcher.logIn("demo@example.com", "Demo1234!");
        // Camera permission is granted up front, so the scanner and camera paths open without a
        // prompt.
        shadowOf(m.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        m.findViewById(R.id.addTrackerLayout_nav_header).performClick();
        idle();
        shown(m).findViewById(R.id.next_btn_step_one).performClick();
        return m;
    }

    static List<String> summary(MainActivity m) {
        List<String> rows = new ArrayList<>();
        // Empty while the summary is not shown, so a polling until keeps waiting.
        if (!(m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TrackersListAddedFragment)) return rows;
        RecyclerView list = shown(m).findViewById(R.id.tracker_list_recyclerView);
        list.measure(0, 0);
        // Laid out 2000 px tall so every summary row exists as a child view to read.
        list.layout(0, 0, 600, 2000);
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i), R.id.device_name));
        return rows;
    }

    @Test
    public void addsATypedAndAScannedTracker() throws Exception {
        MainActivity m = openWizard();
        View v = shown(m);
        type(v, R.id.input_tracker_id, "1003");
        // Id 1003 with digits 9999 gets the wrong-digits message, and step 3 stays closed.
        assertEquals(m.getString(R.string.activation_device_invalid_challenge), snackAfter(() -> type(v, R.id.input_imei, "9999")));
        assertFalse(visible(v, R.id.step_three_collasping_view));
        // The matching digits open step 3 once the server's answer arrives.
        type(v, R.id.input_imei, "1003");
        Launcher.until(() -> visible(v, R.id.step_three_collasping_view));
        type(v, R.id.input_tracker_name, "Bike");
        v.findViewById(R.id.next_btn_step_three).performClick();
        Launcher.until(() -> visible(v, R.id.step_four_collasping_view));
        v.findViewById(R.id.add_photo_btn).performClick();
        idle();
        // A 200 × 100 gallery picture; the photo layout then shows.
        photo(m, 1, 200, 100);
        assertTrue(visible(v, R.id.photo_layout));
        v.findViewById(R.id.add_tracker_stepper_form_btn).performClick();
        // The summary lists the account's Car and Keys, then the new tracker.
        Launcher.until(() -> summary(m).equals(List.of("Car", "Keys", "Bike")));

        shown(m).findViewById(R.id.add_another_tracker_customBtn).performClick();
        idle();
        View w = shown(m);
        w.findViewById(R.id.next_btn_step_one).performClick();
        w.findViewById(R.id.open_scanner_layout_btn).performClick();
        idle();
        // The scanned text is "id,digits"; the wizard fills in the id and opens step 3 by itself.
        assertTrue(((CodeScannerView) shown(m).findViewById(R.id.scanner_view)).showCode("1004,356938035641004"));
        idle();
        View s = shown(m);
        Launcher.until(() -> visible(s, R.id.step_three_collasping_view));
        assertEquals("1004", text(s, R.id.input_tracker_id));
        // Not now skips naming, so the summary shows the id 1004 as the name.
        s.findViewById(R.id.not_now_btn_step_three).performClick();
        idle();
        s.findViewById(R.id.uploadImageFL).performClick();
        idle();
        // A 120 × 200 camera picture goes through the crop, and the image shown must come out
        // square.
        photo(m, 0, 120, 200);
        Drawable cropped = ((ImageView) s.findViewById(R.id.deviceImage)).getDrawable();
        assertEquals(cropped.getIntrinsicWidth(), cropped.getIntrinsicHeight());
        s.findViewById(R.id.add_tracker_stepper_form_btn).performClick();
        Launcher.until(() -> summary(m).equals(List.of("Car", "Keys", "Bike", "1004")));

        shown(m).findViewById(R.id.done_customBtn).performClick();
        // Done returns home, where the map must show markers for all four trackers.
        Launcher.until(() -> markers(m).containsAll(List.of("Car", "Keys", "Bike", "1004")));
    }

    /** What the wizard refuses: a bad code read, no id, an unknown or taken tracker, wrong digits, no name. */
    @Test
    public void refusesWhatItChecks() throws Exception {
        MainActivity m = openWizard();
        shown(m).findViewById(R.id.open_scanner_layout_btn).performClick();
        idle();
        // A scan with no comma-separated second part is refused.
        assertEquals("Invalid QR Code!", snackAfter(() -> ((CodeScannerView) shown(m).findViewById(R.id.scanner_view)).showCode("1003")));
        View v = shown(m);

        // Digits typed with no id show the track error at once.
        type(v, R.id.input_imei, "1003");
        assertTrue(visible(v, R.id.tracker_track_error_layout));
        type(v, R.id.input_tracker_id, "9999");
        type(v, R.id.input_imei, "0000");
        // The unknown id 9999 and the digits 0000 both flag their fields after the answer.
        Launcher.until(() -> visible(v, R.id.tracker_input_error_layout) && visible(v, R.id.tracker_track_error_layout));
        type(v, R.id.input_tracker_id, "1001");
        // Tracker 1001 is refused as already taken.
        assertEquals(m.getString(R.string.activation_device_already_taken), snackAfter(() -> type(v, R.id.input_imei, "1001")));

        type(v, R.id.input_tracker_id, "1003");
        String wrong = m.getString(R.string.activation_device_invalid_challenge);
        assertEquals(wrong, snackAfter(() -> type(v, R.id.input_imei, "1111")));
        assertEquals(wrong, snackAfter(() -> type(v, R.id.input_imei, "2222")));
        // The third wrong digits in a row bring a countdown of about one minute.
        type(v, R.id.input_imei, "3333");
        Dialog countdown = Launcher.dialog(R.id.remainingTime);
        assertTrue(countdown.isShowing());
        assertTrue(((TextView) countdown.findViewById(R.id.remainingTime)).getText().toString().matches(".* (1:00|0:5\\d)"));
        countdown.findViewById(R.id.okBtn).performClick();
        // Closing the countdown leaves step 3 shut.
        assertFalse(visible(v, R.id.step_three_collasping_view));

        type(v, R.id.input_tracker_id, "1004");
        type(v, R.id.input_imei, "1004");
        Launcher.until(() -> visible(v, R.id.step_three_collasping_view));
        // Next on step 3 with no name is refused, and step 4 stays closed.
        assertEquals(m.getString(R.string.device_name_error), snackAfter(() -> v.findViewById(R.id.next_btn_step_three).performClick()));
        assertFalse(visible(v, R.id.step_four_collasping_view));
    }
}
