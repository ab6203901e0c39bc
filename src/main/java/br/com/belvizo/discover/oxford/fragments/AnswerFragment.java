/*
 * Base answer fragment whose hooks the game parent calls: questionAudioPlayed reveals the buttons
 * container and clears the block view's clickable flag, timeUp sets that flag, and applyHelp does
 * nothing unless overridden.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.support.v4.app.Fragment;

import br.com.belvizo.discover.R;

public class AnswerFragment extends Fragment {

    public void questionAudioPlayed(){
        getView().findViewById(R.id.buttons_container).setAlpha(1f);
        getView().findViewById(R.id.block).setClickable(false);
    }

    public void timeUp() {
        try {
            getView().findViewById(R.id.block).setClickable(true);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public void applyHelp() {
    }
}
