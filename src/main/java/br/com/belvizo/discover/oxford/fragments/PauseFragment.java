/*
 * Pause overlay shown as a child fragment of a game screen, offering resume or quit. Resume
 * removes the overlay and restarts the parent's timer, which happens only for GameFragment or
 * MultiplayerGameFragment parents. Quit asks for confirmation first. On yes it plays a sound and
 * closes the activity's curtain. One second later it stops the looping audio, swaps the main
 * container to the home screen and reopens the curtain.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;

public class PauseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pause, null, false);

        rootView.findViewById(R.id.ga_resume_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.ga_quit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Captured before the dialog so the delayed runnable still holds the activity even
                // if getActivity() would return null by then.
                final MainActivity activity = (MainActivity) getActivity();

                new AlertDialog.Builder(getContext()).setMessage(R.string.quit_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AudioHelper.getInstance(activity).playAudio(R.raw.btn_back);
                                activity.closeCurtain();
                                // Runs 1000 ms later on the clicked view's handler, so the home
                                // swap happens after closeCurtain has been called.
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AudioHelper.getInstance(activity).stopLoop();
                                        // commitAllowingStateLoss avoids the IllegalStateException
                                        // that commit throws if the activity saved its state
                                        // during the delay; the "home" tag lets the fragment be
                                        // looked up later by that name.
                                        activity.getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.frag_container, new HomeStartFragment(), "home")
                                                .commitAllowingStateLoss();
                                        activity.setBackGroundAnimation(-1);
                                        activity.openCurtain();
                                    }
                                }, 1000);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setCancelable(true)
                        .show();

            }
        });


        return rootView;
    }

    /**
     * The overlay is removed before unpausing; a parent of any other type is only removed, with no
     * timer restart.
     */
    private void dismiss() {

        getParentFragment().getChildFragmentManager().beginTransaction().remove(this).commit();

        if (getParentFragment() instanceof GameFragment) {
            ((GameFragment) getParentFragment()).unpauseTimer();
        } else if (getParentFragment() instanceof MultiplayerGameFragment) {
            ((MultiplayerGameFragment) getParentFragment()).unpauseTimer();
        }
    }
}
