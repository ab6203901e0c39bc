/*
 * Builds the question set for a round, turns each Question into a pair of Android fragments (one
 * showing the prompt, one collecting the answer), and picks a help bonus for a question. Question
 * lists come from QuestionManager, are shuffled in place and copied into new lists: ten for a
 * single game, all of them for multiplayer, two for a debug row. createGame picks fragment classes
 * by the qtype letter and, for some letters, by what the asset string holds. It passes data
 * through Bundle arguments: the whole Question, the first four answers, or only the correct
 * answer's string. getBonus combines a random draw with the same qtype letters to choose a
 * HelpType.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.com.belvizo.discover.oxford.fragments.AnswerAudiosFragment;
import br.com.belvizo.discover.oxford.fragments.AnswerImageFragment;
import br.com.belvizo.discover.oxford.fragments.AnswerKeyboardFragment;
import br.com.belvizo.discover.oxford.fragments.AnswerSpeechFragment;
import br.com.belvizo.discover.oxford.fragments.AnswerTextChoicesFragment;
import br.com.belvizo.discover.oxford.fragments.AnswerTextFragment;
import br.com.belvizo.discover.oxford.fragments.QuestionAudioFragment;
import br.com.belvizo.discover.oxford.fragments.QuestionImageFragment;
import br.com.belvizo.discover.oxford.fragments.QuestionTextFragment;
import br.com.belvizo.discover.oxford.models.Answer;
import br.com.belvizo.discover.oxford.models.HelpType;
import br.com.belvizo.discover.oxford.models.Question;
import br.com.belvizo.discover.oxford.models.Topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class GameHelper {

    /**
     * Needs at least ten questions for the topic and level; with fewer, subList throws
     * IndexOutOfBoundsException.
     */
    public static ArrayList<Question> getQuestionsList(Context context, Topic topic, int level){
        ArrayList allQuestions = QuestionManager.getInstance(context).getQuestions(topic, level);
        // The shuffle reorders the list returned by QuestionManager, so the ten taken below are a
        // random sample.
        Collections.shuffle(allQuestions);
        // Copying the subList view into a new ArrayList gives the caller a list of its own rather
        // than a window onto the shuffled list.
        return new ArrayList(allQuestions.subList(0, 10));
    }

    /**
     * Same as getQuestionsList but keeps every question, so an empty source list gives an empty
     * result instead of an exception.
     */
    public static ArrayList<Question> getQuestionsListforMultuplayer(Context context, Topic topic, int level){

        ArrayList allQuestions = QuestionManager.getInstance(context).getQuestions(topic, level);
        Collections.shuffle(allQuestions);
        return new ArrayList(allQuestions.subList(0, allQuestions.size()));
    }

    /**
     * Not shuffled; the first two entries returned for the given CSV row are used, and fewer than
     * two throws IndexOutOfBoundsException.
     */
    public static ArrayList<Question> getDebugQuestion(Context context, int csvRow){

        ArrayList allQuestions = QuestionManager.getInstance(context).getTestQuestion(csvRow);
        return new ArrayList(allQuestions.subList(0, 2));
    }

    /**
     * Returns a two-slot array: index 0 holds the question fragment, index 1 the answer fragment.
     * An unknown qtype leaves both slots null, and a null qtype makes the String switch throw
     * NullPointerException.
     */
    public static Fragment[] createGame(Question question){
        Fragment[] fragments = new Fragment[2];

        Bundle question_args = new Bundle();
        Bundle answer_args = new Bundle();

        // Each case that reads answers.get(0..3) needs at least four answers; with fewer, get
        // throws IndexOutOfBoundsException.
        switch (question.qtype) {
            case "A":{ //Text + Text + Text + Text + Text
                fragments[0] = new QuestionTextFragment();
                question_args.putString(QuestionTextFragment.TEXT_KEY, question.text);
                question_args.putString(QuestionTextFragment.SUBTEXT_KEY, question.extra_text);
                fragments[0].setArguments(question_args);

                fragments[1] = new AnswerTextFragment();
                answer_args.putSerializable(AnswerTextFragment.ANSWER_1_KEY, question.answers.get(0));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_2_KEY, question.answers.get(1));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_3_KEY, question.answers.get(2));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_4_KEY, question.answers.get(3));
                fragments[1].setArguments(answer_args);
            }
            break;
            case "B":{ //Text or Image + Text + Text + Text + Text

                // An empty asset means a text-only prompt; any other value is handed to the image
                // fragment along with the whole Question.
                if (question.asset.isEmpty()) {
                    fragments[0] = new QuestionTextFragment();
                    question_args.putString(QuestionTextFragment.TEXT_KEY, question.text);
                    question_args.putString(QuestionTextFragment.SUBTEXT_KEY, question.extra_text);
                    fragments[0].setArguments(question_args);
                }else{
                    fragments[0] = new QuestionImageFragment();
                    question_args.putSerializable("question", question);
                    fragments[0].setArguments(question_args);
                }

                fragments[1] = new AnswerTextFragment();
                answer_args.putSerializable(AnswerTextFragment.ANSWER_1_KEY, question.answers.get(0));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_2_KEY, question.answers.get(1));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_3_KEY, question.answers.get(2));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_4_KEY, question.answers.get(3));
                fragments[1].setArguments(answer_args);
            }
            break;
            case "C":{ //Audio + Text + Text + Text + Text

                fragments[0] = new QuestionAudioFragment();
                question_args.putSerializable("question", question);
                fragments[0].setArguments(question_args);

                fragments[1] = new AnswerTextFragment();
                answer_args.putSerializable(AnswerTextFragment.ANSWER_1_KEY, question.answers.get(0));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_2_KEY, question.answers.get(1));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_3_KEY, question.answers.get(2));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_4_KEY, question.answers.get(3));
                fragments[1].setArguments(answer_args);
            }
                break;
            case "D":{ //Text, Audio or Image + Keyboard

                // Three-way prompt choice: empty asset gives text, an asset containing "audio"
                // anywhere (for example "x_audio_1") gives audio, anything else gives an image.
                if (question.asset.isEmpty()) {
                    fragments[0] = new QuestionTextFragment();
                    question_args.putString(QuestionTextFragment.TEXT_KEY, question.text);
                    question_args.putString(QuestionTextFragment.SUBTEXT_KEY, question.extra_text);
                    fragments[0].setArguments(question_args);
                }else if(question.asset.contains("audio")){
                    fragments[0] = new QuestionAudioFragment();
                    question_args.putSerializable("question", question);
                    fragments[0].setArguments(question_args);
                }else{
                    fragments[0] = new QuestionImageFragment();
                    question_args.putSerializable("question", question);
                    fragments[0].setArguments(question_args);
                }

                fragments[1] = new AnswerKeyboardFragment();
                // The keyboard answer gets only one string. The loop keeps the last answer flagged
                // isCorrect, so with flags [false, true, true] the third is used; when none is
                // flagged, the first answer is the fallback.
                Answer answer = question.answers.get(0);
                for (Answer candidate : question.answers){
                    if(candidate.isCorrect){
                        answer = candidate;
                    }
                }
                // Stored under the literal key "correct" rather than a fragment constant, so the
                // keyboard fragment must read that same key.
                answer_args.putString("correct", answer.string);
                fragments[1].setArguments(answer_args);

            }
                break;
            case "E":{ //Text or Image + Speech

                if (question.asset.isEmpty()) {
                    fragments[0] = new QuestionTextFragment();
                    question_args.putString(QuestionTextFragment.TEXT_KEY, question.text);
                    question_args.putString(QuestionTextFragment.SUBTEXT_KEY, question.extra_text);
                    fragments[0].setArguments(question_args);
                }else{
                    fragments[0] = new QuestionImageFragment();
                    question_args.putSerializable("question", question);
                    fragments[0].setArguments(question_args);
                }

                fragments[1] = new AnswerSpeechFragment();
                // Same selection as case D: last correct answer wins, first answer if none is
                // marked.
                Answer answer = question.answers.get(0);
                for (Answer candidate : question.answers){
                    if(candidate.isCorrect){
                        answer = candidate;
                        }
                    }

                answer_args.putString("correct", answer.string);
                fragments[1].setArguments(answer_args);

            }
                break;
            case "F":{ //Text or Image + Audios

                if (question.asset.isEmpty()) {
                    fragments[0] = new QuestionTextFragment();
                    question_args.putString(QuestionTextFragment.TEXT_KEY, question.text);
                    question_args.putString(QuestionTextFragment.SUBTEXT_KEY, question.extra_text);
                    fragments[0].setArguments(question_args);
                }else{
                    fragments[0] = new QuestionImageFragment();
                    question_args.putSerializable("question", question);
                    fragments[0].setArguments(question_args);
                }

                fragments[1] = new AnswerAudiosFragment();
                // The audio-answer fragment receives the whole Question under "question" and works
                // out the choices itself.
                answer_args.putSerializable("question", question);
                fragments[1].setArguments(answer_args);

            }
                break;
            case "G":{ //Audio + Images
                fragments[0] = new QuestionAudioFragment();
                question_args.putSerializable("question", question);
                fragments[0].setArguments(question_args);

                fragments[1] = new AnswerImageFragment();
                // Same four-answer layout as the text cases, but keyed with AnswerImageFragment's
                // constants.
                answer_args.putSerializable(AnswerImageFragment.ANSWER_1_KEY, question.answers.get(0));
                answer_args.putSerializable(AnswerImageFragment.ANSWER_2_KEY, question.answers.get(1));
                answer_args.putSerializable(AnswerImageFragment.ANSWER_3_KEY, question.answers.get(2));
                answer_args.putSerializable(AnswerImageFragment.ANSWER_4_KEY, question.answers.get(3));
                fragments[1].setArguments(answer_args);
            }
                break;
            case "H":{ //Text + Images
                fragments[0] = new QuestionTextFragment();
                question_args.putString(QuestionTextFragment.TEXT_KEY, question.text);
                question_args.putString(QuestionTextFragment.SUBTEXT_KEY, question.extra_text);
                fragments[0].setArguments(question_args);

                fragments[1] = new AnswerImageFragment();
                answer_args.putSerializable(AnswerImageFragment.ANSWER_1_KEY, question.answers.get(0));
                answer_args.putSerializable(AnswerImageFragment.ANSWER_2_KEY, question.answers.get(1));
                answer_args.putSerializable(AnswerImageFragment.ANSWER_3_KEY, question.answers.get(2));
                answer_args.putSerializable(AnswerImageFragment.ANSWER_4_KEY, question.answers.get(3));
                fragments[1].setArguments(answer_args);
            }
            break;
            case "I":{ //Image + Text + Text + Text + Text

                fragments[0] = new QuestionImageFragment();
                question_args.putSerializable("question", question);
                fragments[0].setArguments(question_args);

                fragments[1] = new AnswerTextFragment();
                answer_args.putSerializable(AnswerTextFragment.ANSWER_1_KEY, question.answers.get(0));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_2_KEY, question.answers.get(1));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_3_KEY, question.answers.get(2));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_4_KEY, question.answers.get(3));
                fragments[1].setArguments(answer_args);
            }
                break;
            // Builds the same fragment pair as case C.
            case "J":{ //Audio + Text + Text + Text + Text
                fragments[0] = new QuestionAudioFragment();
                question_args.putSerializable("question", question);
                fragments[0].setArguments(question_args);

                fragments[1] = new AnswerTextFragment();
                answer_args.putSerializable(AnswerTextFragment.ANSWER_1_KEY, question.answers.get(0));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_2_KEY, question.answers.get(1));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_3_KEY, question.answers.get(2));
                answer_args.putSerializable(AnswerTextFragment.ANSWER_4_KEY, question.answers.get(3));
                fragments[1].setArguments(answer_args);
            }
                break;
            case "K":{ //Text + Text choices
                fragments[0] = new QuestionTextFragment();
                question_args.putString(QuestionTextFragment.TEXT_KEY, question.text);
                question_args.putString(QuestionTextFragment.SUBTEXT_KEY, question.extra_text);
                fragments[0].setArguments(question_args);

                fragments[1] = new AnswerTextChoicesFragment();
                // Same selection as cases D and E, but the chosen string goes under "sentence" for
                // the text-choices fragment.
                Answer answer = question.answers.get(0);
                for (Answer candidate : question.answers){
                    if(candidate.isCorrect){
                        answer = candidate;
                    }
                }

                answer_args.putString("sentence", answer.string);
                fragments[1].setArguments(answer_args);
            }
                break;
        }

        // Each Bundle is set on only one fragment, so question and answer arguments never mix.
        return fragments;
    }

    /**
     * Draws a fresh Random on each call, so results vary between calls for the same question.
     */
    public static HelpType getBonus(Question question){
        Random random = new Random();
        // nextInt(12) yields 0 to 11; only 0 and 6 pass the modulo test, so Lucky comes up with
        // probability 2/12 = 1/6 whatever the qtype.
        int bonusChance = random.nextInt(12);
        if(bonusChance % 6 == 0)
            return HelpType.Lucky;
        else {
            // Keyboard (D), text-choices (K) and speech (E) questions each get a fixed help type;
            // all other letters fall through to the answer count.
            switch (question.qtype) {
                case "D":
                    return HelpType.FirstCharacter;
                case "K":
                    return HelpType.Norman;
                case "E":
                    return HelpType.Trick;
                default:
                    // Counts answers whose string is non-empty. With "cat", "dog", "", "" the
                    // count is 2 and Trick is returned; with three or four filled answers it is
                    // BlueClue.
                    int nonEmptyAnswers = 0;
                    for (Answer answer : question.answers) {
                        if(!answer.string.isEmpty()){
                            nonEmptyAnswers++;
                        }
                    }
                    if(nonEmptyAnswers == 2)
                        return HelpType.Trick;
                    return HelpType.BlueClue;
            }
        }
    }
}
