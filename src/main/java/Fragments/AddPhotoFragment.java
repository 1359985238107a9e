/*
 * Bottom sheet that lists three actions (take photo, gallery and cancel) in a RecyclerView. The
 * adapter binds each row's icon and label. A tap on a row's label passes its position to the
 * AddPhotoInterface given to the two-argument constructor. The sheet does not dismiss itself, so
 * the response to the choice is left to that callback.
 */
package Fragments;

import Base.BaseActivity;

import Interface.AddPhotoInterface;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoFragment extends BottomSheetDialogFragment {
    private AddPhotoInterface addPhotoInterface;
    private Context context;
    private BaseActivity baseActivityContext;

    private static final String ARG_ITEM_COUNT = "item_count";

    public interface Listener {
        void onItemClicked(int position);
    }

    /** For the system, which re-creates the sheet when its activity is re-created. */
    public AddPhotoFragment() {
    }

    /**
     * Stores the callback that the adapter calls on each label tap.
     */
    public AddPhotoFragment(Context context, AddPhotoInterface addPhotoInterface) {
        this.context = context;
        this.addPhotoInterface = addPhotoInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is cast, so it has to be a BaseActivity.
        baseActivityContext = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.fragment_add_photo_dialog, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list order sets the positions passed to OnMenuItemClick: 0 is take photo, 1 is
        // gallery and 2 is cancel.
        List<Items> myItemList = new ArrayList<>();
        myItemList.add(new Items(R.drawable.ic_camera, getString(R.string.take_photo)));
        myItemList.add(new Items(R.drawable.ic_gallery, getString(R.string.gallery)));
        myItemList.add(new Items(R.drawable.ic_close_bottom_sheet, getString(R.string.cancel)));
        // The root of fragment_add_photo_dialog is used directly as the list, so it has to be a
        // RecyclerView or the cast throws.
        RecyclerView list = (RecyclerView) view;
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new ItemAdapter(myItemList));
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView text;
        public final ImageView imageView;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            super(inflater.inflate(R.layout.fragment_add_photo, parent, false));
            text = itemView.findViewById(R.id.itemName);
            imageView = itemView.findViewById(R.id.itemImage);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<Items> itemsList;

        public ItemAdapter(List<Items> itemsList) {
            this.itemsList = itemsList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final Items item = itemsList.get(position);
            holder.text.setText(item.getItemName());
            holder.imageView.setImageResource(item.getItemImage());
            // Only the label gets a listener, so taps on the icon are not passed on. The position
            // sent is the one this holder was bound with.
            holder.text.setOnClickListener(view -> addPhotoInterface.OnMenuItemClick(position));
        }

        @Override
        public int getItemCount() {
            return itemsList.size();
        }
    }

    /**
     * Holds the icon resource id and the label for one row.
     */
    private class Items {
        int itemImage;
        String itemName;

        public Items(int itemImage, String itemName) {
            this.itemImage = itemImage;
            this.itemName = itemName;
        }

        public int getItemImage() {
            return itemImage;
        }

        public void setItemImage(int itemImage) {
            this.itemImage = itemImage;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
