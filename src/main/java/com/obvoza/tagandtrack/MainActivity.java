/*
 * Hosts the signed-in tracker dashboard: it sends a launch to the login screen, to first-account
 * setup or to the home map, and swaps fragments in content_frame, with history_frame used as an
 * overlay on top of it. Opening the navigation drawer fetches the account's devices and then their
 * latest locations, and getActiveDevicesLocation merges the two lists into the shared mDashboard
 * before setDeviceList shows them. Fragments call the public toolbar methods to set the title and
 * icon, and to choose whether the navigation button opens the drawer or goes back. gotoHome and
 * onClick pass device selection on to the HomeFragment in content_frame.
 */
package com.obvoza.tagandtrack;

import Adapters.DeviceListAdapter;
import Adapters.DrawerItemCustomAdapter;

import Base.BaseActivity;

import Fragments.AboutFragment;
import Fragments.AddTrackerFragment;
import Fragments.HelpFragment;
import Fragments.HomeFragment;
import Fragments.LegalAndPrivacy;
import Fragments.MyAcountFragment;

import Model.Dashboard;
import Model.DataModel;
import Model.Descendants;
import Model.Device;
import Model.Locations;
import Model.User;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lokalise.sdk.Lokalise;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.SpacesItemDecoration;

/**
 * Also acts as the click listener for the drawer header views, through the onClick override below.
 */
public class MainActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, BaseActivity.PermissionCallback {

    DrawerLayout drawerLayout;
    /**
     * Drawer titles read from resources, indexed by the same positions that onItemClick switches
     * on, so the array needs at least five entries.
     */
    private String[] mNavigationDrawerItemTitles;
    private RecyclerView mDrawerList;
    /**
     * Shared by every toolbar method below, which swap its indicator icon and navigation click
     * listener to switch the button between opening the drawer and going back.
     */
    ActionBarDrawerToggle toggle;
    ImageView profileIV;
    private TextView titleText;
    private Toolbar toolbar;
    /**
     * Six marker-to-background pairs, kept in insertion order so that index i of keySet() and
     * index i of values() always belong to the same pair.
     */
    LinkedHashMap<Integer, Integer> randomImages;
    /**
     * history_frame overlays content_frame; onBackPressed and gotoFragment hide it, and
     * gotoHistoryFragment shows it.
     */
    FrameLayout history_frame, content_frame;
    LinearLayout addTrackerLayout;
    private NestedScrollView drawerPane;
    CardView viewTrackerlayout;
    RecyclerView recyclerView;
    /**
     * Filled by getDeviceList and completed by getActiveDevicesLocation; it stays null until the
     * first device list arrives, so readers check it for null.
     */
    private Dashboard mDashboard;
    DeviceListAdapter deviceListAdapter;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // All setup, including the redirect to login, happens in init after the layout is set,
        // because init looks up views from activity_main.
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        // The locale is applied before any string resource is read below, so the titles and drawer
        // labels come from the stored language.
        Lokalise.setLocale(store.getLang());
        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
        toolbar = findViewById(R.id.toolbar);
        titleText = toolbar.findViewById(R.id.title_text);
        profileIV = toolbar.findViewById(R.id.profileIV);
        ImageView closeButton = toolbar.findViewById(R.id.closeBtn);
        titleText.setText(getString(R.string.all_tracker_title));
        closeButton.setVisibility(View.GONE);
        setupToolbar();

