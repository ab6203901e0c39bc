/*
 * Captures a spoken answer with the platform SpeechRecognizer and reports to the parent game
 * fragment whether the expected sentence was heard. onCreateView builds the recognizer and its
 * intent once. The say button starts listening, first requesting the record-audio permission at
 * runtime on Android M and later, in which case onRequestPermissionsResult starts listening once
 * it is granted. The hasSaid flag allows one listening session per fragment instance. Results,
 * errors and microphone level arrive through the RecognitionListener set up in
 * setupSpeechRecognition.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.belvizo.discover.R;

import java.util.ArrayList;

public class AnswerSpeechFragment extends AnswerFragment {
    /**
     * Request code checked in onRequestPermissionsResult to pick out this fragment's audio
     * permission request.
     */
    private static final int REQUEST_AUDIO_PERMISSION_RESULT = 4242;
    public static final String CORRECT_SENTENCE = "correct";
    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;
    private ProgressBar microphoneProgress;
    /**
     * Set once listening starts; after that, further presses of the say button do nothing.
     */
    private boolean hasSaid = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_talk, null, false);
        microphoneProgress = view.findViewById(R.id.microphone_progress);
        view.findViewById(R.id.say_btn).setOnClickListener(onClickListen());
        setupSpeechRecognition();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT) {
            // Listening starts only when the first result is granted; an empty result array is
            // handled as a denial and only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                speechRecognizer.startListening(recognizerIntent);
                hasSaid = true;
            } else {
                Toast.makeText(getActivity(), "Application requires audio permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDetach() {
        // Cancels any session in progress when the fragment leaves its activity, while the
        // recognizer itself is released in onDestroy.
        speechRecognizer.cancel();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    private View.OnClickListener onClickListen() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSaid) {
                    return;
                }
                // Below Android M the permission is granted at install time, so listening starts
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // The rationale toast is only an extra hint; the permission is requested
                        // whether or not it shows.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            Toast.makeText(getActivity(), "App requires access to audio", Toast.LENGTH_SHORT).show();
                        }
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION_RESULT);
                    } else {
                        speechRecognizer.startListening(recognizerIntent);
                        hasSaid = true;
                    }
                } else {
                    speechRecognizer.startListening(recognizerIntent);
                    hasSaid = true;
                }
            }
        };
    }

    private void setupSpeechRecognition() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                params.describeContents();
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // The cast applies before the multiplication, so an rmsdB of -3.7 gives abs 3.7,
                // truncated to 3, and a progress of 30.
                microphoneProgress.setProgress((int)Math.abs(rmsdB) * 10);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // Any recognizer error is reported to the parent as a wrong answer.
                failRecognizeWord();
            }

            @Override
            public void onResults(Bundle results) {
                Bundle extras = getArguments();
                String correctAnswer = extras.getString(CORRECT_SENTENCE).toLowerCase();

                // Accept the first recognized phrase that contains the expected sentence
                ArrayList<String> possibilities = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                for (String str : possibilities) {
                    // Matching is case-insensitive and by substring, so a heard phrase "the cat is
                    // red" is accepted when the expected sentence is "cat".
                    if (str.toLowerCase().contains(correctAnswer.toLowerCase())) {
                        if (getParentFragment() instanceof GameFragment) {
                            ((GameFragment)getParentFragment()).correctAnswer();
                        } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                            ((MultiplayerGameFragment)getParentFragment()).correctAnswer();
                        }
                        return;
                    }
                }
                // Reached when none of the returned candidates contains the expected text.
                failRecognizeWord();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }

            private void failRecognizeWord() {
                if (getParentFragment() instanceof GameFragment) {
                    ((GameFragment)getParentFragment()).wrongAnswer();
                } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                    ((MultiplayerGameFragment)getParentFragment()).wrongAnswer();
                }
            }
        });

        // Requests free-form US English recognition with at most five candidates, and treats 4000
        // ms of silence as the end of input.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
    }
}
