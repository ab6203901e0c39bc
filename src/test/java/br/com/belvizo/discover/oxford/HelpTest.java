package br.com.belvizo.discover.oxford;

import android.os.SystemClock;
import android.view.View;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.fragments.GameFragment;
import br.com.belvizo.discover.oxford.helpers.HelpManager;
import br.com.belvizo.discover.oxford.models.HelpType;
import br.com.belvizo.discover.oxford.models.Question;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 10: the help a question offers and its effect. The help comes from the question's kind,
 * except that 1 time in 6 it is Lucky, so each kind is asked until its help came up, and four-choice
 * questions until Lucky came up. The round is lengthened so that it does not end before.
 */
/** Lottie runs on the host's clock here, else the clock's timing below races with its frames (see GameTestBase). */
@Config(instrumentedPackages = "com.airbnb.lottie")
public class HelpTest extends RoundTestBase {

    /**
     * Help types seen so far in the round. A help that comes early, under an earlier kind, also
     * counts, and ends that kind's loop at once.
     */
    private final Set<HelpType> seen = EnumSet.noneOf(HelpType.class);

    @Test
    public void eachHelpHasItsEffect() throws Exception {
        startRound();
        List<Question> round = questions();
        // Forty more entries keep the round going through up to 40 tries for one kind. The fill
        // below then makes every entry the first kind.
        round.addAll(Collections.nCopies(40, round.get(0)));
        // kinds[k] is expected to offer helps[k]. The second four-choice entry is asked until
        // Lucky comes.
        Question[] kinds = {pick("D", 1, null), pick("K", 1, null), pick("A", 2, null), pick("A", 4, null), pick("A", 4, null)};
        HelpType[] helps = {HelpType.FirstCharacter, HelpType.Norman, HelpType.Trick, HelpType.BlueClue, HelpType.Lucky};
        Collections.fill(round, kinds[0]);
        for (int k = 0; k < kinds.length; k++) {
            // At most 40 tries per kind. A help already seen skips the kind entirely.
            for (int i = 0; i < 40 && !seen.contains(helps[k]); i++) {
                ready();
                // Norman and Trick are checked by how long the clock runs afterwards, so 15 s pass
                // before the help is opened.
                if (helps[k] == HelpType.Norman || helps[k] == HelpType.Trick) idle(15000);
                tap(find(R.id.ga_help));
                HelpType shown = shown();
                seen.add(shown);
                // Once its help came, the rest of the round gets the next kind before this question ends.
                if (shown == helps[k] && shown != HelpType.Lucky && k + 1 < kinds.length) Collections.fill(round, kinds[k + 1]);
                use(shown, kinds[k]);
            }
            assertTrue(helps[k] + " never came", seen.contains(helps[k]));
        }
    }

    /** Uses the help on the help screen, checks its effect and ends the question. */
    private void use(HelpType shown, Question question) throws Exception {
        // Count before the help, so a Lucky that drops the question shows as one fewer.
        int left = questions().size();
        if (shown == HelpType.FirstCharacter) {
            assertEquals(correct(question).string.substring(0, 1), text(R.id.bonus_img));
        }
        tap(find(R.id.bonus_bt));
        assertNull(fragment("single").getChildFragmentManager().findFragmentByTag("help"));
        if (shown == HelpType.Lucky) {
            // The question is dropped and the next one comes at once.
            assertEquals(left - 1, questions().size());
            return;
        }
        // After any help but Lucky, the button is dimmed to 0.5 and takes no more taps.
        assertEquals(0.5f, find(R.id.ga_help).getAlpha(), 0f);
        assertFalse(find(R.id.ga_help).hasOnClickListeners());
        switch (shown) {
            case FirstCharacter:
                tap(find(R.id.ok));
                assertPanel(R.string.incorrect);
                break;
            case Norman:
                // 15 s had passed; the clock runs 20 s again.
                long runs = clockRuns();
                assertTrue(runs > 19000 && runs < 21000);
                break;
            case Trick:
                // No help: the clock goes on from 5 s left.
                assertTrue(clockRuns() < 5500);
                break;
            case BlueClue:
                int active = 0;
                for (int id : new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
                    View answer = find(id);
                    assertEquals(answer.hasOnClickListeners() ? 1f : 0.5f, answer.getAlpha(), 0f);
                    if (answer.hasOnClickListeners()) active++;
                }
                // Blue Clue leaves two of the four answers at full alpha and tappable; the other
                // two are dimmed to 0.5.
                assertEquals(2, active);
                tap(choice(R.id.answer1, question, true));
                assertPanel(R.string.correct);
                break;
        }
    }

    /** Lets time pass until time is up; returns for how long the clock still ran. */
    private long clockRuns() {
        long start = SystemClock.uptimeMillis(), now = start;
        // Polls in 100 ms steps while an answer is awaited, capped at 30 s. The result is exact
        // only to one step.
        while (GameFragment.gameState == GameFragment.STATE_WAITING_ANSWER && now - start < 30000) {
            now = SystemClock.uptimeMillis();
            idle(100);
        }
        return now - start;
    }

    /** The help type whose text the help screen shows. */
    private HelpType shown() {
        for (HelpType type : HelpType.values()) {
            // Matched by the help's text at index 0. If two types share that text, the first in
            // enum order wins.
            if (HelpManager.getInstance(app).getHelp(type, 0).getText().equals(text(R.id.bonus_desc))) return type;
        }
        // Unknown text fails the test with that text as the message.
        throw new AssertionError(text(R.id.bonus_desc));
    }
}