        drawerLayout = findViewById(R.id.drawer);
        // The device list is refreshed on every drawer opening, but only once an account id has
        // been stored by getUserDetails.
        toggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (store.getString("accountId") != null) {
                    getDeviceList(store.getString("accountId"));
                }
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Syncs the hamburger indicator with the drawer's current open or closed state right after
        // the listener is attached.
        toggle.syncState();
        mDrawerList = findViewById(R.id.left_drawer);
        LinearLayout mainLL = findViewById(R.id.mainLL);
        content_frame = findViewById(R.id.content_frame);
        history_frame = findViewById(R.id.history_frame);
        drawerPane = findViewById(R.id.left_drawer1);
        addTrackerLayout = findViewById(R.id.addTrackerLayout_nav_header);
        viewTrackerlayout = findViewById(R.id.viewTrackerlayout);
        recyclerView = findViewById(R.id.deviceRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._8sdp);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        // The marker pairs must exist before any device list response arrives, because
        // getDeviceList indexes into randomImages.
        createRandomMarkerImages();
        addTrackerLayout.setOnClickListener(this);
        mainLL.setOnClickListener(this);
        setDrawerItems();
        // Without a stored access token, the activity opens LoginScreen and finishes, so none of
        // the logged-in setup runs.
        if (store.getString("access_token") != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                new CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/JaneDoe/Pictures", "android.intent.action.CREATE_DOCUMENT");
            } else {
                new CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/JaneDoe/Pictures", "android.intent.action.CREATE_DOCUMENT");
            }
            CroperinoFileUtil.setupDirectory(this);
            setNotificationToken(true);
            // "isCreated" marks a new account: its details are fetched first and the add-tracker
            // screen is shown; otherwise the home map opens directly.
            if (store.getBoolean("isCreated")) {
                getUserDetails();
            } else {
                setOnClickListners();
            }
        } else {
            startActivity(new Intent(MainActivity.this, LoginScreen.class));
            finish();
        }
    }

    /**
     * Fetches the user with the stored token. On 200 it stores the account id as a string and
     * clears "isCreated", so the next launch goes straight to home, then opens AddTrackerFragment.
     * A 200 with an empty body changes nothing.
     */
    private void getUserDetails() {
        startProgressDialog();
        retrofitClient.getUserDetails(store.getString("access_token", null)).enqueue(new Callback<User>() {
            @Override

            public void onResponse(Call<User> call, Response<User> response) {
                hideLoading();
                switch (response.code()) {
                    case 200:
                        if (response.body() != null) {
                            store.saveString("accountId", String.valueOf(response.body().getAccount_id()));
                            store.setBoolean("isCreated", false);
                            gotoFragment(new AddTrackerFragment());
                        }
                        break;
                    case 401:
                        // An unauthorised token shows a message and calls
                        // setNotificationToken(false), the same call the logout button makes.
                        showSnackBar(MainActivity.this.getString(R.string.user_not_authorized));
                        setNotificationToken(false);
                        break;
                    default:
                        stopProgressDialog();
                        break;
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                stopProgressDialog();
                // On a network failure the snackbar's retry action reruns this whole method,
                // including the progress dialog.
                serverSnackBar(MainActivity.this.getString(R.string.server_error), MainActivity.this.getString(R.string.retry), snackbar -> getUserDetails());
            }
        });

    }

    private void createRandomMarkerImages() {
        randomImages = new LinkedHashMap<>();
        randomImages.put(R.mipmap.yellow_marker, R.mipmap.yellow);
        randomImages.put(R.mipmap.green_marker, R.mipmap.green);
        randomImages.put(R.mipmap.purple_marker, R.mipmap.purple);
        randomImages.put(R.mipmap.sea_green_marker, R.mipmap.sea_green);
        randomImages.put(R.mipmap.orange_marker, R.mipmap.orange);
        randomImages.put(R.mipmap.violet_marker, R.mipmap.violet);
    }


    /**
     * The toolbar's own title and subtitle are blanked because the title is shown in the custom
     * titleText view instead.
     */
    public void setupToolbar() {
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
    }

    @Override
    protected void initUI() {

    }

    private void setDrawerItems() {
        mDrawerList.setLayoutManager(new LinearLayoutManager(this));
        // The order of these five entries must match the cases in onItemClick: 0 account, 1 help,
        // 2 legal, 3 about, 4 logout.
        DataModel[] drawerItem = new DataModel[5];
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawerItem[0] = new DataModel(R.drawable.ic_user, getString(R.string.account));
        drawerItem[1] = new DataModel(R.drawable.ic_help, getString(R.string.help_title));
        drawerItem[2] = new DataModel(R.drawable.ic_legal, getString(R.string.legal_privacy));
        drawerItem[3] = new DataModel(R.drawable.ic_about, getString(R.string.about_title));
        drawerItem[4] = new DataModel(R.drawable.ic_log_out, getString(R.string.logout_btn_text));
        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(MainActivity.this, drawerItem);
        mDrawerList.setAdapter(adapter);
    }

    @Override
    public void permGranted() {

    }

    @Override
    public void permDenied() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Activity results are forwarded to the fragment currently in content_frame, so that fragment
     * receives results for requests it depends on; a fragment in history_frame is not forwarded
     * anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }

    }

    private void setOnClickListners() {
        addTrackerLayout.setOnClickListener(this);
        gotoHomeFragment();
    }

    /**
     * Replaces content_frame without adding a back-stack entry, so onBackPressed treats
     * HomeFragment as the screen from which back exits.
     */
    private void gotoHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.content_frame, homeFragment).commit();
    }

    /**
     * Called with a drawer row position. Positions 0 to 3 replace content_frame and position 4
     * only opens the logout dialog. Every position then sets the activity title from the drawer
     * array and closes the drawer.
     */
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                gotoFragment(new MyAcountFragment());
                break;
            case 1:
                gotoFragment(new HelpFragment());
                break;
            case 2:
                gotoFragment(new LegalAndPrivacy());
                break;
            case 3:
                gotoFragment(new AboutFragment());
                break;
            case 4:
                logoutDialog();
                break;

        }
        setTitle(mNavigationDrawerItemTitles[position]);
        drawerLayout.closeDrawer(drawerPane);
    }

    /**
     * Does nothing if either the token or the account id is missing. On 200 it resets every
     * device's is_active to -1, meaning no location yet, then chains to getActiveDevicesLocation.
     * The loading indicator is hidden there, not here.
     */
    public void getDeviceList(String account_id) {
        String access_token = store.getString("access_token", null);
        if (access_token != null && account_id != null) {
            retrofitClient.getDeviceList(access_token, account_id).enqueue(new Callback<Descendants>() {
                @Override
                public void onResponse(Call<Descendants> call, Response<Descendants> response) {
                    switch (response.code()) {
                        case 200:
                            if (response.body() != null) {
                                mDashboard = new Dashboard();
                                mDashboard.setDevices(response.body().getDevices());
                                for (int i = 0; response.body().getDevices().size() > i; i++) {
                                    Device mDevice = mDashboard.getDevices().get(i);
                                    // -1 stays on any device that getActiveDevicesLocation finds
                                    // no matching location for, which tells it apart from 0,
                                    // inactive, and 1, active.
                                    mDevice.setIs_active(-1);
                                    if (response.body().getDevices().get(i).getIcon_url() == null) {
                                        // Devices without an icon keep a randomly chosen marker/background pair
                                        int markerIndex = store.getInt("deviceMarkerId" + mDevice.getDeviceId(), -1);
                                        List<Integer> markerKeys = new ArrayList<>(randomImages.keySet());
                                        // With no stored index, a new index in 0..5 is drawn and
                                        // saved under the device's key.
                                        if (markerIndex == -1) {
                                            markerIndex = new Random().nextInt(markerKeys.size());
                                            store.setInt("deviceMarkerId" + mDevice.getDeviceId(), markerIndex);
                                        }
                                        // The stored index keeps a device's colour stable across
                                        // refreshes. For example, index 2 always gives the purple
                                        // marker and purple background, and changing the order or
                                        // number of pairs in createRandomMarkerImages changes
                                        // which colours stored indexes mean.
                                        mDevice.setMarker_image(markerKeys.get(markerIndex));

                                        // Only devices without an icon URL reach this step. An
                                        // empty or null name falls back to the device ID.
                                        if(mDevice.getDeviceName() == null || mDevice.getDeviceName().isEmpty()){
                                            mDevice.setDeviceName(mDevice.getDeviceId());
                                        }

                                        List<Integer> bgImageValues = new ArrayList<>(randomImages.values());
                                        // The same index is used into values(), so the background
                                        // matches the chosen marker because randomImages keeps
                                        // insertion order.
                                        mDevice.setBg_image(bgImageValues.get(markerIndex));
                                    }
                                }
                                getActiveDevicesLocation(account_id);
                            }
                            break;
                        case 401:
                            hideLoading();
                            setNotificationToken(false);
                            showSnackBar(MainActivity.this.getString(R.string.user_not_authorized));
                            break;
                    }
                }

                @Override
                public void onFailure(Call<Descendants> call, Throwable t) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Fetches latest locations and merges them with mDashboard's devices by comparing device ids.
     * This is a nested loop over every device and every location, so if two locations share a
     * device id, the later one's values win.
     */
    private void getActiveDevicesLocation(String account_id) {
        String access_token = store.getString("access_token", null);
        retrofitClient.getActiveDeviceLocation(access_token, account_id, "20", "1", 1).enqueue(new Callback<List<Locations>>() {
            @Override
            public void onResponse(Call<List<Locations>> call, Response<List<Locations>> response) {
                hideLoading();
                switch (response.code()) {
                    case 200:
                        if (response.body() != null) {
                            mDashboard.setLocations(response.body());
                            for (int i = 0; i < mDashboard.getDevices().size(); i++) {
                                for (int j = 0; j < mDashboard.getLocations().size(); j++) {
                                    if (mDashboard.getDevices().get(i).getDeviceId().equals(mDashboard.getLocations().get(j).getDevice_id())) {
                                        // A null comm_stat counts as inactive (0), the same as
                                        // false.
                                        if (mDashboard.getLocations().get(j).getComm_stat() != null && mDashboard.getLocations().get(j).getComm_stat()) {
                                            mDashboard.getDevices().get(i).setIs_active(1);
                                        } else {
                                            mDashboard.getDevices().get(i).setIs_active(0);
                                        }
                                        // The location time is in seconds and is turned into
                                        // milliseconds for getDate. For example, 90 becomes 90000
                                        // ms. intValue() truncates any fractional seconds first.
                                        mDashboard.getDevices().get(i).setDate(getDate(mDashboard.getLocations().get(j).getTime().intValue() * 1000L, "dd/MM/yyyy HH:mm"));
                                        mDashboard.getDevices().get(i).setLat(mDashboard.getLocations().get(j).getLat());
                                        mDashboard.getDevices().get(i).setLng(mDashboard.getLocations().get(j).getLng());
                                        mDashboard.getDevices().get(i).setBattery(mDashboard.getLocations().get(j).getBattery());
                                        mDashboard.getDevices().get(i).setType(mDashboard.getLocations().get(j).getType());
                                        // Records the index j of the matching location on the
                                        // device, tying the device to its entry in mDashboard's
                                        // location list.
                                        mDashboard.getDevices().get(i).setClickCount(j);
                                        // Copies device name, IMEI, background, marker and icon
                                        // URL onto the location, so the setCrossToolbarLoc methods
                                        // can draw a location without looking up its device.
                                        mDashboard.getLocations().get(j).setDevice_name(mDashboard.getDevices().get(i).getDeviceName());
                                        mDashboard.getLocations().get(j).setDevice_imei(mDashboard.getDevices().get(i).getDeviceImei());
                                        mDashboard.getLocations().get(j).setBgImage(mDashboard.getDevices().get(i).getBg_image());
                                        mDashboard.getLocations().get(j).setMarker(mDashboard.getDevices().get(i).getMarker_image());
                                        mDashboard.getLocations().get(j).setMarker_image(mDashboard.getDevices().get(i).getIcon_url());
                                    }
                                }
                            }
                            // Runs only after the merge, so the adapter receives devices that
                            // already carry status, date, position and battery.
                            setDeviceList(mDashboard);
                        }
                        break;
                    case 401:
                        hideLoading();
                        setNotificationToken(false);
                        showToast(MainActivity.this.getString(R.string.user_not_authorized));
                        break;
                }
            }

            @Override
            public void onFailure(Call<List<Locations>> call, Throwable t) {
                hideLoading();
            }
        });
    }

    /**
     * Builds a new adapter each time rather than updating the old one. An empty device list hides
     * both the list and the card around it.
     */
    public void setDeviceList(Dashboard mDashboard) {
        if (mDashboard.getDevices().size() > 0) {
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (viewTrackerlayout.getVisibility() == View.GONE) {
                viewTrackerlayout.setVisibility(View.VISIBLE);
            }
            deviceListAdapter = new DeviceListAdapter(MainActivity.this, mDashboard.getDevices());
            recyclerView.setAdapter(deviceListAdapter);
            deviceListAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            viewTrackerlayout.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the history overlay first, so that it does not stay on top of the new content_frame
     * screen.
     */
    private void gotoFragment(Fragment fragment) {
        history_frame.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Shows the overlay before replacing it, so the fragment is visible over content_frame until
     * back or gotoFragment hides it again.
     */
    public void gotoHistoryFragment(Fragment fragment) {
        history_frame.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.history_frame, fragment).commit();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Re-syncs the drawer indicator after the restore, in the same way onConfigurationChanged
        // does after a configuration change.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.syncState();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        Fragment shownOverIt = fm.findFragmentById(R.id.history_frame);
        // Back closes a screen shown in history_frame over content_frame. Back on the home screen
        // leaves the app. Otherwise a back-stack entry is popped if one exists. The transactions
        // in this class add no entries, so with an empty stack the home screen is rebuilt.
        if (history_frame.getVisibility() == View.VISIBLE && shownOverIt != null) {
            history_frame.setVisibility(View.GONE);
            fm.beginTransaction().remove(shownOverIt).commit();
        } else if (fragment instanceof HomeFragment) {
            exitFromApp();
        } else if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            gotoHomeFragment();
        }
    }

    /**
     * An empty title hides the whole toolbar. A non-root title locks the drawer and shows a back
     * chevron that calls onBackPressed. A root title unlocks the drawer and shows a menu icon that
     * opens it and hides the keyboard.
     */
    public void setTitleToolBar(String title, boolean isRoot) {
        titleText.setText(title);
        profileIV.setVisibility(View.GONE);
        titleText.setTextColor(getResources().getColor(R.color.White));

        if (title.equals("")) {
            toolbar.setVisibility(View.GONE);
        } else if (!isRoot) {
            toolbar.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toggle.setDrawerIndicatorEnabled(false);
            toggle.setDrawerIndicatorEnabled(false);
            toggle.setHomeAsUpIndicator(R.drawable.ic_chevron_left_white_24dp);
            toggle.setToolbarNavigationClickListener(view -> onBackPressed());
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(false);
            toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
            toggle.setToolbarNavigationClickListener(view -> {
                drawerLayout.openDrawer(GravityCompat.START);
                hideSoftKeyboard();
            });
        }
        // Removes the gap between the navigation icon and the title view.
        toolbar.setContentInsetStartWithNavigation(0);
    }

    @Override
    public void onClick(View view) {
        // The base handling runs first; closeDrawer is always called at the end, whichever view
        // was clicked.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.addTrackerLayout_nav_header:
                gotoFragment(new AddTrackerFragment());
                break;

            case R.id.mainLL:
                setTitleToolBar(getString(R.string.all_tracker_title), true);
                if (mDashboard != null) {
                    mDashboard.setSelectedDeviceId(null);
                }
                // Resetting to all trackers clears the selected device, removes any history drawn
                // on the map when "isHistoryAvailable" is set, then redraws every marker. From
                // another screen the home screen is opened, which shows every tracker.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                HomeFragment homeFragment = shown instanceof HomeFragment ? (HomeFragment) shown : null;
                if (homeFragment != null) {
                    if (store.getBoolean("isHistoryAvailable", false)) {
                        homeFragment.clearMapFromShownHistory();
                    }
                    homeFragment.showMarkers();
                } else {
                    gotoHomeFragment();
                }
                break;
        }
        closeDrawer();
    }

    /**
     * Builds a custom logout dialog 90% of the screen width; for example, 1080 px gives 972 px.
     * The buttons are looked up after show(). Cancel only dismisses, and logout dismisses and then
     * calls setNotificationToken(false).
     */
    private void logoutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int width = (int) (deviceWidth * 0.9);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        Button logout = dialog.findViewById(R.id.logout_btn);
        Button cancel = dialog.findViewById(R.id.cancel_logout_dialog);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setNotificationToken(false);
            }
        });
    }

    /**
     * Closes only the start drawer, and only when it is open.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Shows a device in the toolbar. It loads the remote icon when the device has one, otherwise
     * it uses its assigned background image, and the title falls back to the device id when the
     * name is empty. The drawer is locked against gestures, but the menu button still opens it
     * through openDrawer.
     */
    public void setCrossToolbar(Device mDevice) {
        toolbar.setVisibility(View.VISIBLE);
        profileIV.setVisibility(View.VISIBLE);
        if (mDevice.getIcon_url() != null) {
            Picasso.get().load(mDevice.getIcon_url()).into(profileIV);
        } else {
            profileIV.setImageResource(mDevice.getBg_image());
        }
        if (mDevice.getDeviceName() != null && !mDevice.getDeviceName().equals("")) {
            titleText.setText(mDevice.getDeviceName());
        } else {
            titleText.setText(mDevice.getDeviceId());
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(view -> {
            drawerLayout.openDrawer(GravityCompat.START);
            hideSoftKeyboard();
        });
    }

    /**
     * The device comes from the caller; the home screen's map is updated only through
     * HomeFragment.showDeviceDesc.
     */
    public void gotoHome(Device mDevice) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        HomeFragment homeFragment = shown instanceof HomeFragment ? (HomeFragment) shown : null;
        // Nothing happens unless the home screen is in content_frame and a device is given. The
        // selection is recorded on the dashboard before the device description is shown.
        if (homeFragment != null && mDevice != null) {
            if (mDashboard != null) {
                mDashboard.setSelectedDeviceId(mDevice.getDeviceId());
            }
            homeFragment.showDeviceDesc(mDevice);
        }
    }

    /**
     * Same as setCrossToolbar but for a location. It prefers the background image copied from the
     * device during the merge and otherwise loads marker_image, which holds the device's icon URL.
     */
    public void setCrossToolbarLoc(Locations mLocation) {
        profileIV.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        if (mLocation.getBgImage() != null) {
            profileIV.setImageResource(mLocation.getBgImage());
        } else {
            Picasso.get().load(mLocation.getMarker_image()).into(profileIV);
        }
        if (mLocation.getDevice_name() != null && !mLocation.getDevice_name().equals("")) {
            titleText.setText(mLocation.getDevice_name());
        } else {
            titleText.setText(mLocation.getDevice_id());
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(view -> {
            drawerLayout.openDrawer(GravityCompat.START);
            hideSoftKeyboard();
        });
    }

    /**
     * Same image and title rules as setCrossToolbarLoc, but the navigation button shows a close
     * icon and calls onBackPressed instead of opening the drawer.
     */
    public void setCrossToolbarLocBack(Locations mLocation) {
        profileIV.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        if (mLocation.getBgImage() != null) {
            profileIV.setImageResource(mLocation.getBgImage());
        } else {
            Picasso.get().load(mLocation.getMarker_image()).into(profileIV);
        }
        if (mLocation.getDevice_name() != null && !mLocation.getDevice_name().equals("")) {
            titleText.setText(mLocation.getDevice_name());
        } else {
            titleText.setText(mLocation.getDevice_id());
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setDrawerIndicatorEnabled(false);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_close);
        toggle.setToolbarNavigationClickListener(view -> onBackPressed());
    }

    /**
     * Shows a plain text title with no device image, locks the drawer and makes the close button
     * call onBackPressed.
     */
    public void setCrossTitleToolBar(String title, boolean isRoot) {
        profileIV.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        titleText.setText(title);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setDrawerIndicatorEnabled(false);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_close);
        toggle.setToolbarNavigationClickListener(view -> onBackPressed());
    }

    /**
     * Removes the toolbar's navigation icon directly, leaving the toggle's listener and lock mode
     * as they were.
     */
    public void hideToolbarIcon() {
        toolbar.setNavigationIcon(null);
    }
}
