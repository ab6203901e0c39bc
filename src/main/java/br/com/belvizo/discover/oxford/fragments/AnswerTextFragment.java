/*
 * Shows a multiple-choice question's text answers in one of two layouts and reacts to taps.
 * onCreateView reads four serialized answers from the arguments and counts the non-empty ones.
 * With four it binds them all to the four-slot layout; otherwise it packs the non-empty ones into
 * a shorter array and binds that to the three-slot layout. Each answer view gets a listener chosen
 * by whether the answer is correct, and the listener restyles the tapped view and reports the
 * result to the parent game fragment. The fourAnswers flag and the packed answers array are shared
 * with the listeners and with applyHelp, so both depend on onCreateView having run first.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.models.Answer;

import java.util.Random;

public class AnswerTextFragment extends AnswerFragment {

    /**
     * Argument keys under which the caller stores the four Answer objects; all four must be
     * present and non-null, since each entry's string is dereferenced while counting.
     */
    public static String ANSWER_1_KEY = "answer 1";
    public static String ANSWER_2_KEY = "answer 2";
    public static String ANSWER_3_KEY = "answer 3";
    public static String ANSWER_4_KEY = "answer 4";

    /**
     * Starts with the four argument answers and is then replaced by the packed three- or
     * two-element array, so index i lines up with view id answer(i+1).
     */
    private Answer[] answers = new Answer[4];

    /**
     * Set from the non-empty count; fourAnswers also selects the slim button drawables in the
     * click listeners and the loop size in applyHelp.
     */
    private boolean fourAnswers, threeAnswers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        answers[0] = (Answer) getArguments().getSerializable(ANSWER_1_KEY);
        answers[1] = (Answer) getArguments().getSerializable(ANSWER_2_KEY);
        answers[2] = (Answer) getArguments().getSerializable(ANSWER_3_KEY);
        answers[3] = (Answer) getArguments().getSerializable(ANSWER_4_KEY);

        int answersCount = 0;

        for (Answer a : answers
                ) {
            if (!a.string.isEmpty())
                answersCount++;
        }

        // A count above three means all four are filled; exactly three takes the three-slot
        // layout; any lower count falls to the two-answer branch.
        fourAnswers = answersCount > 3;
        threeAnswers = answersCount == 3;


        View view;

        if (fourAnswers) {

            view = inflater.inflate(R.layout.fragment_answer_text_4, null, false);

            setupAnswer(answers[0], view.findViewById(R.id.answer1));
            setupAnswer(answers[1], view.findViewById(R.id.answer2));
            setupAnswer(answers[2], view.findViewById(R.id.answer3));
            setupAnswer(answers[3], view.findViewById(R.id.answer4));
        } else {

            if (threeAnswers) {

                Answer[] ans3 = new Answer[3];
                int j = 0;

                // Copies the non-empty answers in their order, e.g. "A", "", "C", "D" becomes [A,
                // C, D], so gaps never reach the layout.
                for (int i = 0; i < 4; i++) {

                    if (!answers[i].string.isEmpty()) {
                        try {
                            ans3[j] = answers[i];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        j += 1;
                    }
                }

                answers = ans3;

                view = inflater.inflate(R.layout.fragment_answer_text_3, null, false);

                setupAnswer(answers[0], view.findViewById(R.id.answer1));
                setupAnswer(answers[1], view.findViewById(R.id.answer2));
                setupAnswer(answers[2], view.findViewById(R.id.answer3));

            } else {

                Answer[] ans2 = new Answer[2];
                int k = 0;

                for (int i = 0; i < 4; i++) {

                    if (!answers[i].string.isEmpty()) {
                        try {
                            ans2[k] = answers[i];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        k += 1;
                    }
                }

                answers = ans2;

                // The two-answer case reuses the three-slot layout and hides the third slot's
                // container instead of inflating a layout of its own.
                view = inflater.inflate(R.layout.fragment_answer_text_3, null, false);

                setupAnswer(answers[0], view.findViewById(R.id.answer1));
                setupAnswer(answers[1], view.findViewById(R.id.answer2));

                view.findViewById(R.id.answer3_container).setVisibility(View.GONE);

            }
        }

        return view;

    }

    /**
     * Shows the answer's text and attaches the correct or wrong listener according to its
     * isCorrect flag.
     */
    private void setupAnswer(Answer answer, TextView textView) {

        textView.setText(answer.string);

        if (answer.isCorrect)
            textView.setOnClickListener(correctClickListener());
        else
            textView.setOnClickListener(wrongClickListener());

    }

    private View.OnClickListener correctClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the block view clickable before any feedback is drawn.
                getView().findViewById(R.id.block).setClickable(true);

                // The tapped view switches to the slim or regular correct background, and its
                // parent's child at index 1 is then made visible.
                if (fourAnswers)
                    v.setBackgroundResource(R.drawable.ga_btn_answer_slim_right);
                else
                    v.setBackgroundResource(R.drawable.ga_btn_answer_right);

                ((ViewGroup) v.getParent()).getChildAt(1).setVisibility(View.VISIBLE);

                // If the parent is neither a GameFragment nor a MultiplayerGameFragment, the tap
                // only changes the visuals and nothing is reported.
                if (getParentFragment() instanceof GameFragment)
                    ((GameFragment) getParentFragment()).correctAnswer();
                else if (getParentFragment() instanceof MultiplayerGameFragment)
                    ((MultiplayerGameFragment) getParentFragment()).correctAnswer();


            }
        };
    }

    private View.OnClickListener wrongClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getView().findViewById(R.id.block).setClickable(true);

                // Mirrors the correct path with the wrong styles, and the parent's child at index
                // 1 gets the ga_mark_wrong background before it is shown.
                if (fourAnswers)
                    v.setBackgroundResource(R.drawable.ga_btn_answer_slim_wrong);
                else
                    v.setBackgroundResource(R.drawable.ga_btn_answer_wrong);

                ((ViewGroup) v.getParent()).getChildAt(1).setBackgroundResource(R.drawable.ga_mark_wrong);
                ((ViewGroup) v.getParent()).getChildAt(1).setVisibility(View.VISIBLE);

                if (getParentFragment() instanceof GameFragment)
                    ((GameFragment) getParentFragment()).wrongAnswer();
                else if (getParentFragment() instanceof MultiplayerGameFragment)
                    ((MultiplayerGameFragment) getParentFragment()).wrongAnswer();

            }
        };
    }

    /**
     * Leaves the correct answer and one random wrong answer active, and fades the rest to half
     * opacity with their listeners removed.
     */
    @Override
    public void applyHelp() {
        super.applyHelp();

        // first find the right answer

        int rAnswer = 0;

        // Takes the first answer marked correct; if none is marked, index 0 is kept.
        for (int i = 0; i < answers.length; i++) {
            if (answers[i].isCorrect) {
                rAnswer = i;
                break;
            }
        }

        // then a random wrong answer

        int wAnswer = rAnswer;

        // Draws indices until one differs from the correct one, so at least two answers are needed
        // or the loop never ends.
        do {

            wAnswer = new Random().nextInt(answers.length);

        } while (rAnswer == wAnswer);

        // and fade out and disable all the others

        int size = 3;

        if (fourAnswers)
            size = 4;

        // Example: four answers, correct at index 2, random pick 0, so indices 1 and 3 are faded,
        // looked up by name as answer2 and answer4.
        for (int i = 0; i < size; i++) {

            if (i != rAnswer && i != wAnswer){
                int id = getResources().getIdentifier("answer" + (i+1), "id", getActivity().getPackageName());
                getView().findViewById(id).setAlpha(.5f);
                getView().findViewById(id).setOnClickListener(null);
            }


        }


    }
}
