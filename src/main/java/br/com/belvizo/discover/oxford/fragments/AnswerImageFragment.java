/*
 * Presents answers as tappable images, using a two-image layout when exactly two answers are
 * non-empty and a four-image layout otherwise. onCreateView reads four answers from the arguments,
 * and setupAnswer binds each image's bitmap and a correct or wrong listener. A tap reports to the
 * parent GameFragment or MultiplayerGameFragment, sets the block view clickable and moves an
 * overlay onto the tapped image. applyHelp dims every answer except the correct one and one random
 * other.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.models.Answer;

import java.util.Random;

public class AnswerImageFragment extends AnswerFragment {

    public static String ANSWER_1_KEY = "answer 1";
    public static String ANSWER_2_KEY = "answer 2";
    public static String ANSWER_3_KEY = "answer 3";
    public static String ANSWER_4_KEY = "answer 4";

    /**
     * True when exactly two answers are filled; it chooses both the layout and the overlay
     * drawables.
     */
    boolean  twoAnswers;

    /**
     * onCreateView always fills it with four entries from the ANSWER_n_KEY arguments, and replaces
     * it with a two-entry array in the two-answer case.
     */
    private Answer[] answers = new Answer[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        answers[0] = (Answer) getArguments().getSerializable(ANSWER_1_KEY);
        answers[1] = (Answer) getArguments().getSerializable(ANSWER_2_KEY);
        answers[2] = (Answer) getArguments().getSerializable(ANSWER_3_KEY);
        answers[3] = (Answer) getArguments().getSerializable(ANSWER_4_KEY);
        View view;

        int answersCount = 0;
        for (Answer answer : answers){
            // All four arguments must be present, because each answer's string is read here.
            if (!answer.string.isEmpty()){
                answersCount++;
            }
        }

        twoAnswers = answersCount == 2;

        if (twoAnswers){
            view = inflater.inflate(R.layout.fragment_answer_image_2, null, false);

            // Compacts the filled answers in order, so [A, "", B, ""] becomes [A, B] for the two
            // image views.
            Answer[] collectedAnswers = new Answer[2];
            int j = 0;
            for (int i = 0; i < 4; i++) {
                if (!answers[i].string.isEmpty()){
                    try {
                        collectedAnswers[j] = answers[i];
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    j++;
                }
            }
            answers = collectedAnswers;

            ImageView img1 = view.findViewById(R.id.answer_image1);
            setupAnswer(answers[0], img1);

            ImageView img2 = view.findViewById(R.id.answer_image2);
            setupAnswer(answers[1], img2);
        }else{
            // Any count other than two, including three, uses the four-image layout with all four
            // answers as given.
            view = inflater.inflate(R.layout.fragment_answer_image_4, null, false);

            ImageView img1 = view.findViewById(R.id.answer_image1);
            setupAnswer(answers[0], img1);

            ImageView img2 = view.findViewById(R.id.answer_image2);
            setupAnswer(answers[1], img2);

            ImageView img3 = view.findViewById(R.id.answer_image3);
            setupAnswer(answers[2], img3);

            ImageView img4 = view.findViewById(R.id.answer_image4);
            setupAnswer(answers[3], img4);
        }

        return view;
    }

    private View.OnClickListener correctClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() instanceof GameFragment){
                    ((GameFragment)getParentFragment()).correctAnswer();
                }else if (getParentFragment() instanceof MultiplayerGameFragment){
                    ((MultiplayerGameFragment)getParentFragment()).correctAnswer();
                }
                getView().findViewById(R.id.block).setClickable(true);
                View overlay = getView().findViewById(R.id.answer_overlay);
                // The overlay moves to the tapped image's position and takes the correct-answer
                // drawable sized for the current layout.
                overlay.setX(v.getX());
                overlay.setY(v.getY());
                if (twoAnswers) {
                    overlay.setBackgroundResource(R.drawable.answer_2image_correct);
                }else{
                    overlay.setBackgroundResource(R.drawable.answer_4image_correct);
                }
            }
        };
    }

    private View.OnClickListener wrongClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() instanceof GameFragment){
                    ((GameFragment)getParentFragment()).wrongAnswer();
                }else if (getParentFragment() instanceof MultiplayerGameFragment){
                    ((MultiplayerGameFragment)getParentFragment()).wrongAnswer();
                }
                getView().findViewById(R.id.block).setClickable(true);
                View overlay = getView().findViewById(R.id.answer_overlay);
                // Same placement as the correct listener, but with the wrong-answer drawable.
                overlay.setX(v.getX());
                overlay.setY(v.getY());
                if (twoAnswers) {
                    overlay.setBackgroundResource(R.drawable.answer_2image_wrong);
                }else{
                    overlay.setBackgroundResource(R.drawable.answer_4image_wrong);
                }
            }
        };
    }

    private void setupAnswer(Answer answer, ImageView imageView){
        // Both the bitmap and the listener come from the answer: getAnswerImage supplies the
        // image, and isCorrect chooses the handler.
        imageView.setImageBitmap(answer.getAnswerImage());
        if (answer.isCorrect){
            imageView.setOnClickListener(correctClickListener());
        }else{
            imageView.setOnClickListener(wrongClickListener());
        }
    }

    @Override
    public void applyHelp() {
        super.applyHelp();
        // correctIndex stays 0 if no answer is flagged correct.
        int correctIndex = 0;
        for (int i = 0; i < answers.length; i++) {
            if (answers[i].isCorrect){
                correctIndex = i;
                break;
            }
        }

        Random r = new Random();
        int rand;
        do {
            // rand is any index other than the correct one, drawn from answers.length, which is 2
            // or 4 after onCreateView.
            rand = r.nextInt(answers.length);
        }while (correctIndex == rand);

        // Walks the ids answer_image1 to answer_image4. With four answers, correctIndex 2 and rand
        // 0 keep answer_image3 and answer_image1, while answer_image2 and answer_image4 are dimmed
        // and lose their listeners.
        for (int i = 0; i < 4; i++) {
            if (i != correctIndex && i != rand){
                int id = getResources().getIdentifier("answer_image" + (i+1), "id", getActivity().getPackageName());
                getView().findViewById(id).setAlpha(0.5f);
                getView().findViewById(id).setOnClickListener(null);
            }
        }
    }
}
