/*
 * Binds geozone rows for either a linked or an unlinked list. The mode is fixed by which
 * constructor ran: exactly one of linkedFragment and unlinkedFragment is set, and every branch
 * picks its side by testing linkedFragment for null. Each bind resets the swipe row, shows the
 * zone name and starts a background address lookup. That lookup's result is written only if the
 * row still holds the same zone. A name filter swaps the displayed list for a filtered copy of the
 * mode's source list. The row buttons hand the zone at the adapter position to the owning fragment
 * to link, unlink or delete it, or to open it in FenceFragment for editing.
 */
package Adapters;

import Base.BaseActivity;

import Fragments.FenceFragment;
import Fragments.LinkedFragment;
import Fragments.UnlinkedFragment;

import Interface.GetGoogleAddressCallback;

import Model.GeoZone;
import Model.Locations;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvoza.tagandtrack.R;

import java.util.ArrayList;
import java.util.List;

import util.GoogleApisHandle;
import util.SwipeRevealLayout;

public class LinkedAdapter extends RecyclerView.Adapter<LinkedAdapter.ViewHolder> {
    /**
     * The list that rows index by position. It starts as the constructor's list and is replaced by
     * each filter result, so positions always refer to the filtered view.
     */
    private List<GeoZone> geozone;
    /**
     * The unfiltered source searched in linked mode. It shares the constructor's list reference,
     * so every search runs against all zones rather than against the previous result.
     */
    private List<GeoZone> filterlist;
    private List<GeoZone> unlinkedFilterlist;
    private LinkedFragment linkedFragment;
    private UnlinkedFragment unlinkedFragment;
    private Locations location;
    private BaseActivity baseActivity;
    private double latitude, longitude;
    /**
     * The zones already linked, set only in unlinked mode. Its size gates linking, and it is
     * passed to the editor as geoZones.
     */
    private List<GeoZone> linkedZones;

    //constructor
    public LinkedAdapter(List<GeoZone> geozone, LinkedFragment linkedFragment, Locations location, BaseActivity baseActivity) {
        // Linked mode leaves unlinkedFragment, unlinkedFilterlist and linkedZones null. Each use
        // of them sits behind a linkedFragment null test, so none is read here.
        this.geozone = geozone;
        this.baseActivity = baseActivity;
        this.filterlist = geozone;
        this.linkedFragment = linkedFragment;
        this.location = location;
    }

    //constructor
    public LinkedAdapter(List<GeoZone> geozone, UnlinkedFragment unlinkedFragment, Locations location, List<GeoZone> linkedZones, BaseActivity baseActivity) {
        // Unlinked mode leaves linkedFragment null, which routes every mode branch below to the
        // unlinked side.
        this.geozone = geozone;
        // Unlinked mode keeps its unfiltered source in unlinkedFilterlist instead of filterlist.
        this.unlinkedFilterlist = geozone;
        this.baseActivity = baseActivity;
        this.linkedZones = linkedZones;
        this.unlinkedFragment = unlinkedFragment;
        this.location = location;
    }

