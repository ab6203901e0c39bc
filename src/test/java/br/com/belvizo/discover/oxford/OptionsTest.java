/*
 * Robolectric tests of the options screen opened from home: the music and sound-effect switches,
 * whether those choices survive a relaunch, and that every outside link and the share button start
 * nothing until the parental gate is solved. The static helpers solveGate and musicOff are also
 * called from ProfileTest and SignUpTest. The switch test reads AudioHelper's player and sound
 * pool through reflection, so it checks the real objects the app plays through rather than only
 * the switch images.
 */
package br.com.belvizo.discover.oxford;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsTest extends AppTestBase {

    /**
     * The index of a word is the numpad child tapped: "THREE" gives 2, the third child, so this
     * relies on the pad's children being laid out from one to nine.
     */
    private static final List<String> NUMBERS = Arrays.asList("ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE");

    /** Taps the three buttons the open parental gate names. */
    static void solveGate(AppTestBase test) {
        ViewGroup numpad = test.find(R.id.numpad);
        // The gate's text is trimmed and split on runs of whitespace, so spacing around the words
        // does not matter.
        for (String name : test.<TextView>find(R.id.pc_numbers).getText().toString().trim().split("\\s+")) {
            numpad.getChildAt(NUMBERS.indexOf(name)).performClick();
        }
        // Gives the app time after the last tap, before callers check whether the gate closed and
        // what it started.
        idle(1000);
    }

    /**
     * A player who turned the music off. Robolectric's looping MediaPlayer doubles its pending
     * events on every loop, so tests that are not about music keep it off.
     */
    static void musicOff(AppTestBase test) {
        // commit writes synchronously, so the setting is stored before the launch that callers do
        // next.
        test.app.getSharedPreferences("br.com.belvizo.discover.audios", 0).edit().putBoolean("playMusic", false).commit();
    }

    private void openOptions() {
        // Marking onboarding as seen makes launch open home, whose options button is tapped next.
        prefs().edit().putBoolean("OnboardShowed", true).commit();
        launch();
        click(R.id.hm_btn_options);
        assertTrue(fragment("options").isVisible());
    }

    private static Object audio(String field) throws Exception {
        Field f = AudioHelper.class.getDeclaredField(field);
        // getDeclaredField with setAccessible reads the field even when it is not public.
        f.setAccessible(true);
        // Called only after openOptions has launched the app, so the AudioHelper instance read
        // here already exists.
        return f.get(AudioHelper.getInstance(null));
    }

    @Test
    public void musicAndEffectsSwitchesAreKeptAndObeyed() throws Exception {
        openOptions();
        MediaPlayer music = (MediaPlayer) audio("bgMusic");
        SoundPool effects = (SoundPool) audio("soundPool");
        // musicOff is not called in this test, so music is on by default.
        assertTrue(music.isPlaying());
        assertTrue(find(R.id.op_music_switch).isSelected());
        assertTrue(find(R.id.op_sound_switch).isSelected());

        // The tap on the sound row still plays the forward click, because effects were on when it
        // was tapped.
        click(R.id.op_sound);
        assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.btn_forward));
        assertFalse(find(R.id.op_sound_switch).isSelected());
        // Clearing the record makes the next check see only sounds played after this point.
        shadowOf(effects).clearPlayed();

        click(R.id.op_music);
        // With effects now off, the music row's tap plays no click.
        assertFalse(shadowOf(effects).wasResourcePlayed(R.raw.btn_forward));
        assertFalse(find(R.id.op_music_switch).isSelected());
        assertFalse(music.isPlaying());

        // The next start keeps both choices: no music on resume, both switches off.
        launch();
        assertFalse(music.isPlaying());
        click(R.id.hm_btn_options);
        assertFalse(find(R.id.op_music_switch).isSelected());
        assertFalse(find(R.id.op_sound_switch).isSelected());

        // Turning music back on restarts the same MediaPlayer that was read at the start.
        click(R.id.op_music);
        assertTrue(music.isPlaying());
    }

    @Test
    public void everyOutsideLinkOpensOnlyAfterTheParentalGate() {
        musicOff(this);
        openOptions();
        // Each row pairs a view with the address its ACTION_VIEW intent must carry; null marks the
        // share button, which sends text instead.
        Object[][] links = {
                {R.id.op_rate, "https://play.google.com/store/apps/details?id=com.example.discover"},
                {R.id.op_help, "https://support.studio.example/hc/en-us/requests/new"},
                {R.id.op_more_apps, "http://www.studio.example/cross/big-questions/android/"},
                {R.id.op_logo_oxford, "http://www.publisher.example/?cc=gb"},
                {R.id.op_logo_belvizo, "http://www.studio.example"},
                {R.id.privacy, "http://www.studio.example/privacy/"},
                {R.id.data, "http://www.studio.example/big-questions/en/data-policy/"},
                {R.id.op_share, null}};
        for (Object[] link : links) {
            click((Integer) link[0]);
            assertNotNull(find(R.id.pc_numbers));
            // Before the gate is solved, the tap has started no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
            solveGate(this);
            assertNull(find(R.id.pc_numbers));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (link[1] != null) {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(link[1], opened.getDataString());
            } else {
                assertEquals(Intent.ACTION_SEND, opened.getAction());
                assertEquals("text/plain", opened.getType());
                // The shared text ends with the first row's address, the store page.
                assertTrue(opened.getStringExtra(Intent.EXTRA_TEXT).endsWith((String) links[0][1]));
            }
        }
    }

    /**
     * With a Spanish locale, help opens a mail chooser instead of a web page.
     */
    @Test
    @Config(qualifiers = "es-rES")
    public void helpInSpainOpensTheMailChooserAfterTheGate() {
        musicOff(this);
        openOptions();
        click(R.id.op_help);
        assertNull(shadowOf(activity).getNextStartedActivity());
        solveGate(this);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT; message/rfc822 is the e-mail
        // MIME type.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
