/*
 * Supplies a spinner with country names from a String array. Each position gets one inflated text
 * row, both for the closed view and for the dropdown.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoza.tagandtrack.R;

public class SpinnerAdapter extends BaseAdapter {
    private Context context;
    private String[] countryNames;
    private LayoutInflater inflater;

    //constructor
    public SpinnerAdapter(Context applicationContext, String[] countryName) {
        this.context = applicationContext;
        this.countryNames = countryName;
        inflater = LayoutInflater.from(applicationContext);

    }

    //this is used to get the count of items
    @Override
    public int getCount() {
        return countryNames.length;
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed as objects. The selected name is found by indexing the array
        // passed to the constructor with the selected position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    //this is used to set the dropdown
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed view is not reused. The divider
        // under the last dropdown entry is set to GONE so it takes no space.
        view = inflater.inflate(R.layout.custom_spinner_items, null);
        TextView textView = view.findViewById(R.id.textView);
        View divider = view.findViewById(R.id.view);
        textView.setSelected(true);
        textView.setText(countryNames[position]);
        if (position == countryNames.length - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    //this is used to set the view of spinner
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The closed spinner uses a separate layout with no divider.
        view = inflater.inflate(R.layout.simple_spinner_dropdown, null);
        TextView textView = view.findViewById(R.id.text1);
        textView.setSelected(true);
        textView.setText(countryNames[position]);
        return view;
    }
}
