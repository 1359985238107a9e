/*
 * Robolectric tests that drive the account screens the way a user does, against a server the tests
 * host through Launcher.host. They cover start-up, log in, sign up with code verification,
 * password reset, log out, the drawer, session limits and the form and server checks. Static
 * helpers chain the flows: signUp walks the sign-up screens, next picks up each started activity,
 * startReset leaves a mailed code in the server's outbox, and startApp reports which screen
 * SplashScreen starts. Launcher.until waits for asynchronous answers before a check, and the
 * outbox supplies the codes that verification and reset type in.
 */
package com.obvoza.tagandtrack;

import static com.obvoza.tagandtrack.AddTrackerTest.idle;
import static com.obvoza.tagandtrack.DrawerJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import Fragments.AboutFragment;
import Fragments.AddTrackerFragment;
import Fragments.HelpFragment;
import Fragments.HomeFragment;
import Fragments.LegalAndPrivacy;
import Fragments.MyAcountFragment;
import server.ApiServer;

/** Jobs 1-7: start, log in, sign up, verify, forgot password, log out, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends HostedTest {

    /**
     * A second account for tests that need other trackers and settings; its tracker ids 1003 and
     * 1004 map to the names the drawer shows, Bag and Bike.
     */
    static final String ANN = "{\"username\":\"ann@example.com\",\"password\":\"Annpass12\",\"phone\":\"+34600000001\","
            + "\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"language\":\"en\",\"country\":\"es\","
            + "\"trackers\":{\"1003\":\"Bag\",\"1004\":\"Bike\"}}";

    /**
     * setText fires the field's text watchers, so checks that run as the user types run here too.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Looks the view up in either an activity or a dialog; any other object fails the cast.
     */
    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Starts the app with the session kept and returns the screen SplashScreen opens. */
    static String startApp() throws Exception {
        // setup runs create, start and resume, so SplashScreen's start-up decision runs.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The next screen need not start at once, so its start is polled for.
        Launcher.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes the intent from the queue; the short class name
        // comes out as ".MainActivity" or ".LoginScreen".
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    static List<String> drawerRows(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.deviceRecyclerView);
        // Both accounts used here have two trackers, so waiting for two rows also waits for the
        // list to load.
        Launcher.until(() -> list.getChildCount() == 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes "name | status", e.g. "Bike | Not connected".
            rows.add(((TextView) row.findViewById(R.id.deviceName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.lastUpdateTV)).getText());
        }
        return rows;
    }

    /** The screen shown, once it has loaded (the app's calls ended and their answers run). */
    static Fragment content(MainActivity main) throws Exception {
        // Settling first makes the fragment looked up the one the last answer put in place.
        Launcher.until(Launcher::settled);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Once the form has loaded (its countries come), taps the calling code and returns its picker. */
    static Dialog codes(CreateAccountScreen form) throws Exception {
        Launcher.until(Launcher::settled);
        // A click on the calling-code field opens the picker, and dialog returns the shown dialog
        // that holds the country list.
        form.findViewById(R.id.ccp).performClick();
        return Launcher.dialog(R.id.countryRV);
    }

    /** Login → Terms → Privacy → Create account, calling code picked by search, form sent. */
    static VerifyDevice signUp() throws Exception {
        // Each screen's button starts the next activity, and next builds that activity from the
        // intent.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.create_account_btn).performClick();
        TermsScreen terms = next(login, TermsScreen.class);
        terms.findViewById(R.id.iacceptBtn).performClick();
        PrivacyPolicyScreens privacy = next(terms, PrivacyPolicyScreens.class);
        privacy.findViewById(R.id.iacceptBtn).performClick();
        CreateAccountScreen form = next(privacy, CreateAccountScreen.class);
        Dialog picker = codes(form);
        RecyclerView countries = picker.findViewById(R.id.countryRV);
        assertEquals(4, countries.getAdapter().getItemCount()); // the one without a calling code left out
        ((EditText) picker.findViewById(R.id.searchET)).setText("spa");
        Launcher.until(() -> countries.getAdapter().getItemCount() == 1);
        assertEquals("Spain", ((TextView) countries.getChildAt(0).findViewById(R.id.nameTV)).getText().toString());
        countries.getChildAt(0).performClick();
        // Picking a country closes the picker and writes its calling code into the form as
        // "(+34)".
        assertFalse(picker.isShowing());
        assertEquals("(+34)", text(form, R.id.countryTV));
        type(form, R.id.firstname_register, "Eve");
        type(form, R.id.lastname_register, "Stone");
        type(form, R.id.email_register, "eve@example.com");
        type(form, R.id.confirm_email_register, "eve@example.com");
        type(form, R.id.password_register, "Evepass12");
        type(form, R.id.confirm_password_register, "Evepass12");
        // The number is typed without its calling code, which comes from the picker.
        type(form, R.id.phone_register, "611222333");
        form.findViewById(R.id.next_step_btn).performClick();
        // Sending the form goes to the server, so the start of VerifyDevice is awaited rather than
        // checked at once.
        Launcher.until(() -> shadowOf(form).peekNextStartedActivity() != null);
        return next(form, VerifyDevice.class);
    }

    /** Job 1: with a fresh login the app opens on the main screen. */
    @Test
    public void startWithAFreshSessionOpensMain() throws Exception {
        Launcher.host();
        // Logging in stores a session; drawerRows waits for the main screen to finish loading
        // before SplashScreen is started again and checked.
        drawerRows(Launcher.logIn("demo@example.com", "Demo1234!"));
        assertEquals(".MainActivity", startApp());
    }

    /** Job 2: two accounts each see their own trackers, in their own language; an empty field and a wrong password are refused. */
    @Test
    public void logInShowsEachAccountsOwnTrackers() throws Exception {
        // The second account is added with its language switched to Spanish, so the title can show
        // that it follows the account's language.
        Launcher.host().addAccount(ANN.replace("\"language\":\"en\"", "\"language\":\"es\""));
        assertEquals(List.of("Car", "Keys"), names(Launcher.logIn("demo@example.com", "Demo1234!")));
        MainActivity ann = Launcher.logIn("ann@example.com", "Annpass12");
        assertEquals(List.of("Bag", "Bike"), names(ann));
        assertEquals("Todos los rastreadores", text(ann, R.id.title_text)); // her account's language

        // The false argument is the remember-me choice, as the session-limit test shows. The
        // empty-field error is checked at once, while the wrong password waits for the server's
        // answer.
        LoginScreen empty = Launcher.tryLogIn("demo@example.com", "", false);
        assertEquals(empty.getString(R.string.login_empty_fields), text(empty, R.id.login_error_text));
        LoginScreen wrong = Launcher.tryLogIn("demo@example.com", "Annpass12", false);
        Launcher.until(() -> wrong.findViewById(R.id.login_error_text).getVisibility() == View.VISIBLE);
        assertEquals(wrong.getString(R.string.login_wrong_credentials), text(wrong, R.id.login_error_text));
        // No screen was started, so the user stays on the login screen.
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    static List<String> names(MainActivity main) throws Exception {
        List<String> names = new ArrayList<>();
        // Keeps the part before " | ", e.g. "Car | …" gives "Car".
        for (String row : drawerRows(main)) names.add(row.substring(0, row.indexOf(" | ")));
        return names;
    }

    /** Job 3: the sign-up reaches VerifyDevice for the new account, whose code is mailed. */
    @Test
    public void signUpOpensVerification() throws Exception {
        ApiServer server = Launcher.host();
        VerifyDevice verify = signUp();
        // The description is formatted with the new account's e-mail.
        assertEquals(verify.getString(R.string.verify_account_desc, "eve@example.com"), text(verify, R.id.verify_desc));
        // Exactly one mail is sent, the verification code, to the address typed in the form.
        assertEquals(1, server.outbox().size());
        assertEquals("eve@example.com", server.outbox().get(0).to());
    }

    /** Job 4: a wrong code and a resent one's predecessor are refused; the new code logs in on Add tracker. */
    @Test
    public void verifyLandsOnAddTracker() throws Exception {
        ApiServer server = Launcher.host();
        VerifyDevice verify = signUp();
        String first = server.outbox().get(0).code();
        // A code that surely differs from the mailed one: "11111" if the mailed code is "00000",
        // otherwise "00000".
        type(verify, R.id.verify_code, first.equals("00000") ? "11111" : "00000");
        verify.findViewById(R.id.verify_btn).performClick();
        Launcher.until(() -> verify.findViewById(R.id.verify_error_text).getVisibility() == View.VISIBLE);
        assertEquals(verify.getString(R.string.reset_password_code_not_match), text(verify, R.id.verify_error_text));

        // Resending hides the error and mails a second code, which replaces the first.
        verify.findViewById(R.id.resend_code_btn).performClick();
        Launcher.until(() -> verify.findViewById(R.id.verify_error_text).getVisibility() == View.GONE);
        assertEquals(2, server.outbox().size());
        type(verify, R.id.verify_code, first);
        verify.findViewById(R.id.verify_btn).performClick();
        Launcher.until(Launcher::settled);
        // The first code is now stale: after its answer arrives, no screen is started.
        assertNull(shadowOf(verify).peekNextStartedActivity());

        // Outbox entry 1 holds the resent code.
        type(verify, R.id.verify_code, server.outbox().get(1).code());
        verify.findViewById(R.id.verify_btn).performClick();
        Launcher.until(() -> shadowOf(verify).peekNextStartedActivity() != null);
        MainActivity main = next(verify, MainActivity.class);
        assertTrue(content(main) instanceof AddTrackerFragment);
        // The stored isCreated flag is expected to be false for the new account landing on Add
        // tracker.
        assertFalse(main.store.getBoolean("isCreated"));
    }

    /** Job 5: email, mailed code, new password, success; the new password logs in, the old one no longer. */
    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        ApiServer server = Launcher.host();
        // startReset leaves the mailed code as the first outbox entry.
        ForgotPasswordScreen reset = startReset(server);
        type(reset, R.id.input_code, server.outbox().get(0).code());
        reset.findViewById(R.id.request_password_btn).performClick();
        // The new-password fields exist only once the code is accepted, so their appearance is
        // awaited.
        Launcher.until(() -> reset.findViewById(R.id.password_new) != null);
        assertEquals("demo@example.com", text(reset, R.id.display_email_forgot));
        type(reset, R.id.password_new, "Newpass12");
        type(reset, R.id.confirm_password_forgot, "Newpass12");
        reset.findViewById(R.id.reset_password).performClick();
        Launcher.until(() -> reset.findViewById(R.id.login_to_account_btn) != null);
        reset.findViewById(R.id.login_to_account_btn).performClick();
        // The button back to log in finishes the reset screen.
        assertTrue(reset.isFinishing());

        // Both passwords are tried after the change: the new one reaches MainActivity, and the old
        // one gets the wrong-credentials error.
        LoginScreen now = Launcher.tryLogIn("demo@example.com", "Newpass12", false);
        Launcher.until(() -> shadowOf(now).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(now).getNextStartedActivity().getComponent().getClassName());
        LoginScreen old = Launcher.tryLogIn("demo@example.com", "Demo1234!", false);
        Launcher.until(() -> old.findViewById(R.id.login_error_text).getVisibility() == View.VISIBLE);
        assertEquals(old.getString(R.string.login_wrong_credentials), text(old, R.id.login_error_text));
    }

    /** The last ForgotPasswordScreen startReset opened, to take it through its lifecycle. */
    static ActivityController<ForgotPasswordScreen> resetScreen;

    static ForgotPasswordScreen startReset(ApiServer server) throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.forgot_password_btn).performClick();
        // Built from the intent LoginScreen started, so the reset screen receives what a real
        // start would pass it.
        resetScreen = Robolectric.buildActivity(ForgotPasswordScreen.class, shadowOf(login).getNextStartedActivity()).setup();
        ForgotPasswordScreen reset = resetScreen.get();
        // Runs queued main-thread work so the screen finishes starting before the e-mail is typed.
        idle();
        type(reset, R.id.email_forgot, "demo@example.com");
        reset.findViewById(R.id.request_password_btn).performClick();
        // Confirms the dialog the request shows; the idle that follows lets the request finish, so
        // the code is in the outbox.
        Launcher.tapInDialog(R.id.okbtn);
        idle();
        assertEquals(1, server.outbox().size());
        return reset;
    }

    /** Job 6: the drawer's Logout dialog; cancel keeps the session, Log out ends it. */
    @Test
    public void logoutDialog() throws Exception {
        Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        drawerRows(main);
        RecyclerView menu = main.findViewById(R.id.left_drawer);
        // Menu row 4 is Logout; rows 0 to 3 are the screens the drawer test opens.
        menu.getChildAt(4).performClick();
        idle();
        Dialog logout = Launcher.dialog(R.id.cancel_logout_dialog);
        logout.findViewById(R.id.cancel_logout_dialog).performClick();
        assertFalse(logout.isShowing());
        assertFalse(main.isFinishing());
        // Cancelling keeps the stored access token.
        assertTrue(main.store.getString("access_token") != null);

        menu.getChildAt(4).performClick();
        idle();
        Launcher.tapInDialog(R.id.logout_btn);
        idle();
        assertEquals(LoginScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logging out clears the token, starts LoginScreen and finishes the main screen.
        assertNull(main.store.getString("access_token"));
    }

    /** Job 7: the drawer's trackers with status, All trackers, Add tracker and each menu entry. */
    @Test
    public void drawerListsTrackersAndOpensScreens() throws Exception {
        Launcher.host().addAccount(ANN);
        MainActivity main = Launcher.logIn("ann@example.com", "Annpass12");
        List<String> rows = drawerRows(main);
        // A recently heard tracker shows "Last update:" with a two-digit, two-digit, four-digit
        // date and a time; the row itself is the failure message.
        assertTrue(rows.get(0), rows.get(0).matches("Bag \\| Last update: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Bike | Not connected", rows.get(1)); // silent for two days

        // A one-element array lets the lambda hand the map out; the idle that follows runs the
        // callback.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle();
        RecyclerView list = main.findViewById(R.id.deviceRecyclerView);
        // Picking one tracker titles the screen with its name and leaves one marker; All trackers
        // (mainLL) brings both back.
        list.getChildAt(0).performClick();
        Launcher.until(Launcher::settled);
        assertEquals("Bag", text(main, R.id.title_text));
        assertEquals(1, map[0].getMarkers().size());
        main.findViewById(R.id.mainLL).performClick();
        idle();
        assertEquals(main.getString(R.string.all_tracker_title), text(main, R.id.title_text));
        assertEquals(2, map[0].getMarkers().size());

        main.findViewById(R.id.addTrackerLayout_nav_header).performClick();
        assertTrue(content(main) instanceof AddTrackerFragment);
        RecyclerView menu = main.findViewById(R.id.left_drawer);
        Class<?>[] screens = {MyAcountFragment.class, HelpFragment.class, LegalAndPrivacy.class, AboutFragment.class};
        // Menu rows 0 to 3 open these screens in order, and content waits for each to load.
        for (int i = 0; i < screens.length; i++) {
            menu.getChildAt(i).performClick();
            assertEquals(screens[i], content(main).getClass());
        }
        main.findViewById(R.id.mainLL).performClick(); // All trackers from another screen
        assertTrue(content(main) instanceof HomeFragment);
    }

    /** Session limits at start: 30 minutes, or 12 hours with remember me; past them the session ends. */
    @Test
    public void sessionLimitsAtStart() throws Exception {
        Launcher.host();
        // Each case is remember me, minutes since login and the expected screen. The limits are 30
        // minutes without remember me and 720 minutes (12 hours) with it; a session exactly at the
        // limit has already ended.
        Object[][] cases = {{false, 29, ".MainActivity"}, {false, 30, ".LoginScreen"},
                {true, 719, ".MainActivity"}, {true, 720, ".LoginScreen"}};
        for (Object[] c : cases) {
            // Logging in again each round stores a fresh session before its time is moved back.
            LoginScreen login = Launcher.tryLogIn("demo@example.com", "Demo1234!", (Boolean) c[0]);
            Launcher.until(() -> shadowOf(login).getNextStartedActivity() != null);
            long minutes = (Integer) c[1];
            // LoginTime is stored in milliseconds; moving it minutes × 60000 into the past ages
            // the session, e.g. 29 minutes is 1740000 ms.
            login.store.saveString("LoginTime", String.valueOf(System.currentTimeMillis() - minutes * 60000));
            // The failure message names the case, e.g. "true 720".
            assertEquals(c[0] + " " + c[1], c[2], startApp());
            // The token is cleared exactly when SplashScreen sends the user to log in.
            assertEquals(c[2].equals(".LoginScreen"), login.store.getString("access_token") == null);
        }
    }

    /** A 401 from the server (its session gone) ends the app's session when the drawer refreshes. */
    @Test
    public void unauthorizedEndsTheSession() throws Exception {
        ApiServer server = Launcher.host();
        MainActivity main = Launcher.logIn("demo@example.com", "Demo1234!");
        drawerRows(main);
        // Resetting drops the server's sessions, so the next call with the old token gets a 401.
        server.reset();
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        Launcher.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Both the token and the account id are cleared.
        assertNull(main.store.getString("access_token"));
        assertNull(main.store.getString("accountId"));
    }

    /** The sign-up checks: each field's message, then the server's bad phone (400) and existing user (409). */
    @Test
    public void signUpFieldChecks() throws Exception {
        Launcher.host();
        CreateAccountScreen form = Robolectric.buildActivity(CreateAccountScreen.class).setup().get();
        // Sending the empty form shows the errors for all six fields at once.
        form.findViewById(R.id.next_step_btn).performClick();
        int[] layouts = {R.id.firstName_error_layout, R.id.lastName_error_layout, R.id.email_error_layout,
                R.id.confirm_email_error_layout, R.id.password_error_layout, R.id.confirm_password_error_layout};
        for (int id : layouts) assertEquals(View.VISIBLE, form.findViewById(id).getVisibility());
        assertEquals(form.getString(R.string.password_empty), text(form, R.id.passwordErrorText));
        // With no calling code picked, the phone error asks for the code first.
        assertEquals(form.getString(R.string.country_code_is_required), text(form, R.id.phoneErrorText));

        type(form, R.id.firstname_register, "Eve");
        // Field checks run as the user types: "Eve" clears the first-name error and "Eve2" brings
        // it back.
        assertEquals(View.GONE, form.findViewById(R.id.firstName_error_layout).getVisibility());
        type(form, R.id.firstname_register, "Eve2");
        assertEquals(View.VISIBLE, form.findViewById(R.id.firstName_error_layout).getVisibility());
        type(form, R.id.firstname_register, "Eve");
        type(form, R.id.lastname_register, "Stone");
        type(form, R.id.email_register, "eve@example.com");
        type(form, R.id.confirm_email_register, "eva@example.com");
        // "evepass12" has no upper-case letter, and the confirmation differs from it, so both
        // password errors appear.
        type(form, R.id.password_register, "evepass12");
        type(form, R.id.confirm_password_register, "Evepass12");
        form.findViewById(R.id.next_step_btn).performClick();
        assertEquals(form.getString(R.string.email_doesnt_match), text(form, R.id.confirmEmailErrorText));
        assertEquals(form.getString(R.string.password_format_incorrect), text(form, R.id.passwordErrorText));
        assertEquals(form.getString(R.string.password_mismatch), text(form, R.id.confirmPasswordErrorText));
        // The phone error still shows, since no calling code has been picked yet.
        assertEquals(View.VISIBLE, form.findViewById(R.id.phone_error_layout).getVisibility());

        type(form, R.id.confirm_email_register, "eve@example.com");
        type(form, R.id.password_register, "Evepass12");
        Dialog picker = codes(form);
        idle();
        ((RecyclerView) picker.findViewById(R.id.countryRV)).getChildAt(0).performClick();
        type(form, R.id.phone_register, "12");
        form.findViewById(R.id.next_step_btn).performClick();
        // The server's 400 for the two-digit number shows as the phone field's error once the
        // answer arrives.
        Launcher.until(() -> text(form, R.id.phoneErrorText).equals(form.getString(R.string.mobileNumberIsInvalid)));
        assertNull(shadowOf(form).getNextStartedActivity());

        // An e-mail that is already registered: the 409 answer shows in a message dialog and no
        // screen starts.
        type(form, R.id.email_register, "demo@example.com");
        type(form, R.id.confirm_email_register, "demo@example.com");
        type(form, R.id.phone_register, "611222333");
        form.findViewById(R.id.next_step_btn).performClick();
        assertEquals(form.getString(R.string.exception_user_exist), text(Launcher.dialog(android.R.id.message), android.R.id.message));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Reset codes: a short one and wrong ones are refused; the third wrong in a row gives the countdown. */
    @Test
    public void resetCodeRefusalsEndInTheCountdown() throws Exception {
        ApiServer server = Launcher.host();
        ForgotPasswordScreen reset = startReset(server);
        // A five-digit code that is surely wrong, chosen as in the verify test.
        String wrong = server.outbox().get(0).code().equals("00000") ? "11111" : "00000";
        // "123" is too short and gets the format message; each of the two wrong codes gets the
        // mismatch message.
        String[] codes = {"123", wrong, wrong};
        int[] messages = {R.string.reset_password_code_validate_error, R.string.reset_password_code_not_match,
                R.string.reset_password_code_not_match};
        for (int i = 0; i < codes.length; i++) {
            type(reset, R.id.input_code, codes[i]);
            reset.findViewById(R.id.request_password_btn).performClick();
            Dialog message = Launcher.dialog(android.R.id.message);
            assertEquals(reset.getString(messages[i]), text(message, android.R.id.message));
            // Dismissing lets the next attempt show its own dialog.
            message.dismiss();
        }
        // One more tap brings the countdown dialog, whose remaining time must read 0:ss or 1:ss
        // after the unlock text.
        reset.findViewById(R.id.request_password_btn).performClick();
        String left = text(Launcher.dialog(R.id.remainingTime), R.id.remainingTime);
        assertTrue(left, left.matches(reset.getString(R.string.time_until_unlock) + " [01]:\\d\\d"));
    }

    /** A code's answer that comes after the user has left the reset screen shows nothing. */
    @Test
    public void resetCodeAnsweredAfterTheScreenIsLeft() throws Exception {
        ApiServer server = Launcher.host();
        // The reset screen's controller stays in resetScreen, so the test can end its lifecycle
        // below.
        ForgotPasswordScreen reset = startReset(server);
        type(reset, R.id.input_code, server.outbox().get(0).code().equals("00000") ? "11111" : "00000");
        synchronized (server) { // the server answers once the screen is gone
            reset.findViewById(R.id.request_password_btn).performClick();
            resetScreen.pause().stop().destroy();
        }
    }
}
