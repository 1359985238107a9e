package com.obvoza.tagandtrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nispok.snackbar.SnackbarManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import Fragments.NotificationsFragment;
import Fragments.countdown.HistoryDialogUtils;
import util.IconUtils;
import util.PrefStore;
import util.SphericalUtil;

/** Jobs 14-21: the map of trackers on the home screen, as the demo account (Car 1001, Keys 1002). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeMapTest.StreetGeocoder.class)
public class HomeMapTest extends HostedTest {

    /** The platform geocoder, fed: each point's address is "Street at lat,lng". */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.ROOT);
            address.setAddressLine(0, street(new LatLng(lat, lng)));
            return List.of(address);
        }
    }

    MainActivity main;
    View home;
    GoogleMap map;

    static String street(LatLng p) {
        return "Street at " + p.latitude + "," + p.longitude;
    }

    void open() throws Exception {
        Launcher.host();
        main = Launcher.logIn("demo@example.com", "Demo1234!");
        home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ((MapView) home.findViewById(R.id.mapView)).getMapAsync(m -> map = m);
        Launcher.until(() -> map != null && map.getMarkers().size() == 2);
    }

    /** A call to the stand-in server for the logged-in account (path after its id). */
    static String call(String method, String path, String body) throws Exception {
        PrefStore store = new PrefStore(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL(store.getString("urfPref") + "api/v3/accounts/"
                + store.getString("accountId") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", store.getString("access_token"));
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes());
        }
        return new String(c.getInputStream().readAllBytes());
    }

    /** Where the server has the tracker. */
    static LatLng at(String id) throws Exception {
        JsonObject l = JsonParser.parseString(call("GET", "/devices/" + id + "/location", null)).getAsJsonObject();
        return new LatLng(l.get("lat").getAsDouble(), l.get("lng").getAsDouble());
    }

    /**
     * Runs now, through WorkManager, the pending link of a live-refresh chain with its input: its
     * delay never passes here, as WorkManager checks it against the wall clock.
     */
    static void runNow(Class<? extends ListenableWorker> worker) throws Exception {
        WorkManagerImpl wm = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        WorkInfo info = wm.getWorkInfosByTag(worker.getName()).get().stream()
                .filter(i -> i.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
        Data input = CompletableFuture.supplyAsync(() -> wm.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()).input).get();
        wm.cancelWorkById(info.getId());
        OneTimeWorkRequest now = new OneTimeWorkRequest.Builder(worker).setInputData(input).build();
        wm.enqueue(now);
        Launcher.until(() -> {
            try {
                return wm.getWorkInfoById(now.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The type of the fix the tracker reported at p since the time given (s), or null. */
    static String type(String id, LatLng p, long since) throws Exception {
        String type = null;
        for (JsonElement e : JsonParser.parseString(call("GET", "/devices/" + id + "/history?from=" + since, null)).getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            if (p.equals(new LatLng(f.get("lat").getAsDouble(), f.get("lng").getAsDouble()))) type = f.get("type").getAsString();
        }
        return type;
    }

    /** The card's words for that fix. */
    String label(String id, LatLng p) throws Exception {
        String type = type(id, p, 0);
        return main.getString(type.equals("gps") ? R.string.gps : type.equals("wifi") ? R.string.wifi : R.string.locationBasedTriangulated);
    }

    Marker marker(String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String snackbar() {
        return SnackbarManager.getCurrentSnackbar() == null ? "" : SnackbarManager.getCurrentSnackbar().getText().toString();
    }

    /** Taps a drawer row and waits until what it asked for has come. */
    void row(int position) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = main.findViewById(R.id.deviceRecyclerView);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Launcher.until(Launcher::settled);
    }

    /** Opens the selected tracker's history dialog. */
    Dialog history() throws InterruptedException {
        home.findViewById(R.id.viewTrackerHistory).performClick();
        return Launcher.dialog(R.id.viewHistoryBtn);
    }

    void tap(String title) throws InterruptedException {
        map.performMarkerClick(marker(title));
        Launcher.until(Launcher::settled);
    }

    /** Each marker shows a fix its tracker reported since the time given (s), and the 1 km circles stand at the GSM ones alone. */
    void circlesAtGsmFixes(long since) throws Exception {
        List<LatLng> gsm = new ArrayList<>();
        for (String[] t : new String[][]{{"Car", "1001"}, {"Keys", "1002"}}) {
            String type = type(t[1], marker(t[0]).getPosition(), since);
            assertNotNull(t[0], type);
            if (type.equals("gsm")) gsm.add(marker(t[0]).getPosition());
        }
        List<LatLng> centres = new ArrayList<>();
        for (Circle c : map.getCircles()) {
            centres.add(c.getCenter());
            assertEquals(1000, c.getRadius(), 0);
        }
        assertEquals(gsm, centres);
    }

    /** Job 14 */
    @Test
    public void mapShowsTrackersGsmCirclesMapTypeAndMyPosition() throws Exception {
        open();
        circlesAtGsmFixes(System.currentTimeMillis() / 1000 - 60); // the load asks each tracker for a fix: its marker shows one reported just now

        home.findViewById(R.id.mapFFL).performClick();
        Launcher.tapInDialog(R.id.hybridFFL);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        home.findViewById(R.id.mapFFL).performClick();
        Launcher.tapInDialog(R.id.streetFFL);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home.findViewById(R.id.updateLocationFab).performClick();
        Launcher.until(() -> snackbar().equals("location : location services are off"));
        assertFalse(map.isMyLocationEnabled());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.findViewById(R.id.updateLocationFab).performClick();
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(40.0);
        me.setLongitude(-4.0);
        shadowOf(locations).simulateLocation(me);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(new LatLng(40.0, -4.0), map.getCameraPosition().target);
        assertEquals(18, map.getCameraPosition().zoom, 0);
    }

    /** Job 15: a marker tap gives the short card, then the details; a drawer row the details. */
    @Test
    public void markerAndDrawerRowSelectTracker() throws Exception {
        open();
        LatLng keys = marker("Keys").getPosition(), before = marker("Car").getPosition();
        tap("Keys");
        assertTrue(shown(R.id.briefDeviceDesc));
        assertEquals(1, map.getMarkers().size());
        assertEquals("Keys", text(R.id.deviceName));
        assertEquals(label("1002", keys), text(R.id.connectionTV));
        assertTrue(text(R.id.dateTV).startsWith(main.getString(R.string.last_update) + "1"));
        home.findViewById(R.id.viewDetailsLayout).performClick();
        assertTrue(shown(R.id.deviceDesc));
        assertFalse(shown(R.id.briefDeviceDesc));
        assertEquals(street(keys), text(R.id.addressTV));
        assertEquals("41%", text(R.id.battery_desc));
        assertEquals(R.drawable.ic_battery_two_bar, image(home, R.id.batteryIV));

        home.findViewById(R.id.closeTrackerDetBtn).performClick();
        runNow(util.MyWorker2.class); // Car reports a new fix while Keys is selected, and the 10 s refresh runs
        runNow(util.MyWorker.class);
        Launcher.mainController.pause().stop().restart().start().resume(); // back to the front: the trackers load again
        Launcher.until(Launcher::settled);
        row(0);
        assertTrue(shown(R.id.deviceDesc));
        assertEquals("Car", map.getMarkers().get(0).getTitle());
        LatLng car = map.getMarkers().get(0).getPosition(); // the marker, the camera and the card at a fix reported since
        assertNotEquals(before, car);
        assertEquals(car, map.getCameraPosition().target);
        assertEquals(street(car), text(R.id.addressTV));
        List<LatLng> centres = new ArrayList<>();
        for (Circle c : map.getCircles()) centres.add(c.getCenter());
        assertEquals(type("1001", car, 0).equals("gsm") ? List.of(car) : List.of(), centres);
        assertEquals("86%", text(R.id.battery_desc));
        assertEquals(R.drawable.ic_battery_four_bar, image(home, R.id.batteryIV));
        assertEquals("Car", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
    }

    /** Job 16 */
    @Test
    public void getLocationMovesMarkerAndCard() throws Exception {
        open();
        tap("Keys");
        home.findViewById(R.id.viewDetailsLayout).performClick();
        LatLng before = marker("Keys").getPosition();
        PrefStore store = new PrefStore(main);
        String token = store.getString("access_token");
        store.saveString("access_token", "Bearer expired");
        home.findViewById(R.id.updatedeviceL).performClick();
        Launcher.until(() -> snackbar().equals(main.getString(R.string.user_not_authorized)));
        store.saveString("access_token", token);
        home.findViewById(R.id.updatedeviceL).performClick();
        Launcher.until(() -> snackbar().equals(main.getString(R.string.location_update)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LatLng now = at("1002");
        assertNotEquals(before, now);
        assertEquals(now, marker("Keys").getPosition());
        assertEquals(now, map.getCameraPosition().target);
        assertEquals(street(now), text(R.id.addressTV));
        assertEquals(call("GET", "/devices/1002/location", null).contains("\"gsm\""), !map.getCircles().isEmpty());
    }

    /** Job 17: each tracker's share gives its own link; cancel shares nothing. */
    @Test
    public void shareOffersEachTrackersLink() throws Exception {
        open();
        List<String> links = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            row(i);
            for (int button : i == 0 ? new int[]{R.id.cancel_dialog, R.id.sharebtn} : new int[]{R.id.sharebtn}) {
                home.findViewById(R.id.rightFFL).performClick();
                Launcher.tapInDialog(R.id.shareFFL);
                Launcher.tapInDialog(button);
            }
            Launcher.until(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent share = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            links.add(share.getStringExtra(Intent.EXTRA_TEXT));
            assertNull(shadowOf(main).getNextStartedActivity()); // nothing from cancel
        }
        assertTrue(links.get(0).startsWith("https://test.share.example/#/public-map?token="));
        assertNotEquals(links.get(0), links.get(1));
    }

    /** Job 18 */
    @Test
    public void historyDrawsPathStopsArrowsAndLeaves() throws Exception {
        open();
        // A tracker and a kind of fix it has not reported in the last hour, as the server has them
        // now: each load of the home screen moves the trackers on along their tracks.
        long hour = System.currentTimeMillis() / 1000 - 3600;
        int tracker = -1, kind = 0;
        for (int i = 0; i < 2 && tracker < 0; i++) {
            for (int[] k : new int[][]{{R.id.gpsRB, 0}, {R.id.wifiRB, 2}}) {
                if (tracker < 0 && call("GET", "/devices/" + (1001 + i) + "/history?types=" + k[1] + "&from=" + hour, null).equals("[]")) {
                    tracker = i;
                    kind = k[0];
                }
            }
        }
        assertNotEquals("each tracker reported each kind of fix in the last hour", -1, tracker);
        row(tracker);
        Dialog dialog = history();
        dialog.findViewById(kind).performClick();
        ((Spinner) dialog.findViewById(R.id.timeSP)).setSelection(0); // last hour
        dialog.findViewById(R.id.viewHistoryBtn).performClick();
        Launcher.dialog(R.id.viewHistoryDesc); // no fix: the no-history dialog (the progress dialog may come between)
        assertFalse(dialog.isShowing());

        row(0);
        dialog = history();
        dialog.findViewById(R.id.g_wifiRB).performClick();
        ((Spinner) dialog.findViewById(R.id.timeSP)).setSelection(3); // last 24 hours
        dialog.findViewById(R.id.viewHistoryBtn).performClick();
        Launcher.until(() -> shown(R.id.historyDescL) && map.getMarkers().size() == 10);
        assertEquals("Car " + main.getString(R.string.history), text(R.id.hdeviceName));
        assertEquals(5, map.getPolylines().get(0).getPoints().size()); // GPS and Wi-Fi fixes, not the GSM one
        int[] icons = new int[3];
        Marker stop = null;
        for (Marker m : map.getMarkers()) {
            int icon = m.getIcon().getResourceId();
            icons[icon == R.drawable.stop_icon ? 0 : icon == R.mipmap.history_icon ? 1 : icon == R.drawable.ic_map_arrow ? 2 : 0] += icon == 0 ? 0 : 1;
            if (icon == R.drawable.stop_icon) stop = m;
        }
        assertArrayEquals(new int[]{3, 2, 4}, icons); // stops (next fix over 10 min later), points, arrows
        map.performMarkerClick(stop);
        assertTrue(shown(R.id.historyStop));
        assertEquals(street(stop.getPosition()), text(R.id.hAddressTv));
        assertTrue(text(R.id.hfromDate).compareTo(text(R.id.htoDate)) < 0);

        main.findViewById(R.id.mainLL).performClick();
        assertFalse(shown(R.id.historyDescL));
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(2, map.getMarkers().size());

        row(0); // again: the dialog's GPS is what is asked for
        dialog = history();
        assertTrue(((RadioButton) dialog.findViewById(R.id.gpsRB)).isChecked());
        dialog.findViewById(R.id.viewHistoryBtn).performClick();
        Launcher.until(() -> shown(R.id.historyDescL) && !map.getPolylines().isEmpty());
        assertEquals(4, map.getPolylines().get(0).getPoints().size()); // the Wi-Fi fix left out
    }

    /**
     * One live refresh with all trackers shown: each marker reaches its tracker's new fix, no
     * marker is added, and the circles are at the GSM fixes alone.
     */
    void refreshAll() throws Exception {
        runNow(util.MyWorker2.class); // the trackers report
        LatLng car = at("1001"), keys = at("1002");
        runNow(util.MyWorker.class);
        Launcher.until(() -> car.equals(marker("Car").getPosition()) && keys.equals(marker("Keys").getPosition()));
        assertEquals(2, map.getMarkers().size());
        circlesAtGsmFixes(0);
    }

    /** Job 19: the chains move the markers (also after history and after a selection); the network's return reloads. */
    @Test
    public void liveRefreshMovesMarkersAndNetworkReturnReloads() throws Exception {
        open();
        refreshAll();

        row(0);
        history().findViewById(R.id.viewHistoryBtn).performClick();
        Launcher.until(() -> shown(R.id.historyDescL));
        row(0); // leaves history for the tracker's card
        LatLng before = marker("Car").getPosition();
        runNow(util.MyWorker2.class);
        runNow(util.MyWorker.class);
        Launcher.until(() -> !before.equals(marker("Car").getPosition()));
        LatLng now = at("1001");
        assertEquals(now, marker("Car").getPosition());
        assertEquals(street(now), text(R.id.addressTV));
        String kind = label("1001", now);
        assertEquals(kind, text(R.id.connectionTV));
        assertEquals(kind.equals(main.getString(R.string.locationBasedTriangulated)), !map.getCircles().isEmpty());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(7);
        shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onLost(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.networkSnackbar.isShowing());
        String address = text(R.id.addressTV);
        Thread system = new Thread(() -> { // the system's thread, not the main one
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onAvailable(network);
        });
        system.start();
        system.join();
        Launcher.until(() -> { // the card follows the fix asked for again, 300 ms after it comes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !main.networkSnackbar.isShowing() && !address.equals(text(R.id.addressTV));
        });

        main.findViewById(R.id.mainLL).performClick(); // All trackers after the selection
        shadowOf(Looper.getMainLooper()).idle();
        refreshAll(); // Keys flips between GPS and GSM fixes: its circle goes and comes
        refreshAll();
    }

    /** Each live-refresh chain runs once, however often the screen loads, and a pause stops it. */
    @Test
    public void oneChainEachUntilPaused() throws Exception {
        open();
        assertEquals(List.of(1L, 1L), pending());
        Launcher.mainController.pause();
        assertEquals(List.of(0L, 0L), pending());
    }

    /** The links of the 10 s and 30 s chains waiting to run. */
    static List<Long> pending() throws Exception {
        WorkManagerImpl wm = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        List<Long> counts = new ArrayList<>();
        for (Class<?> worker : new Class<?>[]{util.MyWorker.class, util.MyWorker2.class}) {
            counts.add(wm.getWorkInfosByTag(worker.getName()).get().stream().filter(i -> i.getState() == WorkInfo.State.ENQUEUED).count());
        }
        return counts;
    }

    /** The history picker closes as the history is asked for; back closes a screen shown over the map, not the app. */
    @Test
    public void historyPickerAndHistoryFrameClose() throws Exception {
        open();
        boolean[] asked = {false};
        HistoryDialogUtils.showPicker(main, types -> { }, hours -> { }, () -> asked[0] = true, 24);
        Launcher.tapInDialog(R.id.viewHistoryBtn);
        assertTrue(asked[0]);
        assertNull(Launcher.shownDialog(R.id.viewHistoryBtn));
        main.gotoHistoryFragment(new androidx.fragment.app.Fragment());
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.history_frame).getVisibility());
    }

    /** Job 20: the selected tracker's zones, one given with its latitudes the wrong way round. */
    @Test
    public void zonesOfSelectedTrackerOnMap() throws Exception {
        open();
        for (String corners : new String[]{"40.43,\"lng\":-3.67},\"southwest\":{\"lat\":40.41,\"lng\":-3.69",
                "40.40,\"lng\":-3.60},\"southwest\":{\"lat\":40.45,\"lng\":-3.65"}) {
            String zone = call("POST", "/geozones", "{\"name\":\"Z\",\"preferences\":{\"vertices\":{\"northeast\":{\"lat\":" + corners + "}}}}");
            call("PUT", "/geozones/assign/" + JsonParser.parseString(zone).getAsJsonObject().get("id"), "[1001]");
        }
        row(0);
        Launcher.until(() -> map.getGroundOverlays().size() == 2);
        assertEquals("LatLngBounds{southwest=lat/lng: (40.41,-3.69), northeast=lat/lng: (40.43,-3.67)}",
                map.getGroundOverlays().get(0).getBounds().toString());
        assertEquals("LatLngBounds{southwest=lat/lng: (40.4,-3.65), northeast=lat/lng: (40.45,-3.6)}",
                map.getGroundOverlays().get(1).getBounds().toString());
        row(1);
        assertEquals("Keys", map.getMarkers().get(0).getTitle());
        assertEquals(1, map.getMarkers().size());
        assertTrue(map.getGroundOverlays().isEmpty()); // Keys has none
    }

    /** Job 21: the dot tells of the unread SOS; the icon opens the list and the SOS is read. */
    @Test
    public void notificationsIconShowsSosDotAndOpensList() throws Exception {
        open();
        Launcher.until(() -> main.findViewById(R.id.notification_redV).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.notificationIV).performClick();
        Launcher.until(Launcher::settled);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationsFragment);
        main.onBackPressed();
        Launcher.until(Launcher::settled);
        assertFalse(call("GET", "/events?read_status=unread", null).contains("SOS"));
        assertEquals(View.GONE, main.findViewById(R.id.notification_redV).getVisibility()); // menu built again
    }

    /** A tracker keeps its colour from load to load, on the map and in the drawer, the first colour too. */
    @Test
    public void markerColoursKeptPerTracker() throws Exception {
        new PrefStore(RuntimeEnvironment.getApplication()).setInt("deviceMarkerId1001", 0); // yellow, drawn before
        open();
        RecyclerView rows = main.findViewById(R.id.deviceRecyclerView);
        int keys = image(rows.findViewHolderForAdapterPosition(1).itemView, R.id.deviceImage);
        main.drawerLayout.openDrawer(GravityCompat.START, false); // the drawer loads the trackers again
        Launcher.until(() -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 && Launcher.settled());
        assertEquals(R.mipmap.yellow, image(rows.findViewHolderForAdapterPosition(0).itemView, R.id.deviceImage));
        assertEquals(keys, image(rows.findViewHolderForAdapterPosition(1).itemView, R.id.deviceImage));
        tap("Car");
        assertEquals(R.mipmap.yellow, image(home, R.id.deviceImage));
    }

    /** The history dialog's ranges: labels, the 24 h default, the range asked for. */
    @Test
    public void historyRanges() throws Exception {
        open();
        row(0);
        Dialog dialog = history();
        Spinner spinner = dialog.findViewById(R.id.timeSP);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            labels.add(((TextView) spinner.getAdapter().getDropDownView(i, null, spinner).findViewById(R.id.textView)).getText().toString());
        }
        assertEquals(List.of("Last hour", "Last 6 hours", "Last 12 hours", "Last 24 hours", "Last 2 days", "Last 3 days", "Last week"), labels);
        assertEquals(3, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.viewHistoryBtn).performClick();
        Launcher.until(() -> shown(R.id.historyDescL));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        assertEquals(6 * 3600000, format.parse(text(R.id.toDate)).getTime() - format.parse(text(R.id.fromDate)).getTime());
    }

    /** Battery bars by charge; distance and heading between fixes (arrows point along the path). */
    @Test
    public void batteryBandsDistanceAndHeading() {
        int[] bars = {R.drawable.ic_battery_one_bar, R.drawable.ic_battery_two_bar, R.drawable.ic_battery_three_bar, R.drawable.ic_battery_four_bar};
        for (int charge : new int[]{0, 25, 26, 50, 51, 75, 76, 100}) {
            assertEquals("charge " + charge, bars[Math.max(0, charge - 1) / 25], IconUtils.getBatteryIcon(charge));
        }

        Model.UserLatLng madrid = new Model.UserLatLng(40.4168, -3.7038);
        assertEquals(505_444, SphericalUtil.computeDistanceBetween(madrid, new Model.UserLatLng(41.3851, 2.1734)), 1);
        assertEquals(0, SphericalUtil.computeDistanceBetween(madrid, madrid), 0);
        assertEquals(111_195, SphericalUtil.computeDistanceBetween(new Model.UserLatLng(0, 0), new Model.UserLatLng(1, 0)), 1);
        double[][] to = {{41, -3.7038, 0}, {40.4168, -3, 90}, {40, -3.7038, -180}, {40.4168, -4, -90}}; // N, E, S, W
        for (double[] t : to) assertEquals(t[2], SphericalUtil.computeHeading(madrid, new Model.UserLatLng(t[0], t[1])), 0.5);
    }
}
