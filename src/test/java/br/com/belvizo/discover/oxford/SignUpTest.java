/*
 * Tests the onboarding's sign up, log in and forgot-password flows, both their success paths and
 * each snackbar message that stops them. Before each test, the design library's snackbar manager
 * singleton is reset by reflection and music is turned off. snackbarAfter waits for any shown
 * snackbar to leave, taps the view, then polls for the new snackbar's text. account creates a
 * signed-out account whose gamer name is already stored in the database.
 */
package br.com.belvizo.discover.oxford;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.helpers.PlayerManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 3, sign up, and job 4, log in and forgot password, on the onboarding pages. */
public class SignUpTest extends AppTestBase {

    /** The design library's snackbar queue outlives a test; a fresh process starts it empty. */
    @Before
    public void emptySnackbarQueue() throws Exception {
        Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        manager.setAccessible(true);
        // Setting the static field to null drops the manager and any queue it held, as in a fresh
        // process.
        manager.set(null, null);
        OptionsTest.musicOff(this);
    }

    private int page() {
        // The onboarding pager's current page: 4 is the choice page with the forms, 5 the terms
        // page reached after success.
        return ((ViewPager) find(R.id.onViewPager)).getCurrentItem();
    }

    /** Taps a view and returns the text of the snackbar then on the screen. */
    private String snackbarAfter(int id) {
        // Each message is read once the one before it has gone.
        for (int i = 0; i < 100 && find(android.support.design.R.id.snackbar_text) != null; i++) idle(100);
        find(id).performClick();
        TextView text = null;
        // Polls up to 100 times, 100 ms apart; if no snackbar appears, text stays null and the
        // next line fails with a NullPointerException.
        for (int i = 0; i < 100 && text == null; i++) {
            idle(100);
            text = find(android.support.design.R.id.snackbar_text);
        }
        return text.getText().toString();
    }

    /** An account made earlier, with its gamer name in the database, signed out. */
    private void account() {
        // Creating the user signs it in, so the uid below is this account's; the sign-out
        // afterwards leaves it to be logged into.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@mail.example", "secret1");
        FirebaseDatabase.getInstance().getReference("users_data/" + FirebaseAuth.getInstance().getUid() + "/gamername")
                .setValue("Annie");
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signUpStoresTheGamerNameAndShowsTheTerms() {
        toChoicePage();
        signUp("Gamer1", "gamer1@mail.example", "secret1");

        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("Gamer1", stored("users_data/" + uid + "/gamername"));
        // Sign up moves to the terms page and hides the loading view.
        assertEquals(5, page());
        assertEquals(View.GONE, find(R.id.onboardLoading).getVisibility());
    }

    @Test
    public void eachMissingOrShortFieldAndUntickedTermsStopSignUp() {
        toChoicePage();
        tap(R.id.on_sign_in_bt);
        // Each message shows the next check in order: gamer name, name length, e-mail, password,
        // ticked terms.
        assertEquals("Please enter a gamer name", snackbarAfter(R.id.on_sign_in_btn));
        type(R.id.signUpGamerName, "abcd");
        // A four-letter name is refused; the five-letter one below passes the length check.
        assertEquals("You must choose a nickname with at least 5 characters.", snackbarAfter(R.id.on_sign_in_btn));
        type(R.id.signUpGamerName, "abcde");
        assertEquals("Please enter a email", snackbarAfter(R.id.on_sign_in_btn));
        type(R.id.signUpEmail, "abcde@mail.example");
        assertEquals("Please enter a password", snackbarAfter(R.id.on_sign_in_btn));
        type(R.id.signUpPassword, "secret1");
        assertEquals("You must read and agree to the Privacy Policy and Data Policy before creating an account.",
                snackbarAfter(R.id.on_sign_in_btn));
        // No account is created, and the pager stays on the choice page.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(4, page());
    }

    @Test
    public void logInSetsUpThePlayerAndShowsTheTerms() {
        account();
        toChoicePage();
        logIn("ann@mail.example", "secret1");

        assertEquals("ann@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("Annie", PlayerManager.getInstance(app).getGamerName());
        assertEquals(5, page());
        assertEquals(View.GONE, find(R.id.onboardLoading).getVisibility());
    }

    @Test
    public void playerWhoAgreedLogsInFromHomeAndGoesBackHome() {
        account();
        // The flags are written before the application's onCreate runs again.
        prefs().edit().putBoolean("OnboardShowed", true).putBoolean("agreedWithDataPolicy", true).commit();
        ((Application) app).onCreate();
        launch();
        tap(R.id.hm_btn_info);
        // The info button on home asks the signed-out player to log in; the positive button takes
        // them to the onboarding.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2500);
        logIn("ann@mail.example", "secret1");
        idle(1000);

        assertTrue(fragment("home").isVisible());
        assertNull(fragment("onboard"));
        // The stored agreement is kept, so the player goes home without the terms page.
        assertTrue(prefs().getBoolean("agreedWithDataPolicy", false));
    }

    @Test
    public void logInAnswersEmptyFieldsAndAWrongPassword() {
        account();
        toChoicePage();
        tap(R.id.on_login_bt);
        assertEquals("You must enter your e-mail", snackbarAfter(R.id.on_login_btn));
        type(R.id.loginUser, "ann@mail.example");
        assertEquals("You must enter your password", snackbarAfter(R.id.on_login_btn));
        type(R.id.loginPassword, "secret2");
        // A wrong password for an existing account gets its own message, no user is signed in and
        // loading is hidden again.
        assertEquals("The password is wrong.", snackbarAfter(R.id.on_login_btn));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.GONE, find(R.id.onboardLoading).getVisibility());
    }

    @Test
    public void forgotPasswordSendsTheResetMailAfterTheGate() {
        account();
        toChoicePage();
        tap(R.id.on_login_bt);
        type(R.id.loginUser, "ann@mail.example");
        // Forgot password uses the e-mail already typed in the login form, but sends nothing
        // before the gate.
        tap(R.id.on_bt_help_2);
        assertNull(FirebaseAuth.getLastPasswordResetEmail());

        ParentalGateTest.answerGate(activity, true);
        assertEquals("ann@mail.example", FirebaseAuth.getLastPasswordResetEmail());
        // After the gate, a snackbar names the address the reset mail went to.
        assertEquals("An email was sent to ann@mail.example with instructions to redefine your password",
                ((TextView) find(android.support.design.R.id.snackbar_text)).getText().toString());
    }
}
