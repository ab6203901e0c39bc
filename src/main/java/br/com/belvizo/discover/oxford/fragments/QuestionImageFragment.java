/*
 * Shows a question's image with an optional caption and extra caption, all read from a Question
 * passed in the arguments under QUESTION_KEY.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.models.Question;

public class QuestionImageFragment extends Fragment {

    public static final String QUESTION_KEY = "question";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_image, null, false);

        ImageView imageView = view.findViewById(R.id.question_image);
        TextView question_imgText = view.findViewById(R.id.question_image_text);
        TextView question_imgExtraText = view.findViewById(R.id.question_image_extratext);

        Question question = (Question) getArguments().getSerializable(QUESTION_KEY);
        imageView.setImageBitmap(question.getQuestionImage());

        // An empty caption hides its view with GONE so it takes no space; text and extra_text must
        // be non-null, because isEmpty is called on them.
        if(question.text.isEmpty() ) {
            question_imgText.setVisibility(View.GONE);
        } else {
            question_imgText.setText(question.text);
            // Each caption that is shown is also written to the log under the "LOG" tag.
            Log.i("LOG", question.text);
        }

        if(question.extra_text.isEmpty()) {
            question_imgExtraText.setVisibility(View.GONE);
        } else {
            question_imgExtraText.setText(question.extra_text);
            Log.i("LOG", question.extra_text);
        }

        return view;
    }
}
