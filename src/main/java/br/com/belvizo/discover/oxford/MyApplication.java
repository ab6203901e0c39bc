/*
 * Warms up the app's singleton helpers when the process starts, keeps a static Context for code
 * that has none, and holds the user's data-policy consent. The consent is read from private
 * SharedPreferences in onCreate before activateCrashLytics first runs. Each later change made
 * through setIfAgreedWithDataPolicy is written back and applied to crash reporting again.
 * initUserManagers needs onCreate to have run first, because it reaches PlayerManager through
 * getContext().
 */
package br.com.belvizo.discover.oxford;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.belvizo.discover.oxford.helpers.AchievementManager;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.helpers.HelpManager;
import br.com.belvizo.discover.oxford.helpers.PlayerManager;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.helpers.RankingManager;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    /**
     * Set at the start of onCreate and shared statically, so code without its own Context can
     * reach an application-wide one; it is null until then.
     */
    private static Context mContext;
    private static SharedPreferences preferences;
    /**
     * Cached copy of the stored consent; getIfAgreedWithDataPolicy and activateCrashLytics read
     * this field, not the preferences.
     */
    private static boolean agreedWithDataPolicy;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any helper is created, so helpers built below that call getContext() get
        // a non-null value.
        mContext = this;
        TypefaceProvider.registerDefaultIconSets();

        HelpManager.getInstance(getApplicationContext());
        QuestionManager.getInstance(getApplicationContext());

        FirebaseApp.initializeApp(this);

        AudioHelper.getInstance(this);
        PlayerManager.getInstance(this);

        AchievementManager.getInstance();

        RankingManager.getInstance();

        // Preferences file named after the package in private mode, the same file MainActivity
        // uses for its flags; a missing key reads as false, so crash reporting starts disabled.
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        agreedWithDataPolicy = preferences.getBoolean("agreedWithDataPolicy", false);
        activateCrashLytics();
    }

    public static Context getContext() {
        return mContext;
    }

    public static void initUserManagers() {
        // For use after login: the player and achievement managers get their onLogin hook, while
        // the ranking manager is only made sure to exist.
        PlayerManager.getInstance(getContext()).onLogin();
        AchievementManager.getInstance().onLogin();
        RankingManager.getInstance();
    }

    public static void setIfAgreedWithDataPolicy(boolean agreedWithDataPolicy) {
        MyApplication.agreedWithDataPolicy = agreedWithDataPolicy;

        // commit() writes synchronously, so the choice is on disk before crash reporting is set up
        // again.
        preferences.edit().putBoolean("agreedWithDataPolicy", agreedWithDataPolicy).commit();
        activateCrashLytics();
    }

    public static boolean getIfAgreedWithDataPolicy() {
        return agreedWithDataPolicy;
    }

    /**
     * With consent, Fabric starts with a normal Crashlytics kit, but only if Fabric is not yet
     * initialized; without consent, it starts with a Crashlytics core built as disabled.
     */
    public static void activateCrashLytics() {
        if (agreedWithDataPolicy) {
            if (!Fabric.isInitialized()) {
                Fabric.with(MyApplication.getContext(), new Crashlytics());
            }
        } else {
            Fabric.with(MyApplication.getContext(), new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(true).build()).build());
        }
    }
}
