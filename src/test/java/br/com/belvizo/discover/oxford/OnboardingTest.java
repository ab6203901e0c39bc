/*
 * Tests the onboarding pages on first start and where each choice leads: a guest goes from page 0
 * to 1 and then to the terms page 5, while the choice page 2 links to log-in (3) and sign-up (4).
 * Every path that closes to home stores OnboardShowed and keeps or stores agreedWithDataPolicy.
 * nextStart resets Fabric and runs the application's onCreate again, so crash reporting is set
 * from the stored choice as on a new process. Players who are signed in or have already agreed
 * leave the pages earlier.
 */
package br.com.belvizo.discover.oxford;

import android.app.Application;
import android.support.v4.view.ViewPager;

import br.com.belvizo.discover.R;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 2: the onboarding pages, from the first start to home. The help link: ParentalGateTest. */
public class OnboardingTest extends AppTestBase {

    /** Taps a view and lets 0.7 s pass: the host's looping music doubles its events each second. */
    private int page() {
        // The pager's current index, which the tests compare with fixed page numbers.
        return ((ViewPager) find(R.id.onViewPager)).getCurrentItem();
    }

    /** The app's start again, as a new process would run it, reading what was stored. */
    private void nextStart() {
        // Resetting Fabric clears its kits so onCreate sets them up again from what was stored.
        Fabric.reset();
        ((Application) app).onCreate();
    }

    private void assertClosedToHome() {
        // One second lets the close finish before home and the stored flag are checked.
        idle(1000);
        assertTrue(fragment("home").isVisible());
        assertNull(fragment("onboard"));
        assertTrue(prefs().getBoolean("OnboardShowed", false));
    }

    @Test
    public void guestAgreesOnTheTermsPageAndGoesHome() {
        launch();
        assertEquals(0, page());
        tap(R.id.on_bt);
        assertEquals(1, page());
        // A guest skips pages 2 to 4 and lands on the terms page, 5.
        tap(R.id.on_bt2);
        assertEquals(5, page());

        tap(R.id.on_bt_agree);
        assertClosedToHome();
        assertTrue(prefs().getBoolean("agreedWithDataPolicy", false));
        nextStart();
        // Crash reporting is enabled only on the next start, after the agreement is stored.
        assertFalse(Fabric.getKit(Crashlytics.class).isDisabled());
    }

    @Test
    public void dontAgreeAlsoGoesHomeAndKeepsCrashReportingOff() {
        launch();
        tap(R.id.on_bt);
        tap(R.id.on_bt2);
        tap(R.id.on_bt_dont_agree);
        assertClosedToHome();
        // Reading with a default of true shows that false was actually stored, not left missing.
        assertFalse(prefs().getBoolean("agreedWithDataPolicy", true));
        // Crash reporting is already off in this same start, with no nextStart.
        assertTrue(Fabric.getKit(Crashlytics.class).isDisabled());
    }

    @Test
    public void signedInPlayerLeavesOnPageOneKeepingTheChoice() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@mail.example", "secret1");
        prefs().edit().putBoolean("agreedWithDataPolicy", true).commit();
        nextStart();
        launch();
        // Signed in and agreed, the player closes to home from page 1 with its first button.
        tap(R.id.on_bt);
        assertClosedToHome();
        assertTrue(prefs().getBoolean("agreedWithDataPolicy", false));
    }

    @Test
    public void playerWhoAgreedBeforeLeavesOnPageTwoKeepingTheChoice() {
        prefs().edit().putBoolean("agreedWithDataPolicy", true).commit();
        nextStart();
        launch();
        // Agreed but not signed in, the player closes to home from page 1's second button instead
        // of reaching the terms page.
        tap(R.id.on_bt);
        tap(R.id.on_bt2);
        assertClosedToHome();
        assertTrue(prefs().getBoolean("agreedWithDataPolicy", false));
        assertFalse(Fabric.getKit(Crashlytics.class).isDisabled());
    }

    @Test
    public void choicePageReachesLogInAndSignUpAndBack() {
        launch();
        tap(R.id.on_bt);
        tap(R.id.on_login2);
        assertEquals(2, page());
        tap(R.id.on_login_bt);
        assertEquals(3, page());
        tap(R.id.on_back_button_1);
        assertEquals(2, page());
        tap(R.id.on_sign_in_bt);
        assertEquals(4, page());
        tap(R.id.on_back_button_2);
        assertEquals(2, page());
        // Opened on first start, the choice page's back button returns to page 1, unlike when
        // opened from home.
        tap(R.id.on_back_button_3);
        assertEquals(1, page());
    }
}
