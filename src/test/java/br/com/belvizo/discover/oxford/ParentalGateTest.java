/*
 * Tests the parental gate reached from the help button of the onboarding's choice page: tapping
 * the three named numbers opens the help page and closes the gate, while a wrong triple leaves the
 * gate open and tapping its background closes it without opening anything. answerGate is also used
 * by SignUpTest for the forgot-password gate.
 */
package br.com.belvizo.discover.oxford;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the parental gate, reached from the help link of the onboarding's choice page. */
public class ParentalGateTest extends AppTestBase {

    private static final List<String> NAMES =
            Arrays.asList("ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE");

    /** Taps the numpad buttons labelled with the three named numbers, or with three others. */
    static void answerGate(MainActivity activity, boolean right) {
        // Unlike OptionsTest.solveGate, this reads each pad button's digit label, so it does not
        // depend on the order of the pad's children.
        List<String> named = Arrays.asList(
                ((TextView) activity.findViewById(R.id.pc_numbers)).getText().toString().split("\\s+"));
        ViewGroup pad = activity.findViewById(R.id.numpad);
        int tapped = 0;
        // The loop stops after three taps, whether or not the pad has more matching buttons.
        for (int i = 0; i < pad.getChildCount() && tapped < 3; i++) {
            String label = ((TextView) pad.getChildAt(i)).getText().toString();
            // Label "3" maps to NAMES.get(2), "THREE"; a button is tapped when its being named
            // matches right, so right=false taps the first three numbers that were not named.
            if (named.contains(NAMES.get(Integer.parseInt(label) - 1)) == right) {
                pad.getChildAt(i).performClick();
                tapped++;
            }
        }
        idle(1000);
    }

    /**
     * From launch through the onboarding's first pages to the help button, which opens the gate.
     */
    private void openHelpGate() {
        launch();
        tap(R.id.on_bt);
        tap(R.id.on_login2);
        tap(R.id.on_bt_help);
        assertNotNull(find(R.id.pc_numbers));
    }

    @Test
    public void namedNumbersOpenTheHelpPageAndCloseTheGate() {
        openHelpGate();
        assertNull(shadowOf(activity).getNextStartedActivity());

        answerGate(activity, true);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.example/hc/en-us/requests/new", help.getDataString());
        assertNull(find(R.id.pc_numbers));
    }

    @Test
    public void wrongTripleKeepsTheGateAndTheBackgroundClosesIt() {
        openHelpGate();
        answerGate(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(find(R.id.pc_numbers));

        tap(R.id.pcBg);
        assertNull(find(R.id.pc_numbers));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the gate closes, the onboarding's back button is shown again.
        assertEquals(View.VISIBLE, find(R.id.back_button).getVisibility());
    }
}
