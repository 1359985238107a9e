/*
 * Checks the notifications screen of a logged-in MainActivity against the server's events, using
 * ZonesTest's helpers to read the rows shown and HomeMapTest.call to read the server. Each test
 * first runs Launcher.host() so the events start from the same state, then logs in, opens the list
 * from the toolbar and waits until settled before it taps.
 */
package com.obvoza.tagandtrack;

import static com.obvoza.tagandtrack.AddTrackerTest.snackAfter;
import static com.obvoza.tagandtrack.HomeMapTest.call;
import static com.obvoza.tagandtrack.ZonesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import Adapters.NotificationAdapter;
import Model.EventsResponse;

/** Job 26, notifications, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class NotificationsTest extends HostedTest {

    /**
     * Taps the view inside the notification item's action view, waits until the list's call has
     * ended and its answer has run, then returns the fragment shown in content_frame.
     */
    static Fragment open(MainActivity main) throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notification).getActionView().findViewById(R.id.notificationIV).performClick();
        Launcher.until(Launcher::settled);
        return top(main);
    }

    /** Job 26: all events, then one tracker's (the SOS marked read on the way is HomeMapTest's); search, swipe-delete one, delete all. */
    @Test
    public void notifications() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        Fragment page = open(main);
        expect(page, "Keys: Keys has a low battery", "Car: Car sent an SOS alert", "Car: Car left the zone Home");
        EditText search = search(main);
        // The search matches names as well as messages: "car" keeps both Car rows, and "battery"
        // below keeps only the Keys row.
        search.setText("car");
        expect(page, "Car: Car sent an SOS alert", "Car: Car left the zone Home");
        search.setText("battery");
        expect(page, "Keys: Keys has a low battery");
        search.getRootView().findViewById(R.id.crossV).performClick();
        expect(page, "Keys: Keys has a low battery", "Car: Car sent an SOS alert", "Car: Car left the zone Home");

        // Back on the home screen, select taps Car and its details, so the list opened next holds
        // only Car's events.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        select(main);
        page = open(main);
        expect(page, "Car: Car sent an SOS alert", "Car: Car left the zone Home");
        search = search(main);
        search.setText("zone");
        expect(page, "Car: Car left the zone Home");
        // The filtered list holds one row, so deleting it leaves the page empty until the search
        // is cleared.
        row(page, "Car: Car left the zone Home").findViewById(R.id.deleteLL).performClick();
        expect(page);
        search.getRootView().findViewById(R.id.crossV).performClick();
        expect(page, "Car: Car sent an SOS alert");
        // Counts the "id" keys in the server's answer: two events split it into three pieces,
        // giving 2.
        assertEquals(2, call("GET", "/events", null).split("\"id\"").length - 1);

        menu(main, R.id.delete);
        // snackAfter taps the dialog's delete button and returns the text of the snackbar that
        // follows.
        assertEquals(main.getString(R.string.all_notifications_are_deleted), snackAfter(() -> dialog(R.id.deletebtn)));
        expect(page);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.no_record_CBTV).getVisibility());
        assertEquals("[]", call("GET", "/events", null));
        menu(main, R.id.delete);
        // With no events left, the delete item opens no message dialog, so dialog(0) finds none
        // and returns null.
        assertNull(dialog(0));
    }

    /**
     * A new view of the kept screen (as back from the back stack) lists each event once, with its
     * type's icon; a search passes over an event without a message; a delete-all the server
     * refuses deletes nothing.
     */
    @Test
    public void reloadIconSearchAndRefusedDeleteAll() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        Fragment page = open(main);
        String[] all = {"Keys: Keys has a low battery", "Car: Car sent an SOS alert", "Car: Car left the zone Home"};
        expect(page, all);
        Launcher.remakeView(page);
        expect(page, all);
        assertEquals(R.drawable.ic_geofence, shadowOf(row(page, all[2]).findViewById(R.id.alarm_type_view).getBackground()).getCreatedFromResId());

        // The event has only a device name and no message, so filtering must not fail on the
        // missing text.
        NotificationAdapter adapter = new NotificationAdapter(new ArrayList<>(List.of(new Gson().fromJson("{\"device_name\":\"Car\"}", EventsResponse.class))), main, null);
        adapter.getFilter().filter("car");
        // The filter publishes its result later, so the test polls the count instead of reading it
        // at once.
        Launcher.until(() -> adapter.getItemCount() == 1);

        main.store.saveString("access_token", "Bearer expired"); // the session gone on the server
        menu(main, R.id.delete);
        assertEquals(main.getString(R.string.user_not_authorized), snackAfter(() -> dialog(R.id.deletebtn)));
        // The refused delete-all leaves every row in place.
        assertEquals(List.of(all), rows(page));
    }
}
