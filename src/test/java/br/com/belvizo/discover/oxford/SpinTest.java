/*
 * Drives the level wheels with drag and fling touch events and reads the topic panel to check
 * slice order, which topics can start, and that starting opens the single-player round. The slices
 * helper turns the wheel one slice at a time and collects the panel texts, so the expected lists
 * are in wheel order. On every wheel only the first three topics show the spin button; the rest
 * show the unlock button, which leads to the shop.
 */
package br.com.belvizo.discover.oxford;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import br.com.belvizo.discover.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SpinTest extends GameTestBase {

    /**
     * Ten easy topics at 36 degrees each; CHALLENGING has nine at 40 degrees each, both filling
     * 360.
     */
    private static final List<String> EASY = Arrays.asList("Art", "Our Planet", "Our Neighborhood", "Math", "Science",
            "Needs And Wants", "Music", "History", "Animals And Plants", "Family And Friends");
    private static final List<String> CHALLENGING = Arrays.asList("Stories", "Animals", "Art And Music", "Culture",
            "Our Planet", "Language And Communication", "Technology", "Architecture", "Behavior And Emotions");

    @Test
    public void dragPicksTheLevelsTopicsInWheelOrderAndStartOpensTheRound() {
        View wheel = toWheel(R.id.ga_easy);
        assertEquals(app.getString(R.string.easy), text(R.id.level_counter));
        assertEquals("ROUND 1", text(R.id.round_counter));
        assertEquals(EASY, slices(wheel, 36, 10));

        // After slices the finger sits at -324, the tenth slice (9 * -36); dragging back to 10
        // puts the first slice, Art, under the panel.
        drag(wheel, -324, 10);
        assertEquals("Art", text(R.id.painel));
        click(R.id.spin_button);
        assertTrue(fragment("single").isVisible());
        assertEquals("Art", text(R.id.ga_painel));
    }

    @Test
    public void challengingWheelHasNineSlicesAndLockedTopicsGoToTheShop() {
        View wheel = toWheel(R.id.ga_challenging);
        assertEquals(CHALLENGING, slices(wheel, 40, 9));
        click(R.id.unlock_button);
        assertTrue(fragment("shop").isVisible());
    }

    @Test
    public void flingSpinsTheWheelAndStartWaitsUntilItStops() {
        // Robolectric keeps the (two) VelocityTrackers pooled by an earlier test, and these then
        // report wrong speeds: take them out of the pool.
        VelocityTracker.obtain();
        VelocityTracker.obtain();
        View wheel = toWheel(R.id.ga_easy);
        // Starts at the first slice, as step 0 of slices does, so the fling begins from a known
        // angle.
        drag(wheel, 0, 10);
        long t = SystemClock.uptimeMillis();
        // Down at x=40, moves at 140 and 240, up at 340, 10 ms apart: a 300 px horizontal swipe in
        // 30 ms across the middle of the wheel.
        for (int i = 0; i <= 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, 40 + i * 100, wheel.getHeight() / 2f, 0);
            wheel.dispatchTouchEvent(e);
            e.recycle();
        }
        find(R.id.spin_button).performClick();
        // One second in the wheel still turns, so the click on spin has not opened the round yet.
        idle(1000);
        assertNull(fragment("single"));

        // Four seconds in all the wheel has stopped on some topic; which one depends on the fling,
        // so the buttons are only checked against its index.
        idle(3000);
        int index = EASY.indexOf(text(R.id.painel));
        assertTrue(index >= 0);
        assertEquals(index < 3 ? View.VISIBLE : View.INVISIBLE, find(R.id.spin_button).getVisibility());
        assertEquals(index < 3 ? View.INVISIBLE : View.VISIBLE, find(R.id.unlock_button).getVisibility());
    }

    /**
     * Turns the wheel slice by slice (the finger at -k slices from the start) and reads the panel;
     * checks that only the first three topics can start.
     */
    private List<String> slices(View wheel, float slice, int count) {
        List<String> titles = new ArrayList<>();
        float at = 0;
        for (int k = 0; k < count; k++) {
            // Step 0 goes to 10 degrees rather than 0; slice k then sits at -slice * k, e.g. k=2
            // on the easy wheel is at -72.
            float to = k == 0 ? 10 : -slice * k;
            drag(wheel, at, to);
            at = to;
            titles.add(text(R.id.painel));
            assertEquals(k < 3 ? View.VISIBLE : View.INVISIBLE, find(R.id.spin_button).getVisibility());
            assertEquals(k < 3 ? View.INVISIBLE : View.VISIBLE, find(R.id.unlock_button).getVisibility());
        }
        return titles;
    }
}
