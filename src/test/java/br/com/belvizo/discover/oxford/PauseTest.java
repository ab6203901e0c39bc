/*
 * Tests pausing a single-player Art round through GameTestBase's helpers: the pause button freezes
 * the clock, and resume continues it. Quit, once confirmed, goes home. Back and leaving the app
 * pause only while the clock runs, a question-audio error while away does not stop the round, and
 * recreating the activity between questions ends at home.
 */
package br.com.belvizo.discover.oxford;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.media.MediaPlayer;
import android.view.View;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.fragments.GameFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PauseTest extends GameTestBase {

    @Test
    public void pauseStopsTheClockResumeGoesOnQuitGoesHome() {
        startArtRound();
        awaitClock();
        // Five seconds of the clock run out before the pause.
        idle(5000);
        click(R.id.ga_pause);
        assertTrue(screen(R.id.frag_frame).isVisible());
        // Thirty seconds paused is longer than the time left, yet the panel still shows the topic,
        // so the clock did not run.
        idle(30000);
        assertEquals("Art", text(R.id.ga_painel));

        // The clock goes on from the 15 s left.
        click(R.id.ga_resume_button);
        assertNull(screen(R.id.frag_frame));
        // After resume, 11.5 s is not yet the end of the clock; one more second is.
        idle(11500);
        assertEquals("Art", text(R.id.ga_painel));
        idle(1000);
        assertEquals(app.getString(R.string.timesup), text(R.id.ga_painel));

        // Waits for question 2 with the pause button fully opaque, the state in which it takes
        // taps.
        until(() -> text(R.id.questionNumber).equals("2/5") && find(R.id.ga_pause).getAlpha() == 1f);
        click(R.id.ga_pause);
        click(R.id.ga_quit_button);
        // Quitting asks for confirmation first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The curtain is fully shown 100 ms after confirming; home appears after three seconds and
        // the game fragment is gone.
        assertEquals(1f, find(R.id.curtain_container).getAlpha(), 0);
        idle(3000);
        assertTrue(fragment("home").isVisible());
        assertNull(fragment("single"));
    }

    @Test
    public void questionAudioFailingWhileAwayLetsTheRoundGoOn() throws Exception {
        GameFragment game = startArtRoundWithTextFirst();
        MediaPlayer audio = playing(() -> game.questionAudio);
        controller.pause();
        // The audio error arrives while the activity is paused.
        shadowOf(audio).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        controller.resume();
        awaitClock();
        idle(2100);
        answer(true);
        until(() -> text(R.id.questionNumber).equals("2/5") && find(R.id.ga_pause).getAlpha() == 1f);
        // Reaching question 2 with the pause button usable shows the round went on.
        assertEquals(1f, find(R.id.ga_pause).getAlpha(), 0);
    }

    @Test
    public void recreatedWhileTheNextQuestionWaitsGoesHome() {
        startArtRound();
        awaitClock();
        answer(true);
        idle(1000);
        // The activity is recreated while the next question waits after an answer.
        activity = controller.recreate().get();
        idle(8000);
        assertTrue(fragment("home").isVisible());
    }

    @Test
    public void backAndLeavingTheAppPauseOnlyWhileTheClockRuns() {
        startArtRound();
        // Before the clock starts, back does not open the pause screen.
        activity.onBackPressed();
        idle(100);
        assertNull(screen(R.id.frag_frame));

        awaitClock();
        activity.onBackPressed();
        idle(100);
        assertTrue(screen(R.id.frag_frame).isVisible());
        click(R.id.ga_resume_button);

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the activity, as when leaving the app, opens the pause screen; 25 s
        // later the clock has still not run.
        host.callActivityOnPause(activity);
        host.callActivityOnResume(activity);
        idle(25000);
        assertTrue(screen(R.id.frag_frame).isVisible());
        assertEquals("Art", text(R.id.ga_painel));
        click(R.id.ga_resume_button);
        assertEquals(View.VISIBLE, find(R.id.ga_pause).getVisibility());
        assertEquals(1f, find(R.id.ga_pause).getAlpha(), 0);
    }
}
