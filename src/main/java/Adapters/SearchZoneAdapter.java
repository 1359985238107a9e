/*
 * Lists address suggestions as rows with a divider between them. A tap hands the chosen
 * AddressData, together with the dialog given to the constructor, to FenceFragment.getAddress.
 */
package Adapters;

import Fragments.FenceFragment;

import Model.AddressData;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvoza.tagandtrack.R;

import java.util.ArrayList;

public class SearchZoneAdapter extends RecyclerView.Adapter<SearchZoneAdapter.ViewHolder> {
    private ArrayList<AddressData> addressDatas;
    private FenceFragment fenceFragment;
    private Dialog dialog;

    //constructor
    public SearchZoneAdapter(ArrayList<AddressData> addressDatas, FenceFragment fenceFragment, Dialog dialog) {
        this.addressDatas = addressDatas;
        this.fenceFragment = fenceFragment;
        this.dialog = dialog;
    }

    //this is used to set the view of recyclerview
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_item, parent, false);
        return new ViewHolder(view);
    }

    //this is used to set the data here
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // setSelected(true) puts the TextView in the selected state that marquee ellipsizing
        // needs, when the layout enables it.
        holder.locTV.setSelected(true);
        holder.locTV.setText(addressDatas.get(position).description);
        // The divider is hidden only under the last row. Both states are set explicitly because a
        // recycled holder keeps the visibility of its previous position.
        if (position == addressDatas.size()-1){
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    //this is used to get the count of items
    @Override
    public int getItemCount() {
        return addressDatas.size();
    }

    //this is class for the layout ui
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView locTV;
        View dividerView;

        ViewHolder(View itemView) {
            super(itemView);
            locTV = itemView.findViewById(R.id.locTV);
            dividerView = itemView.findViewById(R.id.dividerView);
            // The position is read at click time, so the address matches the row as it is
            // currently laid out.
            itemView.setOnClickListener(view -> fenceFragment.getAddress(addressDatas.get(getAdapterPosition()),dialog));
        }
    }
}
