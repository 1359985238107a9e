package com.obvoza.tagandtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import Fragments.FenceFragment;

/** The zone editor on a phone-sized screen (its box and sliders are laid out in pixels). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class FenceTest {

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static GoogleMap map(Fragment f) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) f.getView().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Width x height in metres of the account's first zone on the server, as the app measures them. */
    static String sizes() throws Exception {
        JsonObject v = JsonParser.parseString(ZonesTest.call("GET", "/geozones", null).substring(4)).getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonObject("preferences").getAsJsonObject("vertices");
        double nLat = v.getAsJsonObject("northeast").get("lat").getAsDouble(), nLng = v.getAsJsonObject("northeast").get("lng").getAsDouble();
        double sLat = v.getAsJsonObject("southwest").get("lat").getAsDouble(), sLng = v.getAsJsonObject("southwest").get("lng").getAsDouble();
        float[] w = new float[1], h = new float[1];
        Location.distanceBetween(sLat, sLng, sLat, nLng, w);
        Location.distanceBetween(sLat, sLng, nLat, sLng, h);
        return (int) w[0] + " m x " + (int) h[0] + " m";
    }

    static Fragment editor(MainActivity main) throws Exception {
        Fragment zones = ZonesTest.openZones(main);
        ZonesTest.tab(zones, 0);
        ZonesTest.menu(main, R.id.add);
        return top(main);
    }

    /** Job 25: a place found by address, a zone drawn there with its sizes and name, created and linked; edited, it keeps its sides. */
    @Test
    public void zoneEditor() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        Fragment f = editor(main);
        GoogleMap map = map(f);
        f.getView().findViewById(R.id.addressET).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.seachET)).setText("madrid");
        RecyclerView list = search.findViewById(R.id.searchRV);
        Launcher.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Parque del Retiro, Plaza de la Independencia 7, Madrid, Spain", ((TextView) list.getChildAt(1).findViewById(R.id.locTV)).getText().toString());
        list.getChildAt(1).performClick();
        Launcher.until(() -> text(f, R.id.addressET).equals("Parque del Retiro,Plaza de la Independencia 7, Madrid, Spain"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("lat/lng: (40.4153,-3.6845) 15.0", map.getCameraPosition().target + " " + map.getCameraPosition().zoom);

        ((SeekBar) f.getView().findViewById(R.id.fenceWidthSlider)).setProgress(480);
        ((SeekBar) f.getView().findViewById(R.id.fenceHeightSlider)).setProgress(330);
        String drawn = text(f, R.id.fenceWidthValue) + " x " + text(f, R.id.fenceHeightValue);
        ((EditText) f.getView().findViewById(R.id.fenceNameFIeld)).setText("Park");
        f.getView().findViewById(R.id.linkCB).performClick();
        f.getView().findViewById(R.id.addzoneBT).performClick();
        Launcher.until(() -> !(top(main) instanceof FenceFragment));
        assertEquals(main.getString(R.string.zone_created_successfully) + ": "
                + main.getString(R.string.you_will_be_alerted_every_time_your_tracker_enters_or_exits_the_zone), ZonesTest.dialog(R.id.okBtn));
        assertEquals(drawn, sizes());

        Fragment linked = ZonesTest.tab(top(main), 0);
        ZonesTest.expect(linked, "Park");
        ZonesTest.row(linked, "Park").findViewById(R.id.editLL).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment edit = top(main);
        assertEquals("Park " + drawn, text(edit, R.id.fenceNameFIeld) + " " + text(edit, R.id.fenceWidthValue) + " x " + text(edit, R.id.fenceHeightValue));
        edit.getView().findViewById(R.id.addzoneBT).performClick();
        Launcher.until(() -> !(top(main) instanceof FenceFragment));
        assertEquals(main.getString(R.string.zone_update_successfully), ZonesTest.dialog(R.id.okBtn).split(":")[0]);
        String[] was = drawn.split("\\D+"), now = sizes().split("\\D+");
        for (int i = 0; i < 2; i++) assertEquals(Integer.parseInt(was[i]), Integer.parseInt(now[i]), Integer.parseInt(was[i]) / 100.0);
        ZonesTest.expect(ZonesTest.tab(top(main), 0), "Park");
    }

    /** The editor's refusals: no name, too small (the slider is pushed back), a name taken, a sixth zone linked to the tracker. */
    @Test
    public void editorRefusals() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        for (int i = 1; i <= 5; i++)
            ZonesTest.call("PUT", "/geozones/assign/" + ZonesTest.call("POST", "/geozones", ZonesTest.zone("Z" + i, 40.41, -3.71)).replaceAll(".*\"id\":(\\d+).*", "$1"), "[1001]");
        Fragment f = editor(main);
        assertEquals(5, map(f).getGroundOverlays().size());
        f.getView().findViewById(R.id.addzoneBT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.pls_enter_zone_name), ZonesTest.snack());
        ((SeekBar) f.getView().findViewById(R.id.fenceWidthSlider)).setProgress(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.fence_minimum_size), ZonesTest.snack());
        assertTrue(text(f, R.id.fenceWidthValue), Integer.parseInt(text(f, R.id.fenceWidthValue).split(" ")[0]) >= 300);
        ((EditText) f.getView().findViewById(R.id.fenceNameFIeld)).setText("Z3");
        f.getView().findViewById(R.id.addzoneBT).performClick();
        assertEquals(main.getString(R.string.dupicate_zone) + ": " + main.getString(R.string.a_zone_with_same_name), ZonesTest.dialog(R.id.okBtn));
        ((EditText) f.getView().findViewById(R.id.fenceNameFIeld)).setText("Z6");
        f.getView().findViewById(R.id.linkCB).performClick();
        f.getView().findViewById(R.id.addzoneBT).performClick();
        assertEquals(main.getString(R.string.limit_reached) + ": " + main.getString(R.string.limit_reached_description), ZonesTest.dialog(R.id.okBtn));
        assertTrue(top(main) instanceof Fragments.ZonesTabFragment);
        assertEquals(5, ZonesTest.call("GET", "/geozones", null).split("\"id\"").length - 1);
    }
}
