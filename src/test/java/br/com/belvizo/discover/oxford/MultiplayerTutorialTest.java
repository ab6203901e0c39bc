/*
 * Tests the six-page multiplayer tutorial: on the first multiplayer start it appears after the
 * spin and holds back the game until closed, and from the home menu it closes back to home. Both
 * paths page through with readToLastPage, which checks that each page lights only its own
 * indicator.
 */
package br.com.belvizo.discover.oxford;

import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MultiplayerTutorialTest extends AppTestBase {

    /**
     * One indicator per tutorial page; the array's length sets the six pages the tests walk
     * through.
     */
    private static final int[] INDICATORS = {R.id.indicator_1, R.id.indicator_2, R.id.indicator_3,
            R.id.indicator_4, R.id.indicator_5, R.id.indicator_6};

    /**
     * Only onboarding is marked as seen, so the multiplayer tutorial is still unseen and appears.
     */
    @Before
    public void startedBeforeMusicOff() {
        OptionsTest.musicOff(this);
        prefs().edit().putBoolean("OnboardShowed", true).commit();
    }

    @Test
    public void firstMultiplayerStartShowsSixPagesWhoseCloseStartsTheGame() {
        launch();
        click(R.id.start_multiplayer);
        click(R.id.ga_easy);
        click(R.id.ga_multiplayer_start);
        drag(SplashActivity.wheelEasy, 0, 10);
        click(R.id.spin_button);

        assertEquals(View.VISIBLE, find(R.id.tutorialLayout).getVisibility());
        // The viewed flag is stored as soon as the tutorial shows, before it is closed.
        assertTrue(prefs().getBoolean("multiplayerTutorialViewed", false));
        // The game fragment is only added once the tutorial is closed, which also removes the
        // wheel.
        assertNull(fragment("multi"));
        readToLastPage();
        click(R.id.btnCloseTutorial);
        assertEquals(View.GONE, find(R.id.tutorialLayout).getVisibility());
        assertTrue(fragment("multi").isAdded());
        assertFalse(fragment("spin").isAdded());
    }

    @Test
    public void tutorialFromHomeClosesBackToHome() {
        launch();
        click(R.id.start_multiplayer);
        // The tutorial button here is tapped from the level menu without choosing a level or
        // spinning, so closing returns home with the curtain open and no game.
        click(R.id.btnTutorial);
        assertEquals(View.VISIBLE, find(R.id.tutorialLayout).getVisibility());
        readToLastPage();
        click(R.id.btnCloseTutorial);
        assertEquals(View.GONE, find(R.id.tutorialLayout).getVisibility());
        assertEquals(0f, activity.curtainContainer.getAlpha(), 0f);
        assertTrue(fragment("home").isVisible());
        assertNull(fragment("multi"));
    }

    /** Goes page by page to the last, each page lighting only its own indicator. */
    private void readToLastPage() {
        ViewPager pager = find(R.id.tutorialViewPager);
        // For six pages this checks pages 0 to 5, moving forward after each page except the last.
        for (int page = 0; page < INDICATORS.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < INDICATORS.length; i++) {
                assertEquals(i == page, find(INDICATORS[i]).isSelected());
            }
            if (page < INDICATORS.length - 1) {
                pager.setCurrentItem(page + 1); // where a swipe ends
                // The idle lets the page change settle and the indicators update before the next
                // check.
                idle(1000);
            }
        }
    }
}
