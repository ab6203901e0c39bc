/*
 * Provides an on-screen keyboard that types an answer into a text view and scores it against the
 * expected sentence given in the fragment arguments. onCreateView gives every key in the letter
 * and number rows the same append and preview listeners, and wires backspace, shift, space, OK and
 * the two layout toggles. The answer text view holds all typed state, and every key only edits it.
 * Shift flips the case of the letter rows in place and records the new case in isUpperCase. OK
 * compares the typed text with the expected answer and reports the outcome to the parent game
 * fragment.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvizo.discover.R;

public class AnswerKeyboardFragment extends AnswerFragment {

    /**
     * Argument key under which the caller stores the expected answer, which may list several
     * accepted answers separated by "/".
     */
    public static final String CORRECT_SENTENCE = "correct";
    private TextView answer;
    /**
     * Preview labels for the pressed key; both are moved and shown together on touch down and
     * hidden together on release or cancel.
     */
    private TextView highlight;
    private TextView highlight2;
    /**
     * Tracks the current case of the letter keys; it starts true, so the first shift press
     * lowercases them.
     */
    private boolean isUpperCase = true;

    /**
     * Three letter rows and three number rows, filled from the layout ids in onCreateView and
     * walked by the shift listener.
     */
    private LinearLayout[] keyboardRows;
    private LinearLayout[] keyboardNumbersRows;
    private View keyboardNumbers;
    private View keyboardLetters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_keyboard, null, false);
        answer = view.findViewById(R.id.keyboard_text);

        highlight = view.findViewById(R.id.keyboard_highlight);
        highlight2 = view.findViewById(R.id.keyboard_highlight2);
        keyboardRows = new LinearLayout[3];
        keyboardRows[0] = view.findViewById(R.id.keyboard_row1);
        keyboardRows[1] = view.findViewById(R.id.keyboard_row2);
        keyboardRows[2] = view.findViewById(R.id.keyboard_row3);

        keyboardNumbersRows = new LinearLayout[3];
        keyboardNumbersRows[0] = view.findViewById(R.id.keyboard2_row1);
        keyboardNumbersRows[1] = view.findViewById(R.id.keyboard2_row2);
        keyboardNumbersRows[2] = view.findViewById(R.id.keyboard2_row3);

        // Every child of each row gets both listeners, and the listeners skip the shift and
        // backspace ids, so those keys can sit in a row without being typed as text.
        for (LinearLayout row: keyboardRows) {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setOnClickListener(onClickLetter());
                row.getChildAt(i).setOnTouchListener(onTouchLetter());
            }
        }

        for (LinearLayout row: keyboardNumbersRows) {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setOnClickListener(onClickLetter());
                row.getChildAt(i).setOnTouchListener(onTouchLetter());
            }
        }

        view.findViewById(R.id.backspace).setOnClickListener(onClickBackspace());
        view.findViewById(R.id.backspace2).setOnClickListener(onClickBackspace());
        view.findViewById(R.id.shift).setOnClickListener(onClickShift());
        view.findViewById(R.id.space).setOnClickListener(onClickSpace());
        view.findViewById(R.id.space2).setOnClickListener(onClickSpace());
        view.findViewById(R.id.ok).setOnClickListener(onClickOK());
        view.findViewById(R.id.ok2).setOnClickListener(onClickOK());
        view.findViewById(R.id.numbers).setOnClickListener(onClickKeyboardNumbers());
        view.findViewById(R.id.letters).setOnClickListener(onClickKeyboardLetters());
        // Only the letter layout starts visible; the numbers and letters buttons swap the two by
        // toggling visibility.
        keyboardNumbers = view.findViewById(R.id.keyNumbers);
        keyboardNumbers.setVisibility(View.INVISIBLE);

        keyboardLetters = view.findViewById(R.id.keyLetters);
        keyboardLetters.setVisibility(View.VISIBLE);
        return view;
    }

    private View.OnClickListener onClickKeyboardNumbers() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardNumbers.setVisibility(View.VISIBLE);
                keyboardLetters.setVisibility(View.INVISIBLE);
            }
        };
    }

    private View.OnClickListener onClickKeyboardLetters() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardNumbers.setVisibility(View.INVISIBLE);
                keyboardLetters.setVisibility(View.VISIBLE);
            }
        };
    }

    private View.OnClickListener onClickLetter() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != R.id.shift && v.getId() != R.id.backspace && v.getId() != R.id.backspace2) {
                    // The key's current label is appended, so after a shift press the lowercase
                    // label is what gets typed.
                    String complete = answer.getText() + ((TextView)v).getText().toString();
                    answer.setText(complete);
                }
            }
        };
    }

    private View.OnTouchListener onTouchLetter() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() != R.id.shift && v.getId() != R.id.backspace && v.getId() != R.id.backspace2) {
                    TextView textView = (TextView)v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            highlight.setText(textView.getText());
                            highlight2.setText(textView.getText());
                            // The preview's x follows the key's position in the window, while y
                            // comes from the top of the key's row inside its parent; on phones
                            // that top is scaled to 90 percent, so a row at 200 px puts the
                            // preview at 180.
                            int[] location = new int[2];
                            v.getLocationInWindow(location);
                            int previewY;
                            if (getResources().getBoolean(R.bool.isTablet)) {
                                previewY = ((View) v.getParent()).getTop();
                            } else {
                                previewY = (int)(((View) v.getParent()).getTop() * 0.9);
                            }
                            highlight.setX(location[0]);
                            highlight.setY(previewY);
                            highlight.setVisibility(View.VISIBLE);
                            highlight2.setX(location[0]);
                            highlight2.setY(previewY);
                            highlight2.setVisibility(View.VISIBLE);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            highlight.setVisibility(View.GONE);
                            highlight2.setVisibility(View.GONE);
                            break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the key's click listener still
                // fires and appends the letter.
                return false;
            }
        };
    }

    private View.OnClickListener onClickBackspace() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = answer.getText().toString();
                // An empty answer is left as it is; otherwise only the last character is dropped.
                if (!str.isEmpty()) {
                    String next = str.substring(0, str.length() - 1);
                    answer.setText(next);
                }
            }
        };
    }

    private View.OnClickListener onClickShift() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the letter rows change case; the number rows keep their labels.
                for (LinearLayout row: keyboardRows) {
                    for (int i = 0; i < row.getChildCount(); i++) {
                        View child = row.getChildAt(i);
                        if (child.getId() != R.id.shift && child.getId() != R.id.backspace && child.getId() != R.id.backspace2) {
                            TextView tv = (TextView)child;
                            if (isUpperCase) {
                                tv.setText(tv.getText().toString().toLowerCase());
                            } else {
                                tv.setText(tv.getText().toString().toUpperCase());
                            }
                        }
                    }
                }

                isUpperCase = !isUpperCase;
            }
        };
    }

    private View.OnClickListener onClickSpace() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String complete = answer.getText() + " ";
                answer.setText(complete);
            }
        };
    }

    private View.OnClickListener onClickOK() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The block view is made clickable before scoring, whether the answer turns out
                // right or wrong.
                getView().findViewById(R.id.block).setClickable(true);
                Bundle extras = getArguments();
                String correctAnswer = extras.getString(CORRECT_SENTENCE).toLowerCase();
                // Both sides are lowercased but only the typed answer is trimmed, so "Color "
                // matches "color", while spaces around a stored alternative stay in place.
                String userAnswer = answer.getText().toString().toLowerCase().trim();
                // With "/" the expected text is a list of alternatives: for "colour/color", typing
                // "color" matches the second and reports correct, and no match falls through to
                // wrongAnswer.
                if (correctAnswer.contains("/")) {
                    String[] answers = correctAnswer.split("/");
                    for (String str: answers) {
                        if (userAnswer.equals(str)) {
                            // The result goes to whichever of the two game fragment types hosts
                            // this one; any other parent receives no callback.
                            if (getParentFragment() instanceof GameFragment) {
                                ((GameFragment)getParentFragment()).correctAnswer();
                            } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                                ((MultiplayerGameFragment)getParentFragment()).correctAnswer();
                            }
                            // Returning here ends the handler, so a match is never followed by the
                            // wrong-answer call below the loop.
                            return;
                        }
                    }

                    if (getParentFragment() instanceof GameFragment) {
                        ((GameFragment)getParentFragment()).wrongAnswer();
                    } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                        ((MultiplayerGameFragment)getParentFragment()).wrongAnswer();
                    }
                } else {
                    // Without "/" the whole expected text must equal the typed answer after
                    // lowercasing and trimming.
                    if (userAnswer.equals(correctAnswer)) {
                        if (getParentFragment() instanceof GameFragment) {
                            ((GameFragment)getParentFragment()).correctAnswer();
                        } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                            ((MultiplayerGameFragment)getParentFragment()).correctAnswer();
                        }

                    } else {
                        if (getParentFragment() instanceof GameFragment) {
                            ((GameFragment)getParentFragment()).wrongAnswer();
                        } else if (getParentFragment() instanceof MultiplayerGameFragment) {
                            ((MultiplayerGameFragment)getParentFragment()).wrongAnswer();
                        }
                    }
                }
            }
        };
    }
}
