/*
 * Lists the user's tracked devices in the main activity. Each row shows a name, a connection
 * status with a coloured indicator, and an image. Binding reads each Device directly. A tap opens
 * the device through MainActivity.gotoHome, but only when the device's active flag is 1.
 */
package Adapters;

import Model.Device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.MyHolder> {

    private List<Device> deviceList;
    private MainActivity context;

    public DeviceListAdapter(MainActivity context, List<Device> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_device_list_row, parent,
                false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

        Device tag = deviceList.get(position);

        // Falls back to the device id when the name is null or empty.
        if (tag.getDeviceName() != null && tag.getDeviceName().length() > 0) {
            holder.deviceName.setText(tag.getDeviceName());

        } else {
            holder.deviceName.setText(tag.getDeviceId());
        }
        // isIs_active has three cases. 1 shows the last-update text joined to the date; 0 shows
        // not connected with a grey dot; any other value shows connecting with a red dot.
        if (tag.isIs_active() == 1) {
            holder.lastUpdateTV.setText(context.getResources().getString(R.string.last_update).concat(tag.getDate()));
            holder.indicator.setBackground(context.getResources().getDrawable(R.drawable.active_indicator));
        } else if (tag.isIs_active() == 0) {
            holder.lastUpdateTV.setText(context.getResources().getString(R.string.not_connected));
            holder.indicator.setBackground(context.getResources().getDrawable(R.drawable.grey_circle_bg));
        } else {
            holder.lastUpdateTV.setText(context.getResources().getString(R.string.connecting));
            holder.indicator.setBackground(context.getResources().getDrawable(R.drawable.red_circle_bg));
        }
        // A remote icon URL is loaded with Picasso, which shows the device drawable if the load
        // fails. Without a URL, the row uses the local resource id from getBg_image.
        if (tag.getIcon_url() != null) {
            Picasso.get().load(tag.getIcon_url()).error(R.drawable.ic_device).into(holder.deviceImage);
        } else {
            holder.deviceImage.setImageResource(tag.getBg_image());
        }
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        TextView deviceName;
        View indicator;
        TextView lastUpdateTV;
        ImageView deviceImage;

        MyHolder(View view) {
            super(view);
            deviceName = view.findViewById(R.id.deviceName);
            indicator = view.findViewById(R.id.indicator);
            lastUpdateTV = view.findViewById(R.id.lastUpdateTV);
            deviceImage = view.findViewById(R.id.deviceImage);

            // Rows whose active flag is not 1 ignore taps.
            view.setOnClickListener(v -> {
                if (deviceList.get(getAdapterPosition()).isIs_active() == 1) {
                    context.gotoHome(deviceList.get(getAdapterPosition()));
                }
            });
        }
    }
}
