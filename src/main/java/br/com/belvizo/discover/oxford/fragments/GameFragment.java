/*
 * Runs one quiz round: it loads a topic's question list, shows each question and its answer
 * options as child fragments, plays the question speech, then runs a 20 second countdown until the
 * answer fragment reports a right or wrong answer or time runs out. Each question goes through
 * loadQuestion, playQuestionAudio and startTimer, then correctAnswer, wrongAnswer or timeUp, which
 * all lead to questionAnswered and continueAfterQuestionAnswered to load the next question, the
 * bonus question or the game over. Progress is kept in the static gameState and isPaused, which
 * the lifecycle callbacks read to pause and resume the right stage. Delayed steps are posted on
 * one Handler, and game over updates score, player level and achievements before the score
 * fragment replaces the game.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.animation.Animator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.helpers.AchievementManager;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.helpers.GameHelper;
import br.com.belvizo.discover.oxford.helpers.PlayerManager;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.models.Achievement;
import br.com.belvizo.discover.oxford.models.Help;
import br.com.belvizo.discover.oxford.models.Question;
import br.com.belvizo.discover.oxford.models.Topic;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game state fields are public static, so they can be read from outside and outlive an
 * instance; onDestroy resets isPaused but leaves gameState as it was.
 */
public class GameFragment extends Fragment {

    /************* DEFINES ***********/
    private static final int QUESTION_DURATION = 20;
    /*********************************/

    /****** GAME STATES ***************/
    static public int gameState = 0;
    /**
     * Set while achievement screens are shown at game over; showScoreFragment clears it.
     */
    static public boolean waitingForAchievementsToGameOver = false;
    /**
     * Set while achievement screens hold the round between questions;
     * continueAfterQuestionAnswered clears it.
     */
    static public boolean waitingForAchievementsToContinue = false;
    static final public int STATE_BEFORE_QUESTION = 2;
    static final public int STATE_WAITING_QUESTION = 3;
    static final public int STATE_WAITING_ANSWER = 4;
    static final public int STATE_ANSWERED = 5;
    static final public int STATE_HELP_BONUS_ACHIEVEMENT_OPENED = 6;
    static final public int STATE_QUESTION_FINISHED = 7;
    static final public int STATE_GAMEOVER = 8;
    /***********************************/

    private int questionsForLucky = 4;
    /**
     * Index into questions of the question being played; questionAnswered advances it.
     */
    private int gameIndex;
    private int helpUsed;
    private int roundScore;
    private int numRightAnswers = 0;
    /**
     * Whole seconds spent on right answers, summed per question by correctAnswer; wrong and
     * timed-out answers add nothing.
     */
    private float timeSpent;
    /**
     * Seconds spent on the bonus question, set only when it is answered right with no earlier
     * wrong answer.
     */
    private float timeSpentInBonusQuestion;
    private float timeLeft = 0;
    /**
     * Set by any wrong answer or time-out; it stops the doubling of the bonus part of the score.
     */
    private boolean hasMissedQuestion;
    private boolean isBonusQuestion = false;
    private boolean bonusAnsweredRight;
    private boolean gameStarted;
    private ArrayList<Question> questions;
    /**
     * Holds the Question objects answered wrong or timed out. Its size drives the scoring, and one
     * of them is picked again as the bonus question.
     */
    private List<Question> wrongQuestions = new ArrayList<>();
    private AnswerFragment answerFragment;
    private Fragment questionFragment;
    private View pauseButton;
    private View helpButton;
    /**
     * Ticking clock sound played while the countdown runs; paused, rewound and restarted with the
     * timer.
     */
    private static MediaPlayer clockAudio;
    public static boolean canPause = false;
    /**
     * Remaining countdown time, updated on every tick; a paused or help-interrupted timer restarts
     * from this value rather than from 20 seconds.
     */
    private long millisUntilFinishedTimer;
    public static boolean isPaused = false;
    private int gameLevel;
    /**
     * Only one countdown is kept; it is cancelled before answering, pausing and opening help so
     * its onFinish cannot fire timeUp later.
     */
    private CountDownTimer mTimer;
    private TextView gaPainel;
    private LottieAnimationView timer;
    public MediaPlayer questionAudio;

