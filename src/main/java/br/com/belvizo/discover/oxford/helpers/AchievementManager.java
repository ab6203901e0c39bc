/*
 * Keeps the app's achievement catalogue, loaded from the bundled achievements.json, and tracks
 * which of those achievements the signed-in user has unlocked. At construction it parses the asset
 * into Achievement objects that all start locked. It then reads the user's achievements node from
 * Firebase, marks matching relationships unlocked and calls back the InfoFragment when that read
 * lands. Progress counters live in SharedPreferences: saveAchievementParameter bumps a counter,
 * and checkIfReachedAchievement unlocks any achievement whose parameter the count now meets,
 * writes it to Firebase and queues it for display. onLogOut wipes the counters, the unlocked flags
 * and the queue.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.belvizo.discover.oxford.MyApplication;
import br.com.belvizo.discover.oxford.fragments.InfoFragment;
import br.com.belvizo.discover.oxford.models.Achievement;
import br.com.belvizo.discover.oxford.models.Topic;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AchievementManager {

    public static final String TYPE_ROUNDS = "rounds";
    public static final String TYPE_TOPICS = "topics";
    public static final String TYPE_QUESTIONS = "questions";
    public static final String TYPE_LEVELS = "levels";
    /**
     * Eager singleton built when the class loads, so the asset parse and the Firebase read run the
     * first time the class is touched, and MyApplication.getContext() must already return a
     * context by then.
     */
    private static AchievementManager ourInstance = new AchievementManager();

    /**
     * Set through setInfoFragment and may be null; it is the only receiver notifyListeners calls.
     */
    InfoFragment infoFragment;
    private FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    private DatabaseReference dbRef = mDatabase.getReference();
    private ArrayList<Achievement> achievements = new ArrayList<>();
    /**
     * Achievements unlocked locally since the last clearAchievementsToShowList, waiting to be
     * shown to the user.
     */
    private ArrayList<Achievement> achievementsToShowToUser = new ArrayList<>();
    /**
     * Preference file named after the package; it holds the progress counters under the keys
     * "rounds", "questions" and "levels", or under a topic's title.
     */
    private SharedPreferences preferences = MyApplication.getContext().getSharedPreferences(MyApplication.getContext().getPackageName(), Context.MODE_PRIVATE);

    public static AchievementManager getInstance() {
        return ourInstance;
    }

    private AchievementManager() {
        // Parsing must come first so that the Firebase callback has achievements to mark.
        parseJson();
        getFirebaseDatabaseData();
    }

    /**
     * Re-reads unlocked achievements for the newly signed-in uid. This read only ever sets flags
     * to true, so resetting them is left to onLogOut.
     */
    public void onLogin() {
        getFirebaseDatabaseData();
    }

    public ArrayList<Achievement> getAchievements() {
        return achievements;
    }

    public void setInfoFragment(InfoFragment infoFragment) {
        this.infoFragment = infoFragment;
    }

    /**
     * Single read of users_data/<uid>/achievements, skipped when nobody is signed in. The callback
     * runs asynchronously, so these flags can arrive after the UI has first read getAchievements.
     */
    public void getFirebaseDatabaseData() {
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null) {
            dbRef.child("users_data").child(uid).child("achievements").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (Achievement achievement : achievements) {
                            // The key is the achievement's relationship string. Only a child that
                            // exists and holds true unlocks the achievement.
                            if (dataSnapshot.child(achievement.getRelationship()).exists() && (boolean) dataSnapshot.child(achievement.getRelationship()).getValue()) {
                                achievement.setUnlocked(true);
                            }
                        }

                        // Reached only when the node exists, so a user with nothing stored yet
                        // triggers no notification.
                        notifyListeners();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Any exception thrown by the fragment is printed and swallowed so the caller carries on.
     */
    public void notifyListeners() {
        if (infoFragment != null) {
            try {
                infoFragment.notifyAchievements();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes true under users_data/<uid>/achievements/<relationship> for each given achievement.
     * The guard checks FirebaseAuth's uid, while the path uses PlayerManager's current user uid.
     */
    public void updateReachedAchievementInFirebase(ArrayList<Achievement> achievements) {
        for (Achievement achievement : achievements) {
            String relationship = achievement.getRelationship();
            if (FirebaseAuth.getInstance().getUid() != null)
                dbRef.child("users_data").child(PlayerManager.getInstance(MyApplication.getContext()).getCurrentUser().getUid()).child("achievements").child(relationship).setValue(true);
        }
    }

    /**
     * Reads the four arrays in a fixed order (rounds, topics, questions, levels) and gives each
     * entry the matching TYPE_ constant with unlocked false. A missing key or a malformed asset
     * throws into the catch, which prints the error and keeps whatever entries were added before
     * the failure.
     */
    public void parseJson() {
        try {
            // A null from loadJSONFromAsset makes this throw, and the catch below absorbs it,
            // leaving the list empty.
            JSONObject obj = new JSONObject(loadJSONFromAsset());

            JSONArray m_jArry = obj.getJSONArray("rounds");

            for (int i = 0; i < m_jArry.length(); i++) {
                Achievement achievement = new Achievement(
                        m_jArry.getJSONObject(i).getInt("order"),
                        m_jArry.getJSONObject(i).getString("relationship"),
                        m_jArry.getJSONObject(i).getString("badge"),
                        m_jArry.getJSONObject(i).getString("description"),
                        m_jArry.getJSONObject(i).getString("description_locked"),
                        m_jArry.getJSONObject(i).getInt("parameter"),
                        TYPE_ROUNDS,
                        false
                );

                achievements.add(achievement);
            }

            m_jArry = obj.getJSONArray("topics");

            for (int i = 0; i < m_jArry.length(); i++) {
                Achievement achievement = new Achievement(
                        m_jArry.getJSONObject(i).getInt("order"),
                        m_jArry.getJSONObject(i).getString("relationship"),
                        m_jArry.getJSONObject(i).getString("badge"),
                        m_jArry.getJSONObject(i).getString("description"),
                        m_jArry.getJSONObject(i).getString("description_locked"),
                        m_jArry.getJSONObject(i).getInt("parameter"),
                        TYPE_TOPICS,
                        false
                );

                achievements.add(achievement);
            }


            m_jArry = obj.getJSONArray("questions");

            for (int i = 0; i < m_jArry.length(); i++) {
                Achievement achievement = new Achievement(
                        m_jArry.getJSONObject(i).getInt("order"),
                        m_jArry.getJSONObject(i).getString("relationship"),
                        m_jArry.getJSONObject(i).getString("badge"),
                        m_jArry.getJSONObject(i).getString("description"),
                        m_jArry.getJSONObject(i).getString("description_locked"),
                        m_jArry.getJSONObject(i).getInt("parameter"),
                        TYPE_QUESTIONS,
                        false
                );

                achievements.add(achievement);
            }

            m_jArry = obj.getJSONArray("levels");

            for (int i = 0; i < m_jArry.length(); i++) {
                Achievement achievement = new Achievement(
                        m_jArry.getJSONObject(i).getInt("order"),
                        m_jArry.getJSONObject(i).getString("relationship"),
                        m_jArry.getJSONObject(i).getString("badge"),
                        m_jArry.getJSONObject(i).getString("description"),
                        m_jArry.getJSONObject(i).getString("description_locked"),
                        m_jArry.getJSONObject(i).getInt("parameter"),
                        TYPE_LEVELS,
                        false
                );

                achievements.add(achievement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads achievements.json whole into memory and decodes it as UTF-8. It returns null on an
     * IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = MyApplication.getContext().getAssets().open("achievements.json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Increments the stored counter for this type, then checks for newly reached achievements. For
     * topics the key is the topic's title, so each topic keeps its own count. A null topic, or a
     * type that matches no case, leaves the key as "", and that counter is bumped instead.
     * Example: finishing a third round moves "rounds" from 2 to 3 and calls
     * checkIfReachedAchievement("rounds", 3, topic).
     */
    public void saveAchievementParameter(String type, Topic topic) {
        String preference = "";
        switch (type) {
            case TYPE_ROUNDS:
                preference = TYPE_ROUNDS;
                break;
            case TYPE_TOPICS:
                if (topic != null)
                preference = topic.getTitle();
                break;
            case TYPE_QUESTIONS:
                preference = TYPE_QUESTIONS;
                break;
            case TYPE_LEVELS:
                preference = TYPE_LEVELS;
                break;
        }

        int atualValue = preferences.getInt(preference, 0) + 1;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preference, atualValue);
        // commit writes synchronously, so the new count is stored before the check runs.
        editor.commit();

        checkIfReachedAchievement(type, atualValue, topic);

    }

    /**
     * Topic achievements match when the relationship equals the title lowercased with spaces
     * removed, so "Ancient History" matches "ancienthistory". Other types match every achievement
     * of that type. The isUnlocked test means each achievement is added only once. Example: rounds
     * achievements with parameters 1, 5 and 10 and a count of 5 unlock the first two if they are
     * still locked.
     */
    public void checkIfReachedAchievement(String type, int atualValue, Topic topic) {
        ArrayList<Achievement> updatedAchievements = new ArrayList<>();
        switch (type) {
            case TYPE_TOPICS:
                if (topic == null) break;
                String title = topic.getTitle();
                for (Achievement achievement : achievements) {
                    if (achievement.getRelationship().equals(title.toLowerCase().replace(" ", "")) &&
                            atualValue >= achievement.getParameter() &&
                            !achievement.isUnlocked()) {

                        achievement.setUnlocked(true);
                        updatedAchievements.add(achievement);
                    }
                }
                break;
            default:
                for (Achievement achievement : achievements) {
                    if (achievement.getType().equals(type) && atualValue >= achievement.getParameter() && !achievement.isUnlocked()) {
                        achievement.setUnlocked(true);
                        updatedAchievements.add(achievement);
                    }
                }
                break;
        }
        Log.i(type, "  " + String.valueOf(atualValue));
        // New unlocks are both saved to Firebase and queued for display; nothing happens when none
        // were reached.
        if (updatedAchievements.size() > 0) {
            updateReachedAchievementInFirebase(updatedAchievements);

            achievementsToShowToUser.addAll(updatedAchievements);
        }
        updatedAchievements.clear();
    }

    public boolean hasAchievementsToShow() {
        return achievementsToShowToUser.size() > 0;
    }

    public ArrayList<Achievement> getAchievementsToShow() {
        // Returns a copy, so callers can iterate over it while the queue is cleared.
        return new ArrayList<>(achievementsToShowToUser);
    }

    public void clearAchievementsToShowList() {
        achievementsToShowToUser.clear();
    }

    /**
     * Clears every key in this preference file and resets the flags in memory. The user's Firebase
     * data is left as it is, and onLogin reloads it.
     */
    public void onLogOut() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        for (Achievement achievement : achievements) {
            achievement.setUnlocked(false);
        }
        clearAchievementsToShowList();
    }
}
