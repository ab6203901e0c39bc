/*
 * Runs one multiplayer quiz match as a loop of turns. A choose-player screen with music waits a
 * random time, then shows "your Turn!" and a button that loads the next question, whose spoken
 * text plays before a countdown starts. A correct answer, a wrong one or a timeout updates the
 * panel and light; the last two cost a player, and continueAfterQuestionAnswered then either
 * starts the next turn or shows the game-over screen. Steps are chained through delayed posts on
 * handler and handlerToChoosePlayer, while the static gameState and isPaused record the step in
 * progress so onPause and onResume can halt and restart audio, the timer or posted work.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.MyApplication;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.helpers.GameHelper;
import br.com.belvizo.discover.oxford.models.Question;
import br.com.belvizo.discover.oxford.models.Topic;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Random;

public class MultiplayerGameFragment extends Fragment {

    // ------------------------------------------------------------------
    // CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME
    // CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME
    private static final int QUESTION_DURATION = 20; // in seconds
    /**
     * Bounds of the random wait before a player is announced; choosePlayer uses nextInt(14000) +
     * 7000, which gives 7000 to 20999 ms.
     */
    private static final int TIME_CHOOSE_PLAYER_MIN = 7 * 1000; // in milliseconds
    private static final int TIME_CHOOSE_PLAYER_MAX = 21 * 1000; // in milliseconds
    /**
     * Static, so it is shared by every instance and replaced in each onCreate; it carries only
     * runToChoosePlayer, which keeps that step apart from the tasks cleared from handler.
     */
    private static Handler handlerToChoosePlayer;
    // CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME
    // CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME CONFIGURE TIME
    // ------------------------------------------------------------------

    // SUPPORT MULTI
    public int multiplayerRound;
    /**
     * Starting player count, passed on unchanged to the game-over screen, while playersLeft drops
     * by one on each wrong answer or timeout.
     */
    private int numPlayersForRestart;
    /**
     * The match ends once this equals 1, as checked in continueAfterQuestionAnswered.
     */
    private int playersLeft;

    /**
     * Queue for the game's own timed steps (question load, question speech, next turn, game over);
     * onPause in the answered state and onDestroy clear it wholesale.
     */
    Handler handler;
    /**
     * Latest scheduled question step; loadQuestion and the game-over step cancel it by this
     * reference, so each new question step is stored here before posting.
     */
    private Runnable runnable;
    /**
     * The delayed step that ends the choose-player stage; it stays pending through onPause, since
     * only handler is cleared there and only in the answered state.
     */
    private Runnable runToChoosePlayer;
    private View choosingPlayerLayout;
    private LottieAnimationView lottieBg;
    private TextView textchoose1;
    private TextView textchoose2;
    private TextView txtPlayersLeft;
    private TextView playQuestionButton;

    /**
     * Current step of the turn, one of the STATE_ constants; static and public, so it outlives
     * this instance and can be read and set elsewhere, and onPause and onResume branch on it.
     */
    public static int gameState;
    /**
     * True only while the countdown runs and the pause button is active.
     */
    public static boolean canPause;

    public static final int STATE_CHOOSING_PLAYER = 1;
    public static final int STATE_PLAYER_CHOOSED = 2;
    public static final int STATE_WAITING_QUESTION = 3;
    public static final int STATE_WAITING_ANSWER = 4;
    public static final int STATE_ANSWERED = 5;
    public static final int STATE_QUESTION_FINISHED = 7;
    public static final int STATE_GAMEOVER = 8;
    public static final int STATE_BEFORE_QUESTION = 9;

    /**
     * Set at the end of each onPause and cleared by onResume, unpauseTimer and onDestroy; posted
     * steps and audio callbacks check it so they hold back while the screen is in the background.
     */
    public static boolean isPaused;

    /**
     * Holds either the choose-player music or the current question's speech; each loader releases
     * the previous player before creating a new one.
     */
    public MediaPlayer questionAudio;
    /**
     * Clock sound that runs with the countdown; correct and wrong answers rewind it so the next
     * question plays it from the start.
     */
    private static MediaPlayer clockAudio;

    private Fragment questionFragment;
    private AnswerFragment answerFragment;

    /**
     * Index into questions of the question being played; questionAnswered advances it.
     */
    private int gameIndex;

    private ArrayList<Question> questions;
    private LottieAnimationView timer;
    private CountDownTimer mTimer;
    /**
     * Remaining countdown time, updated on each tick so a timer rebuilt after a pause resumes from
     * it; reset to QUESTION_DURATION seconds for each new question.
     */
    private long millisUntilFinishedTimer;
    private TextView gaPainel;

    private View pauseButton;
    private int gameLevel;

    private View playersLeftLayout;
    private boolean gameStarted;
    private SharedPreferences audioPreferences;

    public MultiplayerGameFragment() {
    }

    /**
     * Silences the background music for the whole match (onDestroy restarts it), sets the first
     * countdown to 20000 ms and creates the static handler for choosing a player.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AudioHelper.getInstance(getActivity()).stopAudioBg();

        millisUntilFinishedTimer = QUESTION_DURATION * 1000L;

        handlerToChoosePlayer = new Handler();
    }

    /**
     * Reads the match setup from the arguments: a Serializable "topic", "numPlayers" (default 2),
     * "GAME_LEVEL" and "roundMultiplayer" (default 1); it then loads the question list for that
     * topic and level and caches the views later steps update. No game step starts here; onResume
     * starts the first one.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_multi, null, false);

        view.setKeepScreenOn(true);

        pauseButton = view.findViewById(R.id.ga_pause);

        gaPainel = view.findViewById(R.id.ga_painel);
        Topic topic = (Topic) getArguments().getSerializable("topic");
        gaPainel.setText(topic.getTitle());

        // Both counters start equal; with the default of 2, the first wrong answer or timeout
        // leaves 1 and ends the match.
        numPlayersForRestart = playersLeft = getArguments().getInt("numPlayers", 2);

        gameLevel = getArguments().getInt("GAME_LEVEL");

        // SUPPORT MULTI
        multiplayerRound = getArguments().getInt("roundMultiplayer", 1);

        questions = GameHelper.getQuestionsListforMultuplayer(getActivity(), topic, gameLevel);
        timer = view.findViewById(R.id.timer);
        // Created once per view and released in onDestroy; each countdown reuses it.
        clockAudio = MediaPlayer.create(getActivity(), R.raw.timer20s);

        handler = new Handler();
        choosingPlayerLayout = view.findViewById(R.id.choosingPlayerLayout);
        lottieBg = view.findViewById(R.id.lottieBg);
        textchoose1 = view.findViewById(R.id.textchoose1);
        textchoose2 = view.findViewById(R.id.textchoose2);
        playQuestionButton = view.findViewById(R.id.btnloadQuestion);
        txtPlayersLeft = view.findViewById(R.id.txtPlayersLeft);
        playersLeftLayout = view.findViewById(R.id.playersLeftLayout);

        audioPreferences = getContext().getSharedPreferences("br.com.belvizo.discover.audios", Context.MODE_PRIVATE);

        return view;
    }


    /**
     * The first resume starts the first turn. Later resumes undo what onPause did for the recorded
     * step: paused audio is started again, an answered step whose posted follow-up was cleared is
     * scheduled again at once, and a question still loading is reposted. A resume in
     * STATE_WAITING_ANSWER changes nothing here, as the countdown stays cancelled and isPaused
     * stays set until unpauseTimer runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        // gameStarted is set only once the first choose-player step runs; choosePlayer(2000L)
        // posts that step after 2000 - 1000 = 1000 ms.
        if(!gameStarted) {
            // 2s delay to start choose player
            choosePlayer(2000L);

        } else {
            switch (gameState) {
                case STATE_CHOOSING_PLAYER:
                    isPaused = false;
                    try {
                        // Restarted only when music is enabled, matching playChooseMusic, which
                        // never starts it otherwise.
                        if (audioPreferences.getBoolean("playMusic", true)) questionAudio.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case STATE_PLAYER_CHOOSED:
                    isPaused = false;
                    break;

                case STATE_WAITING_QUESTION:
                    isPaused = false;
                    try {
                        // An audio question fragment manages its own player; otherwise
                        // questionAudio is the speech player. If the delayed speech finished
                        // preparing while paused, onPrepared left it idle, and this start plays
                        // it.
                        if (questionFragment instanceof QuestionAudioFragment) {
                            ((QuestionAudioFragment) questionFragment).resumeAudio();
                        } else {
                            questionAudio.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case STATE_ANSWERED:
                    isPaused = false;
                    try {
                        // onPause cleared the posted follow-up, so it is rescheduled with no
                        // delay; gameIndex was already advanced, so the end-of-match check gives
                        // the same result as before the pause.
                        continueAfterQuestionAnswered(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case STATE_QUESTION_FINISHED:
                    try {
                        startTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case STATE_GAMEOVER:
                    onGameOver();
                    break;

                case STATE_BEFORE_QUESTION:
                    isPaused = false;
                    // A question step posted before the pause returns early if it runs while
                    // isPaused is set; loadQuestion removes any still-pending one and posts it
                    // again at once.
                    loadQuestion(0);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Pauses whatever the current step is running, then sets isPaused so posted steps and audio
     * callbacks that fire in the background hold back.
     */
    @Override
    public void onPause() {
        super.onPause();
        switch (gameState) {
            case STATE_WAITING_ANSWER:
                // No pause overlay is added while a child fragment tagged "score" exists.
                if (getChildFragmentManager().findFragmentByTag("score") == null) {
                    onPauseGame();
                }
                break;

            case STATE_CHOOSING_PLAYER:
                try {
                    // Only the music is paused; the pending "your Turn!" step on
                    // handlerToChoosePlayer keeps running.
                    questionAudio.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case STATE_ANSWERED:
                // What comes after the answer is dropped here and scheduled again on resume.
                handler.removeCallbacksAndMessages(null);
                break;

            case STATE_WAITING_QUESTION:
                try {
                    if (questionFragment instanceof QuestionAudioFragment) {
                        ((QuestionAudioFragment) questionFragment).pauseAudio();
                    } else {
                        questionAudio.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        isPaused = true;
    }


    /**
     * Restores background music, frees both players, cancels pending steps on both handlers and
     * stops the countdown; isPaused is reset because it is static and would otherwise carry into
     * the next match.
     */
    @Override
    public void onDestroy() {
        AudioHelper.getInstance(getActivity()).playAudioBg();

        super.onDestroy();
        isPaused = false;
        try {
            if (questionAudio != null) {
                questionAudio.release();
            }
            clockAudio.release();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops a pending "your Turn!" step, and every task queued on handler, from touching views
        // after destroy.
        handlerToChoosePlayer.removeCallbacks(runToChoosePlayer);
        handler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    // ---------------- BUTTONS CLICK LISTENER

    private View.OnClickListener pauseClickListener() {
        // Built each time startTimer enables the pause button; questionAnswered removes it.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauseGame();
            }
        };
    }

    // ---------------- INTERNAL GAME BIZ LOGIC


    void loadQuestion(int delay) {
        // Schedules the next question after delay ms. The posted step swaps in the question and
        // answer fragments for questions[gameIndex], resets the panel and clock, plays an intro
        // sound, opens the curtain and posts the speech 1500 ms later. Nothing is scheduled while
        // paused, and a pending step held in runnable is removed first, so a second call replaces
        // it.
        if (isPaused) {
            return;
        }

        // Recorded before posting so that a pause during the wait is resumed through
        // loadQuestion(0) in onResume.
        gameState = STATE_BEFORE_QUESTION;

        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }

        runnable = new Runnable() {

            @Override
            public void run() {
                // Checked again at run time, as the pause may have come after posting.
                if (isPaused) {
                    return;
                }

                gameState = STATE_WAITING_QUESTION;
                getView().findViewById(R.id.game_light).setVisibility(View.GONE);
                gaPainel.setBackgroundResource(R.drawable.ga_painel);
                Topic topic = (Topic) getArguments().getSerializable("topic");
                gaPainel.setText(topic.getTitle());
                timer.setAnimation(R.raw.clock);
                timer.setProgress(0);
                // Each question gets the full 20000 ms countdown, whatever the previous one left.
                millisUntilFinishedTimer = QUESTION_DURATION * 1000L;

                // createGame returns the question fragment at index 0 and the answer fragment at
                // index 1; the second is cast, so it must be an AnswerFragment.
                Fragment[] fragments = GameHelper.createGame(questions.get(gameIndex));
                questionFragment = fragments[0];
                answerFragment = (AnswerFragment) fragments[1];


                // commitAllowingStateLoss lets this posted step commit even after the activity has
                // saved its state.
                getChildFragmentManager().beginTransaction().replace(R.id.question_frame, questionFragment)
                        .commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().replace(R.id.answer_frame, answerFragment)
                        .commitAllowingStateLoss();

                if (!isPaused) {
                    AudioHelper.getInstance(getActivity()).playAudio(R.raw.question_intro);
                }

                // Kept invisible until startTimer fades it back in.
                timer.setAlpha(0);

                ((MainActivity) getActivity()).openCurtain();

                // runnable is reused for the speech step, so later removeCallbacks(runnable) calls
                // cancel it as well.
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        playQuestionAudio();
                    }
                };
                handler.postDelayed(runnable, 1500);

                // Hide choose player layout
                choosingPlayerLayout.setVisibility(View.GONE);
                // Hide back button
                getActivity().findViewById(R.id.back_button).setVisibility(View.GONE);
            }
        };

        handler.postDelayed(runnable, delay);
    }

    /**
     * Plays the current question's speech, stored as base64 MP3 data and handed to MediaPlayer as
     * a data URI. On completion it hands the turn to the answer side: an audio question fragment
     * gets answerFragment to continue with; otherwise the answer fragment is told the question was
     * heard and the countdown starts, unless the answers are themselves audio clips.
     */
    private void playQuestionAudio() {
        try {
            String url = "data:audio/mp3;base64," + questions.get(gameIndex).getQuestionText2SpeechData();
            // Frees the choose-player music or the previous speech before replacing it.
            if (questionAudio != null) {
                questionAudio.release();
            }

            questionAudio = new MediaPlayer();
            questionAudio.setDataSource(url);
            questionAudio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If paused, the player stays prepared but idle; onResume in
                    // STATE_WAITING_QUESTION starts it.
                    if (isPaused) {
                        return;
                    }
                    mp.start();
                }
            });

            // An audio error follows the same path as completion, so the round still moves on to
            // the answer and timer. Returning true keeps MediaPlayer from calling the completion
            // listener as well.
            questionAudio.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (questionFragment instanceof QuestionAudioFragment) {
                        ((QuestionAudioFragment) questionFragment).playAudio(answerFragment);

                    } else {
                        answerFragment.questionAudioPlayed();
                        if (!(answerFragment instanceof AnswerAudiosFragment)) {
                            // if answer fragment is multiple audios, then timer will start after every
                            // audio option is played
                            startTimer();
                        }
                    }

                    return true;
                }
            });
            questionAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (questionFragment instanceof QuestionAudioFragment) {
                        ((QuestionAudioFragment) questionFragment).playAudio(answerFragment);

                    } else {
                        answerFragment.questionAudioPlayed();
                        if (!(answerFragment instanceof AnswerAudiosFragment)) {
                            // if answer fragment is multiple audios, then timer will start after every
                            // audio option is played
                            startTimer();
                        }
                    }
                }
            });

            // Prepared in the background; playback begins only in onPrepared.
            questionAudio.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the raw resource named discover_multiplayer_bg, found by name lookup, into a fresh
     * questionAudio. It is read through a file descriptor with offset and length because raw
     * resources sit inside the package file.
     */
    private void playChooseMusic() {
        try {
            if (questionAudio != null) {
                questionAudio.release();
            }
            int id = this.getResources().getIdentifier("discover_multiplayer_bg", "raw", MyApplication.getContext().getPackageName());
            AssetFileDescriptor afd = getContext().getResources().openRawResourceFd(id);
            if(afd == null){
                return;
            }
            questionAudio = new MediaPlayer();
            // The descriptor is closed once setDataSource has taken it, so it is not left open.
            questionAudio.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            // When music is turned off, the player is still prepared but never started, and a
            // resume does not start it either.
            if (audioPreferences.getBoolean("playMusic", true)) {
                questionAudio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            }
            questionAudio.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop is guarded on its own so that a failure there still lets release run.
     */
    private void stopChooseMusic() {
        if (questionAudio != null) {
            try {
                questionAudio.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            questionAudio.release();
        }
    }

    /**
     * Records game over first, so a resume after this point shows the game-over screen again.
     */
    private void onGameOver() {
        gameState = STATE_GAMEOVER;
        showGameOverFragment();
    }

    /**
     * Replaces the activity's main container with the game-over screen, tagged "score". It passes
     * players left, the starting player count, the level and the round, and hides the game views
     * when this fragment still has a view.
     */
    public void showGameOverFragment() {
        GameOverMultiplayerFragment gameOverMultiplayerFragment = new GameOverMultiplayerFragment();
        Bundle args = new Bundle();
        args.putInt("playersLeft", playersLeft);
        args.putInt("numPlayersForRestart", numPlayersForRestart);
        args.putInt("GAME_LEVEL", gameLevel);
        args.putInt("roundMultiplayer", multiplayerRound);
        gameOverMultiplayerFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.frag_container, gameOverMultiplayerFragment, "score")
                .commit();

        View v = getView();
        if (v != null) {
            v.findViewById(R.id.game_container).setVisibility(View.GONE);
        }
    }

    /**
     * Starts a turn. After delay minus 1000 ms it plays the choose music, shows the blinking
     * "choosing player" screen with the players-left count and opens the curtain. After a random 7
     * to 21 s wait it shows "your Turn!" and the button that loads the next question. Nothing is
     * posted while paused.
     */
    public void choosePlayer(long delay) {
        if (isPaused) {
            return;
        }

        // Posted on handler, so a pending choosePlayer run is dropped with the game's other tasks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Change Game state
                gameState = STATE_CHOOSING_PLAYER;
                // Marks the match as started, so later resumes restore the recorded step instead
                // of starting over.
                gameStarted = true;
                // Play music for choosing player.

                playChooseMusic();

                // Run bg animation
                lottieBg.setAnimation(R.raw.bg_multiplayer);
                lottieBg.playAnimation();

                // Changing text
                textchoose1.setText(R.string.choosing);
                textchoose2.setText(R.string.player);
                textchoose1.startAnimation(AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.alpha_blinker));
                textchoose2.startAnimation(AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.alpha_blinker));
                // With playersLeft at 3 this reads "3 players".
                txtPlayersLeft.setText(String.format("%d players", playersLeft));

                // Show players left layout
                playersLeftLayout.setVisibility(View.VISIBLE);

                // Show choose layout
                choosingPlayerLayout.setVisibility(View.VISIBLE);

                // Cancel any pending player choice
                try {
                    // Clears a wait left from an earlier turn so only one announcement is pending.
                    handlerToChoosePlayer.removeCallbacks(runToChoosePlayer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Hide Button
                playQuestionButton.setVisibility(View.GONE);
                // A new listener for each turn; a click closes the curtain, shows the indicator as
                // number gameIndex + 1 out of questions.size() - 1 and loads the question 3400 ms
                // later.
                playQuestionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_forward);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Close curtain
                                ((MainActivity) getActivity()).closeCurtain();
                                ((MainActivity) getActivity()).showQuestionIndicator(gameIndex + 1, questions.size() - 1);
                            }
                        });
                        loadQuestion(3400);
                    }
                });


                // Final of this stage, we will load new screen.
                runToChoosePlayer = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Change Game state
                            gameState = STATE_PLAYER_CHOOSED;

                            // The music stops as the turn is given; when paused, only the finale
                            // sound is skipped, since onPause does not cancel this step.
                            stopChooseMusic();

                            // Play audio to choose
                            if (!isPaused) {
                                AudioHelper.getInstance(getActivity()).playAudio(R.raw.bg_navmenu_finale1);
                            }

                            // Run bg animation
                            lottieBg.setAnimation(R.raw.bg_multiplayer2);
                            lottieBg.pauseAnimation();

                            // Changing text
                            textchoose1.setText("your");
                            textchoose2.setText("Turn!");
                            textchoose1.clearAnimation();
                            textchoose2.clearAnimation();

                            // Hide players left layout
                            playersLeftLayout.setVisibility(View.GONE);

                            // Button called new Question
                            playQuestionButton.setVisibility(View.VISIBLE);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Into new Random delay
                Random r = new Random();
                // For example, a draw of 5000 from nextInt(14000) gives a 12000 ms wait.
                int choosePlayerDelay = r.nextInt(TIME_CHOOSE_PLAYER_MAX - TIME_CHOOSE_PLAYER_MIN) + TIME_CHOOSE_PLAYER_MIN;
                handlerToChoosePlayer.postDelayed(runToChoosePlayer, choosePlayerDelay);

                // Show back button
                if (getActivity() != null) {
                    // Shown while a player is being chosen; the question step hides it again.
                    getActivity().findViewById(R.id.back_button).setVisibility(View.VISIBLE);
                }

                // Open curtain
                ((MainActivity) getActivity()).openCurtain();
            }
        }, delay - 1000L);
    }

    // ----------------- GAME CLOCK MANAGE

    public void onPauseGame() {
        // Can pause only on answering state
        if (MultiplayerGameFragment.gameState == MultiplayerGameFragment.STATE_WAITING_ANSWER) {
            // Acts only while the countdown runs: it stops the clock sound and the countdown, with
            // the remaining time already kept in millisUntilFinishedTimer by the last tick, and
            // shows a PauseFragment in frag_frame.
            clockAudio.pause();
            mTimer.cancel();
            getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.frag_frame, new PauseFragment(), "pause").commit();

            isPaused = true;
        }
    }

    /**
     * Rebuilds the countdown from the stored remaining time, so a pause at 12000 ms left resumes
     * as a 12 s countdown; isPaused is cleared in every state.
     */
    void unpauseTimer() {
        if (MultiplayerGameFragment.gameState == MultiplayerGameFragment.STATE_WAITING_ANSWER) {
            startTimer();
            clockAudio.start();
        }

        isPaused = false;
    }

    void startTimer() {
        // Moves the turn into STATE_WAITING_ANSWER and starts a countdown with 250 ms ticks from
        // millisUntilFinishedTimer, calling timeUp at zero, together with the clock sound; the
        // pause button becomes active only from here on.
        gameState = MultiplayerGameFragment.STATE_WAITING_ANSWER;

        timer.animate().alpha(1);
        timer.removeAllAnimatorListeners();

        mTimer = new CountDownTimer(millisUntilFinishedTimer, 250) {

            @Override
            public void onTick(long millisUntilFinished) {
                millisUntilFinishedTimer = millisUntilFinished;
                // Progress grows by a fixed 0.015 per tick, not from the remaining time, so after
                // a pause the clock face carries on from where it stopped; a full 20 s gives about
                // 80 ticks.
                timer.setProgress(timer.getProgress() + 0.015f);
            }

            @Override
            public void onFinish() {
                timeUp();
            }
        };

        mTimer.start();
        clockAudio.start();

        // Make pause clickable
        pauseButton.setAlpha(1);
        pauseButton.setOnClickListener(pauseClickListener());
        canPause = true;
    }

    /**
     * Ends the turn when the countdown runs out with a red panel and light, a vibration of two 500
     * ms pulses 500 ms apart, the end-of-clock animation and one player fewer; the next step
     * follows after 1500 ms.
     */
    void timeUp() {
        gameState = MultiplayerGameFragment.STATE_ANSWERED;
        gaPainel.setBackgroundResource(R.drawable.ga_painel_red);
        gaPainel.setText(R.string.timesup);

        // Skipped only when the fragment is both being removed and detached.
        if (!isRemoving() || !isDetached()) {
            answerFragment.timeUp();
        }

        ImageView light = getView().findViewById(R.id.game_light);
        light.setImageResource(R.drawable.ga_redlight);
        light.setVisibility(View.VISIBLE);

        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 500, 500, 500};
        v.vibrate(pattern, -1);

        timer.setAnimation(R.raw.clock_end);
        timer.setProgress(0f);
        timer.setFrame(0);
        timer.removeAllAnimatorListeners();
        timer.playAnimation();
        playersLeft --;

        questionAnswered(1500);
    }

    /**
     * Stops the countdown, rewinds the clock sound, shows the green panel and light, and moves on
     * after 2500 ms; playersLeft is unchanged, so after a correct answer only reaching the last
     * question can end the match.
     */
    void correctAnswer() {

        gameState = MultiplayerGameFragment.STATE_ANSWERED;
        mTimer.cancel();
        timer.cancelAnimation();
        clockAudio.seekTo(0);
        clockAudio.pause();
        gaPainel.setBackgroundResource(R.drawable.ga_painel_green);
        gaPainel.setText(R.string.correct);

        ImageView light = getView().findViewById(R.id.game_light);
        light.setImageResource(R.drawable.ga_greenlight);
        light.setVisibility(View.VISIBLE);

        AudioHelper.getInstance(getActivity()).playAudio(R.raw.answer_right);

        questionAnswered(2500);
    }

    /**
     * Same steps as correctAnswer but in red, with the light flashed by redFlashingLight, three
     * 300 ms vibration pulses after a 100 ms wait, and one player fewer.
     */
    void wrongAnswer() {

        gameState = MultiplayerGameFragment.STATE_ANSWERED;
        timer.cancelAnimation();
        mTimer.cancel();
        clockAudio.seekTo(0);
        clockAudio.pause();
        gaPainel.setBackgroundResource(R.drawable.ga_painel_red);
        gaPainel.setText(R.string.incorrect);

        ImageView light = getView().findViewById(R.id.game_light);
        light.setImageResource(R.drawable.ga_redlight);
        // Starts transparent so the first flash step fades it in.
        light.setAlpha(0f);
        light.setVisibility(View.VISIBLE);

        redFlashingLight(light, 1);

        AudioHelper.getInstance(getActivity()).playAudio(R.raw.answer_wrong);

        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100, 300, 200, 300, 200, 300};
        v.vibrate(pattern, -1);
        playersLeft--;
        questionAnswered(2500);
    }

    /**
     * Flashes the light by chaining fades through the end listener: odd turns fade to alpha 1 and
     * even turns to 0, each lasting 80 ms after an 80 ms delay. Called with 1, it runs turns 1 to
     * 5 (on, off, on, off, on), so the light ends visible; turn 6 adds no animation.
     */
    void redFlashingLight(final View light, final int turn) {

        float value = turn % 2 == 0 ? 0.0f : 1.0f;

        if (turn <= 5) {
            light.animate().setStartDelay(80).setDuration(80).alpha(value).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    redFlashingLight(light, turn + 1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    /**
     * Common ending for all three outcomes: it pauses the question audio, advances gameIndex,
     * disables the pause button and passes the delay on.
     */
    private void questionAnswered(long delay) {
        try {
            if (questionFragment instanceof QuestionAudioFragment) {
                ((QuestionAudioFragment) questionFragment).pauseAudio();
            } else {
                questionAudio.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Advanced before continueAfterQuestionAnswered compares it with the list size.
        gameIndex++;

        // Make pause not clickable
        pauseButton.setAlpha(0.5f);
        pauseButton.setOnClickListener(null);
        canPause = false;
        continueAfterQuestionAnswered(delay);


    }

    /**
     * Chooses the next step. While gameIndex is not the last list position and playersLeft is not
     * 1, the curtain closes and the next turn starts after delay; otherwise the curtain closes
     * after delay and game over follows at 4000 ms. For example, with 11 questions, answering the
     * tenth makes gameIndex 10 and ends the match; with 2 players, one miss ends it.
     */
    public void continueAfterQuestionAnswered(long delay)
    {
        if (gameIndex != questions.size() - 1 && playersLeft != 1) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((MainActivity) getActivity()).closeCurtain();
                    choosePlayer(2000);
                }
            }, delay);
        } else {
            // Both posts count from now, so with a 2500 ms delay the curtain closes at 2.5 s and
            // the game-over screen appears at 4 s.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((MainActivity) getActivity()).closeCurtain();
                }
            }, delay);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Drops any question step still pending so it cannot run after game over.
                    handler.removeCallbacks(runnable);
                    onGameOver();
                }
            }, 4000);
        }
    }


}
