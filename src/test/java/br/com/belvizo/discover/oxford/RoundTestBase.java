package br.com.belvizo.discover.oxford;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.fragments.GameFragment;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.models.Answer;
import br.com.belvizo.discover.oxford.models.Question;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Helpers for tests that play a single-player round: the round is started by taps from the home
 * screen and the wheel; the question kind is steered by swapping, through reflection, the round's
 * random questions for questions that QuestionManager reads from the question bank.
 */
public abstract class RoundTestBase extends AppTestBase {

    /** Starts a round as a person does and puts the given questions first in it. */
    protected void startRound(Question... first) throws Exception {
        // A short drag on the wheel picks its first topic, one of the free ones.
        drag(toWheel(R.id.ga_easy), 0, 10);
        // The spin starts the round once the wheel has picked a topic.
        tap(find(R.id.spin_button));
        // Gives the round fragment time to fill its question list before it is read.
        idle(600);
        List<Question> list = questions();
        // Replaces from index 0. More questions than the list holds makes set throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < first.length; i++) list.set(i, first[i]);
    }

    @SuppressWarnings("unchecked")
    protected List<Question> questions() throws Exception {
        Field field = GameFragment.class.getDeclaredField("questions");
        field.setAccessible(true);
        // The running round's own list, so changes made to it reach the game.
        return (List<Question>) field.get(fragment("single"));
    }

    /** The first question of the kind with that many answers (and that correct answer, if given). */
    protected Question pick(String qtype, int answers, String correct) {
        for (Question q : QuestionManager.getInstance(app).getQuestions(qtype)) {
            // Counts only answers with text, as shown.
            if (shown(q).size() == answers && (correct == null || correct.equals(correct(q).string))) return q;
        }
        throw new AssertionError(qtype + answers);
    }

    /** The answers that have a text, in the order the answer screen lays them out. */
    protected static List<Answer> shown(Question q) {
        List<Answer> shown = new ArrayList<>();
        // An empty string marks an unused answer slot.
        for (Answer a : q.answers) if (!a.string.isEmpty()) shown.add(a);
        return shown;
    }

    protected static Answer correct(Question q) {
        // The first correct answer, if more than one is marked.
        for (Answer a : q.answers) if (a.isCorrect) return a;
        throw new AssertionError(q.text);
    }

    /** The view of a right or a wrong answer; first is the id of the first of the numbered views. */
    protected View choice(int first, Question q, boolean right) {
        List<Answer> shown = shown(q);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).isCorrect == right) {
                String name = app.getResources().getResourceEntryName(first);
                // Every "1" in the id's name is replaced by the answer's position, so "1" must
                // appear only where the number goes. An unknown name gives id 0.
                return find(app.getResources().getIdentifier(name.replace("1", "" + (i + 1)), "id", app.getPackageName()));
            }
        }
        throw new AssertionError(q.text);
    }

    /** Lets time pass until the clock runs and the answer screen takes taps. */
    protected void ready() {
        idle(100);
        // Waits at most 150 times 100 ms, 15 s, after the first 100 ms.
        for (int i = 0; i < 150 && GameFragment.gameState != GameFragment.STATE_WAITING_ANSWER; i++) idle(100);
        assertEquals(GameFragment.STATE_WAITING_ANSWER, GameFragment.gameState);
        // A block view that cannot be clicked lets taps reach the answers.
        assertFalse(find(R.id.block).isClickable());
    }

    protected void tap(View view) {
        // performClick is false when the view has no click listener, so a dead button fails here.
        assertTrue(view.performClick());
        idle(100);
    }

    protected void assertPanel(int text) {
        assertEquals(app.getString(text), text(R.id.ga_painel));
    }

    /** The shown view under root whose text is the given one. */
    protected static View findText(View root, String text) {
        // Hidden subtrees are skipped. The search is depth-first and returns the first match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
