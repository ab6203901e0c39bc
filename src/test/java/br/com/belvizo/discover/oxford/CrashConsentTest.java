package br.com.belvizo.discover.oxford;

import br.com.belvizo.discover.R;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CrashConsentTest extends AppTestBase {

    private static boolean reportingDisabled() {
        return Fabric.getKit(Crashlytics.class).isDisabled();
    }

    @Test
    public void crashReportingFollowsTheDataPolicyChoice() {
        OptionsTest.musicOff(this);
        prefs().edit().putBoolean("OnboardShowed", true).commit();
        launch();
        // No agreement is stored yet, so reporting starts disabled.
        assertTrue(reportingDisabled());

        click(R.id.hm_btn_options);
        assertFalse(find(R.id.op_data_switch).isSelected());
        click(R.id.op_data);
        assertTrue(find(R.id.op_data_switch).isSelected());
        assertTrue(prefs().getBoolean("agreedWithDataPolicy", false));
        // Crash reporting is set up once per process: the agreement counts from the next start.
        assertTrue(reportingDisabled());
        // The next process: the application sets up again and reads the stored choice.
        Fabric.reset();
        ((MyApplication) app).onCreate();
        assertFalse(reportingDisabled());

        // Withdrawing the agreement takes effect at once, without a new start.
        click(R.id.op_data);
        assertFalse(find(R.id.op_data_switch).isSelected());
        assertFalse(prefs().getBoolean("agreedWithDataPolicy", true));
        assertTrue(reportingDisabled());
    }
}
