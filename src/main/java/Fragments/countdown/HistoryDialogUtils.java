/*
 * Shows the history picker, where the user picks a source type and a number of hours to look back,
 * then confirms or cancels. The dialog stores nothing itself: each radio change and each spinner
 * selection is reported at once through its own callback, and the view button only tells the
 * caller to act on what it has already received. The spinner's labels and hour values both come
 * from one integer array resource and are matched by position.
 */
package Fragments.countdown;

import Adapters.SpinnerAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.obvoza.tagandtrack.R;

import java.util.Arrays;

public class HistoryDialogUtils {

    /**
     * Receives a comma-separated type string, as built in the radio listener.
     */
    public interface HistoryTypeCallback{
        void onSelected(String types);
    }

    /**
     * Receives the hour value of the chosen entry, taken from the resource array.
     */
    public interface HistoryHoursSelected{
        void onSelect(int hoursOffset);
    }

    public static void  showPicker(Activity a, HistoryTypeCallback typeCallback, HistoryHoursSelected hoursCallback, DialogUtils.DialogCallback viewHistoryCallback, int selectedHours){
        Dialog history_dialog = new Dialog(a);
        DialogUtils.applyDialogSize(a, history_dialog);
        history_dialog.setContentView(R.layout.view_history_dialog);

        Spinner timeSP = history_dialog.findViewById(R.id.timeSP);
        RadioGroup radioGroup = history_dialog.findViewById(R.id.radioGroup);
        // This fires only when the checked button changes, so the layout's initial check state is
        // not reported, and an id other than the three below reports nothing.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.g_wifiRB) {
                typeCallback.onSelected("0,2");
            } else if (checkedId == R.id.gpsRB) {
                typeCallback.onSelected("0");
            } else if (checkedId == R.id.wifiRB) {
                typeCallback.onSelected("2");
            }
        });

        initHistorySpinnerOptions(a, hoursCallback, timeSP, selectedHours);


        Button cancelHistoryBtn = history_dialog.findViewById(R.id.cancelHistoryBtn);
        Button viewHistoryBtn = history_dialog.findViewById(R.id.viewHistoryBtn);
        cancelHistoryBtn.setOnClickListener(view -> history_dialog.dismiss());
        viewHistoryBtn.setOnClickListener(view -> {
                    history_dialog.dismiss();
                    viewHistoryCallback.onClick();
                }
        );
        history_dialog.show();

    }


    /**
     * Builds one label per hour value, keeping labels and offsets aligned by index so that a
     * selected position maps straight back to its hours.
     */
    private static void initHistorySpinnerOptions(Activity a, HistoryHoursSelected hoursCallback, Spinner spinner, int selectedHours){
        int[] offsets = a.getResources().getIntArray(R.array.get_history_options_hours);
        String[] values = new String[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            int h = offsets[i];
            // Checked before the day rule: 168 gets the last-week label; other values above 24
            // show whole days, e.g. 72 gives 3; values from 2 to 24 show hours, so 24 stays 24
            // hours; 1 has its own label; values below 1 leave the label null.
            if (h == 7 * 24){
                values[i] = a.getString(R.string.last_week);
            } else if (h > 24) {
                values[i] = a.getString(R.string.last_x_days, h / 24);
            } else if (h > 1){
                values[i] = a.getString(R.string.last_x_hours, h);
            } else if (h == 1) {
                values[i] = a.getString(R.string.last_hour);
            }
        }
        SpinnerAdapter adapter = new SpinnerAdapter(a, values);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hoursCallback.onSelect(offsets[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spinner.setAdapter(adapter);
        // binarySearch needs the array sorted in ascending order and gives a valid position only
        // when selectedHours is one of its values; the selection is set after the listener is
        // attached.
        spinner.setSelection(Arrays.binarySearch(offsets, selectedHours));
    }


}
