/*
 * Keeps the signed-in player's name, current round and best score per difficulty in memory, copied
 * to SharedPreferences and to the Firebase Realtime Database. The single instance first loads
 * cached values from preferences. When a Firebase user id exists, it then attaches listeners on
 * users_data/<uid> and on the three ranking_<difficulty>/<uid>/score nodes, and these overwrite
 * the in-memory copy and re-save it locally whenever remote data changes. Round increments and new
 * best scores are written both to Firebase and to preferences, and a score update asks
 * RankingManager to reload the leaderboards. Logout wipes the preferences file and resets the
 * in-memory values.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class PlayerManager {
    /**
     * Created lazily; holds the preferences and database handles built from the context of the
     * first getInstance call.
     */
    private static PlayerManager ourInstance;

    /**
     * Keys of the score map, used by the listeners, the preference writers and updateScore.
     */
    public static final String SCORE_EASY = "easy" ;
    public static final String SCORE_MODERATE = "moderate";
    public static final String SCORE_CHALLENGING = "challenging";

    /**
     * Preferences file named after the app package; logout clears the whole file, not only the
     * keys written here.
     */
    private SharedPreferences preferences;
    private FirebaseDatabase mDatabase;
    private DatabaseReference dbRef;


    //scores
    private HashMap<String, Long> score;
    /**
     * Null until a name is cached or read from Firebase; logout sets it to an empty string.
     */
    private String gamerName;
    /**
     * Starts at 1, which is also the fallback when no round is cached.
     */
    private long currentRound = 1;

    /**
     * Later calls ignore the context argument and return the instance built from the first one.
     */
    public static PlayerManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new PlayerManager(context);
        }
        return ourInstance;
    }

    private PlayerManager(Context context) {

        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        mDatabase = FirebaseDatabase.getInstance();
        dbRef = mDatabase.getReference();

        // Loading here makes cached values available right after construction, before any Firebase
        // callback arrives.
        getUserData();


    }


    /**
     * Call after sign-in so the listeners are attached for the new user id; before sign-in,
     * getUserData only loads the cache.
     */
    public void onLogin() {
        getUserData();

    }

    /**
     * Reads preferences first so the fields and score map hold values while Firebase is pending;
     * the remote callbacks then overwrite them later.
     */
    private void getUserData() {
        String playerId = FirebaseAuth.getInstance().getUid();

        getUserFromPreferences();

        if (playerId != null) {

            // Persistent listener: it fires once with the current data and again on every later
            // change, including this app's own writes to currentround.
            dbRef.child("users_data").child(playerId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        gamerName = (String) dataSnapshot.child("gamername").getValue();

                        // A users_data entry without gamername still yields a usable name.
                        if (gamerName == null) gamerName = "Player 1";

                        // Firebase returns whole numbers as Long, which the cast relies on; a
                        // missing value keeps the current round.
                        if (dataSnapshot.child("currentround").getValue() != null)
                            currentRound = (long) dataSnapshot.child("currentround").getValue();

                        // Saves name, round and all three scores together, so the cache matches
                        // what is in memory.
                        saveUserInPreferences();

                        Log.i("DATABASE", dataSnapshot.toString());

                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.toException().printStackTrace();
                }
            });

            // Each ranking listener replaces one entry of the score map and re-saves all three
            // score keys; a missing node leaves the cached score as it is.
            dbRef.child("ranking_challenging").child(playerId).child("score").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        score.put(SCORE_CHALLENGING, (long) dataSnapshot.getValue());

                        saveScoreInPreferences();

                        Log.i("DATABASE", dataSnapshot.toString());
                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.toException().printStackTrace();
                }
            });


            dbRef.child("ranking_moderate").child(playerId).child("score").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        Log.i("DATABASE", dataSnapshot.toString());
                        score.put(SCORE_MODERATE, (long) dataSnapshot.getValue());
                        saveScoreInPreferences();
                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.toException().printStackTrace();
                }
            });

            dbRef.child("ranking_easy").child(playerId).child("score").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        score.put(SCORE_EASY, (long) dataSnapshot.getValue());
                        saveScoreInPreferences();

                        Log.i("DATABASE", dataSnapshot.toString());
                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.toException().printStackTrace();
                }
            });
        }


    }

    private void getUserFromPreferences() {
        gamerName = preferences.getString("GAMER_NAME", null);
        currentRound = preferences.getLong("currentround", 1);

        // A fresh map each time, so a map returned earlier by getScore does not see values loaded
        // later.
        score = new HashMap<>();
        score.put(SCORE_CHALLENGING, preferences.getLong("score_challenging",0));
        score.put(SCORE_EASY, preferences.getLong("score_easy", 0));
        score.put(SCORE_MODERATE, preferences.getLong("score_moderate",0));
    }

    /**
     * commit writes synchronously, so the cache is on disk before the callback returns.
     */
    private void saveUserInPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("GAMER_NAME", gamerName);
        editor.putLong("currentround", currentRound);
        editor.putLong("score_challenging", score.get(SCORE_CHALLENGING));
        editor.putLong("score_easy", score.get(SCORE_EASY));
        editor.putLong("score_moderate", score.get(SCORE_MODERATE));
        editor.commit();
    }

    private void saveScoreInPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("score_challenging", score.get(SCORE_CHALLENGING));
        editor.putLong("score_easy", score.get(SCORE_EASY));
        editor.putLong("score_moderate", score.get(SCORE_MODERATE));
        editor.commit();
    }

    private void deleteUserFromPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }


    public FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public DatabaseReference getRootReference() {
        return FirebaseDatabase.getInstance().getReference();
    }


    /**
     * Sets the name remotely under users_data/<uid>/gamername and in memory; if the users_data
     * listener is attached, it will also cache the name in preferences when the write comes back.
     */
    public void setupNewRegisterWithGamerName(String gamerName) {
        String playerId = FirebaseAuth.getInstance().getUid();

        dbRef.child("users_data").child(playerId).child("gamername").setValue(gamerName);

        this.gamerName = gamerName;

    }

    /**
     * Only checks for a Firebase user, not whether a gamer name was set.
     */
    public boolean isRegisteredUser() {
        return (getCurrentUser() != null);
    }

    public String getGamerName() {
        return gamerName;
    }

    public long getCurrentRound() {
        return currentRound;
    }

    /**
     * Returns an empty Bundle when nobody is signed in; otherwise fills currentLevel, nextLevel,
     * value (percent of the way to the next level) and roundsForNextLevel.
     */
    public Bundle getPlayerLevelInformation() {

        Bundle bundle = new Bundle();

        String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null) {
            //descobrir o nivel do jogador
            long currentRound = getCurrentRound();
            int currentLevel = 0;
            int nextLevel = 1;
            int roundsDone = 0;
            int i = 0;
            // Level L takes L rounds to finish, so level L is reached after 1+2+...+L rounds. E.g.
            // currentRound 4 reaches level 1 after round 1 and level 2 after round 3, then has one
            // of three rounds done: currentLevel 2, nextLevel 3, value 33.3, roundsForNextLevel 2.
            while (i < currentRound) {
                roundsDone++;
                if (roundsDone == nextLevel) {
                    currentLevel++;
                    nextLevel++;
                    roundsDone = 0;
                }

                i++;
            }

            bundle.putInt( "currentLevel", currentLevel);
            bundle.putInt( "nextLevel", nextLevel);
            // Cast to double before dividing, so integer division does not truncate the fraction
            // to 0.
            bundle.putDouble( "value", ((double)roundsDone/nextLevel)*100);
            bundle.putInt( "roundsForNextLevel", nextLevel-roundsDone);

        }




        return bundle;

    }
    /**
     * The round advances in memory and in preferences even when signed out; only the Firebase
     * write needs a user id.
     */
    public void updateCurrentRound() {
        //atualiza a rodada atual
        currentRound = currentRound + 1;

        String playerId = FirebaseAuth.getInstance().getUid();
        if (playerId != null) {
            dbRef.child("users_data").child(playerId).child("currentround").setValue(currentRound);

        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("currentround",currentRound);
        editor.commit();


    }

    public HashMap<String, Long> getScore() {
        return score;
    }

    /**
     * level is expected to be one of the QuestionManager GAME_LEVEL constants; any other value
     * writes nothing but still triggers a ranking reload. A score is kept only when strictly
     * greater than the stored best, so a tie changes nothing.
     */
    public void updateScore(int level, long finalScore) {
        String playerId = FirebaseAuth.getInstance().getUid();
        if (playerId != null) {
            SharedPreferences.Editor editor = preferences.edit();
            switch (level) {
                case QuestionManager.GAME_LEVEL_EASY:
                    if (finalScore > score.get(SCORE_EASY)) {
                        //atualiza o score se foi maior do que o anterior
                        dbRef.child("ranking_easy").child(playerId).child("gamername").setValue(gamerName);
                        // RankingManager reads gamername from this same ranking entry, so it is
                        // written next to the score.
                        dbRef.child("ranking_easy").child(playerId).child("score").setValue(finalScore);

                        // The in-memory score map is not touched here; if the ranking listener
                        // from getUserData is attached, it picks up the new value.
                        editor.putLong("score_easy", finalScore);
                    }


                    break;
                case QuestionManager.GAME_LEVEL_MODERATE:
                    if (finalScore > score.get(SCORE_MODERATE)) {
                        //atualiza o score se foi maior do que o anterior
                        dbRef.child("ranking_moderate").child(playerId).child("gamername").setValue(gamerName);
                        dbRef.child("ranking_moderate").child(playerId).child("score").setValue(finalScore);
                        editor.putLong("score_moderate", finalScore);

                    }


                    break;
                case QuestionManager.GAME_LEVEL_CHALLENGING:
                    if (finalScore > score.get(SCORE_CHALLENGING)) {
                        //atualiza o score se foi maior do que o anterior
                        dbRef.child("ranking_challenging").child(playerId).child("gamername").setValue(gamerName);
                        dbRef.child("ranking_challenging").child(playerId).child("score").setValue(finalScore);

                        editor.putLong("score_challenging", finalScore);


                    }

                    break;
            }
            // apply saves asynchronously, unlike the commit calls elsewhere in this class.
            editor.apply();
            //mudou score
            //atualizar os rankings
            RankingManager.getInstance().updateRankings();
        }
    }

    /**
     * Resets local state only; nothing here signs the user out of Firebase.
     */
    public void logout() {
        //LIMPAR AS VARIAVEIS ABAIXO
        deleteUserFromPreferences();
        gamerName = "";
        currentRound = 1;

        // The preferences were just cleared, so each getLong finds no key and returns 0, resetting
        // all three scores in the existing map.
        score.put(SCORE_CHALLENGING, preferences.getLong("score_challenging",0));
        score.put(SCORE_EASY, preferences.getLong("score_easy", 0));
        score.put(SCORE_MODERATE, preferences.getLong("score_moderate",0));

        AchievementManager.getInstance().onLogOut();
    }
}
