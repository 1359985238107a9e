/*
 * Runs the sign-up form. It collects first and last name, the email and password (each typed
 * twice), a phone number with a calling code, and a language and country, then posts them to the
 * sign-up endpoint. Text watchers copy each field into string fields and clear error styling as
 * the user types; validate() checks everything on Next, and RegisterAPI() builds the request from
 * those fields. The country list arrives through the CountriesCallback methods into
 * countriesDatas. The picker dialog reads that list, and its adapter calls setData, which sets the
 * callingCode placed in front of the phone number. A 201 reply saves the credentials and
 * preferences, then moves on to VerifyDevice.
 */
package com.obvoza.tagandtrack;

import Adapters.CountryDialogAdapter;
import Adapters.SpinnerAdapter;

import Base.BaseActivity;

import Interface.CountriesCallback;

import Model.APIResponse;
import Model.CountriesData;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.PrefStore;
import util.ValidationsUtils;

/**
 * Implements CountriesCallback so that getCountries(this) in initUI can deliver the fetched list
 * to getCountriesObject, or report an error to getCountriesObjectFailure.
 */
public class CreateAccountScreen extends BaseActivity implements CountriesCallback {

    private EditText firstName, lastName, email, confirmEmail, password, confirmPassword, phone_register;
    /**
     * The text watchers write the trimmed values here, and RegisterAPI sends them. callingCode
     * stays empty until setData runs. country and language start as "es" and "en" and are replaced
     * when the spinner listeners fire.
     */
    private String emailval = "", confirmEmailVal = "", passwordVal = "", confirmPassVal = "", firstNameVal = "", lastNameVal = "", callingCode="", country = "es", language = "en";
    private Button nextStepBtn;
    private RelativeLayout ccp;
    private TextView countryTV, codeTV;
    /**
     * isFormValidated sets the Next button's look and enabled state in enableDisableNextBtn. The
     * two Shown flags track whether each password field is in visible-text mode, so the next tap
     * on its eye icon flips it back.
     */
    boolean isNewPasswordShown = false, isConfirmNewPasswordShown = false, isFormValidated = true;
    LinearLayout firstNameErrorLayout, lastNameErrorLayout, emailErrorLayout, confirmEmailErrorLayout, passwordErrorLayout, confirmPasswordErrorLayout, phone_error_layout;
    TextView firstNameErrorText, lastNameErrorText, confirmEmailError, passwordError, confirmPasswordError, phoneErrorText;
    ValidationsUtils validationsUtils;
    /**
     * Filled by getCountriesObject and handed to the picker adapter. While it is empty, tapping
     * ccp does nothing.
     */
    private ArrayList<CountriesData> countriesDatas = new ArrayList<>();
    private ImageView flagIV;
    private boolean first_time = true;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The layout must be set before initUI, because initUI looks up every view with
        // findViewById.
        setContentView( R.layout.activity_create_account_screen );
        initUI();
    }

    @Override
    protected void initUI() {
        Toolbar toolbar = findViewById( R.id.toolbar );
        TextView titletext = toolbar.findViewById( R.id.title_text );
        titletext.setText( getString( R.string.create_account_title ) );

        ImageView closeBtn = toolbar.findViewById( R.id.closeBtn );
        closeBtn.setOnClickListener( this );

        // Uses a single shared ValidationsUtils instance for the format checks in validate().
        validationsUtils = ValidationsUtils.getInstance();
        firstName = findViewById( R.id.firstname_register );
        lastName = findViewById( R.id.lastname_register );
        email = findViewById( R.id.email_register );
        confirmEmail = findViewById( R.id.confirm_email_register );
        password = findViewById( R.id.password_register );
        confirmPassword = findViewById( R.id.confirm_password_register );
        nextStepBtn = findViewById( R.id.next_step_btn );
        nextStepBtn.setOnClickListener( this );
        firstNameErrorText = findViewById( R.id.firstNameErrorText );
        lastNameErrorText = findViewById( R.id.lastNameErrorText );
        confirmEmailError = findViewById( R.id.confirmEmailErrorText );
        passwordError = findViewById( R.id.passwordErrorText );
        confirmPasswordError = findViewById( R.id.confirmPasswordErrorText );

        firstNameErrorLayout = findViewById( R.id.firstName_error_layout );
        lastNameErrorLayout = findViewById( R.id.lastName_error_layout );
        emailErrorLayout = findViewById( R.id.email_error_layout );
        confirmEmailErrorLayout = findViewById( R.id.confirm_email_error_layout );
        passwordErrorLayout = findViewById( R.id.password_error_layout );
        confirmPasswordErrorLayout = findViewById( R.id.confirm_password_error_layout );
        phone_register = findViewById( R.id.phone_register );
        phone_error_layout = findViewById( R.id.phone_error_layout );
        phoneErrorText = findViewById( R.id.phoneErrorText );
        ccp = findViewById( R.id.ccp );
        countryTV = findViewById( R.id.countryTV );
        codeTV = findViewById( R.id.codeTV );
        flagIV = findViewById( R.id.flagIV );

        Spinner languageSPINNER = findViewById( R.id.languageSP );
        Spinner countrySPINNER = findViewById( R.id.countrySP );
        ccp.setOnClickListener( this );

        // Runs after nextStepBtn is bound, because it styles that button from isFormValidated.
        enableDisableNextBtn();

        // The order of this array fixes the spinner positions: 0 English, 1 Spanish, 2 Italian, 3
        // Portuguese. Both the preselection switch and the listener below depend on it.
        String languages[] = {getString( R.string.English ),
                getString( R.string.Spanish ),
                getString( R.string.Italian ),
                getString( R.string.Portuguese )};

        SpinnerAdapter languageAdapter = new SpinnerAdapter( CreateAccountScreen.this, languages );
        languageSPINNER.setAdapter( languageAdapter );


        // Preselects the stored language. Any code other than "es", "it" or "pt" falls to position
        // 0, English.
        switch (store.getLang())
        {
            case "es":
                languageSPINNER.setSelection(1);
                break;
            case "it":
                languageSPINNER.setSelection(2);
                break;
            case "pt":
                languageSPINNER.setSelection(3);
                break;
            default:
                languageSPINNER.setSelection(0);
                break;
        }



        // Maps the chosen position back to a language code, mirroring the preselection switch. For
        // example, position 2 gives "it", and any unmatched position gives "en".
        languageSPINNER.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                switch (position) {
                    case 1:
                        language = "es";
                        break;
                    case 2:
                        language = "it";
                        break;
                    case 3:
                        language = "pt";
                        break;
                    default:
                        language = "en";
                        break;
                }
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {

            }
        } );


        // The country spinner positions are 0 Spain, 1 Italy, 2 Portugal, and they match the codes
        // "es", "it" and "pt" used below.
        String countries[] = {getString( R.string.vodafone_spain ),
                getString( R.string.vodafone_italy ),
                getString( R.string.vodafone_portugal )};

        SpinnerAdapter countryAdapter = new SpinnerAdapter( CreateAccountScreen.this, countries );
        countrySPINNER.setAdapter( countryAdapter );


        // Calling equals on the literal means a null stored country falls through to position 0
        // without an exception.
        if ("it".equals(store.getCountry())) {
            countrySPINNER.setSelection(1);
        } else if ("pt".equals(store.getCountry())) {
            countrySPINNER.setSelection(2);
        } else {
            countrySPINNER.setSelection(0);
        }

        // Keeps the country field in step with the spinner. Position 0, or any unexpected value,
        // gives "es".
        countrySPINNER.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                if (position == 1) {
                    country = "it";
                } else if (position == 2) {
                    country = "pt";
                } else {
                    country = "es";
                }
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {

            }
        } );

        // Starts the country-list request. Its result or failure comes back through the
        // CountriesCallback methods further down.
        getCountries(this);


        // Makes the right-hand icon of the password field act as a show/hide toggle.
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right icon.
        // A press counts as hitting the icon when its x is within the icon's width of the right
        // edge. For example, with a 600 px field and a 48 px icon, x ≥ 552 qualifies.
        password.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= password.getWidth() - password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                        // With an empty field the tap is still consumed, but the mode does not
                        // change.
                        if (password.getText().toString().isEmpty()) {

                        } else {
                            if (isNewPasswordShown) {
                                // Switching the input type is what masks or unmasks the text, and
                                // the icon is swapped to match the new state.
                                password.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
                                password.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_insights, 0 );
                                isNewPasswordShown = false;
                            } else {
                                password.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
                                password.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_hide_password, 0 );
                                isNewPasswordShown = true;
                            }
                        }
                        // Returning true consumes the tap on the icon. Touches elsewhere return
                        // false, so normal cursor placement and focus still happen.
                        return true;
                    }
                }
                return false;
            }
        } );

        // The same toggle as the password field, applied to the confirmation field. It keeps its
        // own flag, so the two fields switch independently.
        confirmPassword.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Uses the same right-edge hit test as the password field: index 2 of
                    // getCompoundDrawables is the right icon.
                    if (event.getX() >= confirmPassword.getWidth() - confirmPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                        if (confirmPassword.getText().toString().isEmpty()) {
                        } else {
                            if (isConfirmNewPasswordShown) {
                                confirmPassword.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
                                confirmPassword.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_insights, 0 );
                                isConfirmNewPasswordShown = false;
                            } else {
                                confirmPassword.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
                                confirmPassword.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_hide_password, 0 );
                                isConfirmNewPasswordShown = true;
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        } );


        // Validates the first name on every keystroke. The pattern accepts letters from any
        // script, whitespace, apostrophes and hyphens. Because of the *, an empty field also
        // matches, so "O'Neil-Ana" and "" pass while "Ann3" fails.
        firstName.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence cs, int i, int i1, int i2 ) {
            }

            @Override
            public void onTextChanged( CharSequence cs, int i, int i1, int i2 ) {
                firstNameVal = firstName.getText().toString().trim();


                final Pattern pattern = Pattern.compile( "^[\\p{L}\\s'-]*$" );

                // On a failed match the error text is shown, but the background is left as it is.
                // A later valid keystroke hides the error and resets the background.
                if (pattern.matcher( cs ).matches()) {
                    firstNameErrorLayout.setVisibility( View.GONE );
                    firstName.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
                } else {
                    firstNameErrorLayout.setVisibility( View.VISIBLE );
                    firstNameErrorText.setText( getResources().getString( R.string.please_enter_a_valid_first_name ) );
                }


                if (cs.toString().isEmpty()) {

                } else {

                }

            }

            @Override
            public void afterTextChanged( Editable editable ) {

            }
        } );

        // Uses the same character rule as the first name, with its own error layout and message.
        lastName.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence cs, int i, int i1, int i2 ) {
            }

            @Override
            public void onTextChanged( CharSequence cs, int i, int i1, int i2 ) {
                lastNameVal = lastName.getText().toString().trim();

                final Pattern pattern = Pattern.compile( "^[\\p{L}\\s'-]*$" );

                if (pattern.matcher( cs ).matches()) {
                    lastNameErrorLayout.setVisibility( View.GONE );
                    lastName.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
                } else {
                    lastNameErrorLayout.setVisibility( View.VISIBLE );
                    lastNameErrorText.setText( getResources().getString( R.string.please_enter_a_valid_last_name ) );
                }


                if (cs.toString().isEmpty()) {

                } else {

                }

            }

            @Override
            public void afterTextChanged( Editable editable ) {

            }
        } );

        // Only clears the error state once the field has text. The email format itself is checked
        // in validate(), not while typing.
        email.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence cs, int i, int i1, int i2 ) {
            }

            @Override
            public void onTextChanged( CharSequence cs, int i, int i1, int i2 ) {
                emailval = email.getText().toString().trim();

                if (cs.toString().isEmpty()) {

                } else {
                    email.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
                    emailErrorLayout.setVisibility( View.GONE );

                }
            }

            @Override
            public void afterTextChanged( Editable editable ) {
            }
        } );

        // Stores the trimmed confirmation email, which validate() compares with the first email
        // ignoring case.
        confirmEmail.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence cs, int i, int i1, int i2 ) {

            }

            @Override
            public void onTextChanged( CharSequence cs, int i, int i1, int i2 ) {
                confirmEmailVal = confirmEmail.getText().toString().trim();

                if (cs.toString().isEmpty()) {

                } else {
                    confirmEmail.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
                    confirmEmailErrorLayout.setVisibility( View.GONE );
                }
            }

            @Override
            public void afterTextChanged( Editable editable ) {

            }
        } );

        // The value is trimmed, so surrounding spaces are dropped before the match check and
        // before sending. For example, "  abc1 " becomes "abc1".
        password.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence cs, int i, int i1, int i2 ) {
            }

            @Override
            public void onTextChanged( CharSequence cs, int i, int i1, int i2 ) {
                passwordVal = password.getText().toString().trim();

                if (cs.toString().isEmpty()) {

                } else {
                    password.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
                    passwordErrorLayout.setVisibility( View.GONE );
                }
            }

            @Override
            public void afterTextChanged( Editable editable ) {
            }
        } );

        // Stores the trimmed confirmation password that validate() compares with passwordVal.
        confirmPassword.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence cs, int i, int i1, int i2 ) {
            }

            @Override
            public void onTextChanged( CharSequence cs, int i, int i1, int i2 ) {
                confirmPassVal = confirmPassword.getText().toString().trim();
                if (cs.toString().isEmpty()) {
                } else {
                    confirmPassword.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
                    confirmPasswordErrorLayout.setVisibility( View.GONE );
                }
            }

            @Override
            public void afterTextChanged( Editable editable ) {
            }
        } );

        // The phone number is not cached. validate() and RegisterAPI read it straight from the
        // field, so this watcher only clears the error once something is typed.
        phone_register.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence cs, int i, int i1, int i2 ) {

            }

            @Override
            public void onTextChanged( CharSequence cs, int i, int i1, int i2 ) {
                if (cs.length() > 0) {
                    phone_error_layout.setVisibility( View.GONE );
                    phone_register.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
                }
            }

            @Override
            public void afterTextChanged( Editable editable ) {

            }
        } );
    }

    /**
     * Switches the Next button between an active style (red background, white text, enabled) and a
     * faded disabled style, depending on isFormValidated.
     */
    private void enableDisableNextBtn() {
        if (isFormValidated) {
            nextStepBtn.setBackground( getDrawable( R.drawable.round_edge_red_btn ) );

            nextStepBtn.setTextColor( getResources().getColor( R.color.whiteColor ) );
            nextStepBtn.setEnabled( true );

        } else {
            nextStepBtn.setBackground( getDrawable( R.drawable.round_edge_red_button_opacity ) );
            nextStepBtn.setTextColor( getResources().getColor( R.color.disbaledTextColor ) );
            nextStepBtn.setEnabled( false );
        }
    }

    @Override
    public void onClick( View v ) {
        // The base class gets to handle the click first, before this screen handles its own
        // buttons.
        super.onClick( v );
        switch (v.getId()) {
            case R.id.closeBtn:
                // Closing starts LoginScreen and finishes this screen, so Back from the login
                // screen does not return here.
                Intent i = new Intent( getApplicationContext(), LoginScreen.class );
                startActivity( i );
                finish();
                break;
            case R.id.next_step_btn:
                // The request is sent only when every check in validate() passes. Otherwise the
                // field errors stay on screen.
                if (validate()) {
                    RegisterAPI();
                }
                break;
            case R.id.ccp:
                // The picker opens only after at least one country has been parsed. This prevents
                // an empty dialog while the list is still loading or has failed.
                if (countriesDatas.size() > 0) {
                    showCountryDialog();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it opens LoginScreen and finishes this screen
        // instead of simply popping it.
        Intent i = new Intent( getApplicationContext(), LoginScreen.class );
        startActivity( i );
        finish();
    }

    /**
     * Builds a full-screen-style picker over countriesDatas. The adapter is given the dialog so
     * that a selection can close it through setData.
     */
    private void showCountryDialog() {
        Dialog dialog = new Dialog( this );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.country_dialog );
        dialog.setCanceledOnTouchOutside( true );
        // The window exists once setContentView has run. Its background is made transparent so
        // that the layout's own rounded shape shows.
        Objects.requireNonNull( dialog.getWindow() ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );

        // Sizes the dialog to 90% of the screen in each direction. For example, a 1080×2340
        // display gives 972×2106.
        int width = (int) (metrics.widthPixels * 0.9);
        int height = (int) (metrics.heightPixels * 0.9);

        dialog.getWindow().setLayout( width, height );
        dialog.show();

        // These views come from the dialog's own layout, so they are looked up on the dialog, not
        // on the activity.
        EditText search = dialog.findViewById( R.id.searchET );
        Button cancel = dialog.findViewById( R.id.cancelBT );
        RecyclerView rv = dialog.findViewById( R.id.countryRV );

        rv.setLayoutManager( new LinearLayoutManager( this ) );

        cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.dismiss();
            }
        } );

        CountryDialogAdapter countryDialogAdapter = new CountryDialogAdapter( countriesDatas, this, dialog );
        rv.setAdapter( countryDialogAdapter );


        search.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

            }

            @Override
            public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {
                // Each keystroke in the search box re-filters the adapter's list by the typed
                // text.
                countryDialogAdapter.getFilter().filter( charSequence );
            }

            @Override
            public void afterTextChanged( Editable editable ) {

            }
        } );
    }

    /**
     * Runs every check, even after one fails, so that all bad fields are marked at once. Each
     * failing check calls requestFocus, so the last failure in source order keeps focus. Since the
     * names are checked last, an empty first name takes focus over a bad email. Returns true only
     * when no check failed.
     */
    private boolean validate() {
        boolean isDataValidated = true;
        // The names are re-read here without trimming, so these raw values are what RegisterAPI
        // sends. They override the trimmed copies from the watchers.
        firstNameVal = firstName.getText().toString();
        lastNameVal = lastName.getText().toString();

        // Fails when the passwords differ or the confirmation is empty, and shows the mismatch
        // message in either case.
        if (!passwordVal.equals( confirmPassVal ) || validationsUtils.isEmptyOrNull( confirmPassVal )) {
            isDataValidated = false;
            confirmPassword.requestFocus();
            confirmPasswordErrorLayout.setVisibility( View.VISIBLE );
            confirmPassword.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
            confirmPasswordError.setText( getResources().getString( R.string.password_mismatch ) );
        }

        // A format failure sets one message. An empty password also fails the empty check below,
        // whose message is set later and is the one shown.
        if (!validationsUtils.isVodafoneValidationPassword( passwordVal )) {
            isDataValidated = false;
            password.requestFocus();
            passwordErrorLayout.setVisibility( View.VISIBLE );
            passwordError.setText( getString( R.string.password_format_incorrect ) );
            password.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
        }

        if (passwordVal == null || passwordVal.equals( "" )) {
            isDataValidated = false;
            password.requestFocus();
            passwordErrorLayout.setVisibility( View.VISIBLE );
            passwordError.setText( getString( R.string.password_empty ) );
            password.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
        }


        if (!emailval.equalsIgnoreCase( confirmEmailVal )) {
            isDataValidated = false;
            confirmEmail.requestFocus();
            confirmEmailErrorLayout.setVisibility( View.VISIBLE );
            confirmEmail.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
            confirmEmailError.setText( getString( R.string.email_doesnt_match ) );

        }

        // Shows the confirmation error layout without setting new text, so whatever message it
        // last held stays visible.
        if (!validationsUtils.isEmail( confirmEmailVal )) {
            isDataValidated = false;
            confirmEmail.requestFocus();
            confirmEmailErrorLayout.setVisibility( View.VISIBLE );
            confirmEmail.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
        }

        if (!validationsUtils.isEmail( emailval )) {
            isDataValidated = false;
            email.requestFocus();
            emailErrorLayout.setVisibility( View.VISIBLE );
            email.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
        }

        if (phone_register.getText().toString( ).isEmpty( )) {
            isDataValidated = false;
            phone_register.requestFocus();
            phone_error_layout.setVisibility( View.VISIBLE );
            phoneErrorText.setText( getString( R.string.phone_error ) );
            phone_register.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
        }

        // The country check shares the phone error layout. Running after the phone check means its
        // message replaces the phone message when both fail. setData fills countryTV, which is
        // what makes this pass.
        if (countryTV.getText().toString( ).isEmpty( )) {
            isDataValidated = false;
            phone_register.requestFocus();
            phone_error_layout.setVisibility( View.VISIBLE );
            phoneErrorText.setText( getString( R.string.country_code_is_required ) );
            ccp.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
        }

        if (validationsUtils.isEmptyOrNull( lastNameVal )) {
            isDataValidated = false;
            lastName.requestFocus(  );
            lastNameErrorLayout.setVisibility( View.VISIBLE );
            lastName.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
        }

        if (validationsUtils.isEmptyOrNull( firstNameVal )) {
            isDataValidated = false;
            firstName.requestFocus();
            firstNameErrorLayout.setVisibility( View.VISIBLE );
            firstName.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.error_edit_text_bg ) );
        }

        // On success, resets the error styling set by earlier failed attempts and refreshes the
        // Next button.
        if (!isDataValidated) {
            return false;
        } else {
            confirmPasswordErrorLayout.setVisibility( View.GONE );
            confirmPassword.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
            firstName.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
            lastName.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
            phone_error_layout.setVisibility( View.GONE );
            phone_register.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
            email.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
            emailErrorLayout.setVisibility( View.GONE );
            confirmEmailErrorLayout.setVisibility( View.GONE );
            confirmEmail.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
            passwordErrorLayout.setVisibility( View.GONE );
            password.setBackground( ContextCompat.getDrawable( CreateAccountScreen.this, R.drawable.edit_text_bg ) );
            enableDisableNextBtn();
            return true;
        }

    }

    private void RegisterAPI() {
        // The progress dialog opened here is closed on every exit path: the response, the network
        // failure and the catch block.
        startProgressDialog();

        try {
            // Joins a plus sign, the code chosen in the picker and the trimmed local number. For
            // example, callingCode "34" and "612345678" give "+34612345678".
            String phoneNum = "+" + callingCode + phone_register.getText().toString().trim();

            JsonObject createAccountObj = new JsonObject();
            createAccountObj.addProperty("first_name", firstNameVal);
            createAccountObj.addProperty("last_name", lastNameVal);
            createAccountObj.addProperty("phone", phoneNum);
            createAccountObj.addProperty("whitelabel", "TAGANDTRACK");
            createAccountObj.addProperty("username", emailval);
            createAccountObj.addProperty("password", passwordVal);
            createAccountObj.addProperty("language", language);
            createAccountObj.addProperty("country", country);
            // getUniqueDeviceId comes from the base activity and identifies this device in the
            // sign-up request.
            createAccountObj.addProperty( "client_id", getUniqueDeviceId() );
            createAccountObj.addProperty( "whitelabel", "TAGANDTRACK" );

            // Sends the request asynchronously, and both callbacks below handle the result.
            retrofitClient.signUpV3(createAccountObj).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {

                    int statusCode = response.code();

                    stopProgressDialog();
                    // Status 400 is shown as an invalid mobile number. 201 means the account was
                    // created. 409 means the user already exists. Every other code gives a generic
                    // failure snackbar.
                    switch (statusCode) {
                        case 400:
                            phone_error_layout.setVisibility( View.VISIBLE );
                            phoneErrorText.setText( getString( R.string.mobileNumberIsInvalid ) );
                            break;
                        case 201:
                            // Saves the email, password, country and language, and applies the
                            // chosen language, before opening VerifyDevice.
                            PrefStore prefStore = new PrefStore( CreateAccountScreen.this );
                            prefStore.saveString( "userName", emailval );
                            prefStore.saveString( "userPassword", passwordVal );
                            prefStore.saveCountry( country );
                            prefStore.saveLang( language );
                            changeLanguage( language );
                            Intent i = new Intent( getApplicationContext(), VerifyDevice.class );
                            // Passes the token from the response body, the email, and a marker
                            // telling VerifyDevice that it came from account creation.
                            i.putExtra( "createdUserToken", response.body().getUser_token() );
                            i.putExtra( "EMAIL", emailval );
                            i.putExtra( "FROM", "CREATE_ACCOUNT" );
                            startActivity( i );
                            finish();
                            break;

                        case 409:
                            // The alert is not cancelable, so it can only be closed with its OK
                            // button.
                            AlertDialog.Builder alert = new AlertDialog.Builder( CreateAccountScreen.this );

                            alert.setTitle( getString( R.string.signup_request_failed ) );
                            alert.setMessage( getString( R.string.exception_user_exist ) );
                            alert.setCancelable( false );

                            alert.setPositiveButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    dialog.dismiss();
                                }
                            } );
                            alert.show();

                            break;

                        default:
                            showSnackBar( getString( R.string.signup_request_failed ) );
                            break;
                    }

                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    stopProgressDialog();
                    // Retry calls RegisterAPI again, which rebuilds the request from the field
                    // values current at that moment.
                    serverSnackBar( getString( R.string.server_error ), getString(R.string.retry), (snackbar ) -> RegisterAPI());
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request only closes the progress dialog,
            // so the form stays on screen.
            e.printStackTrace();
            stopProgressDialog();
        }
    }

    @Override
    public void getCountriesObject( JsonArray jsonArray ) {
        try {
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each CountriesData is built from a freshly obtained Parcel, and its fields are
                // then set directly.
                CountriesData cd = new CountriesData( Parcel.obtain() );
                JsonObject jo = jsonArray.get( i ).getAsJsonObject();
                if (jo.get( "callingCodes" ).getAsJsonArray().size() > 0) {
                    cd.name = jo.get( "name" ).getAsString();
                    // The flag is the SVG address under flags, which setData later loads with
                    // GlideToVectorYou.
                    cd.flag = Uri.parse( jo.get( "flags" ).getAsJsonObject().get( "svg" ).getAsString() );
                    cd.countrycode = jo.get( "callingCodes" ).getAsJsonArray().get( 0 ).getAsString();

                    countriesDatas.add( cd );
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getCountriesObjectFailure() {
        // Shows a snackbar whose retry action calls getCountries again with this screen as the
        // callback.
        serverSnackBar(getString(R.string.no_country_found), getString( R.string.retry ), (snackbar) -> getCountries(CreateAccountScreen.this));
    }

    /**
     * Called from the picker adapter when a country is chosen. Closes the dialog and shows the
     * flag and the "(+code)" label in place of the placeholder. Stores callingCode for RegisterAPI
     * and clears the error styling that validate() may have set on the phone and picker areas.
     */
    public void setData(CountriesData countriesData, Dialog dialog) {
        dialog.dismiss();
        flagIV.setVisibility(View.VISIBLE);
        countryTV.setVisibility(View.VISIBLE);
        codeTV.setVisibility(View.GONE);
        // Loads the SVG flag into flagIV, with white as both placeholder and error image.
        GlideToVectorYou
                .init()
                .with(CreateAccountScreen.this)
                .setPlaceHolder(R.color.White, R.color.White)
                .load(countriesData.flag, flagIV);

        callingCode = countriesData.countrycode;

        // For countrycode "39" the label reads "(+39)". A non-empty label is what makes
        // validate()'s country check pass.
        countryTV.setText("(+" + callingCode + ")");
        phone_error_layout.setVisibility(View.GONE);
        ccp.setBackground( ContextCompat.getDrawable(CreateAccountScreen.this, R.drawable.edit_text_bg));
    }

}
