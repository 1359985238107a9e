/*
 * Shows a swipeable list of alarm events. Each row has the device name or id, a device picture,
 * and one sentence built from the device name, the event wording, an "at" word and a timestamp,
 * plus an icon picked by alarm type. list is what rows index. filterlist keeps the constructor's
 * full list, so a search always scans every event, and publishResults replaces list with the
 * matches. The delete action in a swiped row passes the displayed event to the fragment, which
 * owns removal.
 */
package Adapters;

import Base.BaseActivity;

import Fragments.NotificationsFragment;

import Model.EventsResponse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.obvoza.tagandtrack.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import util.SwipeRevealLayout;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {
    //creating the SimpleDateFormat from the format
    //the date is formatted with the default locale
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    //variables
    private ArrayList<EventsResponse> list, filterlist;
    private BaseActivity baseActivity;
    private NotificationsFragment notificationsFragment;


    //adapter constructor
    public NotificationAdapter(ArrayList<EventsResponse> list, BaseActivity baseActivity,NotificationsFragment notificationsFragment) {
        // list and filterlist start as the same reference; only list is replaced by filtering.
        this.baseActivity = baseActivity;
        this.list = list;
        this.filterlist = list;
        this.notificationsFragment = notificationsFragment;
    }

    //creating the view from row layout to view the data
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notification, parent, false);
        return new Holder(view);
    }

    //here we will set the data to the views on the item view position
    @Override
    public void onBindViewHolder(Holder viewHolder, int position) {
        // Closes any swipe left open on a recycled row before it is rebound.
        viewHolder.swipeV.close(true);
        // An empty or null device name falls back to the numeric device id.
        if (list.get(position).getDevice_name() == null || list.get(position).getDevice_name().isEmpty()){
            viewHolder.nameTV.setText(list.get(position).getDevice_id()+"");
        }else {
            viewHolder.nameTV.setText(list.get(position).getDevice_name());
        }

        // Only a null URL selects the default device icon; any other value is handed to Picasso as
        // given.
        if (list.get(position).getDeviceImage() != null) {
            //loading the image from url
            Picasso.get().load(list.get(position).getDeviceImage()).into(viewHolder.imageIV);
        } else {
            // A recycled row drops the picture of the event bound before, and any load for it.
            Picasso.get().cancelRequest(viewHolder.imageIV);
            viewHolder.imageIV.setImageResource(R.drawable.ic_device);
        }
        EventsResponse eventsResponse =list.get(position);
        String eventText="";
        // The zone name carries its own leading space so it joins the event wording directly. With
        // no zone it adds nothing.
        String zoneName=eventsResponse.getGeozone_name()==null?"":" "+eventsResponse.getGeozone_name();
        // Only sos, lowbattery, battery, geozone_exit and geozone_entry get wording; other types
        // such as movement or geozone leave eventText empty. For example "GEOZONE_EXIT" lowercases
        // to geozone_exit and gives the exit wording followed by a space and the zone name.
        switch (eventsResponse.getAlarm_type().toLowerCase()) {
            case "sos":
                eventText = viewHolder.itemView.getContext().getString(R.string.sos);
                break;

            case "lowbattery":
            case "battery":
                eventText = viewHolder.itemView.getContext().getString(R.string.lowBattery);
                break;

            case "geozone_exit":
                eventText = viewHolder.itemView.getContext().getString(R.string.geozone_exit)+zoneName;
                break;

            case "geozone_entry":
                eventText = viewHolder.itemView.getContext().getString(R.string.geozone_enter)+zoneName;
                break;
        }
        String at = viewHolder.itemView.getContext().getString(R.string.at);
        // getCreated is formatted with the shared day/month/year, 24-hour pattern in the device's
        // default locale.
        String updatedOn = dateFormat.format(eventsResponse.getCreated());

        String deviceName = eventsResponse.getDevice_name();
        // The sentence uses the raw device name, not the id fallback shown in nameTV. Its parts
        // are joined with single spaces, so an empty eventText leaves two spaces in the middle.
        viewHolder.lastUpdateTV.setText(deviceName + " " + eventText + " " + at + " " + updatedOn);


        // Matched after lowercasing, with the types of the event text above. A type with no icon
        // (SOS) clears the one from the holder's previous binding.
        switch (list.get(position).getAlarm_type().toLowerCase()) {
            case "geozone":
            case "geozone_exit":
            case "geozone_entry":
                viewHolder.alarm_type_view.setRotation(0);
                viewHolder.alarm_type_view.setBackgroundResource(R.drawable.ic_geofence);
                break;
            case "lowbattery":
            case "battery":
                viewHolder.alarm_type_view.setRotation(0);
                viewHolder.alarm_type_view.setBackgroundResource(R.drawable.ic_battery);
                //battery icon
                break;

            case "movement":
                viewHolder.alarm_type_view.setRotation(90);
                viewHolder.alarm_type_view.setBackgroundResource(R.drawable.upload);
                //upload icon
                break;
            default:
                viewHolder.alarm_type_view.setRotation(0);
                viewHolder.alarm_type_view.setBackgroundResource(0);
                break;
        }
    }

    //get list size
    @Override
    public int getItemCount() {
        // Counts the displayed list, which after a search holds only the matches.
        return list.size();
    }

    //filter notifications result
    public Filter getFilter() {
        // performFiltering runs off the main thread; publishResults then replaces list and redraws
        // all rows on the main thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                list = (ArrayList<EventsResponse>) results.values;  // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values

                try {
                    ArrayList<EventsResponse> FilteredArrList = new ArrayList<EventsResponse>();

                    // An event matches if its message or its device name contains the query,
                    // case-insensitively, and a null field is skipped. An empty query matches
                    // every event.
                    String charString = constraint.toString().toLowerCase();

                    for (int i = 0; i < filterlist.size(); i++) {
                        EventsResponse event = filterlist.get(i);

                        if ((event.getMessage() != null && event.getMessage().toLowerCase().contains(charString)) ||
                                (event.getDevice_name() != null && event.getDevice_name().toLowerCase().contains(charString))) {
                            FilteredArrList.add(event);

                        }
                    }

                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }catch (Exception e){
                    e.printStackTrace();
                }

                return results;
            }
        };
    }
    //get views by id
    class Holder extends RecyclerView.ViewHolder {
        View alarm_type_view;
        TextView nameTV, lastUpdateTV;
        ImageView imageIV;
        SwipeRevealLayout swipeV;
        LinearLayout deleteLL;

        Holder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.nameTV);
            lastUpdateTV = itemView.findViewById(R.id.lastUpdateTV);
            alarm_type_view = itemView.findViewById(R.id.alarm_type_view);
            imageIV = itemView.findViewById(R.id.imageIV);
            swipeV = itemView.findViewById(R.id.swipeV);
            deleteLL = itemView.findViewById(R.id.deleteLL);
            deleteLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads list rather than filterlist, so the position maps to the event shown
                    // in the row even after a search.
                    notificationsFragment.deleteNotification(list.get(getAdapterPosition()));
                }
            });

        }
    }
}
