package com.obvoza.tagandtrack;

import static org.junit.Assert.assertEquals;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import Fragments.FenceFragment;
import Fragments.LinkedFragment;
import Fragments.UnlinkedFragment;
import server.ApiServer;
import util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    static String call(String method, String path, String body) throws Exception {
        PrefStore store = new PrefStore(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.shared().url() + "api/v3/accounts/"
                + store.getString("accountId") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", store.getString("access_token"));
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        int code = c.getResponseCode();
        return code + " " + new String((code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    static String zone(String name, double lat, double lng) {
        return "{\"name\":\"" + name + "\",\"type\":\"rectangle\",\"preferences\":{\"trigger\":\"BOTH\",\"vertices\":{\"northeast\":{\"lat\":"
                + (lat + 0.003) + ",\"lng\":" + (lng + 0.004) + "},\"southwest\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}}}";
    }

    static List<String> rows(Fragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.zoneRV);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        List<String> l = new ArrayList<>();
        if (rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null)
            for (int i = 0; i < rv.getChildCount(); i++) l.add(((TextView) rv.getChildAt(i).findViewById(R.id.nameTV)).getText().toString());
        return l;
    }

    static Fragment openZones(MainActivity main) throws Exception {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        MapView mv = home.getView().findViewById(R.id.mapView);
        GoogleMap[] map = new GoogleMap[1];
        mv.getMapAsync(m -> map[0] = m);
        Launcher.until(() -> map[0] != null && map[0].getMarkers().size() >= 2);
        map[0].performMarkerClick(map[0].getMarkers().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        home.getView().findViewById(R.id.viewDetailsLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.getView().findViewById(R.id.rightFFL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.zoneFFL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a tab and returns its page, once its lists have loaded. */
    static Fragment tab(Fragment zones, int i) throws Exception {
        ((TabLayout) zones.getView().findViewById(R.id.tabs)).getTabAt(i).select();
        Class<?> type = i == 0 ? LinkedFragment.class : UnlinkedFragment.class;
        Fragment[] page = new Fragment[1];
        Launcher.until(() -> {
            for (Fragment f : zones.getChildFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) page[0] = f;
            return page[0] != null;
        });
        return page[0];
    }

    /** Waits until the page lists these zones, in order. */
    static void expect(Fragment page, String... names) throws Exception {
        try {
            Launcher.until(() -> rows(page).equals(List.of(names)));
        } catch (AssertionError e) {
            throw new AssertionError("rows " + rows(page) + " not " + List.of(names));
        }
    }

    static View row(Fragment page, String name) {
        RecyclerView rv = page.getView().findViewById(R.id.zoneRV);
        return rv.getChildAt(rows(page).indexOf(name));
    }

    static void menu(MainActivity main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String snack() {
        com.nispok.snackbar.Snackbar bar = com.nispok.snackbar.SnackbarManager.getCurrentSnackbar();
        return bar == null ? null : bar.getText().toString();
    }

    /** The message dialog on top (title and message), its OK or delete button tapped if asked. */
    static String dialog(int button) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(R.id.titleTV) != null) {
                String text = ((TextView) d.findViewById(R.id.titleTV)).getText() + ": " + ((TextView) d.findViewById(R.id.msgTV)).getText();
                if (button != 0) d.findViewById(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return text;
            }
        }
        return null;
    }

    /** Job 24: both tabs list the server's zones; search, link, unlink and delete reach the server and both tabs. */
    @Test
    public void zonesOfATracker() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        for (String n : new String[]{"Home", "Office", "School"}) call("POST", "/geozones", zone(n, 40.41, -3.71));
        String home = call("GET", "/geozones", null).replaceAll(".*?\\{\"name\":\"Home\".*?\"id\":(\\d+).*", "$1");
        call("PUT", "/geozones/assign/" + home, "[1001]");
        Fragment zones = openZones(main);
        expect(tab(zones, 0), "Home");
        Fragment page = tab(zones, 1);
        expect(page, "School", "Office");

        menu(main, R.id.search);
        EditText search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.seachLL).getActionView().findViewById(R.id.seachET);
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
        assertEquals("200 [{\"device_id\":1001,\"geozones\":[]}]", call("POST", "/devices/assignments", "[1001]"));
        assertTrue(call("GET", "/geozones", null).matches("200 \\[\\{\"name\":\"Home\"[^\\[]*\\]"));
    }

    /** The limits: a sixth zone isn't linked to a tracker; with 100 zones the account's add is refused, below it (after reloads) allowed. */
    @Test
    public void limits() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        for (int i = 1; i <= 100; i++) {
            String id = call("POST", "/geozones", zone(i < 6 ? "Z" + i : i == 6 ? "Six" : "F" + i, 40.41, -3.71)).replaceAll(".*\"id\":(\\d+).*", "$1");
            if (i < 6) call("PUT", "/geozones/assign/" + id, "[1001]");
        }
        Fragment zones = openZones(main);
        Fragment page = tab(zones, 1);
        menu(main, R.id.search);
        ((EditText) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.seachLL).getActionView().findViewById(R.id.seachET)).setText("six");
        expect(page, "Six");
        row(page, "Six").findViewById(R.id.linkLL).performClick();
        assertEquals(main.getString(R.string.limit_reached) + ": " + main.getString(R.string.limit_reached_description), dialog(R.id.okBtn));

        page = tab(zones, 0);
        expect(page, "Z1", "Z2", "Z3", "Z4", "Z5");
        menu(main, R.id.add);
        assertEquals(main.getString(R.string.zone_limit_exceeded), snack());
        row(page, "Z1").findViewById(R.id.linkLL).performClick();
        expect(page, "Z2", "Z3", "Z4", "Z5");
        row(page, "Z2").findViewById(R.id.deleteLL).performClick();
        dialog(R.id.deletebtn);
        expect(page, "Z3", "Z4", "Z5");
        menu(main, R.id.add);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FenceFragment);
    }
}
