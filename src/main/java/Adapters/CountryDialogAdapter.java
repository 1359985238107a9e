/*
 * Backs a country picker shown in a dialog. Each row shows a flag, the dialing code in brackets
 * and the country name. A tap hands the chosen country and the dialog to whichever owner built the
 * adapter: an account fragment or the account-creation screen. A Filter narrows the rows by a
 * query while the full list is kept aside, so each later query searches every country. The
 * constructor used decides the owner; the other owner field stays null, and a null check on the
 * fragment picks the path.
 */
package Adapters;

import Fragments.MyAcountFragment;

import Model.CountriesData;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.obvoza.tagandtrack.CreateAccountScreen;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;
import java.util.List;

public class CountryDialogAdapter extends RecyclerView.Adapter<CountryDialogAdapter.ViewHolder> {

    /**
     * countriesDatas is what the rows display and may be a filtered subset. filterlist keeps the
     * list passed in and is the only source the filter searches.
     */
    private ArrayList<CountriesData> countriesDatas, filterlist;
    private Dialog dialog;
    private MyAcountFragment myAcountFragment;
    private CreateAccountScreen createAccountScreen;

    public CountryDialogAdapter(ArrayList<CountriesData> countriesDatas, MyAcountFragment myAcountFragment, Dialog dialog) {
        this.countriesDatas = countriesDatas;
        // Both fields start as the same list. Filtering later swaps countriesDatas for a new list
        // and leaves filterlist whole.
        this.filterlist = countriesDatas;
        this.myAcountFragment = myAcountFragment;
        this.dialog = dialog;
    }

    public CountryDialogAdapter(ArrayList<CountriesData> countriesDatas, CreateAccountScreen createAccountScreen, Dialog dialog) {
        this.countriesDatas = countriesDatas;
        this.filterlist = countriesDatas;
        this.createAccountScreen = createAccountScreen;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public CountryDialogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryDialogAdapter.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_country_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryDialogAdapter.ViewHolder holder, int position) {
        // Wraps the code with a plus sign, so a code of 44 shows as (+44).
        String countrycode = "(+" + countriesDatas.get(position).countrycode + ")";
        holder.countryodeTV.setText(countrycode);
        holder.nameTV.setText(countriesDatas.get(position).name);
        // Glide needs a context, which is taken from the fragment's activity or from the screen,
        // whichever owner is set. A row without a flag shows the device drawable instead.
        if (myAcountFragment != null) {
            if (countriesDatas.get(position).flag != null)
                GlideToVectorYou.init().with(myAcountFragment.baseActivity).setPlaceHolder(R.color.White, R.color.White).load(countriesDatas.get(position).flag, holder.flagIV);
            else
                holder.flagIV.setImageResource(R.drawable.ic_device);
        } else {
            if (countriesDatas.get(position).flag != null)
                GlideToVectorYou.init().with(createAccountScreen).setPlaceHolder(R.color.White, R.color.White).load(countriesDatas.get(position).flag, holder.flagIV);
            else
                holder.flagIV.setImageResource(R.drawable.ic_device);
        }
    }

    @Override
    public int getItemCount() {
        return countriesDatas.size();
    }

    /**
     * Each call builds a new Filter. The framework runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row; filterlist is left untouched.
                countriesDatas = (ArrayList<CountriesData>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                try {
                    List<CountriesData> FilteredArrayNames = new ArrayList<>();
                    // Matching is a case-insensitive substring test on the name or the dialing
                    // code. An empty query matches every country, and a query of 4 matches codes
                    // such as 44 and 49.
                    String filterPattern = charSequence.toString().toLowerCase();
                    for (int i = 0; i < filterlist.size(); i++) {
                        CountriesData data = filterlist.get(i);
                        if (data.name.toLowerCase().contains(filterPattern)
                                || data.countrycode.toLowerCase().contains(filterPattern)) {
                            FilteredArrayNames.add(data);
                        }
                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return results;
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView flagIV;
        TextView countryodeTV;
        TextView nameTV;

        public ViewHolder(View itemView) {
            super(itemView);
            flagIV = itemView.findViewById(R.id.flagIV);
            countryodeTV = itemView.findViewById(R.id.countryodeTV);
            nameTV = itemView.findViewById(R.id.nameTV);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition indexes countriesDatas. After filtering, a tap therefore
                    // selects the country shown in that row, not the one at the same index of the
                    // full list.
                    if (myAcountFragment != null)
                        myAcountFragment.setData(countriesDatas.get(getAdapterPosition()), dialog);
                    else
                        createAccountScreen.setData(countriesDatas.get(getAdapterPosition()), dialog);
                }
            });
        }
    }
}
