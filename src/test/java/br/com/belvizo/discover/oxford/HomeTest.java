/*
 * Tests the home screen on a start after onboarding has been seen, driving it through taps, back
 * presses and idle time and reading view visibility, view text, fragments found by tag and the
 * curtain's alpha. Each test first stores the onboarding flag through launchHome and then
 * launches. One path opens the level menu and the player counter, one checks the counter's bounds,
 * one walks back out of nested panels, one covers the info button signed out and signed in, and
 * two cover screens that open behind the curtain, including recreation partway through.
 */
package br.com.belvizo.discover.oxford;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.belvizo.discover.R;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the home screen of a later start. */
public class HomeTest extends AppTestBase {

    /**
     * The flag is committed, not applied, so it is on disk before launch starts the activity that
     * reads it.
     */
    private void launchHome() {
        prefs().edit().putBoolean("OnboardShowed", true).commit();
        launch();
    }

    /**
     * Returns View.VISIBLE, View.INVISIBLE or View.GONE, which the tests compare directly.
     */
    private int shown(int id) {
        return find(id).getVisibility();
    }

    /** Taps a button whose screen opens behind the curtain: closed first, the screen then, open after. */
    private void openBehindTheCurtain(int button, String tag) {
        find(button).performClick();
        // Half a second in, the curtain is fully closed (alpha 1) and the target fragment has not
        // been added yet.
        idle(500);
        assertEquals(1f, find(R.id.curtain_container).getAlpha(), 0f);
        assertNull(fragment(tag));
        // By two seconds in, the screen has been added and shown, the curtain is fully open again
        // and the back button is visible.
        idle(1500);
        assertTrue(fragment(tag).isVisible());
        assertEquals(0f, find(R.id.curtain_container).getAlpha(), 0f);
        assertEquals(View.VISIBLE, shown(R.id.back_button));
    }

    /**
     * Single player shows the level menu and hides the start buttons as INVISIBLE, while back
     * hides the menu as GONE; multiplayer then easy opens the player panel, whose count starts at
     * 2.
     */
    @Test
    public void singlePlayerAndMultiplayerOpenTheLevelMenu() {
        launchHome();
        tap(R.id.start_single);
        assertEquals(View.VISIBLE, shown(R.id.ga_level_menu));
        assertEquals("SINGLE PLAYER", text(R.id.ga_chosen_mode));
        assertEquals(View.INVISIBLE, shown(R.id.start_buttons));
        tap(R.id.back_button);
        assertEquals(View.GONE, shown(R.id.ga_level_menu));
        assertEquals(View.VISIBLE, shown(R.id.start_buttons));

        tap(R.id.start_multiplayer);
        assertEquals(View.VISIBLE, shown(R.id.ga_level_menu));
        assertEquals("MULTIPLAYER", text(R.id.ga_chosen_mode));
        tap(R.id.ga_easy);
        assertEquals(View.VISIBLE, shown(R.id.ga_multiplayer_container));
        assertEquals("2", text(R.id.ga_player_counter));
    }

    /**
     * The counter starts at 2, so nine clicks of more would reach 11 without a bound; reading 10
     * checks the top clamp, and nine clicks of less from 10 would reach 1, checking the bottom
     * clamp at 2.
     */
    @Test
    public void playerCountStaysWithinTwoToTen() {
        launchHome();
        tap(R.id.start_multiplayer);
        tap(R.id.ga_easy);
        tap(R.id.ga_less);
        assertEquals("2", text(R.id.ga_player_counter));
        for (int i = 0; i < 9; i++) {
            find(R.id.ga_more).performClick();
        }
        assertEquals("10", text(R.id.ga_player_counter));
        // Another level picked with the count at its bound.
        tap(R.id.ga_moderate);
        tap(R.id.ga_more);
        assertEquals("10", text(R.id.ga_player_counter));
        for (int i = 0; i < 9; i++) {
            find(R.id.ga_less).performClick();
        }
        tap(R.id.ga_challenging);
        tap(R.id.ga_less);
        assertEquals("2", text(R.id.ga_player_counter));
    }

    /**
     * Each back press closes only the innermost open layer, in the order tutorial, player panel,
     * level menu, and a fourth press finishes the activity.
     */
    @Test
    public void backClosesTutorialPanelAndMenuThenLeaves() {
        launchHome();
        tap(R.id.start_multiplayer);
        tap(R.id.ga_easy);
        tap(R.id.btnTutorial);
        assertEquals(View.VISIBLE, shown(R.id.tutorialLayout));
        // The curtain stays closed (alpha 1) while the tutorial is showing.
        assertEquals(1f, find(R.id.curtain_container).getAlpha(), 0f);

        activity.onBackPressed();
        assertEquals(View.GONE, shown(R.id.tutorialLayout));
        assertEquals(View.VISIBLE, shown(R.id.ga_multiplayer_container));
        activity.onBackPressed();
        assertEquals(View.GONE, shown(R.id.ga_multiplayer_container));
        assertEquals(View.VISIBLE, shown(R.id.ga_level_menu));
        activity.onBackPressed();
        assertEquals(View.GONE, shown(R.id.ga_level_menu));
        assertEquals(View.VISIBLE, shown(R.id.start_buttons));
        assertEquals(View.GONE, shown(R.id.back_button));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoOffersOnboardingWhenSignedOutAndShowsTheProfileWhenSignedIn() {
        // Stored before the application's onCreate is run again, so that start reads the
        // agreement.
        prefs().edit().putBoolean("agreedWithDataPolicy", true).commit();
        ((Application) app).onCreate();
        launchHome();
        tap(R.id.hm_btn_info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.info_message), shadowOf(dialog).getMessage().toString());
        // The positive button leaves home for the onboarding, opened directly on page 2, the
        // choice page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2500);
        assertNull(fragment("home"));
        assertEquals(2, ((ViewPager) find(R.id.onViewPager)).getCurrentItem());
        // Opened from home, the choice page's back button closes the onboarding.
        tap(R.id.on_back_button_3);
        idle(1000);
        assertNull(fragment("onboard"));
        // Closing the onboarding this way leaves the stored agreement unchanged.
        assertTrue(prefs().getBoolean("agreedWithDataPolicy", false));

        // With a user created, the same info button opens the info screen behind the curtain
        // instead of the dialog.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@mail.example", "secret1");
        openBehindTheCurtain(R.id.hm_btn_info, "info");
    }

    @Test
    public void recreatedWhileTheCurtainClosesStaysHome() {
        launchHome();
        // Half a second in, the curtain is closed and options has not been added yet, so
        // recreation happens between the two steps.
        find(R.id.hm_btn_options).performClick();
        idle(500);
        activity = controller.recreate().get();
        idle(2000);
        assertNull(fragment("options"));
        assertTrue(fragment("home").isVisible());
    }

    @Test
    public void optionsAndShopOpenBehindTheCurtain() {
        launchHome();
        openBehindTheCurtain(R.id.hm_btn_options, "options");
        // Back closes options, and 2 s lets that transition end before the shop button is tapped.
        activity.onBackPressed();
        idle(2000);
        openBehindTheCurtain(R.id.hm_btn_shop, "shop");
    }
}
