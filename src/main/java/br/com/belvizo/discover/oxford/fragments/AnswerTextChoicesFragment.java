/*
 * Builds a word-ordering exercise. The expected sentence from the arguments is split on "/" into
 * words, which are shuffled and shown as tappable choices in one flexbox. Tapping a choice copies
 * it into an answer flexbox and advances a row of slot markers, and tapping a copy removes it and
 * restores the choice. currentWordCount is shared by both listeners as the number of placed words
 * and the index of the slot to highlight. Once as many words as the sentence has are placed, their
 * order is checked and the result goes to the parent game fragment.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvizo.discover.R;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AnswerTextChoicesFragment extends AnswerFragment {

    /**
     * Argument key for the sentence, with its words separated by "/", for example "I/am/here".
     */
    public static final String SENTENCE = "sentence";
    /**
     * Words in their correct order; its length also sets how many placed words complete the
     * answer.
     */
    private String[] correctSequence;
    /**
     * Number of words currently in the answer box; it also picks the counter slot to highlight.
     */
    private int currentWordCount;
    private ArrayList<String> randomizedSequence;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_answer_text_choices, null, false);

        Bundle args = getArguments();
        correctSequence = args.getString(SENTENCE).split("/");
        randomizedSequence = new ArrayList<>();
        randomizedSequence.addAll(Arrays.asList(correctSequence));
        Collections.shuffle(randomizedSequence);

        FlexboxLayout rows = view.findViewById(R.id.rows);
        for (int i = 0; i < randomizedSequence.size(); i++) {
            TextView text = createText(randomizedSequence.get(i));
            // Each listener keeps the word's position in the shuffled row, so the answer copy can
            // find that choice again.
            text.setOnClickListener(onClickWordChoice(i));
            rows.addView(text);
        }

        LinearLayout row_words_counter = view.findViewById(R.id.row_words_counter);
        // The counter row holds a marker child and a separator child per slot, nine slots in all;
        // slots past the sentence length are hidden, so a four-word sentence hides children 8
        // through 17.
        for (int i = correctSequence.length; i < 9; i++) {
            View underscore = row_words_counter.getChildAt(2 * i);
            underscore.setVisibility(View.GONE);
            View comma = row_words_counter.getChildAt(2 * i + 1);
            comma.setVisibility(View.GONE);
        }

        return view;
    }

    private View.OnClickListener onClickWordChoice(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int regularColor = getActivity().getResources().getColor(R.color.palecerulean);
                TextView textView = (TextView)v;
                textView.setBackgroundResource(R.drawable.rounded_cerulean);
                // Clearing the listener stops the same choice from being placed twice until its
                // copy is tapped away.
                v.setOnClickListener(null);

                TextView answer = createText(textView.getText().toString());
                answer.setOnClickListener(onClickWordChosen(index));
                FlexboxLayout rows = getView().findViewById(R.id.rows_answer);
                rows.addView(answer);
                LinearLayout row_counter = getView().findViewById(R.id.row_words_counter);
                // The previous slot's pair goes back to the regular color and the new slot's pair
                // turns rose; with currentWordCount 2 that resets children 2 and 3 and colors 4
                // and 5.
                if (currentWordCount != 0) {
                    ((TextView)row_counter.getChildAt(2 * currentWordCount - 1)).setTextColor(regularColor);
                    ((TextView)row_counter.getChildAt(2 * currentWordCount - 2)).setTextColor(regularColor);
                }

                int color = getActivity().getResources().getColor(R.color.rose);
                ((TextView)row_counter.getChildAt(2 * currentWordCount)).setTextColor(color);
                ((TextView)row_counter.getChildAt(2 * currentWordCount + 1)).setTextColor(color);

                currentWordCount++;

                // Check if it completed the sentence
                if (currentWordCount == correctSequence.length) {
                    // The block view becomes clickable before scoring, for both outcomes.
                    getView().findViewById(R.id.block).setClickable(true);

                    if (isPhraseCorrect()) {
                        if (getParentFragment() instanceof GameFragment) {
                            ((GameFragment)getParentFragment()).correctAnswer();
                        } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                            ((MultiplayerGameFragment)getParentFragment()).correctAnswer();
                        }
                    } else {
                        if (getParentFragment() instanceof GameFragment) {
                            ((GameFragment)getParentFragment()).wrongAnswer();
                        } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                            ((MultiplayerGameFragment)getParentFragment()).wrongAnswer();
                        }
                    }
                }
            }
        };
    }

    private View.OnClickListener onClickWordChosen(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlexboxLayout fBox = getView().findViewById(R.id.rows);
                // index is the choice's position in the shuffled row, which stays valid because
                // choices are never removed from that row.
                TextView text = (TextView)fBox.getChildAt(index);
                text.setBackgroundResource(R.drawable.rounded_blue);
                text.setOnClickListener(onClickWordChoice(index));

                LinearLayout row_words_counter = getView().findViewById(R.id.row_words_counter);

                int regularColor = getActivity().getResources().getColor(R.color.palecerulean);

                ((TextView)row_words_counter.getChildAt(2 * currentWordCount - 1)).setTextColor(regularColor);
                ((TextView)row_words_counter.getChildAt(2 * currentWordCount - 2)).setTextColor(regularColor);
                // With one word placed there is no earlier slot to turn back to rose.
                if (currentWordCount != 1) {
                    int color = getActivity().getResources().getColor(R.color.rose);
                    ((TextView)row_words_counter.getChildAt(2 * currentWordCount - 3)).setTextColor(color);
                    ((TextView)row_words_counter.getChildAt(2 * currentWordCount - 4)).setTextColor(color);
                }

                // The count drops before the copy is removed, so the next choice placed fills the
                // slot just freed.
                currentWordCount--;
                ((ViewGroup)v.getParent()).removeView(v);
            }
        };
    }

    private TextView createText(String word) {
        // Each choice and answer copy gets the same style, font and spacing from this helper.
        TextView text = new TextView(getActivity(), null, R.style.AnswerOption, R.style.AnswerOption);
        Typeface tf = ResourcesCompat.getFont(getActivity(), R.font.teko_semi_bold);
        text.setTypeface(tf);
        text.setText(word);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int)getActivity().getResources().getDimension(R.dimen.space_answers));
        // Leaves no margin on the left and top and puts the answer spacing on the right and
        // bottom.
        params.setMargins(0, 0,
                (int)getActivity().getResources().getDimension(R.dimen.space_answers),
                (int)getActivity().getResources().getDimension(R.dimen.space_answers));
        text.setLayoutParams(params);
        return text;
    }

    private boolean isPhraseCorrect() {
        FlexboxLayout fBox = getView().findViewById(R.id.rows_answer);
        // Words are compared by text in answer-box order, so repeated words in the sentence are
        // interchangeable.
        for (int i = 0; i < fBox.getChildCount(); i++) {
            TextView text = (TextView) fBox.getChildAt(i);
            if (!text.getText().toString().equals(correctSequence[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void timeUp() {
        // When time runs out only the block view is made clickable; no answer is scored.
        getView().findViewById(R.id.block).setClickable(true);
    }
}
