/*
 * Tests each answer kind through the RoundTestBase helpers: pick chooses questions, startRound
 * plays them in the given order, and each question is answered right or wrong and checked against
 * the result panel. The first argument of pick selects the kind, as the test names show: A text, D
 * keyboard, E speech, F audio, G and H images, K word tiles. The second argument is the number of
 * choices and the third fixes the correct answer, if not null.
 */
package br.com.belvizo.discover.oxford;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.models.Question;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: each answer kind answered right and wrong in a round started from the wheel.
 */
public class AnswerKindsTest extends RoundTestBase {

    @Test
    public void textWithFourThreeAndTwoChoices() throws Exception {
        Question four = pick("A", 4, null), three = pick("A", 3, null), two = pick("A", 2, null);
        startRound(four, three, two);

        ready();
        // A four-choice question shows a fourth button; the three-choice layout has none at all.
        assertNotNull(find(R.id.answer4));
        tap(choice(R.id.answer1, four, true));
        assertPanel(R.string.correct);

        ready();
        assertNull(find(R.id.answer4));
        // With false, choice gives a wrong answer's button.
        tap(choice(R.id.answer1, three, false));
        assertPanel(R.string.incorrect);

        ready();
        // With two choices the third slot is present but hidden rather than absent.
        assertEquals(View.GONE, find(R.id.answer3_container).getVisibility());
        tap(choice(R.id.answer1, two, true));
        assertPanel(R.string.correct);
    }

    @Test
    public void keyboardTypesLettersNumbersAndAcceptsAlternatives() throws Exception {
        // Alternatives in a correct answer are separated by "/"; here "7/seven" accepts either.
        startRound(pick("D", 1, "7/seven"), pick("D", 1, "white"));

        ready();
        // Trace: "S" and "X" give "SX", backspace leaves "S", shift then "even" makes "Seven", and
        // space adds a trailing blank.
        type("S", "X");
        tap(find(R.id.backspace));
        tap(find(R.id.shift));
        type("e", "v", "e", "n");
        tap(find(R.id.space));
        assertEquals("Seven ", text(R.id.keyboard_text));
        // "Seven " is accepted although its case and trailing space differ from "seven".
        tap(find(R.id.ok));
        assertPanel(R.string.correct);

        ready();
        // Digits are on the numbers page and letters back on the letters page, giving "7W", which
        // is not "white".
        tap(find(R.id.numbers));
        type("7");
        tap(find(R.id.letters));
        type("W");
        assertEquals("7W", text(R.id.keyboard_text));
        tap(find(R.id.ok));
        assertPanel(R.string.incorrect);
    }

    @Test
    public void speechIsCheckedAgainstTheRecognizerResults() throws Exception {
        Question first = pick("E", 1, null);
        startRound(first, pick("E", 1, null));

        // No permission yet: the tap asks for it, and the person allows it.
        ready();
        tap(find(R.id.say_btn));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Granting and then answering with result 0 (PERMISSION_GRANTED) follows the allowed path
        // of a real request.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        idle(100);
        // Listening has begun: another tap starts nothing more.
        find(R.id.say_btn).performClick();
        // An idle main looper right after the click shows that the second tap queued no work.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // An uppercase answer inside a longer sentence still counts as correct.
        say("I think it is " + correct(first).string.toUpperCase());
        assertPanel(R.string.correct);

        ready();
        tap(find(R.id.say_btn));
        // Neither of the two results contains the answer.
        say("no idea", "something else");
        assertPanel(R.string.incorrect);
    }

    @Test
    public void audioChoicesPlayInTurnBeforeTheClockStarts() throws Exception {
        Question first = pick("F", 3, null), second = pick("F", 3, null);
        startRound(first, second);

        // The question's audio lasts 1 s, then each answer plays for 1 s in turn.
        for (int i = 0; i < 100 && (find(R.id.play1) == null || !find(R.id.play1).isSelected()); i++) idle(100);
        // Each answer's audio lasts 1 s, so each play indicator is selected in turn while the
        // block view stays clickable.
        for (int play : new int[]{R.id.play1, R.id.play2, R.id.play3}) {
            assertTrue(find(play).isSelected());
            assertTrue(find(R.id.block).isClickable());
            idle(1000);
        }
        ready();
        // Once the clock runs, no answer's indicator is selected.
        assertFalse(find(R.id.play3).isSelected());
        tap(choice(R.id.audio_button1, first, true));
        assertPanel(R.string.correct);

        ready();
        tap(choice(R.id.audio_button1, second, false));
        assertPanel(R.string.incorrect);
    }

    @Test
    public void twoAndFourImageChoices() throws Exception {
        Question two = pick("H", 2, null), four = pick("G", 4, null);
        startRound(two, four);

        ready();
        assertEquals(View.GONE, find(R.id.answer_image3).getVisibility());
        tap(choice(R.id.answer_image1, two, true));
        assertPanel(R.string.correct);

        ready();
        assertEquals(View.VISIBLE, find(R.id.answer_image4).getVisibility());
        tap(choice(R.id.answer_image1, four, false));
        assertPanel(R.string.incorrect);
    }

    @Test
    public void wordTilesInAndOutOfOrder() throws Exception {
        Question first = pick("K", 1, null), second = pick("K", 1, null);
        startRound(first, second);

        ready();
        // The correct answer lists the tiles' words, separated by "/".
        String[] words = correct(first).string.split("/");
        ViewGroup tiles = find(R.id.rows), chosen = find(R.id.rows_answer);
        tap(findText(tiles, words[1]));
        // Tapping a chosen tile moves it back, leaving the answer row empty.
        tap(findText(chosen, words[1]));
        assertEquals(0, chosen.getChildCount());
        for (String word : words) tap(findText(tiles, word));
        assertPanel(R.string.correct);

        ready();
        words = correct(second).string.split("/");
        tiles = find(R.id.rows);
        // Tapping the words last-to-first gives a wrong order.
        for (int i = words.length - 1; i >= 0; i--) tap(findText(tiles, words[i]));
        assertPanel(R.string.incorrect);
    }

    private void type(String... keys) {
        // Keys are found by their label inside the keyboard's button container.
        for (String key : keys) tap(findText(find(R.id.buttons_container), key));
    }

    private void say(String... heard) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        // The results go to the most recently created recognizer, the one the say button started.
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnResults(results);
        // Lets the answer screen process the results before the panel is checked.
        idle(100);
    }
}
