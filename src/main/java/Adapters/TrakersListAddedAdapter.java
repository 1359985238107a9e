/*
 * Binds device rows for a tracker list. Each row shows the name, falling back to the id, then the
 * id itself, a picture from a bundled resource or a URL, and an active or inactive state with an
 * alert icon. The adapter only displays rows; it sets no click handling.
 */
package Adapters;

import Base.BaseActivity;

import Model.Device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.obvoza.tagandtrack.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import util.CustomTvLight;

public class TrakersListAddedAdapter extends RecyclerView.Adapter<TrakersListAddedAdapter.MyViewHolder> {
    private BaseActivity baseActivity;
    private ArrayList<Device> list;

    public TrakersListAddedAdapter(BaseActivity baseActivity, ArrayList<Device> list) {
        this.baseActivity = baseActivity;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(baseActivity).inflate(R.layout.trackers_list_added_row_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Device device = list.get(position);

        // The id is shown when the name is empty. The name must not be null, because isEmpty is
        // called on it directly.
        if (device.getDeviceName().isEmpty()){
            holder.device_name.setText(device.getDeviceId());
        }else {
            holder.device_name.setText(device.getDeviceName());
        }

        // A non-null resource id takes precedence over the URL. Any Picasso request on this view
        // is cancelled first, so a load started for the row's previous device cannot replace the
        // bundled picture.
        if (device.getBg_image() != null) {
            //setting drawable when image is from app and does not have url
            Picasso.get().cancelRequest(holder.trackerCIV);
            holder.trackerCIV.setImageResource(device.getBg_image());
        } else {
            //using Picasso to add image using its url
            Picasso.get().load(device.getIcon_url()).placeholder(R.drawable.ic_history_device_image).into(holder.trackerCIV);
        }

        holder.device_id.setText(device.getDeviceId());
        // Only the value 1 counts as active. Any other value, such as 0, shows the inactive layout
        // and the alert image. All three views are set in both branches, so a recycled row keeps
        // no state from its earlier binding.
        if (device.isIs_active()==1) {
            holder.isActiveLayout.setVisibility(View.VISIBLE);
            holder.not_active_layout.setVisibility(View.GONE);
            holder.alert_image.setVisibility(View.GONE);
        } else {
            holder.isActiveLayout.setVisibility(View.GONE);
            holder.not_active_layout.setVisibility(View.VISIBLE);
            holder.alert_image.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CustomTvLight device_id, device_name;
        private LinearLayout isActiveLayout, not_active_layout;
        private ImageView alert_image;
        private CircleImageView trackerCIV;

        public MyViewHolder(View view) {
            super(view);
            device_id = view.findViewById(R.id.device_id);
            device_name = view.findViewById(R.id.device_name);
            not_active_layout = view.findViewById(R.id.not_active_layout);
            isActiveLayout = view.findViewById(R.id.isActiveLayout);
            alert_image = view.findViewById(R.id.alert_image);
            trackerCIV = view.findViewById(R.id.trackerCIV);
        }
    }
}