    //this is used to set the view of recyclerview
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_linked, parent, false);
        return new ViewHolder(view);
    }

    //this is used to set the data here
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows are recycled, so a row left swiped open by an earlier zone is closed, with
        // animation, before it is rebound.
        holder.swipeV.close(true);
        holder.nameTV.setText(geozone.get(position).name);
        latitude = geozone.get(position).preferences.vertices.northeast.lat;
        longitude = geozone.get(position).preferences.vertices.northeast.lng;
        // The address is looked up off the main thread from the zone's northeast vertex. addressTV
        // is blank until the result arrives, which is shown only while the row still holds that zone.
        GeoZone zone = geozone.get(position);
        holder.addressTV.setText("");
        // The callback compares this tag by reference. A recycled row gets a new zone as its tag,
        // so a late result for the old zone fails the == check and is dropped.
        holder.addressTV.setTag(zone);
        new GetAddressTask(zone, new GetGoogleAddressCallback() {
            @Override
            public void onRetrieveAddressSuccess(String address) {
                if (holder.addressTV.getTag() == zone) {
                    holder.addressTV.setText(address);
                }
            }
        }).execute();
        // Linked rows offer unlinking, with unlink icons, the info color and the unlink label.
        // Unlinked rows offer linking, with link icons on mustard green. Both status text views
        // always get the same label.
        if (linkedFragment != null) {
            holder.linkOV.setBackground(linkedFragment.baseActivity.getDrawable(R.drawable.ic_unlink_gray));
            holder.linkV.setBackground(linkedFragment.baseActivity.getDrawable(R.drawable.ic_unlink));
            holder.linkLL.setBackgroundColor(linkedFragment.baseActivity.getResources().getColor(R.color.infoLayoutColor));
            holder.statusTV.setText(linkedFragment.baseActivity.getString(R.string.unlink));
            holder.statusTV2.setText(linkedFragment.baseActivity.getString(R.string.unlink));
        } else {
            holder.linkOV.setBackground(unlinkedFragment.baseActivity.getDrawable(R.drawable.ic_tracker_link_grey));
            holder.linkV.setBackground(unlinkedFragment.baseActivity.getDrawable(R.drawable.ic_tracker_link_white));
            holder.linkLL.setBackgroundColor(unlinkedFragment.baseActivity.getResources().getColor(R.color.mustard_green));
            holder.statusTV.setText(unlinkedFragment.baseActivity.getString(R.string.link));
            holder.statusTV2.setText(unlinkedFragment.baseActivity.getString(R.string.link));
        }
    }

    //this is used to get the count of items
    @Override
    public int getItemCount() {
        // Counts the displayed list, so after a search only the matches are counted.
        return geozone.size();
    }

    //when filter applied for search
    public Filter getFilter() {
        // performFiltering builds the match list off the main thread. publishResults then swaps
        // geozone on the main thread and redraws every row.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                geozone = (List<GeoZone>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<GeoZone> FilteredArrayList = new ArrayList<GeoZone>();
                // Matching is a case-insensitive substring test on the zone name, so an empty
                // query matches every zone. For example "par" keeps a zone named "Paris Office"
                // and drops "Home".
                String charString = constraint.toString().toLowerCase();
                // Both branches run the same loop over different sources, filterlist in linked
                // mode and unlinkedFilterlist in unlinked mode, and keep the source order.
                if (linkedFragment != null) {
                    for (int i = 0; i < filterlist.size(); i++) {
                        GeoZone geoZone = filterlist.get(i);
                        if (geoZone.name.toLowerCase().contains(charString)) {
                            FilteredArrayList.add(geoZone);
                        }
                    }
                    results.count = FilteredArrayList.size();
                    results.values = FilteredArrayList;
                    return results;
                } else {
                    for (int i = 0; i < unlinkedFilterlist.size(); i++) {
                        GeoZone geoZone = unlinkedFilterlist.get(i);
                        if (geoZone.name.toLowerCase().contains(charString)) {
                            FilteredArrayList.add(geoZone);
                        }
                    }
                    results.count = FilteredArrayList.size();
                    results.values = FilteredArrayList;
                    return results;
                }
            }
        };
    }

    //this is the class for get address from latlong throw google api
    private class GetAddressTask extends AsyncTask<String, Void, Void> {
        GetGoogleAddressCallback callback;
        GeoZone zone;
        String mAddress;

        public GetAddressTask(GeoZone zone, GetGoogleAddressCallback callback) {
            this.zone = zone;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            mAddress = GoogleApisHandle.with(baseActivity)
                    .decodeAddressFromLatLng(zone.preferences.vertices.northeast.lat, zone.preferences.vertices.northeast.lng);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The callback gets whatever the decoder returned; there is no separate failure path.
            callback.onRetrieveAddressSuccess(mAddress);
        }
    }

    //this is class for the layout ui
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV, addressTV, statusTV, statusTV2;
        SwipeRevealLayout swipeV;
        LinearLayout linkedLL, deleteLL, editLL, linkLL;
        View linkV, linkOV;
        FrameLayout frameLL;

        ViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.nameTV);
            addressTV = itemView.findViewById(R.id.addressTV);
            addressTV.setSelected(true);
            editLL = itemView.findViewById(R.id.editLL);
            deleteLL = itemView.findViewById(R.id.deleteLL);
            linkedLL = itemView.findViewById(R.id.linkedLL);
            linkLL = itemView.findViewById(R.id.linkLL);
            swipeV = itemView.findViewById(R.id.swipeV);
            frameLL = itemView.findViewById(R.id.frameLL);
            linkV = itemView.findViewById(R.id.linkV);
            linkOV = itemView.findViewById(R.id.linkOV);
            statusTV = itemView.findViewById(R.id.statusTV);
            statusTV2 = itemView.findViewById(R.id.statusTV2);
            // linkedLL is visible only while the row is fully closed. Any slide, or a full open,
            // hides it until onClosed fires.
            swipeV.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    linkedLL.setVisibility(View.VISIBLE);
                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    linkedLL.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {
                    linkedLL.setVisibility(View.INVISIBLE);
                }
            });
            //click listeners for items
            frameLL.setOnClickListener(view -> {
            });
            // Linked mode unlinks the tapped zone. Unlinked mode links it only while fewer than
            // five zones are linked: with 4 linked the zone is assigned, and with 5 the limit
            // popup shows instead.
            linkLL.setOnClickListener(view -> {
                if (linkedFragment != null) {
                    linkedFragment.unassignGeozone(geozone.get(getAdapterPosition()));
                } else {
                    if (linkedZones.size() < 5) {
                        unlinkedFragment.assignGeozone(geozone.get(getAdapterPosition()));
                    } else {
                        unlinkedFragment.showLimitReachedPopUp();
                    }
                }
            });
            // Deletion goes to whichever fragment owns this mode, with the zone taken from the
            // displayed, possibly filtered, list.
            deleteLL.setOnClickListener(view -> {
                if (linkedFragment != null) {
                    linkedFragment.deleteGeoZone(geozone.get(getAdapterPosition()));
                } else {
                    unlinkedFragment.deleteGeoZone(geozone.get(getAdapterPosition()));
                }
            });
            // Puts geoZone and location into the arguments at once and hides the keyboard. After a
            // 1000 ms delay it adds geoZones and the linked flag, then navigates to FenceFragment
            // on the back stack.
            editLL.setOnClickListener(view -> {
                swipeV.close(true);
                FenceFragment fenceFragment = new FenceFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("geoZone", geozone.get(getAdapterPosition()));
                bundle.putParcelable("location", location);
                if (linkedFragment != null) {
                    linkedFragment.baseActivity.hideKeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // In linked mode geoZones is the displayed list, which after a search
                            // is the filtered one. The cast needs that list to be an ArrayList at
                            // run time.
                            bundle.putParcelableArrayList("geoZones", (ArrayList<? extends Parcelable>) geozone);
                            bundle.putBoolean("linked", true);
                            fenceFragment.setArguments(bundle);
                            linkedFragment.gotoFragmentWithStack(fenceFragment);
                        }
                    }, 1000);
                } else {
                    unlinkedFragment.baseActivity.hideKeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unlinked mode passes the already linked zones rather than the
                            // displayed list, with linked set to false.
                            bundle.putParcelableArrayList("geoZones", (ArrayList<? extends Parcelable>) linkedZones);
                            bundle.putBoolean("linked", false);
                            fenceFragment.setArguments(bundle);
                            unlinkedFragment.gotoFragmentWithStack(fenceFragment);
                        }
                    }, 1000);
                }
            });
        }
    }
}
