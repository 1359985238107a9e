/*
 * Shows the account's email contacts in a paged list, lets the user delete a contact and opens a
 * screen to add one. onViewCreated resets the list, page counter and adapter, then getAllContact()
 * fetches 20 contacts for the current page using the stored access token and account id. Each
 * non-empty reply is appended to emailContacts, advances the page and refreshes the adapter. An
 * empty or missing reply stops further loading, and on the first page it swaps the list for a
 * no-contacts message. deleteContact() removes a contact on the server and, on success, from the
 * shared list before refreshing the same adapter.
 */
package Fragments;

import Adapters.EmailContactAdapter;

import Base.BaseFragment;

import Model.EmailContacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.SwipeRevealLayout;

public class EmailContactFragment extends BaseFragment {
    private EmailContactAdapter emailContactAdapter;
    private ArrayList<EmailContacts> emailContacts;
    /**
     * Next page to request. It starts at 1 and advances only after a non-empty page.
     */
    private int page;
    private TextView noTV;
    private RecyclerView emailRV;
    /**
     * Stays true until a page comes back empty. Once it is false, getAllContact() does nothing
     * until onViewCreated resets it.
     */
    private boolean isData_available;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setTitleToolBar(baseActivity.getString(R.string.email_contacts), false);
        return inflater.inflate(R.layout.fragment_email_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All paging state is reset whenever the view is recreated, so returning to this screen
        // reloads from page 1. The adapter is cleared too, because the new RecyclerView has none
        // and setContactAdapter() attaches one only when the field is null.
        emailContacts = new ArrayList<>();
        page = 1;
        isData_available = true;
        emailContactAdapter = null;
        noTV= view.findViewById(R.id.noTV);
        emailRV = view.findViewById(R.id.emailRV);
        emailRV.setLayoutManager(new LinearLayoutManager(baseActivity));

        getAllContact();
    }

    /**
     * Get All Contact API Call
     */
    public void getAllContact() {
        if (isData_available) {
            try {
                baseActivity.startProgressDialog();
                // Asks for 20 contacts per page, using the page number that is current before this
                // reply arrives.
                baseActivity.retrofitClient.getAllContact(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), 20, page).enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        baseActivity.stopProgressDialog();
                        if (response.code() == 200) {
                            // A null or empty body marks the end of the data. Only on the first
                            // page does the empty message replace the list; a later empty page
                            // leaves the loaded contacts shown.
                            if (response.body() == null || response.body().size() <= 0) {
                                isData_available = false;
                                if (page == 1) {
                                    noTV.setVisibility(View.VISIBLE);
                                    emailRV.setVisibility(View.GONE);
                                }
                            } else {
                                // For example, after page 1 returns 20 contacts, page becomes 2
                                // and the list holds 20; a page 2 of 5 contacts then makes page 3
                                // and the list 25.
                                page = page + 1;
                                isData_available = true;
                                noTV.setVisibility(View.GONE);
                                emailRV.setVisibility(View.VISIBLE);
                                for (int i = 0; i < response.body().size(); i++) {
                                    final Gson gson = new Gson();

                                    final EmailContacts contacts = gson.fromJson(response.body().get(i), EmailContacts.class);
                                    emailContacts.add(contacts);
                                }
                                setContactAdapter();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        baseActivity.stopProgressDialog();
                        // Retry reruns getAllContact() with the same page, since page advances
                        // only on success.
                        serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getAllContact());
                    }
                });
            } catch (Exception e) {
                baseActivity.stopProgressDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Set Contact Adapter
     */
    private void setContactAdapter() {
        // The first load builds the adapter over emailContacts and passes this fragment to it.
        // Later loads and deletions only notify the existing adapter.
        if (emailContactAdapter == null) {
            emailContactAdapter = new EmailContactAdapter(emailContacts, this);
            emailRV.setAdapter(emailContactAdapter);
        } else {
            emailContactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the items from menu_add are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.add) {
            // Opens AddContactFragment on the back stack. The item is still passed on to the
            // superclass afterwards.
            gotoFragmentWithStack(new AddContactFragment());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delete Contact API call
     */
    public void deleteContact(EmailContacts emailContact, SwipeRevealLayout swipeV) {
        try {
            baseActivity.startProgressDialog();
            // The contact is identified by its id, together with the stored account id and token.
            baseActivity.retrofitClient.deleteContact(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), emailContact.id).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    baseActivity.stopProgressDialog();
                    if (response.code() == 200) {
                        // Only a 200 removes the contact locally. The row's swipe layout is then
                        // closed with animation and the list is refreshed.
                        emailContacts.remove(emailContact);
                        swipeV.close(true);
                        setContactAdapter();
                        showSnackBar(baseActivity.getString(R.string.contact_deleted_successfully));
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    // Retry repeats the delete for the same contact and row.
                    serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> deleteContact(emailContact, swipeV));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
