package br.com.belvizo.discover.oxford;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.fragments.GameFragment;
import br.com.belvizo.discover.oxford.models.Question;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SinglePlayerRoundTest extends GameTestBase {

    /**
     * Texts of the questions seen so far in the round; next() fails on any repeat.
     */
    private final List<String> asked = new ArrayList<>();

    @Test
    public void roundRunsFromWheelToScoreScreen() {
        startArtRound();
        Question timedOut = next(1);
        // 19 s without an answer runs question 1's clock out.
        idle(19000);
        assertEquals("Art", text(R.id.ga_painel));
        assertEquals(1f, find(R.id.ga_pause).getAlpha(), 0);
        Question wrong = next(2);
        // The time-up buzz, unlike a wrong answer's.
        assertArrayEquals(new long[]{0, 500, 500, 500}, vibration());

        answer(false);
        assertEquals(app.getString(R.string.incorrect), text(R.id.ga_painel));
        assertArrayEquals(new long[]{100, 300, 200, 300, 200, 300}, vibration());
        for (int n = 3; n <= 5; n++) {
            next(n);
            // Waiting 2.1 s puts each right answer after 2 s, which the score below counts on.
            idle(2100);
            answer(true);
            assertEquals(app.getString(R.string.correct), text(R.id.ga_painel));
        }

        // The bonus question asks one of the missed questions again.
        until(() -> screen(R.id.frag_frame) != null);
        assertEquals("BONUS QUESTION", text(R.id.bonus_title));
        find(R.id.bonus_bt).performClick();
        // The person leaves the app and comes back while the bonus screen fades.
        controller.pause().stop();
        idle(500);
        controller.start().resume();
        awaitClock();
        String again = question().text;
        // Only the two missed questions may come back.
        assertTrue(again.equals(timedOut.text) || again.equals(wrong.text));
        answer(true);

        // 3 answers after 2 s and the bonus at once, at level easy: 4 * 100 + (4 * 20 - 6) * 10,
        // and the bonus part (20 - 0) * 10 + 100, not doubled as questions were missed.
        until(() -> fragment("score") != null);
        idle(3000);
        assertEquals("4", text(R.id.rightAnswers));
        assertEquals("74", text(R.id.timeLeft));
        assertEquals("1440", text(R.id.round_score));
        // With no earlier round stored, the round score is also the high score.
        assertEquals("1440", text(R.id.highscore));

        // A guest is asked to log in for the ranking; home goes home.
        find(R.id.sc_ranking).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.info_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        click(R.id.over_home);
        assertTrue(fragment("home").isVisible());
    }

    @Test
    public void failingQuestionAudioStartsOneClock() throws Exception {
        GameFragment game = startArtRoundWithTextFirst();
        // The first question's audio fails; its error path has to start the clock.
        shadowOf(playing(() -> game.questionAudio)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        awaitClock();
        idle(2100);
        answer(true);
        // The next question's clock is the only one running: no older clock runs out on it.
        until(() -> text(R.id.questionNumber).equals("2/5") && find(R.id.ga_pause).getAlpha() == 1f);
        idle(12000);
        assertEquals("Art", text(R.id.ga_painel));
    }

    /**
     * The last pattern given to the vibrator service.
     */
    private long[] vibration() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    /** Waits for question n's clock (the indicator shows n); checks and the screens its qtype picks. */
    private Question next(final int n) {
        until(() -> text(R.id.questionNumber).equals(n + "/5") && find(R.id.ga_pause).getAlpha() == 1f);
        Question q = question();
        assertFalse(asked.contains(q.text));
        asked.add(q.text);
        // && binds before ||: C, G, J, or D with an audio asset, show audio; A, H, K or no asset
        // show text; the rest an image. So D with an image asset gives Image.
        String kind = "CGJ".contains(q.qtype) || q.qtype.equals("D") && q.asset.contains("audio") ? "Audio"
                : "AHK".contains(q.qtype) || q.asset.isEmpty() ? "Text" : "Image";
        assertEquals("Question" + kind + "Fragment", screen(R.id.question_frame).getClass().getSimpleName());
        // One entry per qtype letter: a space, the letter, then the middle of the answer
        // fragment's name.
        String answers = " AText BText CText DKeyboard ESpeech FAudios GImage HImage IText JText KTextChoices ";
        // Adding 2 skips the space and the letter; for D the substring up to the next space is
        // Keyboard, so AnswerKeyboardFragment.
        int at = answers.indexOf(" " + q.qtype) + 2;
        assertEquals("Answer" + answers.substring(at, answers.indexOf(' ', at)) + "Fragment",
                screen(R.id.answer_frame).getClass().getSimpleName());
        return q;
    }
}
