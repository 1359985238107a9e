/*
 * Shows and edits the signed-in user's account: first and last name, phone number with calling
 * code, app language, country, and the email and push notification switches. onViewCreated sets
 * the spinners from the stored language and country and starts two server reads. The account reply
 * fills the form, splits the stored phone into calling code and national number, and then asks the
 * host activity for the country list. That list comes back through getCountriesObject and feeds
 * the calling-code dialog, whose choice returns through setData. On save the fields are checked
 * again, the language may be switched, and then two separate update requests are sent;
 * countryCode, countryValue and languagevalue carry state between these steps.
 */
package Fragments;

import Adapters.CountryDialogAdapter;

import Base.BaseFragment;

import Interface.CountriesCallback;

import Model.AccountDetailsModel;
import Model.CountriesData;
import Model.User;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lokalise.sdk.Lokalise;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CountriesCallback so that baseActivity.getCountries(this) can hand the parsed country
 * list, or a failure, back to this fragment.
 */
public class MyAcountFragment extends BaseFragment implements CountriesCallback {


    /**
     * Shows the chosen calling code as "(+34)", for example; it is written by getAccountDetails
     * and by setData.
     */
    private TextView countryTV;
    /**
     * ccp is the tappable calling-code row, and it opens the country dialog only once
     * countriesDatas has entries.
     */
    private RelativeLayout emailRL, changepassRL, ccp;
    private EditText emailET, firstnameET, phone_register;
    private Switch pushSW, emailSW;
    private EditText lastnameET;
    private Button saveBT;
    /**
     * Language code sent in both update payloads. It starts as "en", is set from the stored
     * language in onViewCreated, and is changed again by changeLanguage(String).
     */
    private String languagevalue = "en";
    /**
     * Read again from the store before every request, so a token saved elsewhere is picked up on
     * the next call; it is null when nothing is stored.
     */
    private String accessToken;
    /**
     * Spinner index selected when the screen opened; save compares against it to decide whether to
     * restart in a new language.
     */
    private int initialLanguagePosition;
    /**
     * Stays "" until the stored country or a spinner choice sets it to "es", "it" or "pt". Picking
     * the prompt row never changes it.
     */
    private String countryValue = "";
    private Spinner languageSP, countrySP;
    /**
     * Calling code digits without the "+", for example "34". It is null until the account phone
     * parses or a country is picked in the dialog, and a null value blocks save.
     */
    private String countryCode;
    private ImageView flagIV;
    /**
     * Appended to by getCountriesObject and handed to the dialog adapter; it is not cleared before
     * new entries are added.
     */
    private ArrayList<CountriesData> countriesDatas = new ArrayList<>();
    /**
     * The text views hold the message, while the layouts below wrap them; on save, the visibility
     * of the layouts decides whether the form may be sent.
     */
    private TextView lastNameErrorText, firstNameErrorText, phoneErrorText;
    private LinearLayout firstName_error_layout, lastname_error_layout, phone_error_layout;

