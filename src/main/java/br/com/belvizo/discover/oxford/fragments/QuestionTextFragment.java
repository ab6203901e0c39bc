/*
 * Shows a question as plain text, choosing between two layouts by whether a subtext was passed in
 * the arguments.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;

public class QuestionTextFragment extends Fragment {

    public static String TEXT_KEY = "text";
    public static String SUBTEXT_KEY = "subtext";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        String text = getArguments().getString(TEXT_KEY);
        String subtext = getArguments().getString(SUBTEXT_KEY);

        // An empty subtext selects the layout without a subtext view; subtext must be non-null,
        // because isEmpty is called on it. Both layouts provide question_text.
        if (subtext.isEmpty()) {
            view = inflater.inflate(R.layout.fragment_question_text, null, false);
        } else {
            view = inflater.inflate(R.layout.fragment_question_text_subtext, null, false);
            ((TextView) view.findViewById(R.id.question_subtext)).setText(subtext);
        }

        ((TextView) view.findViewById(R.id.question_text)).setText(text);

        return view;
    }
}
