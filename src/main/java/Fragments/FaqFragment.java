/*
 * Shows a list of questions and answers in a vertical RecyclerView. The entries are loaded from
 * QAModelData each time the view is created and handed to a FAQAdapter.
 */
package Fragments;

import Adapters.FAQAdapter;

import Base.BaseFragment;

import Model.QAModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvoza.tagandtrack.R;

import java.util.ArrayList;

import util.QAModelData;

public class FaqFragment extends BaseFragment {

    /**
     * This list is a field that outlives the view. Every onViewCreated replaces it with the loaded
     * entries.
     */
    private ArrayList<QAModel> qaModelArrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // QAModelData is built from the host activity on every view creation.
        QAModelData modelData = new QAModelData(baseActivity);
        RecyclerView rv_faqs = view.findViewById(R.id.faqRecyclerView);
        rv_faqs.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false));
        qaModelArrayList = modelData.getEntries();
        // The adapter receives the same list object that the field holds.
        rv_faqs.setAdapter(new FAQAdapter(baseActivity, qaModelArrayList));
    }
}
