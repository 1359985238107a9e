package util;

import android.content.Context;
import android.content.res.Resources;

import Model.QAModel;

import com.obvoza.tagandtrack.R;

import java.util.ArrayList;

/**
 * The FAQ entries, from the string arrays faq_questions and faq_answers (paired by position), in
 * the app's current language.
 */
public class QAModelData {

    private final Context context;

    public QAModelData(Context context) {
        this.context = context;
    }

    public ArrayList<QAModel> getEntries() {
        Resources resources = context.getResources();
        String[] questions = resources.getStringArray(R.array.faq_questions);
        String[] answers = resources.getStringArray(R.array.faq_answers);
        ArrayList<QAModel> entries = new ArrayList<>();
        for (int i = 0; i < Math.min(questions.length, answers.length); i++) {
            entries.add(new QAModel(questions[i], answers[i]));
        }
        return entries;
    }
}
