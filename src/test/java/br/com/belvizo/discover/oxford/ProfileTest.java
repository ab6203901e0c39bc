/*
 * One long test of the info screen for a signed-in player. It covers name, e-mail and level
 * progress, then the badge list and an achievement's detail page, and a password reset behind the
 * parental gate. Logging out clears the player's local state and returns to onboarding. Accounts
 * and their data are written through FirebaseAuth and FirebaseDatabase before launch, and a second
 * account, signed in after logout, is checked for none of the first account's badges.
 */
package br.com.belvizo.discover.oxford;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.fragments.AchievementFragment;
import br.com.belvizo.discover.oxford.helpers.AchievementManager;
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscriptionManager;
import br.com.belvizo.discover.oxford.models.Achievement;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    private int badge(RecyclerView badges, int position) {
        // Returns the drawable resource the badge image was created from, via its Robolectric
        // shadow, so badges are compared by resource id.
        return shadowOf(((ImageView) badges.getChildAt(position)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signedInPlayerSeesProfileResetsPasswordAndLogsOut() {
        // A second player, with no badges, signed out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.com", "secret2");
        // The second account's uid is kept so its stored achievement can be checked at the end.
        String bob = FirebaseAuth.getInstance().getUid();
        FirebaseAuth.getInstance().signOut();
        // A returning player: four rounds played, the first-round badge won.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        // The player's data lives under users_data and their uid.
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users_data").child(FirebaseAuth.getInstance().getUid());
        user.child("gamername").setValue("Ana Maria");
        user.child("currentround").setValue(4);
        user.child("achievements/rounds1").setValue(true);
        // Runs after the account and its data exist, so the user managers start with this
        // signed-in player.
        MyApplication.initUserManagers();
        OptionsTest.musicOff(this);
        prefs().edit().putBoolean("OnboardShowed", true).putBoolean("multiplayerTutorialViewed", true).commit();
        // An active subscription is stored so the test can see logout end it.
        app.getSharedPreferences("subscription_monthly", 0).edit().putBoolean("isActive", true).commit();
        launch();

        click(R.id.hm_btn_info);
        assertTrue(fragment("info").isVisible());
        assertEquals("Ana Maria", this.<TextView>find(R.id.in_name).getText().toString());
        assertEquals("ana@example.com", this.<TextView>find(R.id.in_email).getText().toString());
        // Four rounds played show level 2, next level 3, two rounds to go and 33 percent progress.
        assertEquals("2", this.<TextView>find(R.id.currentLevel).getText().toString());
        assertEquals("3", this.<TextView>find(R.id.nextLevel).getText().toString());
        assertEquals("2 rounds to the next level", this.<TextView>find(R.id.numberToNextlevel).getText().toString());
        assertEquals(33, this.<ProgressBar>find(R.id.levelProgress).getProgress());

        RecyclerView badges = find(R.id.in_recycler);
        assertEquals(R.drawable.op_badge_rounds_1, badge(badges, 0));
        // The ten-rounds badge, not earned, is shown in its disabled image.
        assertEquals(R.drawable.op_badge_rounds_10_disabled, badge(badges, 1));
        badges.getChildAt(1).performClick();
        idle(1000);
        // The achievement fragment receives the tapped badge's Achievement as the serializable
        // "achievement" argument.
        Achievement shown = (Achievement) fragment("achievement").getArguments().getSerializable("achievement");
        assertTrue(fragment("achievement") instanceof AchievementFragment);
        assertEquals("rounds10", shown.getRelationship());
        activity.onBackPressed();
        idle(1000);
        assertNull(fragment("achievement"));

        click(R.id.btnResetPassword);
        // No reset mail is sent before the gate is solved.
        assertNull(FirebaseAuth.getLastPasswordResetEmail());
        OptionsTest.solveGate(this);
        assertEquals("ana@example.com", FirebaseAuth.getLastPasswordResetEmail());
        ShadowDialog.getLatestDialog().dismiss();

        assertTrue(ZUSubscriptionManager.getInstance().isSubscribed());
        click(R.id.in_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3000);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout clears the stored gamer name, the multiplayer tutorial flag and the subscription,
        // and shows onboarding.
        assertNull(prefs().getString("GAMER_NAME", null));
        assertFalse(prefs().getBoolean("multiplayerTutorialViewed", false));
        assertFalse(ZUSubscriptionManager.getInstance().isSubscribed());
        assertTrue(fragment("onboard").isVisible());

        // The next player sees none of the first one's badges, and earns their own.
        idle(2500);
        logIn("bob@example.com", "secret2");
        tap(R.id.on_bt_agree);
        idle(1000);
        click(R.id.hm_btn_info);
        badges = find(R.id.in_recycler);
        for (int i = 0; i < badges.getChildCount(); i++) {
            // Every badge of the second account is shown in its disabled image.
            assertTrue(app.getResources().getResourceEntryName(badge(badges, i)).endsWith("_disabled"));
        }
        // Saving a rounds achievement now stores it under the second account's uid.
        AchievementManager.getInstance().saveAchievementParameter(AchievementManager.TYPE_ROUNDS, null);
        assertEquals(true, stored("users_data/" + bob + "/achievements/rounds1"));
    }
}
