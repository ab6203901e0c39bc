/*
 * Shows a bonus card and, when its button is tapped, tells the parent game fragment to load a
 * question and then removes itself. When the ALL_CORRECT_KEY argument is true, the card instead
 * shows a randomly chosen help drawable with a fixed title and description. The removal runs 300
 * ms after loadQuestion(0), so the card stays over the parent while the question loads and then
 * fades out.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.helpers.HelpManager;

import java.util.Random;

public class BonusFragment extends Fragment {

    public static final String ALL_CORRECT_KEY = "ALL_CORRECT_KEY";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bonus, null, false);


        // Without arguments, or with the flag false or absent, the layout's own image and texts
        // stay as inflated.
        if (getArguments() != null){
            boolean allCorrect = getArguments().getBoolean(ALL_CORRECT_KEY, false);

            // nextInt(2) picks help drawable 0 or 1 from HelpManager with equal chance.
            if (allCorrect){
                ((ImageView)view.findViewById(R.id.bonus_img)).setImageDrawable(HelpManager.getInstance(getContext()).getHelpDrawable(new Random().nextInt(2)));
                ((TextView)view.findViewById(R.id.bonus_desc)).setText("Double points for\nthis question!");
                ((TextView)view.findViewById(R.id.bonus_title)).setText("LUCKY'S TREAT");
            }
        }

        view.findViewById(R.id.bonus_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches match apart from the parent type; any parent that is not a
                // GameFragment is cast to MultiplayerGameFragment.
                if (getParentFragment() instanceof GameFragment){

                    final GameFragment gf = ((GameFragment) getParentFragment());

                    gf.loadQuestion(0);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The removal goes through the parent's child fragment manager with
                            // fade animations, and commitAllowingStateLoss lets it run even if
                            // state was saved before the delayed task fires.
                            gf.getChildFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.fade_up,
                                            R.anim.fade_close,
                                            R.anim.fade_up,
                                            R.anim.fade_close)
                                    .remove(BonusFragment.this)
                                    .commitAllowingStateLoss();
                        }
                    }, 300);

                }
                else {

                    final MultiplayerGameFragment gf = ((MultiplayerGameFragment) getParentFragment());


                    gf.loadQuestion(0);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            gf.getChildFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.fade_up,
                                            R.anim.fade_close,
                                            R.anim.fade_up,
                                            R.anim.fade_close)
                                    .remove(BonusFragment.this)
                                    .commitAllowingStateLoss();
                        }
                    }, 300);

                }

            }
        });

        return view;
    }
}