    /**
     * Every delayed step of the round (question load, question audio, curtain, bonus, score) is
     * posted here so onDestroy can drop them all at once.
     */
    Handler handler;
    /**
     * Holds the latest posted load step so it can be cancelled before a new one is posted, keeping
     * one question load pending at a time.
     */
    private Runnable runnable;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Background music is stopped for the round and restarted in onDestroy.
        AudioHelper.getInstance(getActivity()).stopAudioBg();
        millisUntilFinishedTimer = QUESTION_DURATION * 1000;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_single, null, false);

        root.setKeepScreenOn(true);
        pauseButton = root.findViewById(R.id.ga_pause);
        helpButton = root.findViewById(R.id.ga_help);
        gaPainel = root.findViewById(R.id.ga_painel);

        // The topic is required; its title fills the panel here and again before each question.
        Topic topic = ((Topic) getArguments().getSerializable("topic"));
        gaPainel.setText(topic.getTitle());
        gaPainel.setGravity(Gravity.CENTER);

        gameLevel = getArguments().getInt("GAME_LEVEL");
        // A debug launch plays the single question chosen by debugId instead of the topic's list
        // for the level.
        if (getArguments().getBoolean("isDebug", false)) {
            questions = GameHelper.getDebugQuestion(getActivity(), getArguments().getInt("debugId"));
        } else {
            questions = GameHelper.getQuestionsList(getActivity(), topic, gameLevel);
        }

        timer = root.findViewById(R.id.timer);

        clockAudio = MediaPlayer.create(getActivity(), R.raw.timer20s);

        handler = new Handler();
        return root;
    }

    /**
     * On first resume it starts the round; on later resumes it picks up the stage recorded in
     * gameState when the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!gameStarted) {
            ((MainActivity) getActivity()).showQuestionIndicator(gameIndex + 1, questions.size() - 1 - questionsForLucky);

            // A 2.4 second delay before the first question.
            loadQuestion(2400);

            gameStarted = true;
        } else {
            // STATE_WAITING_ANSWER does nothing here because a pause screen is up and the
            // countdown resumes through unpauseTimer. STATE_BEFORE_QUESTION and STATE_ANSWERED
            // reload with no delay because a load step that ran while paused returned without
            // doing anything.
            switch (gameState) {
                case STATE_GAMEOVER:
                    showScoreFragment();
                    break;
                case STATE_QUESTION_FINISHED:
                    // The question audio finished while the fragment was away, so the countdown
                    // that was skipped then is started now.
                    isPaused = false;
                    try {
                        startTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case STATE_WAITING_ANSWER:
                    break;
                case STATE_ANSWERED:
                    isPaused = false;
                    loadQuestion(0);
                    break;
                case STATE_WAITING_QUESTION:
                    isPaused = false;
                    try {
                        if(questionFragment instanceof QuestionAudioFragment) {
                            ((QuestionAudioFragment) questionFragment).resumeAudio();
                        } else {
                            questionAudio.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case STATE_BEFORE_QUESTION:
                    isPaused = false;
                    loadQuestion(0);
                    break;
                default:
                    isPaused = false;
                    break;
            }
        }
    }

    /**
     * Pauses whatever is running for the current stage; isPaused is set afterwards for every
     * stage, which makes pending steps and audio callbacks hold back.
     */
    @Override
    public void onPause() {
        super.onPause();

        switch (gameState) {
            case STATE_WAITING_QUESTION:
                try {
                    if(questionFragment instanceof QuestionAudioFragment){
                        ((QuestionAudioFragment) questionFragment).pauseAudio();
                    } else {
                        questionAudio.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case STATE_WAITING_ANSWER:
                // Skips showing the pause screen when a fragment tagged "score" is found.
                if (getChildFragmentManager().findFragmentByTag("score") == null) {
                    onPauseGame();
                }
                break;
            default:
                break;
        }
        isPaused = true;

    }

    @Override
    public void onDestroy() {
        AudioHelper.getInstance(getActivity()).playAudioBg();
        // The question player is created lazily in playQuestionAudio, so it may still be null
        // here.
        if (questionAudio != null) {
            questionAudio.release();
        }
        if(clockAudio != null) {
            clockAudio.release();
        }
        // Nothing that was waiting may run on this game once it is gone.
        handler.removeCallbacksAndMessages(null);
        // Cancelled so a countdown still running cannot call timeUp on a destroyed view.
        if (mTimer != null) {
            mTimer.cancel();
        }
        isPaused = false;
        super.onDestroy();
    }

    private View.OnClickListener pauseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauseGame();
            }
        };
    }

    private View.OnClickListener helpClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening help stops the countdown at its current remaining time; applyHelp
                // restarts it.
                isPaused = true;
                gameState = STATE_HELP_BONUS_ACHIEVEMENT_OPENED;
                clockAudio.pause();
                mTimer.cancel();
                helpUsed++;

                Bundle bundle = new Bundle();
                // The help screen gets the current question and level so it can build its options.
                bundle.putSerializable("question", questions.get(gameIndex));
                bundle.putInt("level", gameLevel);
                HelpFragment helpFragment = new HelpFragment();
                helpFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.frag_frame, helpFragment, "help")
                        .commit();

            }
        };
    }

    /**
     * Schedules the next question after delay milliseconds, then after another 1.5 seconds (1.6
     * for type "E") starts the question speech. Nothing is scheduled while paused; onResume calls
     * it again for the stages that need it.
     */
    void loadQuestion(int delay) {
        if(!isPaused) {
            gameState = STATE_BEFORE_QUESTION;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            runnable = new Runnable() {
                @Override
                public void run() {

                    // A load that fires while paused is dropped; onResume reloads from
                    // STATE_BEFORE_QUESTION.
                    if(isPaused) return;
                    gameState = STATE_WAITING_QUESTION;

                    // The view may be gone by the time the delayed step runs.
                    if(getView() == null) {
                        return;
                    }
                    getView().findViewById(R.id.game_light).setVisibility(View.GONE);
                    gaPainel.setBackgroundResource(R.drawable.ga_painel);
                    Topic topic = ((Topic) getArguments().getSerializable("topic"));
                    gaPainel.setText(topic.getTitle());
                    gaPainel.setGravity(Gravity.CENTER);
                    timer.setAnimation(R.raw.clock);
                    timer.setProgress(0f);
                    // Each new question starts with a full 20 seconds.
                    millisUntilFinishedTimer = QUESTION_DURATION * 1000;
                    // GameHelper returns the question view at index 0 and the answer view at index
                    // 1; the answer fragment is what later reports right or wrong answers and
                    // time-outs.
                    Fragment[] fragments = GameHelper.createGame(questions.get(gameIndex));
                    questionFragment = fragments[0];
                    answerFragment = (AnswerFragment) fragments[1];
                    Log.i("Question", " " + questions.get(gameIndex).csvRow + " ");
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.question_frame, questionFragment)
                            .commit();
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.answer_frame, answerFragment)
                            .commit();

                    if(!isPaused) {
                        AudioHelper.getInstance(getActivity()).playAudio(R.raw.question_intro);//question intro audio
                    }

                    timer.setAlpha(0);
                    //Opens curtains
                    ((MainActivity) getActivity()).openCurtain();

                    // The same field is reused for the speech step so later
                    // removeCallbacks(runnable) also cancels it.
                    handler.removeCallbacks(runnable);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            playQuestionAudio();
                        }
                    };

                    // "E" type questions wait slightly longer before the question audio
                    if (questions.get(gameIndex).qtype.equals("E")) {
                        handler.postDelayed(runnable, 1600);
                    } else {
                        handler.postDelayed(runnable, 1500);
                    }


                }
            };

            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * Plays the question's text-to-speech data, passed as a base64 data URI. When playback ends,
     * an audio question fragment goes on to play the answers; otherwise the answer fragment is
     * told the question was heard and, unless it plays its own answer audios, the countdown
     * starts.
     */
    private void playQuestionAudio() {
        try {
            String data_audio = "data:audio/mp3;base64," + questions.get(gameIndex).getQuestionText2SpeechData();

            // Any previous question's player is released before a new one is made.
            if (questionAudio != null) {
                questionAudio.release();
            }

            questionAudio = new MediaPlayer();
            questionAudio.setDataSource(data_audio);
            questionAudio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A player that becomes ready while paused stays silent; onResume starts it
                    // for STATE_WAITING_QUESTION.
                    if(!isPaused){
                        mp.start();
                    }

                }
            });

            // A playback error is handled like a completed playback, so the game still moves on to
            // the answer phase and the countdown, once.
            questionAudio.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (questionFragment instanceof QuestionAudioFragment) {
                        ((QuestionAudioFragment) questionFragment).playAudio(answerFragment);
                    } else {
                        answerFragment.questionAudioPlayed();
                        if (!(answerFragment instanceof AnswerAudiosFragment)) {
                            gameState = STATE_QUESTION_FINISHED;
                            if(!isPaused) {
                                startTimer();
                            }
                        }
                    }
                    // Handled here, so MediaPlayer does not call the completion listener as well.
                    return true;
                }
            });

            questionAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (questionFragment instanceof QuestionAudioFragment) {
                        ((QuestionAudioFragment) questionFragment).playAudio(answerFragment);
                    } else {
                        answerFragment.questionAudioPlayed();
                        if (!(answerFragment instanceof AnswerAudiosFragment)) {
                            gameState = STATE_QUESTION_FINISHED;
                            if(!isPaused) {
                                startTimer();
                            }
                        }
                    }
                }
            });
            // Preparation is asynchronous and playback starts in onPrepared; any exception from
            // the data source is only logged and the round waits there.
            questionAudio.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes roundScore, saves it for a signed-in player, then shows either achievement screens
     * or, after the curtain closes, the score screen.
     */
    private void onGameOver(final long timerCloseCurtain) {
        gameState = STATE_GAMEOVER;
        roundScore = 0;
        int levelPoints = 1;
        // A round in which every played question, bonus included, went wrong scores 0.
        if (wrongQuestions.size() != questions.size() - questionsForLucky) {
            switch (gameLevel) {
                case QuestionManager.GAME_LEVEL_EASY:
                    levelPoints = 100;
                    break;
                case QuestionManager.GAME_LEVEL_MODERATE:
                    levelPoints = 200;
                    break;
                case QuestionManager.GAME_LEVEL_CHALLENGING:
                    levelPoints = 300;
                    break;
            }

            // Played questions minus wrong ones, counting the bonus. With 15 questions, 4 spares,
            // 2 wrong and 45 seconds spent on moderate level: correctAnswers is 9, the speed part
            // is (9 * 20 - 45) * 10 = 1350 and roundScore is 9 * 200 + 1350 = 3150.
            int correctAnswers = questions.size() - wrongQuestions.size() - questionsForLucky;
            float scorePart = ((correctAnswers) * QUESTION_DURATION - timeSpent);
            scorePart *= 10;
            roundScore = (int) ((correctAnswers * levelPoints) + scorePart);
            // Bonus part, only for a bonus question answered right: (20 - bonus seconds) * 10,
            // doubled together with the level weight when nothing was missed.
            scorePart = ((QUESTION_DURATION - timeSpentInBonusQuestion) * 10);
            // E.g. no misses and a bonus answered in 5 seconds on moderate: (20 - 5) * 10 = 150
            // doubles to 300, the level weight 200 doubles to 400, and 700 is added. With a miss,
            // the bonus time is counted in timeSpent, so a right bonus adds 200 + 200 on moderate.
            if (!hasMissedQuestion) {
                scorePart *= 2;
                levelPoints *= 2;
            }
            if (scorePart > 0 && bonusAnsweredRight) {
                scorePart += levelPoints;
                roundScore += scorePart;
            }
        }
        if (PlayerManager.getInstance(getContext()).getCurrentUser() != null) {
            AchievementManager.getInstance().saveAchievementParameter("rounds", null);
            PlayerManager.getInstance(getContext()).updateScore(getArguments().getInt("GAME_LEVEL"), roundScore);
            // The level is read before and after updateCurrentRound to see whether this round
            // raised it.
            int playerLevel = PlayerManager.getInstance(getContext()).getPlayerLevelInformation().getInt("currentLevel");
            PlayerManager.getInstance(getContext()).updateCurrentRound();
            // A round that takes the player up a level counts for the "levels" badges.
            if (PlayerManager.getInstance(getContext()).getPlayerLevelInformation().getInt("currentLevel") > playerLevel)
                AchievementManager.getInstance().saveAchievementParameter("levels", null);
        }
        // Without achievements to show, or with no signed-in player, the curtain closes after
        // timerCloseCurtain and the score appears after 4 seconds; if paused then, onResume shows
        // it from STATE_GAMEOVER.
        if (!AchievementManager.getInstance().hasAchievementsToShow() || PlayerManager.getInstance(getContext()).getCurrentUser() == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).closeCurtain();
                }
            }, timerCloseCurtain);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Drops any pending load step so no question can load over the score screen.
                    handler.removeCallbacks(runnable);
                    if(!isPaused) {
                        showScoreFragment();
                    }
                }
            }, 4000);
        } else {
            handleAchievementReached();
            waitingForAchievementsToGameOver = true;
        }

    }

    /**
     * Replaces the activity's container with the score screen and hides the game. It is public so
     * it can be called once pending achievement screens are closed.
     */
    public void showScoreFragment() {
        waitingForAchievementsToGameOver = false;
        ScoreFragment scoreFragment = new ScoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("GAME_SCORE", roundScore);
        bundle.putInt("GAME_LEVEL", getArguments().getInt("GAME_LEVEL"));
        bundle.putInt("round", (int) PlayerManager.getInstance(getActivity()).getCurrentRound());
        bundle.putInt("RIGHTANSWERS", numRightAnswers);

        // Time left over the right answers: e.g. 9 right with 45 plus 5 seconds spent gives 9 * 20
        // - 50 = 130 seconds; it never goes below 0.
        timeLeft = (QUESTION_DURATION * numRightAnswers) - (timeSpent + timeSpentInBonusQuestion);
        if (timeLeft < 0) {
            timeLeft = 0;
        }
        bundle.putFloat("TIMELEFT", timeLeft);
        scoreFragment.setArguments(bundle);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.frag_container, scoreFragment, "score")
                .commit();

        getView().findViewById(R.id.game_container).setVisibility(View.GONE);
    }

    /**
     * Pausing is only possible while the countdown runs. The cancelled timer keeps its last
     * remaining time in millisUntilFinishedTimer for unpauseTimer.
     */
    public void onPauseGame() {
        if (gameState == STATE_WAITING_ANSWER) { /*only pause while the timer is running*/
            clockAudio.pause();
            mTimer.cancel();
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.frag_frame, new PauseFragment(), "pause")
                    .commit();
            isPaused = true;
        }
    }

    /**
     * The countdown is restarted only if the pause happened while waiting for an answer; the pause
     * flag is always cleared.
     */
    void unpauseTimer() {
        if (gameState == STATE_WAITING_ANSWER) {
            startTimer();
            clockAudio.start();
        }
        isPaused = false;
    }

    /**
     * Starts or resumes the countdown from millisUntilFinishedTimer, enabling the pause and help
     * buttons. It is called again after pause and after help, so it must not reset the remaining
     * time itself.
     */
    void startTimer() {
        gameState = STATE_WAITING_ANSWER;
        timer.animate().alpha(1);
        timer.removeAllAnimatorListeners();
        // A tick every 250 ms stores the remaining time and moves the clock animation 0.015
        // forward, so a full 20 seconds makes about 80 ticks.
        mTimer = new CountDownTimer(millisUntilFinishedTimer, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisUntilFinishedTimer = millisUntilFinished;
                timer.setProgress(timer.getProgress() + 0.015f);
            }

            @Override
            public void onFinish() {
                if (isRemoving() == true && isDetached() == true) { /*get state of game to avoid crash*/
                } else {
                    timeUp();
                }
            }
        }.start();
        clockAudio.start();
        pauseButton.setAlpha(1f);
        pauseButton.setOnClickListener(pauseClickListener());
        canPause = true;
        helpButton.setAlpha(1f);
        helpButton.setOnClickListener(helpClickListener());
    }

    /**
     * Handles a countdown that ran out: the question counts as wrong, with a red panel, red light,
     * vibration and the clock-end animation, then the round goes on after 1.5 seconds.
     */
    void timeUp() {
        gameState = STATE_ANSWERED;
        hasMissedQuestion = true;
        gaPainel.setBackgroundResource(R.drawable.ga_painel_red);
        gaPainel.setText(R.string.timesup);
        gaPainel.setGravity(Gravity.CENTER);
        if (isRemoving() == true && isDetached() == true) { /*get state of game to avoid crash*/
        } else {
            answerFragment.timeUp();
        }

        ImageView light = getView().findViewById(R.id.game_light);
        light.setImageResource(R.drawable.ga_redlight);
        light.setVisibility(View.VISIBLE);

        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates with no delay, 500 ms on, 500 ms off, 500 ms on; -1 means no repeat.
        v.vibrate(new long[]{0, 500, 500, 500}, -1);

        timer.setAnimation(R.raw.clock_end);
        timer.setProgress(0);
        timer.setFrame(0);
        timer.removeAllAnimatorListeners();
        timer.playAnimation();

        // A time-out is only counted while gameIndex still points at a question.
        if(gameIndex < questions.size()) {
            wrongQuestions.add(questions.get(gameIndex));
            questionAnswered(1500);
        }
    }

    /**
     * Called when the player picks the right option: it stops the countdown, records the time
     * spent and shows the green result before moving on after 2.5 seconds.
     */
    void correctAnswer() {
        gameState = STATE_ANSWERED;
        mTimer.cancel();

        timer.cancelAnimation();

        numRightAnswers++;
        // The slot right after the regular questions is the bonus question.
        if (gameIndex == questions.size() - 1 - questionsForLucky) {
            bonusAnsweredRight = true;
        }

        if (gameIndex == questions.size() - 1 - questionsForLucky && wrongQuestions.isEmpty()) {
            // Seconds are whole, because of long division: with 12750 ms left, (20000 - 12750) /
            // 1000 gives 7. The bonus time is kept apart only when nothing was missed; otherwise
            // it joins timeSpent.
            timeSpentInBonusQuestion = (QUESTION_DURATION * 1000 - millisUntilFinishedTimer) / 1000;
        } else {
            timeSpent += (QUESTION_DURATION * 1000 - millisUntilFinishedTimer) / 1000;
        }
        clockAudio.seekTo(0);
        clockAudio.pause();

        gaPainel.setBackgroundResource(R.drawable.ga_painel_green);
        gaPainel.setText(R.string.correct);
        gaPainel.setGravity(Gravity.CENTER);

        ImageView light = getView().findViewById(R.id.game_light);
        light.setImageResource(R.drawable.ga_greenlight);
        light.setVisibility(View.VISIBLE);

        AudioHelper.getInstance(getActivity()).playAudio(R.raw.answer_right);

        // Achievement counters are only fed for a signed-in player.
        if (PlayerManager.getInstance(getContext()).getCurrentUser() != null) {
            AchievementManager.getInstance().saveAchievementParameter("questions", null);
            AchievementManager.getInstance().saveAchievementParameter("topics", questions.get(gameIndex).topic);
        }
        questionAnswered(2500);
    }

    /**
     * Called when the player picks a wrong option: it stops the countdown, flashes a red light,
     * vibrates and records the question as wrong before moving on after 2.5 seconds.
     */
    void wrongAnswer() {
        gameState = STATE_ANSWERED;
        hasMissedQuestion = true;

        timer.cancelAnimation();

        mTimer.cancel();

        clockAudio.seekTo(0);
        clockAudio.pause();

        gaPainel.setBackgroundResource(R.drawable.ga_painel_red);
        gaPainel.setText(R.string.incorrect);
        gaPainel.setGravity(Gravity.CENTER);

        ImageView light = getView().findViewById(R.id.game_light);
        light.setImageResource(R.drawable.ga_redlight);
        // The light starts fully transparent so redFlashingLight can fade it in.
        light.setAlpha(0f);
        light.setVisibility(View.VISIBLE);

        // Starts the flashing at turn 1, which fades the light in.
        redFlashingLight(light, 1);

        AudioHelper.getInstance(getActivity()).playAudio(R.raw.answer_wrong);

        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // After 100 ms, three 300 ms pulses with 200 ms gaps, not repeated.
        v.vibrate(new long[]{100, 300, 200, 300, 200, 300}, -1);

        wrongQuestions.add(questions.get(gameIndex));
        questionAnswered(2500);
    }

    /**
     * Odd turns fade the light in and even turns fade it out, each after an 80 ms delay over 80
     * ms; each end starts the next turn, so turns 1 to 5 run and the light ends visible.
     */
    void redFlashingLight(final View light, final int turn) {
        final float final_alpha = turn % 2 == 0 ? 0f : 1f;
        final int duration = 80;
        if (turn <= 5) {
            light.animate()
                    .setStartDelay(duration)
                    .setDuration(duration)
                    .alpha(final_alpha)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            redFlashingLight(light, turn + 1);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    }

    /**
     * Applies the help picked in the help screen and resumes play; isPaused is cleared first
     * because loadQuestion and the audio callbacks do nothing while paused.
     */
    void applyHelp(Help help) {
        isPaused = false;
        switch (help.getHelpType()) {
            case Lucky:
                // Lucky drops the current question and one spare moves up to take its place. With
                // 15 questions and 4 spares, this gives 14 and 3, so the bonus slot stays at index
                // 10 and the game still ends at 11.
                questions.remove(gameIndex);
                questionsForLucky--;
                loadQuestion(0);
                break;
            case Norman:
                // Norman gives back the full 20 seconds.
                millisUntilFinishedTimer = QUESTION_DURATION * 1000;
                timer.setProgress(0f);
                clockAudio.start();
                startTimer();
                break;
            case BlueClue:
                answerFragment.applyHelp();
                clockAudio.start();
                startTimer();
                break;
            default:
                clockAudio.start();
                startTimer();
                break;
        }
        // startTimer enables the help button, so it is turned off again after the help has been
        // used.
        helpButton.setAlpha(0.5f);
        helpButton.setOnClickListener(null);
        gameState = STATE_WAITING_ANSWER;
    }

    /**
     * Ends the current question: it pauses the question audio, advances gameIndex, disables pause
     * and help, then either shows pending achievements or goes straight on to
     * continueAfterQuestionAnswered.
     */
    private void questionAnswered(long timerCloseCurtain) {
        try {
            if(questionFragment instanceof QuestionAudioFragment){
                ((QuestionAudioFragment) questionFragment).pauseAudio();
            } else {
                questionAudio.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //question is over
        gameIndex++;
        pauseButton.setAlpha(0.5f);
        pauseButton.setOnClickListener(null);
        canPause = false;
        helpButton.setAlpha(0.5f);
        helpButton.setOnClickListener(null);

        if (checkIfHasAchievementsCompleted()) {
            // Achievement screens are only shown with a signed-in user;
            // waitingForAchievementsToContinue marks the round as held until
            // continueAfterQuestionAnswered is called.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                handleAchievementReached();
                waitingForAchievementsToContinue = true;
            } else {
                continueAfterQuestionAnswered(timerCloseCurtain);
            }
        } else {
            continueAfterQuestionAnswered(timerCloseCurtain);
        }
    }

    /**
     * Picks what follows an answered question from gameIndex: game over once the bonus is done,
     * the bonus question once the regular questions are done, otherwise the next regular question.
     */
    public void continueAfterQuestionAnswered(final long timerCloseCurtain) {
        waitingForAchievementsToContinue = false;
        //Last question from game?
        if (gameIndex == questions.size() - questionsForLucky) {
            gameState = STATE_GAMEOVER;
            onGameOver(timerCloseCurtain);
        } else if (gameIndex == questions.size() - 1 - questionsForLucky) {
            // Before the bonus, the clock sound and the clock animation are held.
            clockAudio.pause();
            timer.pauseAnimation();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).closeCurtain();
                }
            }, timerCloseCurtain);
            // With no wrong answers the bonus screen is told that all answers were right, and the
            // next question in the list is played as the bonus.
            if (wrongQuestions.isEmpty()) {
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(!isPaused) {
                            AudioHelper.getInstance(getContext()).playAudio(R.raw.achievement);
                        }
                        BonusFragment bonus = new BonusFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("ALL_CORRECT_KEY", true);
                        bonus.setArguments(args);
                        getChildFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fade_up, R.anim.fade_close,
                                        R.anim.fade_up, R.anim.fade_close)
                                .replace(R.id.frag_frame, bonus, "bonus")
                                .commitAllowingStateLoss();
                        answerFragment.getView().setAlpha(0);
                        questionFragment.getView().setAlpha(0);
                        setupBonusQuestionLayout();
                        gameState = STATE_HELP_BONUS_ACHIEVEMENT_OPENED;
                        ((MainActivity) getActivity()).openCurtain();
                    }
                };
                handler.postDelayed(runnable, 4000);
            } else {
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Collections.shuffle(wrongQuestions); /*shuffle to pick a random wrongly answered question*/
                        // The question in the bonus slot, which is gameIndex here, is swapped for
                        // a randomly picked wrong one; the list size stays the same, so the game
                        // over check is not affected.
                        questions.remove(questions.size() - 1 - questionsForLucky);
                        questions.add(gameIndex, wrongQuestions.get(0));
                        getChildFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fade_up, R.anim.fade_close,
                                        R.anim.fade_up, R.anim.fade_close)
                                .replace(R.id.frag_frame, new BonusFragment(), "bonus")
                                .commitAllowingStateLoss();
                        answerFragment.getView().setAlpha(0);
                        questionFragment.getView().setAlpha(0);
                        setupBonusQuestionLayout();
                        gameState = STATE_HELP_BONUS_ACHIEVEMENT_OPENED;
                        ((MainActivity) getActivity()).openCurtain();
                    }
                };
                handler.postDelayed(runnable, 4000);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).closeCurtain();
                    ((MainActivity) getActivity()).showQuestionIndicator(gameIndex + 1, questions.size() - 1 - questionsForLucky);
                }
            }, timerCloseCurtain);
            // Waits 5.4 seconds so the curtain can close and the indicator can be seen before the
            // next question loads.
            loadQuestion(1800 + 3600); //gives time to done curtain closes and player see indicator
        }
    }

    /**
     * Hides help, the main clock and the light for the bonus question, and points timer at the
     * bonus clock view so later calls to startTimer drive that view.
     */
    public void setupBonusQuestionLayout() {
        helpButton.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        getView().findViewById(R.id.game_light).setVisibility(View.GONE);
        gaPainel.setBackgroundResource(R.drawable.ga_painel);
        Topic topic = ((Topic) getArguments().getSerializable("topic"));
        gaPainel.setText(topic.getTitle());
        gaPainel.setGravity(Gravity.CENTER);
        try {
            timer = null;
            timer = getView().findViewById(R.id.timerBonus);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks AchievementManager whether any achievements are waiting to be shown.
     */
    public boolean checkIfHasAchievementsCompleted() {
        return AchievementManager.getInstance().hasAchievementsToShow();
    }

    /**
     * Opens one achievement screen for each waiting achievement, then clears the waiting list so
     * the same ones are not shown again. The sound is skipped while paused, but the state always
     * changes so lifecycle callbacks do not resume the question.
     */
    public void handleAchievementReached() {
        ArrayList<Achievement> achievementsList = AchievementManager.getInstance().getAchievementsToShow();
        if(!isPaused) {
            AudioHelper.getInstance(getContext()).playAudio(R.raw.achievement);
        }
        gameState = STATE_HELP_BONUS_ACHIEVEMENT_OPENED;
        for(Achievement ach : achievementsList) {
            ((MainActivity) getActivity()).openAchievementFragment(ach);
        }
        AchievementManager.getInstance().clearAchievementsToShowList();
    }

}
