/*
 * Robolectric tests that drive the zone editor through its views on a phone-sized screen and then
 * check the outcome against the server. corners, sizes and labels read the server's zone and the
 * editor's labels in the same whole-metre terms, so the two can be compared directly. zoneEditor
 * finds a place, sizes, names and creates a zone, then reopens it for editing and saves it; the
 * corners must stay within 5 m. editorRefusals triggers each validation message in turn and
 * finally checks that the server still holds exactly five zones.
 */
package com.obvoza.tagandtrack;

import static com.obvoza.tagandtrack.AddTrackerTest.snackAfter;
import static com.obvoza.tagandtrack.HomeMapTest.call;
import static com.obvoza.tagandtrack.ZonesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import Fragments.FenceFragment;
import Fragments.ZonesTabFragment;

/** Job 25, the zone editor, on a phone-sized screen (its box and sliders are laid out in pixels). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class FenceTest extends HostedTest {

    /**
     * The fragment's view must already exist, because getView() is dereferenced without a null
     * check.
     */
    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The corners of the account's first zone on the server: north-east lat, lng, south-west lat, lng. */
    static double[] corners() throws Exception {
        // Only element 0 of the /geozones array is read, so the result depends on which zone the
        // server lists first.
        JsonObject v = JsonParser.parseString(call("GET", "/geozones", null)).getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonObject("preferences").getAsJsonObject("vertices");
        return new double[]{v.getAsJsonObject("northeast").get("lat").getAsDouble(), v.getAsJsonObject("northeast").get("lng").getAsDouble(),
                v.getAsJsonObject("southwest").get("lat").getAsDouble(), v.getAsJsonObject("southwest").get("lng").getAsDouble()};
    }

    /**
     * Location.distanceBetween writes the distance into results[0]; a one-slot array is enough
     * because only the distance is needed.
     */
    static float metres(double lat1, double lng1, double lat2, double lng2) {
        float[] d = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, d);
        return d[0];
    }

    /** Width x height of the account's first zone on the server, as the editor measures them. */
    static int[] sizes() throws Exception {
        double[] c = corners();
        // Width runs east from the south-west corner along its latitude, and height runs north
        // along its longitude. The int cast truncates, so 480.9 m gives 480, the same whole number
        // the labels show.
        return new int[]{(int) metres(c[2], c[3], c[2], c[1]), (int) metres(c[2], c[3], c[0], c[3])};
    }

    static int[] labels(Fragment f) {
        // Takes the number before the first space of each label; a label that does not start with
        // an integer makes parseInt throw.
        return new int[]{Integer.parseInt(text(f, R.id.fenceWidthValue).split(" ")[0]), Integer.parseInt(text(f, R.id.fenceHeightValue).split(" ")[0])};
    }

    /**
     * Opens tab 0 of the zones screen, taps the toolbar's add item and waits for the app to
     * settle, so the returned top fragment is the editor.
     */
    static Fragment editor(MainActivity main) throws Exception {
        tab(openZones(main), 0);
        menu(main, R.id.add);
        Launcher.until(Launcher::settled);
        return top(main);
    }

    /** Job 25: a place found by address, a zone drawn around it with its sizes and name, created and linked; edited, it keeps its corners. */
    @Test
    public void zoneEditor() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        Fragment f = editor(main);
        GoogleMap map = map(f);
        f.getView().findViewById(R.id.addressET).performClick();
        Dialog search = Launcher.dialog(R.id.seachET);
        ((EditText) search.findViewById(R.id.seachET)).setText("madrid");
        RecyclerView places = search.findViewById(R.id.searchRV);
        // Waits for exactly two search results; the second one is checked and picked.
        Launcher.until(() -> places.getAdapter() != null && places.getAdapter().getItemCount() == 2);
        // A manual layout pass creates the RecyclerView's child views so getChildAt can reach
        // them.
        places.layout(0, 0, 1000, 1000);
        assertEquals("Parque del Retiro, Plaza de la Independencia 7, Madrid, Spain", ((TextView) places.getChildAt(1).findViewById(R.id.locTV)).getText());
        places.getChildAt(1).performClick();
        // The field is expected with no space after the first comma, unlike the listed row.
        Launcher.until(() -> text(f, R.id.addressET).equals("Parque del Retiro,Plaza de la Independencia 7, Madrid, Spain"));
        // Advances the main looper's clock by 300 ms so work posted after the pick has run before
        // the camera is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("lat/lng: (40.4153,-3.6845) 15.0", map.getCameraPosition().target + " " + map.getCameraPosition().zoom);

        ((SeekBar) f.getView().findViewById(R.id.fenceWidthSlider)).setProgress(480);
        ((SeekBar) f.getView().findViewById(R.id.fenceHeightSlider)).setProgress(330);
        // Records the labelled sizes rather than the slider progress, because those are what the
        // server's measured sizes are compared with.
        int[] drawn = labels(f);
        ((EditText) f.getView().findViewById(R.id.fenceNameFIeld)).setText("Park");
        f.getView().findViewById(R.id.linkCB).performClick();
        f.getView().findViewById(R.id.addzoneBT).performClick();
        Launcher.until(() -> top(main) instanceof ZonesTabFragment);
        assertEquals(main.getString(R.string.zone_created_successfully) + ": "
                + main.getString(R.string.you_will_be_alerted_every_time_your_tracker_enters_or_exits_the_zone), dialog(R.id.okBtn));
        // The zone's width and height, measured from the server's corners, must equal the labels
        // shown when it was drawn.
        assertEquals(drawn[0] + " x " + drawn[1], sizes()[0] + " x " + sizes()[1]);
        double[] created = corners();
        // Averaging the corner latitudes and longitudes gives the zone's centre, which must lie
        // within 5 m of the chosen place.
        assertEquals(0, metres((created[0] + created[2]) / 2, (created[1] + created[3]) / 2, 40.4153, -3.6845), 5); // the place at its centre

        Fragment linked = tab(top(main), 0);
        expect(linked, "Park");
        row(linked, "Park").findViewById(R.id.editLL).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Launcher.until(Launcher::settled);
        Fragment edit = top(main);
        // The reopened editor must show the saved name and the same labelled sizes.
        assertEquals("Park " + drawn[0] + " x " + drawn[1], text(edit, R.id.fenceNameFIeld) + " " + labels(edit)[0] + " x " + labels(edit)[1]);
        edit.getView().findViewById(R.id.addzoneBT).performClick();
        Launcher.until(() -> top(main) instanceof ZonesTabFragment);
        assertTrue(dialog(R.id.okBtn).startsWith(main.getString(R.string.zone_update_successfully)));
        double[] saved = corners();
        // With i = 0 and i = 2, the loop checks the north-east and then the south-west corner
        // against the corners saved at creation.
        for (int i = 0; i < 4; i += 2) assertEquals(0, metres(created[i], created[i + 1], saved[i], saved[i + 1]), 5);
        expect(tab(top(main), 0), "Park");
    }

    /** The editor's refusals: a slider dragged before the map is ready (ignored), no name, too small (the slider is pushed back), a name taken, a sixth zone linked to the tracker. */
    @Test
    public void editorRefusals() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        // Five zones exist before the editor opens, so Z3 is a taken name and the server's count
        // starts at five.
        for (int i = 1; i <= 5; i++) zone("Z" + i, true);
        tab(openZones(main), 0);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0);
        // Running the transaction at once gives access to the editor before its map is ready, so
        // the slider moves early.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment f = top(main);
        ((SeekBar) f.getView().findViewById(R.id.fenceWidthSlider)).setProgress(400); // dragged before the map is ready
        Launcher.until(Launcher::settled);
        Launcher.until(() -> map(f).getGroundOverlays().size() == 5); // the other zones, drawn whichever of their list and the map comes first
        assertEquals(main.getString(R.string.pls_enter_zone_name), snackAfter(() -> f.getView().findViewById(R.id.addzoneBT).performClick()));
        // A width of 50 is below the minimum; the label is then read back to confirm the slider
        // was pushed to at least 300.
        assertEquals(main.getString(R.string.fence_minimum_size), snackAfter(() -> ((SeekBar) f.getView().findViewById(R.id.fenceWidthSlider)).setProgress(50)));
        assertTrue(text(f, R.id.fenceWidthValue), labels(f)[0] >= 300);
        ((EditText) f.getView().findViewById(R.id.fenceNameFIeld)).setText("Z3");
        f.getView().findViewById(R.id.addzoneBT).performClick();
        assertEquals(main.getString(R.string.dupicate_zone) + ": " + main.getString(R.string.a_zone_with_same_name), dialog(R.id.okBtn));
        ((EditText) f.getView().findViewById(R.id.fenceNameFIeld)).setText("Z6");
        f.getView().findViewById(R.id.linkCB).performClick();
        f.getView().findViewById(R.id.addzoneBT).performClick();
        assertEquals(main.getString(R.string.limit_reached) + ": " + main.getString(R.string.limit_reached_description), dialog(R.id.okBtn));
        assertTrue(top(main) instanceof ZonesTabFragment);
        // Splitting on the "id" key yields one more part than there are zones, so six parts mean
        // five zones: neither Z3 nor Z6 was added.
        assertEquals(5, call("GET", "/geozones", null).split("\"id\"").length - 1);
    }
}
