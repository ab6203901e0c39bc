/*
 * Plays multiplayer games from the home screen: choose easy and a player count, turn the wheel to
 * a topic, then play turns until the game-over screen appears. A turn waits until a player is
 * chosen, loads the question and waits for its clock, which is marked by the pause button being
 * enabled; then the test either answers or lets the time run out, and a wrong answer or a timeout
 * removes a player. The wheel angle picks the topic, shown here as 5 degrees for "Art" and -30 for
 * "Our Planet". The tests also cover sharing, restarting, going home, a failing question audio and
 * recreation while a question loads.
 */
package br.com.belvizo.discover.oxford;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.SplashActivity;
import br.com.belvizo.discover.oxford.fragments.AnswerTextFragment;
import br.com.belvizo.discover.oxford.fragments.MultiplayerGameFragment;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MultiplayerGameTest extends GameTestBase {

    /**
     * Runs before each test launches: music is turned off, and both flags are stored so the spin
     * leads straight into the game, skipping onboarding and the multiplayer tutorial.
     */
    @Before
    public void startedBeforeMusicOff() {
        OptionsTest.musicOff(this);
        prefs().edit().putBoolean("OnboardShowed", true).putBoolean("multiplayerTutorialViewed", true).commit();
    }

    @Test
    public void timeUpLeavesOneWinnerWhoSharesRestartsAndGoesHome() {
        launch();
        // Two players on topic "Art": one unanswered turn costs a player, leaving a single winner
        // and ending the game.
        startGame(2, 5);
        assertEquals("Art", text(R.id.ga_painel));
        assertEquals("2 players", text(R.id.txtPlayersLeft));
        playTurn();
        waitForTurnOrEnd();

        assertTrue(over());
        assertNull(fragment("multi"));
        assertEquals(View.VISIBLE, find(R.id.onePlayerLayout).getVisibility());
        assertEquals(View.GONE, find(R.id.lastPlayersLayout).getVisibility());
        // Sharing writes the score image to the media store, which needs this permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host has no media store; the first image inserted is written here.
        Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        // The stream collects whatever the app writes to that URI, so a non-zero size shows the
        // image was stored.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(image, stored);
        click(R.id.over_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);

        // Restart returns to the wheel as a new game with the same two players.
        click(R.id.over_restart);
        assertTrue(fragment("spin").isVisible());
        assertEquals("New Game", text(R.id.round_counter));
        spinWheel(5);
        click(R.id.spin_button);
        assertEquals("2 players", text(R.id.txtPlayersLeft));
        playTurn();
        waitForTurnOrEnd();
        assertTrue(over());
        click(R.id.over_home);
        assertTrue(fragment("home").isVisible());
        assertFalse(over());
    }

    @Test
    public void wrongAnswerAndTimeUpRemovePlayersRightAnswerKeepsThemUntilQuestionsRunOut() {
        launch();
        // Seven players on topic "Our Planet"; the loop counts down the players expected, one per
        // failed turn.
        startGame(7, -30);
        assertEquals("Our Planet", text(R.id.ga_painel));
        int players = 7, turns = 0;
        boolean wrongGiven = false;
        while (!over()) {
            assertEquals(players + " players", text(R.id.txtPlayersLeft));
            playTurn();
            turns++;
            // The fragment in the answer frame decides the turn: only a text-answer question is
            // answered here, while any other kind is left to time out.
            Fragment answers = fragment("multi").getChildFragmentManager().findFragmentById(R.id.answer_frame);
            if (answers instanceof AnswerTextFragment) {
                // The first text answer is given wrong and removes a player; every later text
                // answer is right and keeps them.
                answer(answers, wrongGiven);
                if (!wrongGiven) {
                    players--;
                }
                wrongGiven = true;
            } else {
                players--; // its clock runs out
            }
            waitForTurnOrEnd();
        }
        // Ten questions in the topic; the game ends after the ninth, with players left.
        assertEquals(9, turns);
        assertTrue(wrongGiven);
        assertEquals(View.VISIBLE, find(R.id.lastPlayersLayout).getVisibility());
        assertEquals(View.GONE, find(R.id.onePlayerLayout).getVisibility());

        // Next starts a new game with the full seven players again, not the ones left over.
        click(R.id.over_next);
        assertEquals("New Game", text(R.id.round_counter));
        spinWheel(5);
        click(R.id.spin_button);
        assertEquals("7 players", text(R.id.txtPlayersLeft));
    }

    @Test
    public void failingQuestionAudioStartsOneClock() throws Exception {
        launch();
        // Three players, so losing one leaves two and the game goes on, which shows only one clock
        // ran out.
        startGame(3, 5);
        MultiplayerGameFragment game = (MultiplayerGameFragment) fragment("multi");
        textQuestionFirst(game);
        waitForTurnOrEnd();
        click(R.id.btnloadQuestion);
        // The question audio's error listener is fired as if playback failed.
        shadowOf(playing(() -> game.questionAudio)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // One clock runs out, and one player with it.
        waitForTurnOrEnd();
        assertFalse(over());
        assertEquals("2 players", text(R.id.txtPlayersLeft));
    }

    @Test
    public void recreatedWhileTheQuestionLoadsGoesHome() {
        launch();
        startGame(2, 5);
        waitForTurnOrEnd();
        // The question is loaded and, 1 s later, the activity is recreated; 5 s later the game has
        // returned home.
        find(R.id.btnloadQuestion).performClick();
        idle(1000);
        activity = controller.recreate().get();
        idle(5000);
        assertTrue(fragment("home").isVisible());
    }

    /** From home: multiplayer, easy, the player count, start; then the wheel turned and start. */
    private void startGame(int players, float degrees) {
        click(R.id.start_multiplayer);
        click(R.id.ga_easy);
        // The counter starts at 2, so players - 2 clicks are needed, for example five clicks for
        // seven.
        for (int i = 2; i < players; i++) {
            find(R.id.ga_more).performClick();
        }
        click(R.id.ga_multiplayer_start);
        spinWheel(degrees);
        click(R.id.spin_button);
    }

    /** Turns the easy wheel by the given angle. */
    private void spinWheel(float degrees) {
        // Drags the wheel from 0 by the given angle, which decides the topic.
        drag(SplashActivity.wheelEasy, 0, degrees);
    }

    /** Lets time pass until a player is chosen ("your Turn!") or the game is over. */
    private void waitForTurnOrEnd() {
        // Polls once a second for up to 60 s, stopping as soon as the load button is shown or the
        // game is over.
        for (int i = 0; i < 60 && !over() && !find(R.id.btnloadQuestion).isShown(); i++) {
            idle(1000);
        }
    }

    /** Waits for the chosen player, then plays the question until its clock runs (pause enabled). */
    private void playTurn() {
        waitForTurnOrEnd();
        assertEquals("your", text(R.id.textchoose1));
        assertEquals("Turn!", text(R.id.textchoose2));
        click(R.id.btnloadQuestion);
        // Waits in half-second steps for up to 10 s; the assertion below fails if the pause button
        // never reaches full alpha.
        for (int i = 0; i < 20 && find(R.id.ga_pause).getAlpha() < 1f; i++) {
            idle(500);
        }
        assertEquals(1f, find(R.id.ga_pause).getAlpha(), 0f);
    }

    /** The game-over screen is showing (earlier ones stay known to the back stack). */
    private boolean over() {
        // The fragment is null before the first game over and may still be found afterwards while
        // hidden, so visibility is checked too.
        Fragment over = fragment("score");
        return over != null && over.isVisible();
    }
}
