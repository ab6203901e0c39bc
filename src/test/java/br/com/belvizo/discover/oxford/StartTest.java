/*
 * Launches twice: the first start fills SplashActivity's three static wheels and shows only
 * onboarding; with "OnboardShowed" stored, the next launch shows home and no onboarding.
 */
package br.com.belvizo.discover.oxford;

import br.com.belvizo.discover.oxford.activities.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsOnboardingLaterStartsShowHome() {
        launch();
        assertNotNull(SplashActivity.wheelEasy);
        assertNotNull(SplashActivity.wheelModerate);
        assertNotNull(SplashActivity.wheelChallenging);
        assertTrue(fragment("onboard").isVisible());
        assertNull(fragment("home"));

        prefs().edit().putBoolean("OnboardShowed", true).commit();
        launch();
        assertTrue(fragment("home").isVisible());
        assertNull(fragment("onboard"));
    }
}
