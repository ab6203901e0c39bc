/*
 * Lazily created singleton that keeps a subscription's expiry under users_data/<uid>/expires_date
 * in the Firebase Realtime Database. writeToDb stores the value, and readFromDb loads it back into
 * the first object held by ZUSubscriptionManager before running the caller's Runnable. When no
 * user is signed in, neither method touches the database.
 */
package br.com.belvizo.discover.oxford.helpers;

import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscription;
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscriptionManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FirebaseDatabaseManager {

    private static FirebaseDatabaseManager instance;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference myRef = database.getReference();

    private FirebaseDatabaseManager() {

    }

    public static FirebaseDatabaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabaseManager();
        }
        return instance;
    }

    public void writeToDb(ZUSubscription subscription) {
        String uid = FirebaseAuth.getInstance().getUid();
        // Stores the value that getTime returns on the subscription's next expiration date.
        if (uid != null)
            myRef.child("users_data").child(uid).child("expires_date").setValue(subscription.getNextExpirationDate().getTime());
    }

    /**
     * The runnable runs after the read whether or not the node exists, and at once when nobody is
     * signed in. It is not run from onCancelled.
     */
    public void readFromDb(final Runnable runnable) {
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null) {
            myRef.child("users_data").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        try {
                            // A missing or non-long value, or an empty subscription list, throws
                            // here; the error is printed and the runnable still runs.
                            long date = (long) dataSnapshot.child("expires_date").getValue();
                            ((ZUSubscription) ZUSubscriptionManager.getInstance().getObjects().get(0)).setExpirationDate(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    runnable.run();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            runnable.run();
        }
    }

}
