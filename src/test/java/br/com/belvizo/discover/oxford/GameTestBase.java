package br.com.belvizo.discover.oxford;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.fragments.AnswerImageFragment;
import br.com.belvizo.discover.oxford.fragments.GameFragment;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.models.Answer;
import br.com.belvizo.discover.oxford.models.Question;
import br.com.belvizo.discover.oxford.models.Topic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the wheel and through a round by taps, shared by the game tests. Lottie is
 * instrumented so that its animations run on the host's clock (System.nanoTime) rather than on
 * real time, during which the host's clock would race on frame by frame.
 */
@Config(instrumentedPackages = "com.airbnb.lottie")
public abstract class GameTestBase extends AppTestBase {

    /**
     * The host's part: a question's spoken data lasts a second, other media (the looping music)
     * minutes, as Robolectric's MediaPlayer doubles its pending events at every loop of a short
     * track. Set as each player is made, since the app makes its music player before a @Before of
     * this class runs.
     */
    @Rule
    public final TestRule media = (test, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            // The provider only receives the DataSource, so its private path is read by
            // reflection.
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            // The provider is set again as each player is created, so it is already in place when
            // that player asks for its media info.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> ShadowMediaPlayer.setMediaInfoProvider(source -> {
                try {
                    // Sources starting with "data:" last 1 s. All others last 600000 ms, ten
                    // minutes.
                    return new ShadowMediaPlayer.MediaInfo(((String) path.get(source)).startsWith("data:") ? 1000 : 600000, 0);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }));
            test.evaluate();
        }
    };

    /** Easy wheel turned to Art, then start. */
    protected void startArtRound() {
        drag(toWheel(R.id.ga_easy), 0, 10);
        click(R.id.spin_button);
    }

    /**
     * Lets time pass until the question's 20 s clock runs (the pause button lights up). While
     * something animates, the host's clock runs on within one idle call, so tests wait for states.
     */
    protected void awaitClock() {
        until(() -> find(R.id.ga_pause).getAlpha() == 1f);
    }

    /** Puts a text question (qtype A) first in the game's questions: its spoken question is then its only audio. */
    @SuppressWarnings("unchecked")
    protected static void textQuestionFirst(Fragment game) throws Exception {
        Field field = game.getClass().getDeclaredField("questions");
        field.setAccessible(true);
        List<Question> questions = (List<Question>) field.get(game);
        for (int i = 0; i < questions.size(); i++) {
            // Each text question in turn is swapped into slot 0, so the last one in the list ends
            // up first. With none, the order is unchanged.
            if (questions.get(i).qtype.equals("A")) Collections.swap(questions, 0, i);
        }
    }

    /** Easy wheel turned to Art, then start, with a text question first; returns the game. */
    protected GameFragment startArtRoundWithTextFirst() throws Exception {
        drag(toWheel(R.id.ga_easy), 0, 10);
        // tap lets only 700 ms pass, and the questions are reordered right after it.
        tap(R.id.spin_button);
        textQuestionFirst(fragment("single"));
        return (GameFragment) fragment("single");
    }

    /** The game's question audio once it plays; the host may then fail it as a device's player can. */
    protected static MediaPlayer playing(Supplier<MediaPlayer> audio) {
        // Waits until the player exists and reports STARTED.
        until(() -> audio.get() != null && shadowOf(audio.get()).getState() == ShadowMediaPlayer.State.STARTED);
        return audio.get();
    }

    protected static void until(java.util.function.BooleanSupplier state) {
        // Waits up to 600 × 50 ms = 30 s of host time. It returns without failing if the state
        // never comes, leaving the next assertion to report it.
        for (int i = 0; i < 600 && !state.getAsBoolean(); i++) {
            idle(50);
        }
    }

    protected Fragment screen(int frame) {
        return fragment("single").getChildFragmentManager().findFragmentById(frame);
    }

    /** The question on screen, found in the bank by its text (Art, easy). */
    protected Question question() {
        List<String> shown = new ArrayList<>();
        texts(screen(R.id.question_frame).getView(), shown);
        // Only the Art bank at level 0 is searched, so a question from another topic or level
        // fails here.
        for (Question q : QuestionManager.getInstance(app).getQuestions(new Topic(1, "Art"), 0)) {
            // Matches when any text view on the question screen equals the question text.
            if (shown.contains(q.text)) {
                return q;
            }
        }
        throw new AssertionError("not in the bank: " + shown);
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Answers the question on screen by taps on its answer screen, right or wrong. */
    protected void answer(boolean right) {
        answer(screen(R.id.answer_frame), right);
    }

    /** Answers by taps on the given answer screen, right or wrong. */
    protected void answer(Fragment answers, boolean right) {
        Bundle args = answers.getArguments();
        View view = answers.getView();
        switch (answers.getClass().getSimpleName()) {
            case "AnswerTextFragment":
            case "AnswerImageFragment":
                boolean image = answers instanceof AnswerImageFragment;
                int filled = 0, slot = 0;
                for (int i = 1; i <= 4; i++) {
                    // An empty answer string is an unused slot, so filled counts the choices
                    // shown.
                    if (!((Answer) args.getSerializable("answer " + i)).string.isEmpty()) filled++;
                }
                for (int i = 1; i <= 4; i++) {
                    Answer a = (Answer) args.getSerializable("answer " + i);
                    if (a.string.isEmpty()) continue;
                    slot++;
                    if (a.isCorrect == right) {
                        // Image answers keep their 1 to 4 position unless exactly two are shown.
                        // Then, like text answers, they are numbered by slot. For example, two
                        // images filled in 1 and 3 make the second one answer_image2.
                        int n = image && filled != 2 ? i : slot;
                        view.findViewById(app.getResources().getIdentifier((image ? "answer_image" : "answer") + n,
                                "id", app.getPackageName())).performClick();
                        return;
                    }
                }
                throw new AssertionError("no such answer");
            case "AnswerKeyboardFragment":
                // A right answer is the first "/" alternative, typed key by key. A wrong one is
                // "x".
                String word = right ? args.getString("correct").split("/")[0] : "x";
                for (char c : word.toCharArray()) {
                    key(view, String.valueOf(c)).performClick();
                }
                view.findViewById(R.id.ok).performClick();
                return;
            case "AnswerSpeechFragment":
                // Permission is granted first, so the tap starts listening rather than asking.
                shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
                view.findViewById(R.id.say_btn).performClick();
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                        new ArrayList<>(Arrays.asList(right ? "I say " + args.getString("correct") : "hmm")));
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
                return;
            case "AnswerTextChoicesFragment":
                List<String> words = new ArrayList<>(Arrays.asList(args.getString("sentence").split("/")));
                // The same tiles in reverse order make the wrong answer.
                if (!right) Collections.reverse(words);
                ViewGroup tiles = view.findViewById(R.id.rows);
                for (String w : words) {
                    for (int i = 0; i < tiles.getChildCount(); i++) {
                        View tile = tiles.getChildAt(i);
                        // Tiles without a click listener are skipped, so a tile is picked only
                        // once.
                        if (((TextView) tile).getText().toString().equals(w) && tile.hasOnClickListeners()) {
                            tile.performClick();
                            break;
                        }
                    }
                }
                return;
            default:
                throw new AssertionError("no taps for " + answers);
        }
    }

    private static View key(View view, String label) {
        for (int row : new int[]{R.id.keyboard_row1, R.id.keyboard_row2, R.id.keyboard_row3}) {
            ViewGroup keys = view.findViewById(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                // Labels compare ignoring case, so upper and lower letters find the same key.
                if (((TextView) keys.getChildAt(i)).getText().toString().equalsIgnoreCase(label)) {
                    return keys.getChildAt(i);
                }
            }
        }
        // A label found on no key, such as a space, gives the space key.
        return view.findViewById(R.id.space);
    }
}
