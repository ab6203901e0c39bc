/*
 * Holds three leaderboards, one per difficulty, loaded from the ranking_easy, ranking_moderate and
 * ranking_challenging nodes of the Firebase Realtime Database. Each load is a one-time read of the
 * 100 entries with the highest score, turned into RankItem objects and sorted from highest to
 * lowest score. The singleton loads once when created, and updateRankings reloads after
 * PlayerManager records a score. The lists fill asynchronously, so callers may see them empty or
 * holding the previous load until the callbacks run.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RankingManager {
    /**
     * Built when the class is first used, so the first load starts then, without needing a
     * context.
     */
    private static final RankingManager ourInstance = new RankingManager();
    /**
     * The same list objects are kept for the life of the instance and refilled in place, so
     * references returned by the getters see later loads.
     */
    private ArrayList<RankItem> rankingEasy , rankingModerate, rankingChallenging;

    private FirebaseDatabase mDatabase;
    private DatabaseReference dbRef;


    public static RankingManager getInstance() {
        return ourInstance;
    }

    private RankingManager() {
        mDatabase = FirebaseDatabase.getInstance();
        dbRef = mDatabase.getReference();

        rankingEasy = new ArrayList<>();
        rankingModerate = new ArrayList<>();
        rankingChallenging = new ArrayList<>();

        getRankingsFromDatabase();


    }
    private void getRankingsFromDatabase(){
        // orderByChild with limitToLast(100) selects the 100 highest scores, which arrive in
        // ascending order; the sort below reverses them.
        dbRef.child("ranking_easy").orderByChild("score").limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A node with no entries leaves the previous list untouched.
                if(dataSnapshot.exists()){
                    Log.i("Ranking", dataSnapshot.toString());
                    // Cleared before adding, so a reload replaces the list instead of appending a
                    // second copy.
                    rankingEasy.clear();
                    for (DataSnapshot child: dataSnapshot.getChildren()) {
                        // The child key is the uid PlayerManager writes under; an entry without
                        // gamername gives a null name.
                        RankItem rankItem = new RankItem(child.getKey(), (String) child.child("gamername").getValue(), scoreOf(child));
                        rankingEasy.add(rankItem);

                    }

                    // Descending by score; Collections.sort is stable, so equal scores keep the
                    // order in which they were read.
                    Collections.sort(rankingEasy, new Comparator<RankItem>() {
                        @Override
                        public int compare(RankItem o1, RankItem o2) {

                            if(o1.getScore() < o2.getScore()) return 1;
                            if(o1.getScore() > o2.getScore()) return -1;

                            return 0;
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                databaseError.toException().printStackTrace();
            }
        });

        dbRef.child("ranking_moderate").orderByChild("score").limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    Log.i("Ranking", dataSnapshot.toString());
                    rankingModerate.clear();
                    for (DataSnapshot child: dataSnapshot.getChildren()) {
                        RankItem rankItem = new RankItem(child.getKey(), (String) child.child("gamername").getValue(), scoreOf(child));
                        rankingModerate.add(rankItem);

                    }

                    Collections.sort(rankingModerate, new Comparator<RankItem>() {
                        @Override
                        public int compare(RankItem o1, RankItem o2) {

                            if(o1.getScore() < o2.getScore()) return 1;
                            if(o1.getScore() > o2.getScore()) return -1;

                            return 0;
                        }
                    });

                  }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                databaseError.toException().printStackTrace();
            }
        });

        dbRef.child("ranking_challenging").orderByChild("score").limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    Log.i("Ranking", dataSnapshot.toString());
                    rankingChallenging.clear();
                    for (DataSnapshot child: dataSnapshot.getChildren()) {
                        RankItem rankItem = new RankItem(child.getKey(), (String) child.child("gamername").getValue(), scoreOf(child));
                        rankingChallenging.add(rankItem);

                    }

                    Collections.sort(rankingChallenging, new Comparator<RankItem>() {
                        @Override
                        public int compare(RankItem o1, RankItem o2) {

                            if(o1.getScore() < o2.getScore()) return 1;
                            if(o1.getScore() > o2.getScore()) return -1;

                            return 0;
                        }
                    });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                databaseError.toException().printStackTrace();
            }
        });
    }

    /** An entry without a score counts as 0; a stored fraction is cut to whole points. */
    private static long scoreOf(DataSnapshot child) {
        Object score = child.child("score").getValue();
        return score instanceof Number ? ((Number) score).longValue() : 0;
    }

    /**
     * Repeats the three one-time reads; there is no persistent listener, so remote changes appear
     * only after such a call.
     */
    public void updateRankings(){
        getRankingsFromDatabase();
    }

    public ArrayList<RankItem> getRankingEasy() {
        return rankingEasy;
    }

    public ArrayList<RankItem> getRankingModerate() {
        return rankingModerate;
    }

    public ArrayList<RankItem> getRankingChallenging() {
        return rankingChallenging;
    }

    /**
     * One leaderboard row: ranking entry key, stored gamername and the score from scoreOf. Being
     * Serializable, it can be put into a Bundle or Intent.
     */
    public static class RankItem implements Serializable {
        private String playerId, gamername;
        private long score;

        RankItem() {}

        RankItem(String playerId, String gamername, long score){
            this.playerId = playerId;
            this.gamername = gamername;
            this.score = score;
        }

        public String getPlayerId() {
            return playerId;
        }

        public void setPlayerId(String playerId) {
            this.playerId = playerId;
        }

        public String getGamername() {
            return gamername;
        }

        public void setGamername(String gamername) {
            this.gamername = gamername;
        }

        public long getScore() {
            return score;
        }

        public void setScore(long score) {
            //the score is only set through the constructor
        }
    }
}