    /**
     * The cast requires the host activity to be MainActivity; the toolbar title is set before the
     * layout is inflated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.account), false);
        return inflater.inflate(R.layout.fragment_my_acount, container, false);
    }

    /**
     * Binds the views, fills both spinners, starts the two account reads and attaches the
     * live-validation watchers. The reads run asynchronously, so their replies can arrive after
     * the watchers are in place and fire them when fields are filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailET = view.findViewById(R.id.emailET);
        firstnameET = view.findViewById(R.id.firstnameET);
        lastnameET = view.findViewById(R.id.lastnameET);
        pushSW = view.findViewById(R.id.pushSW);
        emailSW = view.findViewById(R.id.emailSW);
        languageSP = view.findViewById(R.id.languageSP);
        countrySP = view.findViewById(R.id.countrySP);
        phone_register = view.findViewById(R.id.phone_register);
        ccp = view.findViewById(R.id.ccp);
        countryTV = view.findViewById(R.id.countryTV);
        lastNameErrorText = view.findViewById(R.id.lastNameErrorText);
        firstNameErrorText = view.findViewById(R.id.firstNameErrorText);
        phoneErrorText = view.findViewById(R.id.phoneErrorText);
        flagIV = view.findViewById(R.id.flagIV);
        firstName_error_layout = view.findViewById(R.id.firstName_error_layout);
        lastname_error_layout = view.findViewById(R.id.lastname_error_layout);
        phone_error_layout = view.findViewById(R.id.phone_error_layout);
        saveBT = view.findViewById(R.id.saveBT);
        changepassRL = view.findViewById(R.id.changepassRL);
        emailRL = view.findViewById(R.id.emailRL);
        // All four clickable views go to this fragment's onClick, which dispatches on the view id.
        saveBT.setOnClickListener(this);
        changepassRL.setOnClickListener(this);
        emailRL.setOnClickListener(this);
        ccp.setOnClickListener(this);
        // The order of this list fixes the index mapping used by the switch below and by
        // changeLanguage(): 0 English, 1 Spanish, 2 Italian, 3 Portuguese.
        ArrayList<String> languageList = new ArrayList<>();
        languageList.add(getString(R.string.English));
        languageList.add(getString(R.string.Spanish));
        languageList.add(getString(R.string.Italian));
        languageList.add(getString(R.string.Portuguese));
        setSpinnerAdapter(languageSP, languageList);
        // Any stored value other than "es", "it" or "pt" takes the default branch. For example, a
        // stored "fr" selects index 0 and sends "en".
        switch (baseActivity.store.getLang()) {
            default:
                languageSP.setSelection(0);
                languagevalue = "en";
                initialLanguagePosition = 0;
                break;
            case "es":
                languageSP.setSelection(1);
                languagevalue = "es";
                initialLanguagePosition = 1;
                break;
            case "it":
                languageSP.setSelection(2);
                languagevalue = "it";
                initialLanguagePosition = 2;
                break;
            case "pt":
                languageSP.setSelection(3);
                languagevalue = "pt";
                initialLanguagePosition = 3;
                break;
        }
        // Index 0 is a prompt row, and indices 1 to 3 map to "es", "it" and "pt" in the listener
        // and the switch below.
        ArrayList<String> countryList = new ArrayList<>();
        countryList.add(getString(R.string.choose_country));
        countryList.add(getString(R.string.vodafone_spain));
        countryList.add(getString(R.string.vodafone_italy));
        countryList.add(getString(R.string.vodafone_portugal));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item, countryList) {
            // Greys the prompt row in the open dropdown so it reads as a hint, and shows every
            // real country in black.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            // Disabling index 0 stops the user from choosing the prompt in the dropdown. It can
            // still be the shown selection when no country is stored.
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }


        };
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySP.setAdapter(arrayAdapter);

        // Position 0 matches no branch, so selecting the prompt leaves countryValue as it was.
        // This matters because a spinner reports its first selection once it is laid out.
        countrySP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 2) {
                    countryValue = "it";
                } else if (position == 1) {
                    countryValue = "es";
                } else if (position == 3) {
                    countryValue = "pt";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // No default branch: any other stored country leaves countryValue at "" and the spinner on
        // the prompt row.
        switch (baseActivity.store.getCountry()) {
            case "it":
                countryValue = "it";
                countrySP.setSelection(2);
                break;
            case "es":
                countryValue = "es";
                countrySP.setSelection(1);
                break;
            case "pt":
                countryValue = "pt";
                countrySP.setSelection(3);
                break;
        }
        // Both requests run at once. getAccountDetails uses whatever "accountId" is already in the
        // store, while getUserDetails' reply writes that key for later calls.
        getUserDetails();
        getAccountDetails();
        firstnameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only letters (of any alphabet), whitespace, apostrophes and hyphens pass. An
                // empty field matches too, so clearing it hides the error, and emptiness is checked
                // on save instead.
                Pattern p = Pattern.compile("^[\\p{L}\\s'-]*$");
                Matcher m = p.matcher(charSequence);
                if (m.matches()) {
                    // Swaps between the normal and error backgrounds together with the error row,
                    // so a valid keystroke clears an error set earlier by save.
                    firstName_error_layout.setVisibility(View.GONE);
                    firstnameET.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                } else {
                    firstName_error_layout.setVisibility(View.VISIBLE);
                    firstnameET.setBackground(getResources().getDrawable(R.drawable.error_edit_text_bg));

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        lastnameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule as the first name field: letters, whitespace, apostrophes and hyphens
                // only, with empty passing here and caught on save.
                Pattern p = Pattern.compile("^[\\p{L}\\s'-]*$");
                Matcher m = p.matcher(charSequence);
                if (m.matches()) {
                    lastname_error_layout.setVisibility(View.GONE);
                    lastnameET.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                } else {
                    lastname_error_layout.setVisibility(View.VISIBLE);
                    lastnameET.setBackground(getResources().getDrawable(R.drawable.error_edit_text_bg));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phone_register.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any single character hides the phone error; digits and format are not checked
                // here, only emptiness.
                if (charSequence.length() > 0) {
                    phone_error_layout.setVisibility(View.GONE);
                } else {
                    phone_error_layout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        // BaseFragment's handling runs first, then the id switch below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.saveBT:
                // The three checks run independently, so every empty field is marked at once. They
                // only show errors; whether to send is decided by the visibility checks that
                // follow.
                if (firstnameET.getText().toString().isEmpty()) {
                    firstName_error_layout.setVisibility(View.VISIBLE);
                    firstnameET.setBackground(getResources().getDrawable(R.drawable.error_edit_text_bg));
                    firstNameErrorText.setText(baseActivity.getString(R.string.first_name_error));

                }
                if (lastnameET.getText().toString().isEmpty()) {
                    lastname_error_layout.setVisibility(View.VISIBLE);
                    lastnameET.setBackground(getResources().getDrawable(R.drawable.error_edit_text_bg));
                    lastNameErrorText.setText(baseActivity.getString(R.string.last_name_error));

                }
                // A typed number with no calling code still fails here. With countryCode null, the
                // message is the country-code one, not the phone one.
                if (phone_register.getText().toString().isEmpty() || countryCode == null) {
                    phone_error_layout.setVisibility(View.VISIBLE);
                    phoneErrorText.setText(baseActivity.getString(countryCode == null ? R.string.country_code_is_required : R.string.phone_error));
                }
                // Focus goes to the first visible error in the order first name, last name, phone.
                // An error row left visible by the live watchers, such as a digit in a name, also
                // blocks sending even when the field is not empty.
                if (firstName_error_layout.getVisibility() == View.VISIBLE) {
                    firstnameET.requestFocus();
                } else if (lastname_error_layout.getVisibility() == View.VISIBLE) {
                    lastnameET.requestFocus();
                } else if (phone_error_layout.getVisibility() == View.VISIBLE) {
                    phone_register.requestFocus();
                } else {
                    // The language switch runs before both requests because changeLanguage(String)
                    // sets languagevalue, which both payloads send. Comparing with
                    // initialLanguagePosition, the index chosen when the screen opened, restarts the
                    // activity only when the selection actually changed.
                    if (initialLanguagePosition != languageSP.getSelectedItemPosition()) {
                        changeLanguage();
                    }
                    // The country is stored locally before either request is sent, so it persists
                    // even if both requests fail.
                    baseActivity.store.saveCountry(countryValue);
                    updateAccountPreferences();
                    updateAccountDetails();
                }
                break;
            case R.id.changepassRL:
                gotoFragmentWithStack(new ChangePasswordFragment());
                break;
            case R.id.emailRL:
                gotoFragmentWithStack(new EmailContactFragment());
                break;
            case R.id.ccp:
                // A tap before the country list has loaded is ignored silently.
                if (countriesDatas.size() > 0) {
                    showCountryDialog();
                }
                break;
        }
    }

    /**
     * Builds a full-width, title-less dialog with a searchable list of countriesDatas. The adapter
     * receives this fragment and the dialog; setData(CountriesData, Dialog) below accepts a
     * country along with its dialog and dismisses it.
     */
    private void showCountryDialog() {
        Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // requireNonNull throws a NullPointerException if the dialog has no window, instead of
        // failing later at getAttributes().
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes 90 percent of each screen dimension, cut to an int. On a 1080 by 2400
        // display it is 972 by 2160 pixels.
        int width = (int) (displayMetrics.widthPixels * 0.90);
        int height = (int) (displayMetrics.heightPixels * 0.90);
        dialog.getWindow().setLayout(width, height);
        dialog.show();
        EditText searchET = dialog.findViewById(R.id.searchET);
        Button cancelBT = dialog.findViewById(R.id.cancelBT);
        RecyclerView countryRV = dialog.findViewById(R.id.countryRV);
        countryRV.setLayoutManager(new LinearLayoutManager(baseActivity));
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        CountryDialogAdapter countryDialogAdapter = new CountryDialogAdapter(countriesDatas, this, dialog);
        countryRV.setAdapter(countryDialogAdapter);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke passes the whole query to the adapter's Filter, which does the
                // matching.
                countryDialogAdapter.getFilter().filter(charSequence);


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Maps the selected position to a code (0 "en", 1 "es", 2 "it", 3 "pt", anything else "en").
     * For that code it sets the Lokalise locale, finishes the activity, starts a fresh
     * MainActivity, stores the language and applies it to the resources.
     */
    private void changeLanguage() {

        if (languageSP.getSelectedItemPosition() == 0) {
            Lokalise.setLocale("en");
            // When baseActivity is null, only the Lokalise locale changes. The stored language,
            // languagevalue and the restart are all skipped.
            if (baseActivity != null) {
                baseActivity.finish();
                Intent intent = new Intent(baseActivity, MainActivity.class);
                startActivity(intent);
                baseActivity.store.saveLang("en");
                changeLanguage("en");
            }
        } else if (languageSP.getSelectedItemPosition() == 1) {
            Lokalise.setLocale("es");
            if (baseActivity != null) {
                baseActivity.finish();
                Intent intent = new Intent(baseActivity, MainActivity.class);
                startActivity(intent);
                baseActivity.store.saveLang("es");
                changeLanguage("es");
            }
        } else if (languageSP.getSelectedItemPosition() == 2) {
            Lokalise.setLocale("it");
            if (baseActivity != null) {
                baseActivity.finish();
                Intent intent = new Intent(baseActivity, MainActivity.class);
                startActivity(intent);
                baseActivity.store.saveLang("it");
                changeLanguage("it");
            }
        } else if (languageSP.getSelectedItemPosition() == 3) {
            Lokalise.setLocale("pt");
            if (baseActivity != null) {
                baseActivity.finish();
                Intent intent = new Intent(baseActivity, MainActivity.class);
                startActivity(intent);
                baseActivity.store.saveLang("pt");
                changeLanguage("pt");
            }
        } else {
            Lokalise.setLocale("en");
            if (baseActivity != null) {
                baseActivity.finish();
                Intent intent = new Intent(baseActivity, MainActivity.class);
                startActivity(intent);
                baseActivity.store.saveLang("en");
                changeLanguage("en");
            }
        }

    }

    /**
     * Sets languagevalue so the save payloads send the new code. It then rewrites the activity's
     * resource configuration with a Locale built from the bare code, for example new Locale("it").
     */
    private void changeLanguage(String lang) {
        this.languagevalue = lang;
        Resources resources = baseActivity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(lang));
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Fetches the user record and stores its account id and email under "accountId" and
     * "userEmail" for later requests. Status codes other than 200 and 401 are ignored, and on a
     * network failure the retry action runs the whole method again.
     */
    private void getUserDetails() {
        accessToken = baseActivity.store.getString("access_token", null);
        baseActivity.retrofitClient.getUserDetails(accessToken).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                baseActivity.stopProgressDialog();

                int statusCode = response.code();
                if (statusCode == 200) {
                    if (response.body() != null) {
                        // getAccount_id() goes through String.valueOf because the store keeps
                        // strings; a 200 reply with no body stores nothing.
                        baseActivity.store.saveString("accountId", String.valueOf(response.body().getAccount_id()));
                        baseActivity.store.saveString("userEmail", response.body().getEmail());
                    }
                } else if (statusCode == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getUserDetails());
            }
        });
    }

    /**
     * Sends the phone, language and country to the account endpoint, with parent_id fixed at 1. A
     * 200 reply shows the success message, a 401 reply shows the not-authorized message, a 400
     * reply may show the server's message, other codes show nothing, and on a network failure the
     * retry resends a rebuilt payload.
     */
    private void updateAccountDetails() {
        baseActivity.startProgressDialog();
        // Joins "+", the calling code and the trimmed field. For example, "34" and " 612345678 "
        // give "+34612345678", while spaces inside the number stay.
        String number = "+" + countryCode + phone_register.getText().toString().trim();
        JsonObject parameter = new JsonObject();
        parameter.addProperty("parent_id", 1);
        parameter.addProperty("language", languagevalue);
        parameter.addProperty("country", countryValue);
        parameter.addProperty("phone", number);
        accessToken = baseActivity.store.getString("access_token", null);
        baseActivity.retrofitClient.updateAccountDetails(accessToken, baseActivity.store.getString("accountId"), parameter).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                baseActivity.stopProgressDialog();
                int statusCode = response.code();
                if (statusCode == 200) {
                    showSnackBar(baseActivity.getString(R.string.account_data_successfully_updated));
                } else if (statusCode == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                } else if (statusCode == 400) {
                    baseActivity.stopProgressDialog();
                    try {
                        // For a 400 response, the error body is read as JSON, and its "message" is
                        // shown only when present. Otherwise (an empty or non-JSON body too)
                        // nothing is shown.
                        String stringResponse = response.errorBody().string();
                        JsonObject jsonObject = new Gson().fromJson(stringResponse, JsonObject.class);
                        if (jsonObject != null && jsonObject.has("message")) {
                            String message = jsonObject.get("message").getAsString();
                            showSnackBar(message);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> updateAccountDetails());
            }
        });
    }

    /**
     * Loads the account and fills the form. It requests the country list only after a 200 reply
     * with a body, so countryCode is already parsed when getCountriesObject looks for the matching
     * flag.
     */
    private void getAccountDetails() {
        baseActivity.startProgressDialog();
        accessToken = baseActivity.store.getString("access_token", null);
        baseActivity.retrofitClient.getAccountDetails(accessToken, baseActivity.store.getString("accountId")).enqueue(new Callback<AccountDetailsModel>() {
            @Override
            public void onResponse(Call<AccountDetailsModel> call, Response<AccountDetailsModel> response) {
                baseActivity.stopProgressDialog();
                int statusCode = response.code();
                if (statusCode == 200) {
                    if (response.body() != null) {
                        AccountDetailsModel accountDetailsModel = response.body();
                        String profileNumber = accountDetailsModel.getPhone();
                        // A null or empty stored phone leaves the phone field, countryCode and the
                        // label untouched, so save then asks for a calling code.
                        if (profileNumber != null && !profileNumber.isEmpty()) {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(baseActivity);
                            try {
                                // "US" is only the default region for numbers without a leading
                                // "+". A stored "+34612345678" gives country code 34 and national
                                // number 612345678; an Italian "+390612345678" keeps its leading
                                // zero, 0612345678. On a parse error the phone field and
                                // countryCode stay as they were.
                                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(profileNumber, "US");
                                phone_register.setText(phoneUtil.getNationalSignificantNumber(phoneNumber));
                                countryCode = String.valueOf(phoneNumber.getCountryCode());
                                countryTV.setText("(+" + countryCode + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The names, email and switches are set even when the phone fails to
                        // parse. Setting the name fields fires their watchers, which re-check the
                        // loaded text.
                        firstnameET.setText(response.body().getPreferences().getFirst_name());
                        lastnameET.setText(response.body().getPreferences().getLast_name());
                        emailET.setText(response.body().getEmail());
                        emailSW.setChecked(accountDetailsModel.getPreferences().getEmail_notifications());
                        pushSW.setChecked(accountDetailsModel.getPreferences().getPush_notifications());
                        // Passes this fragment as the callback, so the list arrives in
                        // getCountriesObject or the failure in getCountriesObjectFailure.
                        baseActivity.getCountries(MyAcountFragment.this);
                    }
                } else if (statusCode == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                }
            }

            @Override
            public void onFailure(Call<AccountDetailsModel> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getAccountDetails());
            }
        });
    }

    /**
     * Sends the switch states, trimmed names, language and country to the preferences endpoint. A
     * 200 reply shows nothing here, because the success message comes from updateAccountDetails;
     * on a network failure the retry rebuilds the payload from the current views.
     */
    private void updateAccountPreferences() {
        baseActivity.startProgressDialog();
        JsonObject parameter = new JsonObject();
        if (emailSW.isChecked()) {
            parameter.addProperty("email_notifications", true);
        } else {
            parameter.addProperty("email_notifications", false);
        }
        if (pushSW.isChecked()) {
            parameter.addProperty("push_notifications", true);
        } else {
            parameter.addProperty("push_notifications", false);
        }
        parameter.addProperty("first_name", firstnameET.getText().toString().trim());
        parameter.addProperty("last_name", lastnameET.getText().toString().trim());
        parameter.addProperty("language", languagevalue);
        parameter.addProperty("country", countryValue);
        // Sent as true on every save; no control on this screen sets it.
        parameter.addProperty("always_alert_contacts", true);
        accessToken = baseActivity.store.getString("access_token", null);
        baseActivity.retrofitClient.updateAccountPreferences(accessToken, baseActivity.store.getString("accountId"), parameter).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                baseActivity.stopProgressDialog();
                int statusCode = response.code();
                if (statusCode == 200) {
                } else if (statusCode == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> updateAccountPreferences());
            }
        });
    }

    /**
     * Turns the raw country array into CountriesData entries for the dialog and loads the flag of
     * the entry whose code equals countryCode. A missing field or wrong type throws, ends the loop
     * and keeps the entries added so far.
     */
    @Override
    public void getCountriesObject(JsonArray response) {
        try {
            for (int i = 0; i < response.size(); i++) {
                // Each entry is built from a new empty Parcel, and its fields are then set
                // directly below.
                CountriesData countriesData = new CountriesData(Parcel.obtain());
                JsonObject jsonObject = response.get(i).getAsJsonObject();
                JsonArray jCallingCodes = jsonObject.get("callingCodes").getAsJsonArray();
                // Countries with an empty callingCodes array are skipped entirely, so they never
                // appear in the dialog.
                if (jCallingCodes.size() > 0) {
                    countriesData.name = jsonObject.get("name").getAsString();
                    countriesData.flag = Uri.parse(jsonObject.get("flags").getAsJsonObject().get("svg").getAsString());
                    // Only the first calling code is kept. An array ["1", "1242"] gives "1", so
                    // the flag match compares against "1".
                    countriesData.countrycode = jsonObject.get("callingCodes").getAsJsonArray().get(0).getAsString();
                    countriesDatas.add(countriesData);
                    // show the flag of the account's current calling code
                    if (countriesData.countrycode.equals(countryCode)) {
                        GlideToVectorYou.init().with(baseActivity).setPlaceHolder(R.color.White, R.color.White).load(countriesData.flag, flagIV);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is printed only, with no message to the user; the dialog still opens
            // with whatever entries were added.
            e.printStackTrace();
        }
    }

    /**
     * The retry asks the activity for the list again, with this fragment as the callback.
     */
    @Override
    public void getCountriesObjectFailure() {
        serverSnackBar(baseActivity.getString(R.string.no_country_found), baseActivity.getString(R.string.retry), snackbar -> baseActivity.getCountries(MyAcountFragment.this));
    }

    /**
     * Called with the picked country and its dialog. It closes the dialog, shows the flag, and
     * replaces countryCode and its label, so the next save uses the new code.
     */
    public void setData(CountriesData countriesData, Dialog dialog) {
        dialog.dismiss();
        GlideToVectorYou.init().with(baseActivity).setPlaceHolder(R.color.White, R.color.White).load(countriesData.flag, flagIV);
        countryCode = countriesData.countrycode;
        countryTV.setText("(+" + countryCode + ")");
        // The phone error is hidden only when the field already has text; with an empty field the
        // error stays for save to report.
        if (phone_register.getText().length() > 0) phone_error_layout.setVisibility(View.GONE);
    }
}
