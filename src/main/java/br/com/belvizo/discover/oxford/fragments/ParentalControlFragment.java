/*
 * Shows a gate of three random, distinct number words that must be matched by selecting buttons on
 * a numpad grid. onCreateView picks the numbers, writes the prompt and wires every grid child and
 * the background. The host supplies the success callback through setSuccessListener. Each button
 * toggles its selected state and a shared counter, and when the counter reaches three checkPass
 * compares the selection with the chosen indices. Success runs the callback and removes this
 * fragment through its parent's child fragment manager, so it must be hosted as a child fragment.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import br.com.belvizo.discover.R;

import java.util.Random;

public class ParentalControlFragment extends Fragment {
    /**
     * The word at index n is the prompt for the grid child at index n, e.g. num1 = 0 shows "ONE"
     * and requires child 0 to be selected.
     */
    private String[] numberNames = new String[]{"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE"};
    private Runnable pass;
    private int num1, num2, num3;
    private GridLayout gridLayout;
    private int numSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null, false);

        Random r = new Random();
        // nextInt(9) yields 0 to 8, matching the nine entries of numberNames; the loops below draw
        // again until all three differ, so three separate buttons are required.
        num1 = r.nextInt(9);
        do {
            num2 = r.nextInt(9);
        } while (num2 == num1);
        do {
            num3 = r.nextInt(9);
        } while (num3 == num1 || num3 == num2);

        ((TextView) view.findViewById(R.id.pc_numbers)).setText(numberNames[num1] + "  " + numberNames[num2] + "  " + numberNames[num3]);

        gridLayout = view.findViewById(R.id.numpad);
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            gridLayout.getChildAt(i).setOnClickListener(onClickButton());
        }

        view.findViewById(R.id.pcBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the pad dismisses the gate without running the success callback
                // and shows the activity's back button again.
                getParentFragment().getChildFragmentManager().beginTransaction().remove(ParentalControlFragment.this).commit();
                getActivity().findViewById(R.id.back_button).setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    public void setSuccessListener(Runnable runnable) {
        pass = runnable;
    }

    private View.OnClickListener onClickButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    view.setSelected(false);
                    numSelected--;
                } else {
                    view.setSelected(true);
                    numSelected++;

                    // The check runs only on reaching exactly three; a wrong set stays selected,
                    // so one button must be deselected and another chosen before a new check
                    // happens.
                    if (numSelected == 3)
                        if (checkPass()) {
                            // Runs whatever setSuccessListener stored, so the host sets it before
                            // the pad can be solved.
                            pass.run();
                            getParentFragment().getChildFragmentManager().beginTransaction().remove(ParentalControlFragment.this).commit();
                        }
                }
            }
        };
    }

    /**
     * Only the three chosen indices are tested; because this runs when exactly three buttons are
     * selected, all three matching means no other button is selected.
     */
    private boolean checkPass() {
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            if (i == num1 || i == num2 || i == num3) {
                if (!gridLayout.getChildAt(i).isSelected())
                    return false;
            }
        }

        return true;
    }
}
