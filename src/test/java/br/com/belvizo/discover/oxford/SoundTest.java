/*
 * Checks that background music and button effects follow two stored booleans in the "audios"
 * preferences, and that music stops while a round runs and comes back after quitting it. The audio
 * objects are read by reflection from the AudioHelper singleton, so the assertions look at the
 * same MediaPlayer and SoundPool the app plays through. ShadowSoundPool records which sound
 * resources were played.
 */
package br.com.belvizo.discover.oxford;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundTest extends GameTestBase {

    @Test
    public void musicAndEffectsFollowTheStoredSwitches() {
        SharedPreferences switches = app.getSharedPreferences("br.com.belvizo.discover.audios", 0);
        // With onboarding marked as shown, launch lands on home (see StartTest), so start_single
        // is there to click.
        switches.edit().putBoolean("playMusic", false).commit();
        prefs().edit().putBoolean("OnboardShowed", true).commit();
        launch();
        assertFalse(music().isPlaying());
        click(R.id.start_single);
        assertTrue(effects().wasResourcePlayed(R.raw.btn_forward));

        // Switched the other way while the app is away, both apply once it is back.
        switches.edit().putBoolean("playMusic", true).putBoolean("playFx", false).commit();
        // Empties the played record, so the later check sees only effects played after the
        // switches changed.
        effects().clearPlayed();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause then resume is the only signal the app gets here, so the new switch values must be
        // read again on resume for the next two checks to pass.
        host.callActivityOnPause(activity);
        host.callActivityOnResume(activity);
        assertTrue(music().isPlaying());
        click(R.id.ga_easy);
        assertFalse(effects().wasResourcePlayed(R.raw.btn_forward));
    }

    @Test
    public void musicRestsDuringARoundAndComesBackAfterIt() {
        startArtRound();
        assertFalse(music().isPlaying());
        awaitClock();
        assertTrue(effects().wasResourcePlayed(R.raw.question_intro));
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnResume(activity);
        idle(1000);
        assertFalse(music().isPlaying());

        // Resume, pause, then quit, confirmed with the alert's positive button, ends the round.
        click(R.id.ga_resume_button);
        click(R.id.ga_pause);
        click(R.id.ga_quit_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three idle seconds let the quit and return to the menus finish before music is checked.
        idle(3000);
        assertTrue(music().isPlaying());
    }

    private MediaPlayer music() {
        return (MediaPlayer) audio("bgMusic");
    }

    private ShadowSoundPool effects() {
        return shadowOf((SoundPool) audio("soundPool"));
    }

    /**
     * Reads a private field of the AudioHelper instance; a renamed or missing field fails the test
     * with an AssertionError instead of a checked reflection exception.
     */
    private Object audio(String name) {
        try {
            Field field = AudioHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(AudioHelper.getInstance(app));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
