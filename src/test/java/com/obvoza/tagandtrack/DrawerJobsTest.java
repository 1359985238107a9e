/*
 * Robolectric tests for the drawer's About, Legal & privacy, Help and Account entries, and for the
 * password and e-mail contact screens reached from Account. Each test logs in through the hosted
 * server in logIn. Screens are driven through the small helpers drawer, click, type and text,
 * which act on the fragment in content_frame and settle the app after each tap. Snackbars are
 * checked against the field seen, so an old snackbar left current is never mistaken for a new
 * answer. Results are confirmed by reading back from the server through the app's own retrofit
 * client (account, getAllContact), by logging in again, or by following started activities with
 * next.
 */
package com.obvoza.tagandtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import Fragments.AddContactFragment;
import Fragments.MyAcountFragment;
import Model.AccountDetailsModel;
import server.ApiServer;

/** Jobs 8-13: the drawer's About, Legal & privacy, Help and Account, with password and e-mail contacts. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest extends HostedTest {
    /**
     * Set by logIn before each test; some tests replace it with a second login as another account.
     */
    private MainActivity main;
    /** The last snackbar already looked at (snackbars stay current after their screen is gone). */
    private Snackbar seen;

    @Before
    public void logIn() throws Exception {
        Launcher.host();
        main = Launcher.logIn("demo@example.com", "Demo1234!");
        // The snackbar left by the login is marked as seen, so snack() starts out returning null.
        seen = SnackbarManager.getCurrentSnackbar();
    }

    /** Taps a drawer entry: 0 Account, 1 Help, 2 Legal & privacy, 3 About, 4 Logout. */
    private void drawer(int position) throws Exception {
        RecyclerView list = main.findViewById(R.id.left_drawer);
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(); // as a user waits for a screen to load: the app's calls ended and their answers run
    }

    private View screen() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Null when content_frame holds no fragment, which openContacts' wait allows for.
        return f == null ? null : f.getView();
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, so errors such as firstName_error_layout appear
     * without a save.
     */
    private void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        screen().findViewById(id).performClick();
        settle();
    }

    /** The text of a snackbar shown since the last one looked at, or null. */
    private String snack() {
        Snackbar s = SnackbarManager.getCurrentSnackbar();
        // Compared by identity with seen: an old snackbar still current gives null, while a new
        // one with the same text counts.
        return s == null || s == seen ? null : s.getText().toString();
    }

    private void untilSnack(String message) throws Exception {
        Launcher.until(() -> message.equals(snack()));
        // The matched snackbar becomes seen, so the next wait needs a fresh one.
        seen = SnackbarManager.getCurrentSnackbar();
    }

    private void untilSnack(int message) throws Exception {
        untilSnack(main.getString(message));
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the oldest intent not yet taken, so callers must follow
        // activities in the order they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the same intent, so whatever the intent carries decides what
        // it shows; the Legal path and the sign-up path below differ in exactly this.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void openAccount() throws Exception {
        drawer(0);
    }

    private AccountDetailsModel account() throws Exception {
        // Reads the account straight from the server with the stored token and id, independent of
        // what the screen shows.
        return main.retrofitClient.getAccountDetails(main.store.getString("access_token"), main.store.getString("accountId")).execute().body();
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        drawer(3);
        assertEquals("Version 1.0", text(R.id.appversionTV));
    }

    @Test
    public void legalShowsTermsAndPrivacyReadOnly_signUpStillAsksToAccept() throws Exception {
        drawer(2);
        click(R.id.tcL);
        // The terms screen opened from Legal hides its accept button, and so does the privacy
        // screen's decline button.
        assertEquals(View.GONE, next(main, TermsScreen.class).findViewById(R.id.iacceptBtn).getVisibility());
        click(R.id.ppL);
        assertEquals(View.GONE, next(main, PrivacyPolicyScreens.class).findViewById(R.id.ideclineBtn).getVisibility());

        drawer(4);
        // Logging out goes through the drawer's last entry and its confirm dialog, and ends on the
        // login screen.
        Launcher.tapInDialog(R.id.logout_btn);
        settle();
        LoginScreen login = next(main, LoginScreen.class);
        login.findViewById(R.id.create_account_btn).performClick();
        TermsScreen terms = next(login, TermsScreen.class);
        terms.findViewById(R.id.iacceptBtn).performClick();
        // From sign-up, accepting the terms opens the privacy screen with its accept button shown.
        assertEquals(View.VISIBLE, next(terms, PrivacyPolicyScreens.class).findViewById(R.id.iacceptBtn).getVisibility());
    }

    /** Help: a FAQ entry opens and closes, the FAQ page's view made again lists each entry once, and Support gives the stored country's number. */
    @Test
    public void helpOpensAFaqEntryAndSupportShowsTheStoredCountrysNumber() throws Exception {
        // The country is stored before Help opens; for "it", Support must show and dial 39000000.
        main.store.saveCountry("it");
        drawer(1);
        RecyclerView faq = screen().findViewById(R.id.faqRecyclerView);
        int questions = main.getResources().getStringArray(R.array.faq_questions).length;
        assertEquals(questions, faq.getAdapter().getItemCount());
        // Row 1 is tapped to expand it; tapping row 0 afterwards collapses row 1, so only one
        // answer stays open.
        faq.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        View answer = faq.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.categoryOneDescL);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(main.getResources().getStringArray(R.array.faq_answers)[1],
                ((TextView) answer.findViewById(R.id.ansTV)).getText().toString());
        faq.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(View.GONE, faq.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.categoryOneDescL).getVisibility());
        Fragment page = FragmentManager.findFragment(faq);
        // Remaking the FAQ page's view must not add the entries a second time; the count still
        // equals the number of questions.
        Launcher.remakeView(page);
        assertEquals(questions, ((RecyclerView) page.requireView().findViewById(R.id.faqRecyclerView)).getAdapter().getItemCount());

        ((ViewPager) screen().findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
        assertTrue(text(R.id.textView3).contains("39000000"));
        click(R.id.callB);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:39000000", dial.getDataString());
        assertEquals("Account", main.getString(R.string.account)); // the language's texts again
    }

    @Test
    public void accountSavesNamesPhoneAndSwitches_languageRestartsMain() throws Exception {
        openAccount();
        assertEquals("Demo", text(R.id.firstnameET));
        assertEquals("600111222", text(R.id.phone_register));
        assertEquals("(+34)", text(R.id.countryTV));
        type(R.id.firstnameET, "Ann");
        type(R.id.lastnameET, "Lee");
        type(R.id.phone_register, "612345678");
        click(R.id.ccp);
        Dialog codes = Launcher.dialog(R.id.searchET);
        ((EditText) codes.findViewById(R.id.searchET)).setText("ital");
        settle();
        RecyclerView rows = codes.findViewById(R.id.countryRV);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals("(+39)", text(R.id.countryTV));
        // emailSW starts checked and the click turns it off; the reopened form shows it off and
        // pushSW on.
        click(R.id.emailSW);
        ((Spinner) screen().findViewById(R.id.countrySP)).setSelection(3);
        settle();
        click(R.id.saveBT);
        untilSnack(R.string.account_data_successfully_updated);

        openAccount();
        assertEquals("Lee", text(R.id.lastnameET));
        assertEquals("612345678", text(R.id.phone_register));
        assertEquals("(+39)", text(R.id.countryTV));
        assertFalse(((Switch) screen().findViewById(R.id.emailSW)).isChecked());
        assertTrue(((Switch) screen().findViewById(R.id.pushSW)).isChecked());
        assertEquals(3, ((Spinner) screen().findViewById(R.id.countrySP)).getSelectedItemPosition());

        ((Spinner) screen().findViewById(R.id.languageSP)).setSelection(1);
        click(R.id.saveBT);
        assertTrue(main.isFinishing());
        MainActivity spanish = next(main, MainActivity.class);
        assertEquals("Todos los rastreadores", ((TextView) spanish.findViewById(R.id.title_text)).getText().toString());
        assertEquals("es", main.store.getLang());
    }

    /** A login keeps the account's country: Account shows it, a names-only save keeps it, Support gives its number. */
    @Test
    public void loggedInAccountsCountryInAccountAndSupport() throws Exception {
        // The same ANN account with country "pt", which the form shows at countrySP position 3 and
        // for which Support gives 351000000.
        ApiServer.shared().addAccount(AccountJobsTest.ANN.replace("\"country\":\"es\"", "\"country\":\"pt\""));
        main = Launcher.logIn("ann@example.com", "Annpass12");
        openAccount();
        assertEquals(3, ((Spinner) screen().findViewById(R.id.countrySP)).getSelectedItemPosition());
        type(R.id.firstnameET, "Anna");
        click(R.id.saveBT);
        untilSnack(R.string.account_data_successfully_updated);
        // A save that only changes the first name leaves the server's country at "pt".
        assertEquals("pt", account().getPreferences().getCountry());

        drawer(1);
        ((ViewPager) screen().findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
        assertTrue(text(R.id.textView3).contains("351000000"));
    }

    @Test
    public void accountRefusesBadNamesAndPhones() throws Exception {
        openAccount();
        // Kept to check that the form is still shown after the server refuses a phone.
        MyAcountFragment form = (MyAcountFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        type(R.id.firstnameET, "Ann3");
        assertEquals(View.VISIBLE, screen().findViewById(R.id.firstName_error_layout).getVisibility());
        // Each of these saves must be refused on the screen: no snackbar appears and the server's
        // first name stays "Demo".
        click(R.id.saveBT);
        type(R.id.firstnameET, "Ann");
        type(R.id.lastnameET, "");
        click(R.id.saveBT);
        assertEquals(main.getString(R.string.last_name_error), text(R.id.lastNameErrorText));
        type(R.id.lastnameET, "Lee");
        type(R.id.phone_register, "");
        click(R.id.saveBT);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.phone_error_layout).getVisibility());
        assertNull(snack());
        assertEquals("Demo", account().getPreferences().getFirst_name());

        type(R.id.phone_register, "12"); // the server wants 8 to 15 digits
        click(R.id.saveBT);
        // "Invalid phone number" is awaited as literal text, not as a string resource.
        untilSnack("Invalid phone number");
        // The server keeps the old phone, stored with its calling code, and the form stays open.
        assertEquals("+34600111222", account().getPhone());
        assertTrue(form.isAdded());
    }

    /** With no phone stored a save asks for the calling code; names with accents, apostrophes and hyphens and an Italian number's leading zero are kept. */
    @Test
    public void accountAsksForACallingCode_keepsAccentedNamesAndLeadingZero() throws Exception {
        // The same account with its "phone" field removed, so no calling code is known.
        ApiServer.shared().addAccount(AccountJobsTest.ANN.replace("\"phone\":\"+34600000001\",", ""));
        main = Launcher.logIn("ann@example.com", "Annpass12");
        openAccount();
        type(R.id.firstnameET, "José");
        type(R.id.lastnameET, "O'Neil-Núñez");
        type(R.id.phone_register, "0612345678");
        click(R.id.saveBT);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.phone_error_layout).getVisibility());
        // Without a calling code the save is refused on the screen with country_code_is_required.
        assertEquals(main.getString(R.string.country_code_is_required), text(R.id.phoneErrorText));
        click(R.id.ccp);
        ((RecyclerView) Launcher.dialog(R.id.countryRV).findViewById(R.id.countryRV)).getChildAt(0).performClick(); // Italy
        click(R.id.saveBT);
        untilSnack(R.string.account_data_successfully_updated);
        // The stored number is the calling code followed by the digits as typed, keeping the zero:
        // "+39" + "0612345678".
        assertEquals("+390612345678", account().getPhone());

        openAccount();
        assertEquals("O'Neil-Núñez", text(R.id.lastnameET));
        // The form shows the number without its calling code.
        assertEquals("0612345678", text(R.id.phone_register));
    }

    @Test
    public void changePasswordCheckedByTheServer_theNewOneLogsIn() throws Exception {
        openAccount();
        click(R.id.changepassRL);
        assertEquals("demo@example.com", text(R.id.emailTV));
        type(R.id.currentET, "Wrong1234");
        type(R.id.passwordET, "Newpass123");
        type(R.id.confirmET, "Newpass123");
        click(R.id.change_passwordBT);
        // A wrong current password passes the screen's checks and is refused by the server with
        // invalid_password.
        untilSnack(R.string.invalid_password);
        type(R.id.currentET, "Demo1234!");
        click(R.id.change_passwordBT);
        // Success shows a dialog; its OK button leads back to the Account screen.
        Launcher.tapInDialog(R.id.okBtn);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyAcountFragment);
        assertTrue(Launcher.logIn("demo@example.com", "Newpass123") != null);
    }

    @Test
    public void changePasswordRefusesEmptyRuleBreakingAndMismatchedPasswords() throws Exception {
        openAccount();
        click(R.id.changepassRL);
        // Each row is current, new and confirm; messages holds the expected answer at the same
        // index, for example a new password with no capital gives password_format_incorrect.
        String[][] refused = {{"", "Newpass123", "Newpass123"}, {"Demo1234!", "", ""}, {"Demo1234!", "newpass123", "newpass123"},
                {"Demo1234!", "Newpass123", "Newpass124"}};
        int[] messages = {R.string.pls_enter_current_password, R.string.pls_enter_new_password,
                R.string.password_format_incorrect, R.string.password_mismatch};
        for (int i = 0; i < refused.length; i++) {
            type(R.id.currentET, refused[i][0]);
            type(R.id.passwordET, refused[i][1]);
            type(R.id.confirmET, refused[i][2]);
            click(R.id.change_passwordBT);
            // Checked right after click's settle with no wait, which passes when the refusal comes
            // without a server round trip; seen then moves on for the next row.
            assertEquals(main.getString(messages[i]), snack());
            seen = SnackbarManager.getCurrentSnackbar();
        }
        // The old password still logs in, so none of the refused forms changed it.
        assertTrue(Launcher.logIn("demo@example.com", "Demo1234!") != null);
    }

    private void openContacts() throws Exception {
        openAccount();
        click(R.id.emailRL);
        // Loading has ended once either the empty-list label is shown or the list has an adapter.
        Launcher.until(() -> screen() != null && (screen().findViewById(R.id.noTV).getVisibility() == View.VISIBLE
                || ((RecyclerView) screen().findViewById(R.id.emailRV)).getAdapter() != null));
    }

    private String rows() {
        RecyclerView list = screen().findViewById(R.id.emailRV);
        if (list == null) return "";
        StringBuilder b = new StringBuilder();
        // Only rows laid out as children are read, top to bottom, joined with single spaces.
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(((TextView) list.getChildAt(i).findViewById(R.id.emailTV)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    private void addContact(String name, String address) throws Exception {
        // The activity's add menu item opens the contact form.
        shadowOf(main).clickMenuItem(R.id.add);
        settle();
        type(R.id.nameET, name);
        type(R.id.emailET, address);
        click(R.id.addBT);
    }

    @Test
    public void emailContactsAddEditAndDelete() throws Exception {
        openContacts();
        assertEquals(View.VISIBLE, screen().findViewById(R.id.noTV).getVisibility());
        addContact("Ann", "ann@example.com");
        untilSnack(R.string.contact_added_successfully);
        addContact("Bob", "bob@example.com");
        // The second add is not awaited by its snackbar; the test waits for both addresses to be
        // listed in order instead.
        Launcher.until(() -> "ann@example.com bob@example.com".equals(rows()));

        RecyclerView list = screen().findViewById(R.id.emailRV);
        // Row 1's edit button opens the form filled with that contact, and saving it replaces the
        // address in place.
        list.getChildAt(1).findViewById(R.id.editLL).performClick();
        settle();
        assertEquals("bob@example.com", text(R.id.emailET));
        type(R.id.emailET, "rob@example.com");
        click(R.id.addBT);
        Launcher.until(() -> "ann@example.com rob@example.com".equals(rows()));

        ((RecyclerView) screen().findViewById(R.id.emailRV)).getChildAt(0).findViewById(R.id.deleteLL).performClick();
        untilSnack(R.string.contact_deleted_successfully);
        assertEquals("rob@example.com", rows());
        // The server holds one contact after the delete; 100 per page, page 1, covers them all.
        assertEquals(1, main.retrofitClient.getAllContact(main.store.getString("access_token"),
                main.store.getString("accountId"), 100, 1).execute().body().size());
    }

    @Test
    public void emailContactsLoadMorePastTheirPage() throws Exception {
        // Twenty-five contacts are added straight through the API before the screen opens.
        for (int i = 1; i <= 25; i++) {
            JsonObject contact = new JsonObject();
            contact.addProperty("name", "Contact " + i);
            contact.addProperty("address", "c" + i + "@example.com");
            contact.addProperty("type", "Email");
            main.retrofitClient.addEmailContact(main.store.getString("access_token"), main.store.getString("accountId"), contact).execute();
        }
        openContacts();
        RecyclerView list = screen().findViewById(R.id.emailRV);
        // The first load shows 20; scrolling to row 19 loads the other 5, and scrolling to the end
        // then adds no more.
        Launcher.until(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        Launcher.until(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        settle();
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void contactFormRefusesEmptyNameInvalidAndTakenAddresses() throws Exception {
        openContacts();
        addContact("Ann", "ann@example.com");
        untilSnack(R.string.contact_added_successfully);
        addContact("", "x@example.com");
        assertEquals(View.VISIBLE, screen().findViewById(R.id.name_error_layout).getVisibility());
        type(R.id.nameET, "Bob");
        // Empty, domain-less and @-less addresses all get pls_enter_valid_email on the form.
        for (String bad : new String[]{"", "bob@", "bob.example.com"}) {
            type(R.id.emailET, bad);
            click(R.id.addBT);
            assertEquals(main.getString(R.string.pls_enter_valid_email), text(R.id.emailErrorText));
        }
        type(R.id.emailET, "ANN@example.com");
        click(R.id.addBT);
        Launcher.until(() -> main.getString(R.string.email_already_exists).equals(text(R.id.emailErrorText)));
        // The form stays open after the refusal, and the server still holds only Ann.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AddContactFragment);
        assertEquals(1, main.retrofitClient.getAllContact(main.store.getString("access_token"),
                main.store.getString("accountId"), 100, 1).execute().body().size());
    }
}
