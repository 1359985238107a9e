/*
 * Form for one email contact. onViewCreated binds the fields, reads any edit argument, starts a
 * request for the contact list and adds watchers that hide field errors as the user types. The add
 * button runs valid(), then sends the name and address with type "Email", either as a new contact
 * or as an update to emailContact's id. Both requests use the access_token and accountId from the
 * activity's store. Each request shows the activity's progress dialog, each completion path stops
 * it, and a network failure offers a retry snackbar that repeats the same call.
 */
package Fragments;

import Base.BaseFragment;

import Model.EmailContacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds or edits one email contact. An "emailContact" argument switches to edit mode. emailContact
 * then stays non-null, so every submit updates instead of adding.
 */
public class AddContactFragment extends BaseFragment {
    private EditText emailET, nameET;
    private TextView emailErrorText;
    /**
     * The error layouts are shown by valid() and by a 409 reply, and hidden again by the text
     * watchers.
     */
    private LinearLayout email_error_layout, name_error_layout;
    private EmailContacts emailContact;
    private ArrayList<EmailContacts> existingContacts = new ArrayList<>();

    public AddContactFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.add_contact), false);
        return inflater.inflate(R.layout.fragment_add_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        emailET = view.findViewById(R.id.emailET);
        nameET = view.findViewById(R.id.nameET);
        emailErrorText = view.findViewById(R.id.emailErrorText);
        email_error_layout = view.findViewById(R.id.email_error_layout);
        name_error_layout = view.findViewById(R.id.name_error_layout);

        Button btn = view.findViewById(R.id.addBT);
        btn.setOnClickListener(this);

        // Without arguments, or with no "emailContact" among them, the screen stays in add mode
        // with the add title and the layout's button text.
        if (getArguments() != null) {
            emailContact = getArguments().getParcelable("emailContact");
            if (emailContact != null) {
                ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.edit_contact), false);
                emailET.setText(emailContact.address);
                nameET.setText(emailContact.name);
                btn.setText(baseActivity.getString(R.string.update));
            }
        }

        // Loads existing contacts into existingContacts. Only a 200 reply with a non-empty array
        // adds entries. Other replies and failures leave it unchanged.
        getAllContact();

        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text clears the error, even if the address is still malformed;
                // valid() checks the format again on the next submit.
                if (!s.toString().isEmpty()) {
                    emailET.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                    email_error_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same rule applies to the name: its error hides once the field is non-empty.
                if (!s.toString().isEmpty()) {
                    nameET.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                    name_error_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only addBT is handled. valid() runs first, so nothing is sent while a field fails;
        // emailContact then chooses update over add.
        switch (v.getId()) {
            case R.id.addBT:
                if (valid()) {
                    if (emailContact == null) {
                        hitAddContact();
                    } else {
                        hitUpdateContact();
                    }
                }
                break;
        }
    }

    private void getAllContact() {
        try {
            // The progress dialog is stopped in every outcome: any response, a failure, or an
            // exception thrown while building the call.
            baseActivity.startProgressDialog();
            baseActivity.retrofitClient.getAllContact(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"),
                    100, 1).enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    baseActivity.stopProgressDialog();
                    // Codes other than 200, and a null or empty body, add nothing and show no
                    // message.
                    if (response.code() == 200) {
                        if (response.body() != null && response.body().size() > 0) {
                            for (int i = 0; i < response.body().size(); i++) {
                                // Each array element is converted on its own into an EmailContacts
                                // and appended in the order the server sent.
                                EmailContacts contact = new Gson().fromJson(response.body().get(i), EmailContacts.class);
                                existingContacts.add(contact);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    private void hitUpdateContact() {
        // The dialog starts before the try, so the catch can stop it if building the body or the
        // call throws.
        baseActivity.startProgressDialog();
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("address", emailET.getText().toString());
            jsonObject.addProperty("name", nameET.getText().toString());
            // The body matches hitAddContact's; the type is always "Email".
            jsonObject.addProperty("type", "Email");

            baseActivity.retrofitClient.updateEmailContact(baseActivity.store.getString("access_token"),
                    baseActivity.store.getString("accountId"), emailContact.id, jsonObject)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // On 200 it confirms and goes back, and on 400 it shows the
                            // contact-type message. Any other code only stops the dialog, with no
                            // message.
                            if (response.code() == 200) {
                                baseActivity.stopProgressDialog();
                                showSnackBar(baseActivity.getString(R.string.contact_successfully_edited));
                                baseActivity.onBackPressed();
                            } else if (response.code() == 400) {
                                showSnackBar(baseActivity.getString(R.string.CheckEnum_contactRequest_type));
                                baseActivity.stopProgressDialog();
                            } else {
                                baseActivity.stopProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            baseActivity.stopProgressDialog();
                            // Retry reruns the whole method, so it reads the fields again and
                            // sends whatever they hold at that moment.
                            serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> {
                                hitUpdateContact();
                            });
                        }
                    });

        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    private void hitAddContact() {
        baseActivity.startProgressDialog();
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("address", emailET.getText().toString());
            jsonObject.addProperty("name", nameET.getText().toString());
            jsonObject.addProperty("type", "Email");
            baseActivity.retrofitClient.addEmailContact(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), jsonObject)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // Stopped for every code before the branches, so codes other than 201
                            // and 409 end with no message.
                            baseActivity.stopProgressDialog();
                            // Creation succeeds with 201, not 200. The fields are cleared before
                            // going back.
                            if (response.code() == 201) {
                                nameET.getText().clear();
                                emailET.getText().clear();
                                showSnackBar(baseActivity.getString(R.string.contact_added_successfully));
                                baseActivity.onBackPressed();
                            } else if (response.code() == 409) {
                                emailET.requestFocus();
                                email_error_layout.setVisibility(View.VISIBLE);
                                emailET.setBackground(baseActivity.getResources().getDrawable(R.drawable.error_edit_text_bg));
                                emailErrorText.setText(baseActivity.getString(R.string.email_already_exists));
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            baseActivity.stopProgressDialog();
                            serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> {
                                hitAddContact();
                            });
                        }
                    });

        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Checks in order for an empty name, an empty email and a bad email format, and stops at the
     * first failure, so only one field is marked per submit. For example, with both fields empty
     * only the name is marked, while name "A" with email "x" reaches isValidMail. A name made only
     * of spaces is not empty and passes.
     */
    private boolean valid() {
        if (nameET.getText().toString().isEmpty()) {
            nameET.setBackground(baseActivity.getResources().getDrawable(R.drawable.error_edit_text_bg));
            name_error_layout.setVisibility(View.VISIBLE);
            return false;
        } else if (emailET.getText().toString().isEmpty()) {
            email_error_layout.setVisibility(View.VISIBLE);
            emailET.setBackground(baseActivity.getResources().getDrawable(R.drawable.error_edit_text_bg));
            emailErrorText.setText(baseActivity.getString(R.string.pls_enter_valid_email));
            return false;
        } else if (!baseActivity.isValidMail(emailET.getText().toString())) {
            email_error_layout.setVisibility(View.VISIBLE);
            emailET.setBackground(baseActivity.getResources().getDrawable(R.drawable.error_edit_text_bg));
            emailErrorText.setText(baseActivity.getString(R.string.pls_enter_valid_email));
            return false;
        } else {
            return true;
        }
    }
}
