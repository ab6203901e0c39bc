/*
 * Reads quiz topics and questions from a local SQLite database opened through DatabaseHelper,
 * turning each questions_question row into a Question with its Topic and answers. Each question
 * query follows the same steps: run a parameterised query, walk the cursor, build a Question from
 * named columns, let the Question read its answers from the same row, then close the cursor. Topic
 * titles pass through capitalize before they reach callers. The database handle is opened once in
 * the singleton's constructor and kept for all queries.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.belvizo.discover.oxford.models.Question;
import br.com.belvizo.discover.oxford.models.Topic;

import java.util.ArrayList;

public class QuestionManager {

    /**
     * Values stored in the gamelevel column; PlayerManager.updateScore switches on them too.
     */
    public static final int GAME_LEVEL_EASY = 0;
    public static final int GAME_LEVEL_MODERATE = 1;
    public static final int GAME_LEVEL_CHALLENGING = 2;

    private static QuestionManager instance;
    private SQLiteDatabase db;

    /**
     * Later calls ignore the context and return the first instance.
     */
    public static QuestionManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuestionManager(context);
        }
        return instance;
    }

    private QuestionManager(Context context) {

        DatabaseHelper helper = new DatabaseHelper(context);
        helper.setForcedUpgrade();
        // The handle stays open for the life of the singleton; every query method uses it.
        this.db = helper.getReadableDatabase();

    }

    public ArrayList<Topic> getTopicsWithGameLevel(int level) {

        ArrayList<Topic> topics = new ArrayList<>();


        // DISTINCT collapses the many questions of a topic to one row per topic that has at least
        // one question at this level; with no ORDER BY, the list follows the order SQLite returns.
        Cursor cursor = db.rawQuery("select DISTINCT questions_topic.title, questions_topic.id from questions_question\n" +
                " inner join questions_topic on questions_question.topic_id = questions_topic.id\n where questions_question.gamelevel = ?", new String[]{String.valueOf(level)});

        while (cursor.moveToNext()) {


            // Column 1 is the id and column 0 the title, matching the select list.
            Topic topic = new Topic(cursor.getInt(1), capitalize(cursor.getString(0)));

            topics.add(topic);

        }

        cursor.close();

        //on the easy level the fifth topic is moved one place later
        if(level==GAME_LEVEL_EASY){

            // Removing index 4 and inserting at index 5 swaps the fifth and sixth topics, e.g. A B
            // C D E F becomes A B C D F E. The easy level needs at least six topics, or get or add
            // throws IndexOutOfBoundsException.
            Topic topic = topics.get(4);
            topics.remove(4);
            topics.add(5,topic);

        }





        return topics;


    }


    /**
     * Questions of one topic at one game level; each row costs one extra query through getTopic to
     * build its Topic.
     */
    public ArrayList<Question> getQuestions(Topic topic, int gamelevel) {

        ArrayList<Question> questions = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from questions_question where topic_id = ? and gamelevel = ?", new String[]{String.valueOf(topic.getTopic_id()), String.valueOf(gamelevel)});

        while (cursor.moveToNext()) {

            // Columns are looked up by name, so the mapping does not depend on the column order
            // that select * returns.
            Question question = new Question(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("qtype")),
                    cursor.getString(cursor.getColumnIndex("course")),
                    cursor.getInt(cursor.getColumnIndex("level")),
                    cursor.getInt(cursor.getColumnIndex("gamelevel")),
                    cursor.getString(cursor.getColumnIndex("text")),
                    cursor.getString(cursor.getColumnIndex("extra_text")),
                    cursor.getString(cursor.getColumnIndex("asset")),
                    cursor.getString(cursor.getColumnIndex("t2speech")),
                    getTopic(cursor.getInt(cursor.getColumnIndex("topic_id"))),
                    false,
                    cursor.getString(cursor.getColumnIndex("unit")), cursor.getInt(cursor.getColumnIndex("csvrow")));

            // Passes the cursor still on this row so the Question can read its answer columns; if
            // it moved the cursor, the while loop would skip or repeat rows.
            question.setupAnswers(cursor);

            questions.add(question);


        }

        cursor.close();
        return questions;
    }

    /**
     * Same row mapping as the topic version, for every topic at the given level.
     */
    public ArrayList<Question> getQuestions(int gamelevel) {

        ArrayList<Question> questions = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from questions_question where gamelevel = ?", new String[]{String.valueOf(gamelevel)});

        while (cursor.moveToNext()) {

            Question question = new Question(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("qtype")),
                    cursor.getString(cursor.getColumnIndex("course")),
                    cursor.getInt(cursor.getColumnIndex("level")),
                    cursor.getInt(cursor.getColumnIndex("gamelevel")),
                    cursor.getString(cursor.getColumnIndex("text")),
                    cursor.getString(cursor.getColumnIndex("extra_text")),
                    cursor.getString(cursor.getColumnIndex("asset")),
                    cursor.getString(cursor.getColumnIndex("t2speech")),
                    getTopic(cursor.getInt(cursor.getColumnIndex("topic_id"))),
                    false,
                    cursor.getString(cursor.getColumnIndex("unit")), cursor.getInt(cursor.getColumnIndex("csvrow")));
            question.setupAnswers(cursor);

            questions.add(question);


        }

        cursor.close();
        return questions;
    }

    /**
     * Level and question type together; a qtype with no rows gives an empty list.
     */
    public ArrayList<Question> getQuestions(int gamelevel, String qtype) {

        ArrayList<Question> questions = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from questions_question where gamelevel = ? and qtype = ?", new String[]{String.valueOf(gamelevel), qtype});


        while (cursor.moveToNext()) {

            Question question = new Question(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("qtype")),
                    cursor.getString(cursor.getColumnIndex("course")),
                    cursor.getInt(cursor.getColumnIndex("level")),
                    cursor.getInt(cursor.getColumnIndex("gamelevel")),
                    cursor.getString(cursor.getColumnIndex("text")),
                    cursor.getString(cursor.getColumnIndex("extra_text")),
                    cursor.getString(cursor.getColumnIndex("asset")),
                    cursor.getString(cursor.getColumnIndex("t2speech")),
                    getTopic(cursor.getInt(cursor.getColumnIndex("topic_id"))),
                    false,
                    cursor.getString(cursor.getColumnIndex("unit")), cursor.getInt(cursor.getColumnIndex("csvrow")));
            question.setupAnswers(cursor);

            questions.add(question);


        }

        cursor.close();
        return questions;


    }

    /**
     * One question type across all levels.
     */
    public ArrayList<Question> getQuestions(String qTypeFilter) {

        ArrayList<Question> questions = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from questions_question where qtype = ?", new String[]{qTypeFilter});


        while (cursor.moveToNext()) {

            Question question = new Question(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("qtype")),
                    cursor.getString(cursor.getColumnIndex("course")),
                    cursor.getInt(cursor.getColumnIndex("level")),
                    cursor.getInt(cursor.getColumnIndex("gamelevel")),
                    cursor.getString(cursor.getColumnIndex("text")),
                    cursor.getString(cursor.getColumnIndex("extra_text")),
                    cursor.getString(cursor.getColumnIndex("asset")),
                    cursor.getString(cursor.getColumnIndex("t2speech")),
                    getTopic(cursor.getInt(cursor.getColumnIndex("topic_id"))),
                    false,
                    cursor.getString(cursor.getColumnIndex("unit")), cursor.getInt(cursor.getColumnIndex("csvrow")));
            question.setupAnswers(cursor);

            questions.add(question);


        }

        cursor.close();

        return questions;


    }

    /**
     * Finds questions by their csvrow number and adds each match three times as the same Question
     * object, so changing one entry changes all three.
     */
    public ArrayList<Question> getTestQuestion(int csvRow) {

        ArrayList<Question> questions = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from questions_question where csvrow = ?", new String[]{String.valueOf(csvRow)});

        while (cursor.moveToNext()) {

            Question question = new Question(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("qtype")),
                    cursor.getString(cursor.getColumnIndex("course")),
                    cursor.getInt(cursor.getColumnIndex("level")),
                    cursor.getInt(cursor.getColumnIndex("gamelevel")),
                    cursor.getString(cursor.getColumnIndex("text")),
                    cursor.getString(cursor.getColumnIndex("extra_text")),
                    cursor.getString(cursor.getColumnIndex("asset")),
                    cursor.getString(cursor.getColumnIndex("t2speech")),
                    getTopic(cursor.getInt(cursor.getColumnIndex("topic_id"))),
                    false,
                    cursor.getString(cursor.getColumnIndex("unit")), cursor.getInt(cursor.getColumnIndex("csvrow")));
            question.setupAnswers(cursor);

            for (int i = 0; i < 3; i++) {

                questions.add(question);
            }


        }

        cursor.close();


        return questions;


    }


    /**
     * Assumes the id exists: the moveToNext result is ignored, and with no row getInt throws.
     * select * relies on id being the first column and title the second.
     */
    public Topic getTopic(int id) {
        Cursor cursor = db.rawQuery("select * from questions_topic where id = ?", new String[]{String.valueOf(id)});
        cursor.moveToNext();

        Topic topic = new Topic(cursor.getInt(0), capitalize(cursor.getString(1)));

        cursor.close();
        return topic;

    }



    /**
     * Upper-cases the first letter of each space-separated word, e.g. "daily routine" becomes
     * "Daily Routine"; trim drops the trailing space added after the last word.
     */
    private String capitalize(String s) {
        // Handled first because the general rule would give "Food And Drink".
        if(s.equals("food and drink")) return "Food and Drink";

        String[] words = s.split(" ");
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < words.length) {
            String word = words[i];
            // Every word must be non-empty: an empty input or a double space yields an empty word,
            // and substring(0, 1) then throws.
            sb.append(word.substring(0, 1).toUpperCase() + word.substring(1) + " ");
            i++;
        }
        return sb.toString().trim();
    }


}
