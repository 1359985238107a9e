/*
 * Shows the navigation drawer entries from a DataModel array. Each entry supplies an icon resource
 * and a name, and a tapped row is reported to MainActivity. The adapter holds the array as passed
 * in, so its length is the row count.
 */
package Adapters;

import Model.DataModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

public class DrawerItemCustomAdapter extends RecyclerView.Adapter<DrawerItemCustomAdapter.ViewHolder> {

    private DataModel[] data = null;

    private MainActivity mContext;

    public DrawerItemCustomAdapter(MainActivity mContext, DataModel[] data) {
        this.mContext = mContext;
        this.data = data;

    }

    @NonNull
    @Override
    public DrawerItemCustomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_drawer_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DrawerItemCustomAdapter.ViewHolder holder, int position) {
        // icon is used as a drawable resource id, and name as the label text.
        holder.imageViewIcon.setImageResource(data[position].icon);
        holder.textViewName.setText(data[position].name);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewIcon;
        TextView textViewName;

        ViewHolder(View view) {
            super(view);
            imageViewIcon = view.findViewById(R.id.imageViewIcon);
            textViewName = view.findViewById(R.id.textViewName);
            // MainActivity receives only the adapter position, which is the index into the data
            // array given to this adapter.
            view.setOnClickListener(v -> mContext.onItemClick(getAdapterPosition()));
        }
    }
}
