/*
 * Shows frequently asked questions as an accordion. Each row has a question, a hidden answer and
 * an arrow, and at most one answer is open at a time. openPosition records the open row, and each
 * bind sets its row from that value. A tap updates openPosition and then redraws the whole list.
 */
package Adapters;

import Base.BaseActivity;

import Model.QAModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvoza.tagandtrack.R;

import java.util.ArrayList;

import util.CustomTvLight;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.MyViewHolder> {
    private ArrayList<QAModel> list;
    /**
     * Index of the row whose answer is open; -1 means every answer is collapsed.
     */
    private int openPosition = -1;
    private BaseActivity context;

    public FAQAdapter(BaseActivity context, ArrayList<QAModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public FAQAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FAQAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.faq_row_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FAQAdapter.MyViewHolder holder, int position) {
        QAModel entry = list.get(position);
        holder.quesTV.setText(entry.question);
        holder.ansTV.setText(entry.answer);
        // Arrow and answer visibility are set from openPosition on every bind, because a recycled
        // holder still shows the previous row's state.
        holder.arrowIV.setBackground(context.getDrawable(openPosition == position ? R.drawable.ic_chevron_up_red : R.drawable.ic_chevron_down_red));
        holder.categoryOneDescL.setVisibility(openPosition == position ? View.VISIBLE : View.GONE);
        // Toggling sets or clears openPosition, and the full refresh rebinds every row so any other
        // open answer collapses.
        holder.itemView.setOnClickListener(v -> {
            // The current visibility decides the toggle. Tapping a closed row opens it and makes
            // it the only open one; tapping the open row closes it. The tapped holder is updated
            // at once, before the refresh rebinds it the same way.
            if (holder.categoryOneDescL.getVisibility() == View.GONE) {
                holder.arrowIV.setBackground(context.getDrawable(R.drawable.ic_chevron_up_red));
                holder.categoryOneDescL.setVisibility(View.VISIBLE);
                openPosition = position;
            } else {
                holder.arrowIV.setBackground(context.getDrawable(R.drawable.ic_chevron_down_red));
                holder.categoryOneDescL.setVisibility(View.GONE);
                openPosition = -1;
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static, so it keeps no reference to the adapter. The click listener is attached in
     * onBindViewHolder instead, where it can reach openPosition.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTvLight quesTV;
        LinearLayout categoryOneDescL;
        CustomTvLight ansTV;
        ImageView arrowIV;

        MyViewHolder(View view) {
            super(view);
            categoryOneDescL = view.findViewById(R.id.categoryOneDescL);
            quesTV = view.findViewById(R.id.quesTV);
            ansTV = view.findViewById(R.id.ansTV);
            arrowIV = view.findViewById(R.id.arrowIV);
        }
    }
}
