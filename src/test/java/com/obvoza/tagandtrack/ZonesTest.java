package com.obvoza.tagandtrack;

import static com.obvoza.tagandtrack.AddTrackerTest.snackAfter;
import static com.obvoza.tagandtrack.HomeMapTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import Fragments.FenceFragment;
import Fragments.LinkedFragment;

/** Job 24, zones of a tracker, on a phone-sized screen; and the helpers of the zone and notification tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class ZonesTest extends HostedTest {

    /** Makes a zone on the server, linked to tracker 1001 if asked, and returns its id. */
    static String zone(String name, boolean link) throws Exception {
        String id = call("POST", "/geozones", "{\"name\":\"" + name + "\",\"type\":\"rectangle\",\"preferences\":{\"trigger\":\"BOTH\","
                + "\"vertices\":{\"northeast\":{\"lat\":40.413,\"lng\":-3.706},\"southwest\":{\"lat\":40.41,\"lng\":-3.71}}}}").replaceAll(".*\"id\":(\\d+).*", "$1");
        if (link) call("PUT", "/geozones/assign/" + id, "[1001]");
        return id;
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static GoogleMap map(Fragment f) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) f.getView().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** On the home screen, each time once what it asked for has come, taps the first tracker (Car) and its details; returns home. */
    static Fragment select(MainActivity main) throws Exception {
        Fragment home = top(main);
        Launcher.until(() -> map(home).getMarkers().size() >= 2 && Launcher.settled());
        map(home).performMarkerClick(map(home).getMarkers().get(0));
        Launcher.until(Launcher::settled);
        home.getView().findViewById(R.id.viewDetailsLayout).performClick();
        Launcher.until(Launcher::settled);
        return home;
    }

    static Fragment openZones(MainActivity main) throws Exception {
        select(main).getView().findViewById(R.id.rightFFL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Launcher.tapInDialog(R.id.zoneFFL);
        Launcher.until(Launcher::settled);
        return top(main);
    }

    /** Taps a tab (0 linked, 1 not linked) and returns its page once it has loaded. */
    static Fragment tab(Fragment zones, int i) throws Exception {
        ((TabLayout) zones.getView().findViewById(R.id.tabs)).getTabAt(i).select();
        Fragment[] page = new Fragment[1];
        Launcher.until(() -> {
            for (Fragment f : zones.getChildFragmentManager().getFragments())
                if (f instanceof LinkedFragment == (i == 0) && f.getView() != null) page[0] = f;
            return page[0] != null && Launcher.settled();
        });
        return page[0];
    }

    static RecyclerView list(Fragment page) {
        View root = page.getView().getRootView(); // laid out now, as the next frame would
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return page.getView().findViewById(page.getView().findViewById(R.id.zoneRV) != null ? R.id.zoneRV : R.id.notificationRV);
    }

    /** The rows shown: a zone's name, or a notification's "name: text" without its date. */
    static List<String> rows(Fragment page) {
        RecyclerView rv = list(page);
        List<String> l = new ArrayList<>();
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getChildCount(); i++) {
            TextView text = rv.getChildAt(i).findViewById(R.id.lastUpdateTV);
            l.add(((TextView) rv.getChildAt(i).findViewById(R.id.nameTV)).getText()
                    + (text == null ? "" : ": " + text.getText().toString().replaceAll(" at .*", "")));
        }
        return l;
    }

    /** Waits until the page shows these rows, in order, and its spinner is gone. */
    static void expect(Fragment page, String... rows) throws Exception {
        try {
            Launcher.until(() -> rows(page).equals(List.of(rows)) && Launcher.settled());
        } catch (AssertionError e) {
            throw new AssertionError("rows " + rows(page) + " not " + List.of(rows));
        }
    }

    static View row(Fragment page, String name) {
        return list(page).getChildAt(rows(page).indexOf(name));
    }

    static void menu(MainActivity main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the toolbar's search and returns its field. */
    static EditText search(MainActivity main) {
        menu(main, R.id.search);
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.seachLL).getActionView().findViewById(R.id.seachET);
    }

    /** The message dialog on top as "title: message", its button (OK, delete) tapped if one is given. */
    static String dialog(int button) {
        Dialog d = Launcher.shownDialog(R.id.titleTV);
        if (d == null) return null;
        String text = ((TextView) d.findViewById(R.id.titleTV)).getText() + ": " + ((TextView) d.findViewById(R.id.msgTV)).getText();
        if (button != 0) d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** Job 24: both tabs list the server's zones; search, link, unlink and delete reach the server and both tabs; a delete the server refuses is told. */
    @Test
    public void zonesOfATracker() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        String home = zone("Home", true);
        zone("Office", false);
        zone("School", false);
        Fragment zones = openZones(main);
        expect(tab(zones, 0), "Home");
        Fragment page = tab(zones, 1);
        expect(page, "School", "Office");
        EditText search = search(main);
        search.setText("sch");
        expect(page, "School");
        search.getRootView().findViewById(R.id.crossV).performClick();
        expect(page, "School", "Office");

        row(page, "Office").findViewById(R.id.linkLL).performClick();
        expect(page, "School");
        page = tab(zones, 0);
        expect(page, "Home", "Office");
        row(page, "Home").findViewById(R.id.linkLL).performClick();
        expect(page, "Office");
        row(page, "Office").findViewById(R.id.deleteLL).performClick();
        dialog(R.id.deletebtn);
        expect(page);
        page = tab(zones, 1);
        expect(page, "School", "Home");
        row(page, "School").findViewById(R.id.deleteLL).performClick();
        dialog(R.id.deletebtn);
        expect(page, "Home");
        assertEquals("[{\"device_id\":1001,\"geozones\":[]}]", call("POST", "/devices/assignments", "[1001]"));
        assertTrue(call("GET", "/geozones", null).matches("\\[\\{\"name\":\"Home\"[^\\[]*\\]"));

        call("DELETE", "/geozones/" + home, null); // deleted meanwhile elsewhere: the server refuses the delete
        row(page, "Home").findViewById(R.id.deleteLL).performClick();
        assertEquals(main.getString(R.string.network_error), snackAfter(() -> dialog(R.id.deletebtn)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
    }

    /** The limits: a sixth zone isn't linked to a tracker; with 100 zones the account's add is refused, below it (after reloads) allowed. */
    @Test
    public void limits() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        for (int i = 1; i <= 100; i++) zone(i < 6 ? "Z" + i : i == 6 ? "Six" : "F" + i, i < 6);
        Fragment zones = openZones(main);
        Fragment unlinked = tab(zones, 1);
        search(main).setText("six");
        expect(unlinked, "Six");
        row(unlinked, "Six").findViewById(R.id.linkLL).performClick();
        assertEquals(main.getString(R.string.limit_reached) + ": " + main.getString(R.string.limit_reached_description), dialog(R.id.okBtn));

        Fragment page = tab(zones, 0);
        expect(page, "Z1", "Z2", "Z3", "Z4", "Z5");
        assertEquals(main.getString(R.string.zone_limit_exceeded), snackAfter(() -> menu(main, R.id.add)));
        row(page, "Z1").findViewById(R.id.linkLL).performClick();
        expect(page, "Z2", "Z3", "Z4", "Z5");
        row(page, "Z2").findViewById(R.id.deleteLL).performClick();
        dialog(R.id.deletebtn);
        expect(page, "Z3", "Z4", "Z5");
        menu(main, R.id.add);
        assertTrue(top(main) instanceof FenceFragment);
    }
}
