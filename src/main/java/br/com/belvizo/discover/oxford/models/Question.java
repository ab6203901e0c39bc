/*
 * Holds one quiz question built from database fields, with its four answer choices added
 * afterwards from a cursor row. The asset string packs media as semicolon-separated parts, which
 * getQuestionImage and getQuestionAudioData read. answers stays null until setupAnswers runs, and
 * that method shuffles the list, so display order differs from stored order.
 */
package br.com.belvizo.discover.oxford.models;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Question implements Serializable{

    public boolean isBonusQuestion;

    public int question_id;
    public int csvRow;
    public String course;
    public int level;
    public String unit;

	public int gameLevel;
	public String text;
    public String extra_text;
    public String asset;
	public ArrayList<Answer> answers;
    public String qtype;
    public Topic topic;
    public String t2speech;


	public Question(int question_id, String qtype, String course, int level, int gameLevel, String text, String extra_text, String asset, String t2speech, Topic topic, boolean isBonusQuestion, String unit, int csvRow) {
		this.question_id = question_id;
        this.course = course;
		this.gameLevel = gameLevel;
        this.level= level;
        this.unit = unit;
		this.text = text;
        this.extra_text = extra_text;
        this.asset = asset;
        this.qtype = qtype;
        this.t2speech = t2speech;
        this.topic= topic;
        this.isBonusQuestion = isBonusQuestion;
        this.csvRow = csvRow;
	}

    public Bitmap getQuestionImage () {

        // Same layout as Answer.getAnswerImage: image/png in the first part means the last part is
        // Base64 image data.
        String []parts = this.asset.split(";");

        if (parts[0].equals("image/png")) {

            byte [] bytes = Base64.decode(parts[parts.length-1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0 , bytes.length);
        }

        return null;
    }

	public String getQuestionAudioData () {

        String []parts = this.asset.split(";");

        // Returns the second part as is, so an asset without a semicolon throws
        // ArrayIndexOutOfBoundsException; for a two-part asset this is also the last part.
        return parts[1];
    }

    public String getQuestionText2SpeechData () {

        return this.t2speech;
    }

    /**
     * Reads only the cursor's current row, so the caller must have positioned it. The correct
     * column holds the 1-based number of the right answer: with correct = 3, only the answer from
     * answer3, given order 2, gets isCorrect true.
     */
    public void setupAnswers(Cursor answer_cursor) {

        answers = new ArrayList<Answer>();

        final String AnswerTable_answer1 = "answer1",
                AnswerTable_answer2 = "answer2",
                AnswerTable_answer3 = "answer3",
                AnswerTable_answer4 = "answer4",
                AnswerTable_correct = "correct",
                AnswerTable_qtype = "qtype";

        answers.add(new Answer(0, answer_cursor.getString(answer_cursor.getColumnIndex(AnswerTable_answer1)), answer_cursor.getInt(answer_cursor.getColumnIndex(AnswerTable_correct))==1, answer_cursor.getString(answer_cursor.getColumnIndex(AnswerTable_qtype))));
        answers.add(new Answer(1, answer_cursor.getString(answer_cursor.getColumnIndex(AnswerTable_answer2)), answer_cursor.getInt(answer_cursor.getColumnIndex(AnswerTable_correct))==2, answer_cursor.getString(answer_cursor.getColumnIndex(AnswerTable_qtype))));
        answers.add(new Answer(2, answer_cursor.getString(answer_cursor.getColumnIndex(AnswerTable_answer3)), answer_cursor.getInt(answer_cursor.getColumnIndex(AnswerTable_correct))==3, answer_cursor.getString(answer_cursor.getColumnIndex(AnswerTable_qtype))));
        answers.add(new Answer(3, answer_cursor.getString(answer_cursor.getColumnIndex(AnswerTable_answer4)), answer_cursor.getInt(answer_cursor.getColumnIndex(AnswerTable_correct))==4, answer_cursor.getString(answer_cursor.getColumnIndex(AnswerTable_qtype))));

        // Shuffling changes list position but not each Answer's order field, which still records
        // the column it came from.
        Collections.shuffle(answers);
    }
}
