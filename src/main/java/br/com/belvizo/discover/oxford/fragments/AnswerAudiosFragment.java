/*
 * Presents a question's answers as audio clips, each with a play button, a Lottie soundwave and an
 * answer button. onCreateView trims the answers to two or three and wires their listeners. When
 * the parent reports that the question audio has played, questionAudioPlayed borrows the parent's
 * MediaPlayer and plays each answer clip in turn through onPrepared and onCompletion, with
 * audioIndex as the cursor. After the last clip the buttons come to full opacity and the parent's
 * timer starts. Choosing an answer releases the player and reports to the parent GameFragment or
 * MultiplayerGameFragment.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.models.Answer;
import br.com.belvizo.discover.oxford.models.Question;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class AnswerAudiosFragment extends AnswerFragment
            implements MediaPlayer.OnPreparedListener,
                       MediaPlayer.OnCompletionListener {

    public final static String QUESTION_KEY = "question";

    /**
     * Not created here: questionAudioPlayed assigns the parent fragment's questionAudio, and the
     * play, answer and time-up handlers all act on that shared player.
     */
    private MediaPlayer mediaPlayer;

    private Question question;

    /**
     * Slots 0 to numAnswers-1 are filled in onCreateView, and slot i holds the views whose ids end
     * in i+1.
     */
    private View[] playButtons = new View[4];
    private LottieAnimationView[] soundwaves = new LottieAnimationView[4];
    private View[] buttons = new View[4];

    /**
     * Index of the clip in the automatic sequence; it starts at 0 and only onCompletion raises it.
     */
    private int audioIndex;
    /**
     * Number of answers shown and wired: 2 or 3, or 0 when the count of non-empty answers is
     * anything else.
     */
    private int numAnswers;

    /**
     * Set when an answer is chosen, so that a later completion callback no longer advances the
     * sequence.
     */
    private boolean answered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_audios, null, false);

        // The Question must be in the arguments under QUESTION_KEY. The second semicolon-separated
        // part of each answer string is treated as base64 MP3 data.
        question = (Question) getArguments().getSerializable(QUESTION_KEY);
        Resources res = getActivity().getResources();

        // Empty answer strings mark unused slots, so only non-empty answers count toward the
        // layout choice.
        int answersCount = 0;
        for (Answer answer : question.answers){
            if (!answer.string.isEmpty()){
                answersCount++;
            }
        }

        switch (answersCount){
            case 2:
                numAnswers = 2;
                view.findViewById(R.id.audio_container_3).setVisibility(View.GONE);
                view.findViewById(R.id.audio_container_4).setVisibility(View.GONE);
                break;

            case 3:
                numAnswers = 3;
                view.findViewById(R.id.audio_container_4).setVisibility(View.GONE);

                // With three filled answers the empty one is dropped so that list positions match
                // the three visible containers; for example, [A, "", B, C] becomes [A, B, C].
                ArrayList<Answer> collectedAnswers = new ArrayList<>();
                for (Answer answer : question.answers){
                    if (!answer.string.isEmpty()){
                        collectedAnswers.add(answer);
                    }
                }
                question.answers = new ArrayList<>(collectedAnswers);
                break;

            case 4:
                // With four filled answers, one wrong answer is removed at random, leaving three
                // to show.
                removeWrongAnswer();

                numAnswers = 3;
                view.findViewById(R.id.audio_container_4).setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // View ids are looked up by name, so play1, soundwave1, audio_button1 and audio_marker1
        // belong to the first answer, and so on up to numAnswers.
        for (int i = 1; i <= numAnswers; i++) {
            int playId = res.getIdentifier("play"+String.valueOf(i),
                    "id", getActivity().getPackageName());
            int soundwaveId = res.getIdentifier("soundwave"+String.valueOf(i),
                    "id", getActivity().getPackageName());
            int buttonId = res.getIdentifier("audio_button"+String.valueOf(i),
                    "id", getActivity().getPackageName());
            int btnMarkId = res.getIdentifier("audio_marker"+String.valueOf(i),
                    "id", getActivity().getPackageName());

            playButtons[i - 1] = view.findViewById(playId);
            playButtons[i - 1].setOnClickListener(onClickPlayAudio(i - 1));
            soundwaves[i - 1] = view.findViewById(soundwaveId);
            buttons[i - 1] = view.findViewById(buttonId);

            // Each answer button gets the correct or wrong handler according to its answer's flag,
            // along with the id of the marker view to reveal.
            if(question.answers.get(i - 1).isCorrect) {
                buttons[i - 1].setOnClickListener(onClickCorrect(btnMarkId));
            }else{
                buttons[i - 1].setOnClickListener(onClickWrong(btnMarkId));
            }
        }

        return view;
    }

    // Removes random wrong answers until only three are left
    private void removeWrongAnswer(){
        // nextInt(4) assumes the list has four entries on the first call. Drawing a correct answer
        // simply draws again, and after one removal the size check ends the recursion.
        Random r = new Random();
        int removeIndex = r.nextInt(4);
        if (question.answers.get(removeIndex).isCorrect){
            removeWrongAnswer();
        }else{
            question.answers.remove(removeIndex);
        }

        if (question.answers.size() > 3){
            removeWrongAnswer();
        }
    }

    private View.OnClickListener onClickPlayAudio(final int index){
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String audioString;
                String[] answerParts;
                // Tapping a button that is already playing stops its animation and resets the
                // player. Tapping any other button first clears every soundwave and selection,
                // then loads this answer's clip.
                if (v.isSelected()){
                    v.setSelected(false);
                    soundwaves[index].cancelAnimation();
                    soundwaves[index].setFrame(0);

                    try {
                        mediaPlayer.reset();
                        mediaPlayer.reset();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    try {
                        mediaPlayer.reset();
                        for (int i = 1; i <= numAnswers; i++) {
                            soundwaves[i - 1].cancelAnimation();
                            soundwaves[i - 1].setFrame(0);
                            playButtons[i - 1].setSelected(false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        mediaPlayer.reset();
                        v.setSelected(true);
                        answerParts = question.answers.get(index).string.split(";");
                        // An answer string "x;ABC" yields the data URI
                        // "data:audio/mp3;base64,ABC", which becomes the player's source.
                        audioString = "data:audio/mp3;base64,"+answerParts[1];
                        mediaPlayer.setDataSource(audioString);

                        // These listeners replace the fragment's own, so once a play button is
                        // tapped, onCompletion no longer drives the clip sequence. Completion here
                        // only resets the player and deselects the button.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                                soundwaves[index].playAnimation();
                                soundwaves[index].setRepeatCount(LottieDrawable.INFINITE);
                            }
                        });
                        mediaPlayer.setOnCompletionListener(null);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                soundwaves[index].cancelAnimation();
                                soundwaves[index].setFrame(0);
                                mediaPlayer.reset();
                                v.setSelected(false);
                            }
                        });
                        // Preparation is asynchronous, so playback and the looping soundwave start
                        // only in onPrepared.
                        mediaPlayer.prepareAsync();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void timeUp() {
        // The shared player is released before the base class sets the block view clickable.
        mediaPlayer.release();
        super.timeUp();
    }

    private View.OnClickListener onClickCorrect(final int markerId){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the question answered, stops the audio, sets the block view clickable and
                // shows this answer's marker before notifying whichever parent type hosts the
                // fragment.
                answered = true;
                mediaPlayer.release();
                getView().findViewById(R.id.block).setClickable(true);
                getView().findViewById(markerId).setVisibility(View.VISIBLE);
                v.setBackgroundResource(R.drawable.ga_btn_answer_sound_right);

                if (getParentFragment() instanceof GameFragment) {
                    ((GameFragment) getParentFragment()).correctAnswer();
                }else if(getParentFragment() instanceof MultiplayerGameFragment){
                    ((MultiplayerGameFragment) getParentFragment()).correctAnswer();
                }
            }
        };
    }

    private View.OnClickListener onClickWrong(final int markerId){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                mediaPlayer.release();
                getView().findViewById(R.id.block).setClickable(true);
                // Unlike the correct handler, this one switches the marker's background to the
                // wrong mark before showing it.
                getView().findViewById(markerId).setBackgroundResource(R.drawable.ga_mark_wrong);
                getView().findViewById(markerId).setVisibility(View.VISIBLE);
                v.setBackgroundResource(R.drawable.ga_btn_answer_sound_wrong);

                if (getParentFragment() instanceof GameFragment) {
                    ((GameFragment) getParentFragment()).wrongAnswer();
                }else if(getParentFragment() instanceof MultiplayerGameFragment){
                    ((MultiplayerGameFragment) getParentFragment()).wrongAnswer();
                }
            }
        };
    }

    @Override
    public void questionAudioPlayed() {
        // The buttons stay at half opacity while the clips play, and onCompletion restores them
        // after the last one.
        getView().findViewById(R.id.buttons_container).setAlpha(1f);
        for (int i = 0; i < numAnswers; i++) {
            buttons[i].setAlpha(0.5f);
        }

        if (getParentFragment() instanceof GameFragment){
            mediaPlayer = ((GameFragment) getParentFragment()).questionAudio;
        }else if (getParentFragment() instanceof MultiplayerGameFragment){
            mediaPlayer = ((MultiplayerGameFragment) getParentFragment()).questionAudio;
        }

        // The sequence begins with answer 0, matching audioIndex's field default of 0.
        String audioString = "data:audio/mp3;base64,"+question.answers.get(0).string.split(";")[1];
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Steps to the next answer's audio until the last one finishes, then enables the buttons
        // at full opacity, sets the parent's state to STATE_QUESTION_FINISHED and starts the timer
        // unless paused.
        if (!answered) {
            playButtons[audioIndex].setSelected(false);
            soundwaves[audioIndex].cancelAnimation();
            soundwaves[audioIndex].setFrame(0);

            // With numAnswers 3, clips 0, 1 and 2 play in turn, and the else branch runs only when
            // clip 2 finishes.
            if (audioIndex != numAnswers - 1) {
                audioIndex++;

                String audioString = "data:audio/mp3;base64," + question.answers.get(audioIndex).string.split(";")[1];
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(audioString);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mediaPlayer.prepareAsync();
            } else {
                for (int i = 0; i < numAnswers; i++) {
                    buttons[i].setAlpha(1f);
                }

                mediaPlayer.reset();
                if (getParentFragment() instanceof GameFragment) {
                    GameFragment.gameState = GameFragment.STATE_QUESTION_FINISHED;
                    if (!GameFragment.isPaused) {
                        ((GameFragment) getParentFragment()).startTimer();
                    }
                } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                    MultiplayerGameFragment.gameState = MultiplayerGameFragment.STATE_QUESTION_FINISHED;
                    if (!MultiplayerGameFragment.isPaused) {
                        ((MultiplayerGameFragment) getParentFragment()).startTimer();
                    }
                }
                // Clears the block view's clickable flag, which the base questionAudioPlayed would
                // otherwise do, since this override does not call it.
                getView().findViewById(R.id.block).setClickable(false);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Serves the automatic sequence: it selects the play button, loops the soundwave of the
        // clip at audioIndex, then starts playback.
        playButtons[audioIndex].setSelected(true);
        soundwaves[audioIndex].playAnimation();
        soundwaves[audioIndex].setRepeatCount(LottieDrawable.INFINITE);
        mediaPlayer.start();
    }

    @Override
    public void applyHelp() {
        super.applyHelp();
        // Keeps the first correct answer and one random wrong answer, and disables the rest. With
        // three answers and answer 1 correct, rand is 0 or 2, and the remaining one is dimmed and
        // loses both listeners. With two answers nothing is dimmed.
        int correctIndex = 0;
        for (int i = 0; i < question.answers.size(); i++) {
            if (question.answers.get(i).isCorrect){
                correctIndex = i;
                break;
            }
        }

        Random r = new Random();
        int rand;
        do {
            // Draws again until the index differs from the correct one.
            rand = r.nextInt(numAnswers);
        }while (correctIndex == rand);

        for (int i = 0; i < numAnswers; i++) {
            if (i != correctIndex && i != rand){
                playButtons[i].setOnClickListener(null);
                playButtons[i].setAlpha(0.5f);

                soundwaves[i].setAlpha(0.5f);

                buttons[i].setOnClickListener(null);
                buttons[i].setAlpha(0.5f);
            }
        }
    }
}
