/*
 * Tests the score screen after an easy Art round. They cover the round's points, the best score,
 * the easy ranking list, level progress, sharing the result as an image and moving on to the next
 * round's wheel. Ranking rows are seeded in ranking_easy through rank, and signInWithBest makes a
 * signed-in player with an earlier best. playRound and answerFive answer all five questions two
 * seconds after each appears and stop at the bonus screen, and then each test answers the bonus
 * question itself.
 */
package br.com.belvizo.discover.oxford;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.SplashActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ScoreTest extends GameTestBase {

    @Test
    public void signedInRoundShowsBadgeScoreBestRankingAndLevel() {
        DatabaseReference db = signInWithBest(1000);
        rank(db, "ana", "Ana", 5000);
        // With these 99 rows, plus the row for the top score and the player's own, ranking_easy
        // holds 101 rows.
        for (int i = 1; i < 100; i++) {
            rank(db, "p" + i, "P" + i, i);
        }
        playRound(true);
        assertEquals("LUCKY'S TREAT", text(R.id.bonus_title));
        find(R.id.bonus_bt).performClick();
        awaitClock();
        answer(true);

        // The first round's badge comes before the score.
        until(() -> fragment("achievement") != null);
        assertEquals("You finished your first round!", text(R.id.txtMessage));
        click(R.id.btn);
        until(() -> fragment("score") != null);
        idle(6000);

        // 5 answers after 2 s and the bonus at once: 6 * 100 + (6 * 20 - 10) * 10, and the bonus
        // doubled with nothing missed: (20 - 0) * 10 * 2 + 100 * 2.
        assertEquals("6", text(R.id.rightAnswers));
        // Time left is 6 * 20 - 10 = 110, the factor multiplied by 10 in the score.
        assertEquals("110", text(R.id.timeLeft));
        // 6 * 100 + 110 * 10 = 1700, plus the doubled bonus 400 + 200 = 600, gives 2300.
        String score = "2300";
        assertEquals(score, text(R.id.round_score));
        // 2300 beats the earlier best of 1000, so it becomes the best.
        assertEquals(score, text(R.id.highscore));
        assertEquals(View.VISIBLE, find(R.id.levelLayout).getVisibility());
        assertEquals("1", text(R.id.currentLevel));
        assertEquals("2", text(R.id.nextLevel));
        assertEquals("1 round to the next level", text(R.id.numberToNextlevel));
        // The first round played leaves level 1 half done: one round to level 2 and progress 50.
        assertEquals(50, ((ProgressBar) find(R.id.levelProgress)).getProgress());

        // The new best went to ranking_easy; the top 100 come back sorted.
        find(R.id.sc_ranking).performClick();
        idle(500);
        assertEquals("RANKING", text(R.id.header));
        // The player's 2300 ranks below only the 5000 row.
        assertEquals("2nd", text(R.id.positionInRanking));
        assertEquals("You", text(R.id.nameInRanking));
        assertEquals(score, text(R.id.scoreInRanking));
        RecyclerView list = find(R.id.ranking_recycler);
        // Of 101 rows, only the top 100 are listed.
        assertEquals(100, list.getAdapter().getItemCount());
        assertEquals("1st Ana 5000", row(list, 0));
        assertEquals("2nd Kim " + score, row(list, 1));
        // The highest of the 1 to 99 rows comes third.
        assertEquals("3rd P99 99", row(list, 2));

        // Shared as an image, then the next round's wheel.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        find(R.id.over_share).performClick();
        // The share goes through a chooser that wraps the image intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(R.id.over_next);
        assertEquals("ROUND 2", text(R.id.round_counter));
        assertEquals(app.getString(R.string.easy), text(R.id.level_counter));
    }

    @Test
    public void roundWithEverythingMissedScoresNothingAndKeepsTheBest() {
        DatabaseReference db = signInWithBest(1000);
        // Rows kept by other clients: a score with a fraction, and a name whose score is not there yet.
        db.child("ranking_easy/lee/gamername").setValue("Lee");
        // A score of 999.5 is listed as 999, and a row with no score is listed as 0.
        db.child("ranking_easy/lee/score").setValue(999.5);
        db.child("ranking_easy/max/gamername").setValue("Max");
        playRound(false);
        find(R.id.bonus_bt).performClick();
        awaitClock();
        answer(false);
        until(() -> fragment("achievement") != null);
        click(R.id.btn);
        until(() -> fragment("score") != null);
        idle(6000);
        assertEquals("0", text(R.id.round_score));
        // A round of 0 keeps the earlier best of 1000.
        assertEquals("1000", text(R.id.highscore));
        find(R.id.sc_ranking).performClick();
        idle(500);
        // With no new score, the player's 1000 still leads the list.
        assertEquals("1st", text(R.id.positionInRanking));
        assertEquals("1st Kim 1000", row(find(R.id.ranking_recycler), 0));
        assertEquals("2nd Lee 999", row(find(R.id.ranking_recycler), 1));
        assertEquals("3rd Max 0", row(find(R.id.ranking_recycler), 2));
    }

    @Test
    public void missedBonusQuestionAddsNoBonusPoints() {
        playRound(true);
        find(R.id.bonus_bt).performClick();
        awaitClock();
        answer(false);
        until(() -> fragment("score") != null);
        idle(6000);
        // 5 answers after 2 s: 5 * 100 + (5 * 20 - 10) * 10, and nothing for the bonus.
        assertEquals("1400", text(R.id.round_score));
    }

    @Test
    public void signedUpPlayerKeepsTheBetterRoundAsBest() {
        // A new account made through sign up plays two rounds from the wheel, one all right and
        // one all wrong.
        toChoicePage();
        signUp("Gamer1", "gamer1@mail.example", "secret1");
        tap(R.id.on_bt_agree);
        idle(1000);
        click(R.id.start_single);
        click(R.id.ga_easy);

        roundFromWheel(10, true);
        assertEquals("2300", text(R.id.highscore));
        click(R.id.over_next);
        roundFromWheel(-10, false);
        assertEquals("0", text(R.id.round_score));
        assertEquals("2300", text(R.id.highscore));
        // The stored best stays 2300 after the worse round and is kept as a long.
        assertEquals(2300L, stored("ranking_easy/" + FirebaseAuth.getInstance().getUid() + "/score"));
    }

    /** The easy wheel turned by some degrees within Art, a round all right or all wrong, past its badges to the score. */
    private void roundFromWheel(float turn, boolean right) {
        // Small turns of 10 and -10 degrees both stay within Art.
        drag(SplashActivity.wheelEasy, 0, turn);
        click(R.id.spin_button);
        answerFive(right);
        find(R.id.bonus_bt).performClick();
        awaitClock();
        answer(right);
        until(() -> fragment("achievement") != null || fragment("score") != null);
        // Taps through each badge page until none is left.
        while (fragment("achievement") != null) {
            click(R.id.btn);
        }
        until(() -> fragment("score") != null);
        idle(6000);
    }

    /** A player who logged in, with an earlier best in the easy ranking. */
    private DatabaseReference signInWithBest(long best) {
        // Creating the user signs it in, so the uid read next is this player's.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("kim@mail.com", "secret1");
        String me = FirebaseAuth.getInstance().getUid();
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("users_data").child(me).child("gamername").setValue("Kim");
        rank(db, me, "Kim", best);
        // Runs after the player's data is written, so the user managers start with it.
        MyApplication.initUserManagers();
        return db;
    }

    /** Art at level easy, five questions answered after 2 s each, up to the bonus screen. */
    private void playRound(boolean right) {
        startArtRound();
        answerFive(right);
    }

    /** Five questions answered after 2 s each, up to the bonus screen. */
    private void answerFive(boolean right) {
        for (int n = 1; n <= 5; n++) {
            final String shown = n + "/5";
            until(() -> text(R.id.questionNumber).equals(shown) && find(R.id.ga_pause).getAlpha() == 1f);
            idle(2100);
            answer(right);
        }
        until(() -> screen(R.id.frag_frame) != null);
    }

    private static void rank(DatabaseReference db, String id, String name, long score) {
        Map<String, Object> row = new HashMap<>();
        row.put("gamername", name);
        row.put("score", score);
        // Name and score are written in one setValue, as one row map.
        db.child("ranking_easy").child(id).setValue(row);
    }

    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so only top rows
        // are read.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.txtPosition)).getText() + " " + ((TextView) row.findViewById(R.id.txtName)).getText()
                + " " + ((TextView) row.findViewById(R.id.txtScore)).getText();
    }
}
