/*
 * Shows a help card for the current question and applies it when its button is tapped. The help
 * type comes from GameHelper.getBonus for the question argument, and HelpManager returns the Help
 * for that type and the level argument. Tapping the button hands the Help to the parent
 * GameFragment and removes this fragment through the parent's child fragment manager.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.helpers.GameHelper;
import br.com.belvizo.discover.oxford.helpers.HelpManager;
import br.com.belvizo.discover.oxford.models.Answer;
import br.com.belvizo.discover.oxford.models.Help;
import br.com.belvizo.discover.oxford.models.HelpType;
import br.com.belvizo.discover.oxford.models.Question;

public class HelpFragment extends Fragment {

    public static final String LEVEL_RANGE = "level";
    public static final String QUESTION_KEY = "question";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help, null, false);

        // Both arguments are required, since getArguments is dereferenced directly.
        final Question question = (Question) getArguments().getSerializable(QUESTION_KEY);
        final HelpType helpType = GameHelper.getBonus(question);
        int level = getArguments().getInt(LEVEL_RANGE);

        final Help help = HelpManager.getInstance(getActivity()).getHelp(helpType, level);

        // Any exception while filling the card is printed and skipped, so the button is still
        // wired and the view returned.
        try {

            TextView img = view.findViewById(R.id.bonus_img);
            TextView desc = view.findViewById(R.id.bonus_desc);

            img.setBackground(help.getImage());
            desc.setText(help.getText());

            if (helpType.equals(HelpType.FirstCharacter)) {

                // Starts from the first answer and ends on the last one marked correct, so the
                // first answer is used if none is marked; the card then shows that answer's first
                // character.
                Answer correctAnswer = question.answers.get(0);

                for (Answer answer : question.answers
                        ) {

                    if (answer.isCorrect)
                        correctAnswer = answer;

                }

                img.setText(correctAnswer.string.substring(0, 1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.bonus_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((GameFragment) getParentFragment()).applyHelp(help);

                // Uses commit rather than commitAllowingStateLoss, so it throws if the parent's
                // state has already been saved.
                getParentFragment().getChildFragmentManager()
                        .beginTransaction()
                        .remove(HelpFragment.this)
                        .commit();

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Plays the achievement sound each time the card's view is created.
        AudioHelper.getInstance(getContext()).playAudio(R.raw.achievement);

    }
}
