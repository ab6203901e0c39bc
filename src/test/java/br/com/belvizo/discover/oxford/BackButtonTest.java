/*
 * Checks what the device's back does on each screen: on a first start it closes the app; from a
 * multiplayer level menu it steps out one layer at a time to the start buttons; in a single-player
 * level it brings the curtain down and returns home; on the shop it returns home, where back again
 * finishes the activity. A second test shows back in a multiplayer game opening a quit dialog
 * before the question clock runs and the pause screen once it does. Every back press allows three
 * seconds for animations.
 */
package br.com.belvizo.discover.oxford;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import br.com.belvizo.discover.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackButtonTest extends GameTestBase {

    @Test
    public void backClosesMenusThenGoesHomeBehindTheCurtainThenLeaves() {
        launch();
        // Onboarding is on screen, since OnboardShowed is not set yet.
        back();
        assertTrue(activity.isFinishing());

        prefs().edit().putBoolean("OnboardShowed", true).commit();
        launch();
        click(R.id.start_multiplayer);
        click(R.id.ga_easy);
        assertEquals(View.VISIBLE, find(R.id.back_button).getVisibility());
        back();
        // The first back closes the multiplayer panel and leaves the level menu showing.
        assertEquals(View.GONE, find(R.id.ga_multiplayer_container).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.ga_level_menu).getVisibility());
        back();
        assertEquals(View.GONE, find(R.id.ga_level_menu).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.start_buttons).getVisibility());
        // At the start buttons the back arrow is hidden.
        assertEquals(View.GONE, find(R.id.back_button).getVisibility());

        click(R.id.start_single);
        click(R.id.ga_easy);
        // Entering a level changes the background colour to that level's.
        assertEquals(Color.parseColor("#EC6354"), background());
        // The back arrow on screen does what the device's back does.
        activity.onClickClose(find(R.id.back_button));
        // The curtain is fully opaque while the wheel is still shown; three seconds later home
        // shows and the curtain is clear again.
        assertEquals(1f, find(R.id.curtain_container).getAlpha(), 0);
        assertTrue(fragment("spin").isVisible());
        idle(3000);
        assertTrue(fragment("home").isVisible());
        assertEquals(Color.parseColor("#00b0b1"), background());
        assertEquals(0f, find(R.id.curtain_container).getAlpha(), 0);

        // Any other screen, here the shop, goes home too.
        click(R.id.hm_btn_shop);
        back();
        assertTrue(fragment("home").isVisible());
        assertFalse(fragment("shop").isVisible());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInAMultiplayerGameAsksToQuitUnlessItsClockRuns() {
        // The tutorial flag keeps the multiplayer tutorial from opening.
        prefs().edit().putBoolean("OnboardShowed", true).putBoolean("multiplayerTutorialViewed", true).commit();
        launch();
        click(R.id.start_multiplayer);
        click(R.id.ga_easy);
        click(R.id.ga_multiplayer_start);
        drag(((FrameLayout) find(R.id.wheel_container)).getChildAt(0), 0, 10);
        click(R.id.spin_button);
        back();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.quit_message), shadowOf(quit).getMessage());
        // The negative button closes the dialog and the game goes on.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        until(() -> find(R.id.btnloadQuestion).getVisibility() == View.VISIBLE);
        click(R.id.btnloadQuestion);
        until(() -> find(R.id.ga_pause).getAlpha() == 1f);
        back();
        // With the clock running, back opens the pause screen inside the game fragment instead.
        assertTrue(fragment("multi").getChildFragmentManager().findFragmentByTag("pause").isVisible());
        // No new dialog was made: the latest is still the one from before.
        assertEquals(quit, ShadowAlertDialog.getLatestAlertDialog());
    }

    private void back() {
        activity.onBackPressed();
        idle(3000);
    }

    private int background() {
        // Throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) find(R.id.lottieBg).getBackground()).getColor();
    }
}
