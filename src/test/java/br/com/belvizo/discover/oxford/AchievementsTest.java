package br.com.belvizo.discover.oxford;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.models.Question;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: achievement counters (rounds, topics, questions, levels), badges unlocked at their thresholds, shown after a question or at
 * game over, and kept in the database stand-in.
 */
public class AchievementsTest extends RoundTestBase {

    @Test
    public void badgesUnlockAtThresholdsAndShowAfterTheQuestionAndAtGameOver() throws Exception {
        Question art = pick("A", 4, null);
        // The Art badges below assume this question is in Art.
        assertEquals("Art", art.topic.getTitle());
        // Nine right answers so far, all of them in Art; one level up, and this round is the third.
        prefs().edit().putInt("questions", 9).putInt("Art", 9).putInt("levels", 1).commit();
        String uid = signIn();
        FirebaseDatabase.getInstance().getReference("users_data/" + uid + "/currentround").setValue(2L);
        startRound();
        // Every question of the round is this one Art question, so each right answer also counts
        // for Art.
        Collections.fill(questions(), art);

        ready();
        // The tenth right answer reaches 10 in Art and 10 overall. The two badges show one after
        // the other, the topic badge first.
        tap(choice(R.id.answer1, art, true));
        assertBadge("You got 10 right answers in Art!", R.drawable.ga_badge_topic_art);
        assertBadge("You got 10 right answers!", R.drawable.ga_badge_questions_10);
        // Once both are closed, no achievement screen is left.
        assertNull(fragment("achievement"));

        // The round goes on: four more questions, the bonus screen, the bonus question.
        for (int i = 1; i < 6; i++) {
            if (i == 5) {
                // Waits up to 10 s (100 × 100 ms) for the bonus screen before tapping its button.
                for (int t = 0; t < 100 && fragment("single").getChildFragmentManager().findFragmentByTag("bonus") == null; t++) idle(100);
                tap(find(R.id.bonus_bt));
            }
            ready();
            tap(choice(R.id.answer1, art, true));
        }
        assertBadge("You went up 2 player levels!", R.drawable.ga_badge_levels_2);
        assertBadge("You finished your first round!", R.drawable.ga_badge_rounds_1);
        idle(1500);
        assertTrue(fragment("score").isVisible());

        // 9 earlier plus 6 in this round (five questions and the bonus) gives 15.
        assertEquals(15, prefs().getInt("questions", 0));
        assertEquals(15, prefs().getInt("Art", 0));
        assertEquals(1, prefs().getInt("rounds", 0));
        assertEquals(2, prefs().getInt("levels", 0));
        for (String badge : new String[]{"art", "questions10", "rounds1", "levels2"}) {
            assertEquals(true, stored("users_data/" + uid + "/achievements/" + badge));
        }
        // 15 right answers stay below 100, so no questions100 badge is stored.
        assertNull(stored("users_data/" + uid + "/achievements/questions100"));
    }

    @Test
    public void aBadgeKeptInTheDatabaseIsNotShownAgain() throws Exception {
        Question art = pick("A", 4, null);
        prefs().edit().putInt("questions", 9).commit();
        signIn("questions10");
        startRound(art);

        ready();
        tap(choice(R.id.answer1, art, true));
        idle(500);
        // questions10 is already in the database, so reaching 10 shows no screen, though the
        // counter still rises.
        assertNull(fragment("achievement"));
        assertEquals(10, prefs().getInt("questions", 0));
        ready();
    }

    /** Signs a player in, with badges won earlier on the database, as the log-in screen does. */
    private String signIn(String... earlier) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("kid@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getUid();
        for (String badge : earlier) {
            FirebaseDatabase.getInstance().getReference("users_data/" + uid + "/achievements/" + badge).setValue(true);
        }
        // Called after the earlier badges are written, so the user's managers start with them in
        // place.
        MyApplication.initUserManagers();
        return uid;
    }

    /** The achievement screen on top shows the unlocked badge; its button closes it. */
    private void assertBadge(String message, int badge) {
        idle(500);
        Fragment shown = fragment("achievement");
        assertTrue(shown.isVisible());
        assertEquals(app.getString(R.string.achievements_reached_tittle), text(R.id.txtTitle));
        assertEquals(message, text(R.id.txtMessage));
        ImageView image = find(R.id.badgeImage);
        // Compares the resource id the badge drawable was created from.
        assertEquals(badge, shadowOf(image.getDrawable()).getCreatedFromResId());
        tap(find(R.id.btn));
    }
}
