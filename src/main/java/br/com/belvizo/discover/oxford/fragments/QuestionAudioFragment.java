/*
 * Shows a question's text with an animation and plays its audio. The audio is carried in the
 * question as base64 MP3 and fed to MediaPlayer as a data URI. playAudio borrows the parent game
 * fragment's questionAudio player. When that play ends or fails it tells the AnswerFragment, marks
 * the parent game's static state as question-finished and starts its timer unless paused. After
 * that first run the animation becomes a tap target that replays the audio on a new player without
 * touching game state. The parent must be a GameFragment or a MultiplayerGameFragment.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.models.Question;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class QuestionAudioFragment extends Fragment {

    public static final String QUESTION_KEY = "question";
    private MediaPlayer mediaPlayer;
    private LottieAnimationView animationView;
    private Question question;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_audio, null, false);

        // Arguments must hold a Question under QUESTION_KEY.
        question = (Question) getArguments().getSerializable(QUESTION_KEY);
        ((TextView) view.findViewById(R.id.question_audio_text)).setText(question.text);

        animationView = view.findViewById(R.id.question_audio);
        // Frame 0 keeps the animation at rest until audio starts.
        animationView.setFrame(0);

        return view;
    }

    /**
     * Called by the host with the AnswerFragment that must be told once the first play ends.
     */
    protected void playAudio(final AnswerFragment answerFragment) {
        try {
            String audio = "data:audio/mp3;base64," + question.getQuestionAudioData();
            if (getParentFragment() instanceof GameFragment) {
                mediaPlayer = ((GameFragment) getParentFragment()).questionAudio;
            } else {
                mediaPlayer = ((MultiplayerGameFragment) getParentFragment()).questionAudio;
            }
            // reset returns the shared player to its idle state, which setDataSource requires if
            // the player was used before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audio);
            // Playback and the looping animation start only once asynchronous preparation
            // finishes.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    animationView.playAnimation();
                    animationView.setRepeatCount(LottieDrawable.INFINITE);
                }
            });
            // An error ends playback the same way as completion, so the game still moves on to
            // STATE_QUESTION_FINISHED and restarts the timer unless paused.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("vgc", "error "+what);
                    animationView.cancelAnimation();
                    animationView.setFrame(0);
                    animationView.setOnClickListener(repeatAudio());
                    answerFragment.questionAudioPlayed();
                    if (getParentFragment() instanceof GameFragment) {
                        GameFragment.gameState = GameFragment.STATE_QUESTION_FINISHED;
                        if (!GameFragment.isPaused)
                            ((GameFragment) getParentFragment()).startTimer();
                    } else {
                        MultiplayerGameFragment.gameState = MultiplayerGameFragment.STATE_QUESTION_FINISHED;
                        if (!MultiplayerGameFragment.isPaused)
                            ((MultiplayerGameFragment) getParentFragment()).startTimer();
                    }
                    mp.release();
                    // Handled here, so MediaPlayer does not call the completion listener as well.
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animationView.cancelAnimation();
                    animationView.setFrame(0);
                    // The replay tap is enabled only after the first play ends, which is why it is
                    // set here and not in onCreateView.
                    animationView.setOnClickListener(repeatAudio());
                    answerFragment.questionAudioPlayed();
                    if (getParentFragment() instanceof GameFragment) {
                        GameFragment.gameState = GameFragment.STATE_QUESTION_FINISHED;
                        if (!GameFragment.isPaused)
                            ((GameFragment) getParentFragment()).startTimer();
                    } else {
                        MultiplayerGameFragment.gameState = MultiplayerGameFragment.STATE_QUESTION_FINISHED;
                        if (!MultiplayerGameFragment.isPaused)
                            ((MultiplayerGameFragment) getParentFragment()).startTimer();
                    }
                    // This releases the object the parent holds as questionAudio, which is why
                    // replays in repeatAudio build their own MediaPlayer.
                    mp.release();
                }
            });
            // prepareAsync returns at once; exceptions thrown while setting up, such as from
            // setDataSource, are caught below and leave game state and timer unchanged.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are printed and ignored, including a NullPointerException when called before
     * playAudio has set mediaPlayer and an IllegalStateException on a released player.
     */
    protected void pauseAudio() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void resumeAudio() {
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tap handler for replays. Clearing the tap listener first means repeated taps
     * cannot start overlapping playbacks; it is put back only when a replay completes.
     */
    private View.OnClickListener repeatAudio() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationView.setOnClickListener(null);
                try {
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After this block mediaPlayer points at the new replay player, so pauseAudio and
                // resumeAudio control the replay.
                try {
                    String audio = "data:audio/mp3;base64," + question.getQuestionAudioData();
                    if (getParentFragment() instanceof GameFragment) {
                        mediaPlayer = ((GameFragment) getParentFragment()).questionAudio;
                    } else {
                        mediaPlayer = ((MultiplayerGameFragment) getParentFragment()).questionAudio;
                    }
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(audio);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            animationView.playAnimation();
                            animationView.setRepeatCount(LottieDrawable.INFINITE);
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            animationView.cancelAnimation();
                            animationView.setFrame(0);
                            mp.release();
                            // Returning false makes MediaPlayer call the completion listener too,
                            // which reinstalls the replay tap.
                            return false;
                        }
                    });
                    // Replays only reset the animation and re-arm the tap; game state, the timer
                    // and the AnswerFragment are left alone.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            animationView.cancelAnimation();
                            animationView.setFrame(0);
                            mp.release();
                            animationView.setOnClickListener(repeatAudio());
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
