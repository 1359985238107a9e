/*
 * Lists email contacts, showing name and address, in swipeable rows. Their hidden actions delete
 * or edit a contact through EmailContactFragment. When the last row of a list with at least twenty
 * contacts is bound, the adapter asks the fragment's getAllContact for more.
 */
package Adapters;

import Fragments.AddContactFragment;
import Fragments.EmailContactFragment;

import Model.EmailContacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvoza.tagandtrack.R;

import java.util.ArrayList;

import util.SwipeRevealLayout;

public class EmailContactAdapter extends RecyclerView.Adapter<EmailContactAdapter.ViewHolder> {

    private ArrayList<EmailContacts> emailContacts;
    private EmailContactFragment emailContactFragment;

    public EmailContactAdapter(ArrayList<EmailContacts> emailContacts, EmailContactFragment emailContactFragment) {
        this.emailContactFragment = emailContactFragment;
        this.emailContacts = emailContacts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_email_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nameTV.setText(emailContacts.get(position).name);
        holder.emailTV.setText(emailContacts.get(position).address);
        // Fires when the last row is bound and the list holds 20 or more contacts. With 20
        // contacts, binding position 19 calls getAllContact; a list of 19 never does. It can fire
        // again each time that last row is rebound.
        if (emailContacts.size() >= 20 && emailContacts.size() == (position + 1)) {
            emailContactFragment.getAllContact();
        }
    }

    @Override
    public int getItemCount() {
        return emailContacts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout deleteLL, editLL;
        TextView nameTV, emailTV;
        SwipeRevealLayout swipeV;
        FrameLayout frameLL;

        ViewHolder(View itemView) {
            super(itemView);
            deleteLL = itemView.findViewById(R.id.deleteLL);
            editLL = itemView.findViewById(R.id.editLL);
            nameTV = itemView.findViewById(R.id.nameTV);
            emailTV = itemView.findViewById(R.id.emailTV);
            swipeV = itemView.findViewById(R.id.swipeV);
            frameLL = itemView.findViewById(R.id.frameLL);
            // Setting even an empty listener makes the front layer clickable, so taps on it do
            // nothing.
            frameLL.setOnClickListener(v -> {
            });
            // Passes the swipe layout of this row to the fragment together with the tapped
            // contact.
            deleteLL.setOnClickListener(v -> emailContactFragment.deleteContact(emailContacts.get(getAdapterPosition()), swipeV));
            // Edit opens AddContactFragment with the selected contact in its arguments under the
            // key emailContact, shown through gotoFragmentWithStack.
            editLL.setOnClickListener(v -> {
                AddContactFragment addContactFragment = new AddContactFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("emailContact", emailContacts.get(getAdapterPosition()));
                addContactFragment.setArguments(bundle);
                emailContactFragment.gotoFragmentWithStack(addContactFragment);
            });
        }
    }
}
