/*
 * Robolectric tests that drive a tracker's settings screen end to end against the hosted server.
 * Each test starts the host, logs in, and reaches the screen through open, which taps the
 * tracker's map marker and then the settings menu item. The tests then edit the name, photo,
 * switches and interval spinner, and save. Results are checked in three ways: by reopening the
 * screen, by reading the fragment's arguments, and by Parcel round trips through passedOn.
 * snacksAfter pumps the main looper by hand so that every snackbar raised in answer to one tap is
 * collected.
 */
package com.obvoza.tagandtrack;

import static com.obvoza.tagandtrack.AddTrackerTest.idle;
import static com.obvoza.tagandtrack.AddTrackerTest.markers;
import static com.obvoza.tagandtrack.AddTrackerTest.photo;
import static com.obvoza.tagandtrack.AddTrackerTest.shown;
import static com.obvoza.tagandtrack.AddTrackerTest.snackAfter;
import static com.obvoza.tagandtrack.AddTrackerTest.text;
import static com.obvoza.tagandtrack.AddTrackerTest.type;
import static com.obvoza.tagandtrack.AddTrackerTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import Fragments.DeviceSettingsFragment;
import Fragments.HomeFragment;
import Model.Device;
import Model.Locations;
import Model.PreferencesSetting;

/** Job 23, tracker settings (DeviceSettingsFragment), reached from the home map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSettingsTest extends HostedTest {

    /** Once the home map has loaded, taps the tracker's marker, then the settings menu item, and waits for its screen to load. */
    static View open(MainActivity m, String tracker) throws Exception {
        // Tapping before the marker exists or before the app's calls have settled would find
        // nothing to click.
        Launcher.until(() -> markers(m).contains(tracker) && Launcher.settled());
        ((MapView) shown(m).findViewById(R.id.mapView)).getMapAsync(map -> {
            // Markers are matched by title, the same text that markers(m) was checked for above.
            for (Marker k : map.getMarkers()) if (tracker.equals(k.getTitle())) map.performMarkerClick(k);
        });
        // Runs the queued marker click, so the tracker is selected before the menu item is tapped.
        idle();
        shadowOf(m).clickMenuItem(R.id.setting);
        idle();
        // shown(m) is read after idle, so s is the settings screen's view and not the map's.
        View s = shown(m);
        // The spinner gets its adapter only once the tracker's settings have loaded, and until
        // then its selected item says nothing about the tracker.
        Launcher.until(() -> spinner(s).getAdapter() != null && Launcher.settled());
        return s;
    }

    static Spinner spinner(View s) {
        return s.findViewById(R.id.locationSP);
    }

    static Switch on(View s, int id) {
        return s.findViewById(id);
    }

    /** Each snackbar text shown, in turn, while the app answers what a user does (answers may come in any order). */
    static List<String> snacksAfter(Runnable action) throws Exception {
        // Snackbar instances are kept, not their texts, so two snackbars with the same text are
        // both recorded, and one left current is recorded once.
        List<Snackbar> shown = new ArrayList<>();
        action.run();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Polls every 10 ms until Launcher.settled() holds, and fails the test once 20000 ms have
        // passed.
        for (long end = System.currentTimeMillis() + 20000; !Launcher.settled(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            // Main-looper tasks run one at a time, with the current snackbar checked after each,
            // so a snackbar that a later task replaces is still caught.
            while (!main.isIdle()) {
                main.runOneTask();
                Snackbar current = SnackbarManager.getCurrentSnackbar();
                if (current != null && !shown.contains(current)) shown.add(current);
            }
        }
        return shown.stream().map(s -> s.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void savesTheSettingsAndDeletesTheTracker() throws Exception {
        Launcher.host();
        MainActivity m = Launcher.logIn("demo@example.com", "Demo1234!");
        // Camera permission is granted up front so the photo step below is not stopped by a
        // permission request.
        shadowOf(m.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View s = open(m, "Keys");
        assertEquals("Keys", text(s, R.id.input_tracker_name));
        assertEquals("356938035641002", text(s, R.id.input_tracker_imei));
        assertEquals("5 minutes", spinner(s).getSelectedItem());
        assertTrue(on(s, R.id.lowBatterySW).isChecked() && on(s, R.id.zoneExitSW).isChecked());

        // An empty name is refused before any request and gives the pls_enter_tracker_name
        // snackbar.
        type(s, R.id.input_tracker_name, "");
        assertEquals(m.getString(R.string.pls_enter_tracker_name), snackAfter(() -> s.findViewById(R.id.saveSettingBtn).performClick()));
        type(s, R.id.input_tracker_name, "House keys");
        on(s, R.id.lowBatterySW).setChecked(false);
        on(s, R.id.zoneExitSW).setChecked(false);
        // With power saving off, position 5 is accepted; with it on, the same position is refused.
        // Once the switch is off again, the reopened screen shows "15 minutes", so the spinner's
        // items follow the switch.
        spinner(s).setSelection(5);
        idle();
        // The frame tap opens the photo choice that photo then answers; the saved picture is
        // checked later through the marker image path.
        s.findViewById(R.id.frameLayout).performClick();
        idle();
        photo(m, 0, 80, 80);
        String saved = m.getString(R.string.account_data_successfully_updated);
        assertEquals(saved, snackAfter(() -> s.findViewById(R.id.saveSettingBtn).performClick()));

        // Saving with power saving on and the current interval is refused on the screen:
        // tvSelectError is shown and no dialog appears.
        on(s, R.id.sPowerSaving).setChecked(true);
        s.findViewById(R.id.saveSettingBtn).performClick();
        assertTrue(visible(s, R.id.tvSelectError));
        spinner(s).setSelection(2);
        idle();
        s.findViewById(R.id.saveSettingBtn).performClick();
        idle();
        // Launcher.dialog finds the open dialog by a view inside it, and android.R.id.message is
        // present in an AlertDialog that shows a message.
        AlertDialog warning = (AlertDialog) Launcher.dialog(android.R.id.message);
        assertEquals(m.getString(R.string.power_saving_attention), shadowOf(warning).getMessage().toString());
        // The save only goes out once the power-saving warning is confirmed with its positive
        // button.
        assertEquals(saved, snackAfter(() -> warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));

        // Back returns to the map, and reopening under the new name shows that the save reached
        // the server.
        m.onBackPressed();
        View r = open(m, "House keys");
        // The selection is awaited because it can be set after the adapter appears.
        Launcher.until(() -> "4 hours".equals(spinner(r).getSelectedItem()));
        assertEquals("House keys", text(r, R.id.input_tracker_name));
        assertTrue(on(r, R.id.sPowerSaving).isChecked() && on(r, R.id.zoneEntrySW).isChecked());
        assertFalse(on(r, R.id.lowBatterySW).isChecked() || on(r, R.id.zoneExitSW).isChecked());
        // The "location" argument holds the Locations that the settings screen was opened with.
        Locations shownTracker = m.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getParcelable("location");
        assertTrue(shownTracker.getMarker_image().contains("/icons/1002"));
        Locations restored = passedOn(shownTracker, Locations.CREATOR); // as kept when the process is ended in the background
        assertEquals(shownTracker.getMarker_image(), restored.getMarker_image());
        assertEquals("356938035641002", restored.getDevice_imei());
        on(r, R.id.sPowerSaving).setChecked(false);
        // Switching power saving off changes the selected interval at once, with no save.
        assertEquals("15 minutes", spinner(r).getSelectedItem());

        r.findViewById(R.id.deleteTracker).performClick();
        Dialog delete = Launcher.dialog(R.id.deletebtn);
        // The delete dialog's button sends the deletion, and its snackbar is awaited before the
        // screen is checked.
        assertEquals(m.getString(R.string.tracker_delete_successfully), snackAfter(() -> delete.findViewById(R.id.deletebtn).performClick()));
        assertFalse(m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DeviceSettingsFragment);
        // After the deletion only the "Car" marker remains, and the tracker list shrinks to one
        // row.
        Launcher.until(() -> markers(m).equals(List.of("Car")));
        assertEquals(1, ((RecyclerView) m.findViewById(R.id.deviceRecyclerView)).getAdapter().getItemCount());
    }

    /** The photo sheet open as the screen is re-created, and a save the server refuses. */
    @Test
    public void outlivesRecreationAndTellsARefusedSave() throws Exception {
        Launcher.host();
        MainActivity m = Launcher.logIn("demo@example.com", "Demo1234!");
        // The photo sheet is left open while the activity is recreated, to check that recreation
        // copes with it.
        open(m, "Car").findViewById(R.id.frameLayout).performClick();
        idle();
        Launcher.mainController.recreate();
        MainActivity again = Launcher.mainController.get();
        Launcher.until(Launcher::settled);
        // After recreation the content frame holds the home map, not the settings screen.
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);

        View s = open(again, "Car");
        // Straight on the server, every settings record that the descendants list ties to device
        // 1001 is deleted, so the app's next save for that tracker is refused.
        for (JsonElement d : JsonParser.parseString(HomeMapTest.call("GET", "/descendants", null)).getAsJsonObject().getAsJsonArray("device_ids")) {
            if (d.getAsJsonObject().get("device_id").getAsString().equals("1001")) HomeMapTest.call("DELETE", "/settings/" + d.getAsJsonObject().get("settings_id").getAsString(), null);
        }
        type(s, R.id.input_tracker_name, "Van");
        // All snackbars are collected, since the refusal may show more than one and in any order.
        List<String> told = snacksAfter(() -> s.findViewById(R.id.saveSettingBtn).performClick());
        assertTrue(told.contains(again.getString(R.string.network_error)));
        assertFalse(told.contains(again.getString(R.string.account_data_successfully_updated)));
    }

    /** A tracker and its settings keep the IMEI and the sleep schedule when passed on as a Parcelable. */
    @Test
    public void parcelsKeepTheImeiAndTheSleepSchedule() throws Exception {
        Launcher.host();
        // Gson fills the models from JSON shaped as the server sends it, without going through the
        // app's network code.
        Device tracker = new Gson().fromJson("{\"device_id\":\"1001\",\"imei\":\"356938035641001\"}", Device.class);
        PreferencesSetting settings = new Gson().fromJson("{\"scheduled_sleep\":{\"enable\":true,\"sleep\":3600}}", PreferencesSetting.class);
        assertEquals("356938035641001", passedOn(tracker, Device.CREATOR).getDeviceImei());
        // Reads sleepingMode.sleep back after the round trip, and so checks that the
        // "scheduled_sleep" object survives Parcel writing and reading.
        assertEquals(3600, passedOn(settings, PreferencesSetting.CREATOR).sleepingMode.sleep);
    }

    static <T extends Parcelable> T passedOn(T value, Parcelable.Creator<T> creator) {
        // The parcel's read position must be reset after writing, or createFromParcel would start
        // reading at the end of the written data.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}
