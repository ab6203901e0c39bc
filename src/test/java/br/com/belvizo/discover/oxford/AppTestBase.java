/*
 * Resets the app's state before each test so that it starts as a fresh process would, and provides
 * the taps, waits and lookups the UI tests share. freshProcess clears static fields by reflection,
 * resets the Firebase and Fabric singletons, gives every media source a 1 s length and only then
 * obtains the lazily created application. The helpers drive the app from SplashActivity onward on
 * the paused main looper: launch sets activity and controller, which find, fragment, click and tap
 * depend on, and each tap or click advances the looper's clock by a fixed amount so that
 * animations can finish. stored reads the database synchronously by running the looper once.
 */
package br.com.belvizo.discover.oxford;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.activities.SplashActivity;
import br.com.belvizo.discover.oxford.fragments.GameFragment;
import br.com.belvizo.discover.oxford.fragments.MultiplayerGameFragment;
import br.com.belvizo.discover.oxford.helpers.AchievementManager;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.helpers.CustomLinkMovementMethod;
import br.com.belvizo.discover.oxford.helpers.FirebaseDatabaseManager;
import br.com.belvizo.discover.oxford.helpers.HelpManager;
import br.com.belvizo.discover.oxford.helpers.PlayerManager;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscriptionManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test as a fresh process would: the app's singletons and stand-ins emptied, the
 * host told how long media lasts, then MyApplication created.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    protected Context app;
    /**
     * Null until launch runs; find, fragment and click all need it.
     */
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{PlayerManager.class, AudioHelper.class, QuestionManager.class, HelpManager.class,
                ZUSubscriptionManager.class, FirebaseDatabaseManager.class, CustomLinkMovementMethod.class,
                SplashActivity.class, MainActivity.class, GameFragment.class, MultiplayerGameFragment.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static non-final fields are reset; constants keep their values.
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    Class<?> kind = field.getType();
                    // boolean gets false, int gets 0 and every other type gets null; a static
                    // field of another primitive type would make set throw
                    // IllegalArgumentException.
                    field.set(null, kind == boolean.class ? (Object) false : kind == int.class ? (Object) 0 : null);
                }
            }
        }
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        Fabric.reset();
        // Every media source reports a length of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // With lazy loading this call creates MyApplication, so every reset above happens before
        // its onCreate.
        app = RuntimeEnvironment.getApplication();
        // AchievementManager builds itself when its class loads, with the context of that time.
        Constructor<AchievementManager> constructor = AchievementManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = AchievementManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        // A new instance built through the private constructor, now that the application exists,
        // replaces the one made when the class loaded.
        instance.set(null, constructor.newInstance());
    }

    /** Launches SplashActivity and follows the intent it starts to MainActivity. */
    protected MainActivity launch() {
        // setup runs create, start and resume; the shadow records the intent the splash screen
        // starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the splash screen's intent, so it receives that intent's
        // extras.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        // Three seconds on the paused looper let startup delays and animations run.
        idle(3000);
        return activity;
    }

    protected static void idle(long millis) {
        // Advances the paused looper's clock, running every task that falls due within the given
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Screen changes get three seconds; tap below allows only 700 ms.
        idle(3000);
    }

    /** Taps a view and lets a short animation pass. */
    protected void tap(int id) {
        find(id).performClick();
        idle(700);
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    protected void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /** A first start: onboarding's first page, then the log-in or sign-up choice. */
    protected void toChoicePage() {
        launch();
        tap(R.id.on_bt);
        tap(R.id.on_login2);
    }

    /** From the choice page: the log-in page filled in, then log in. */
    protected void logIn(String email, String password) {
        tap(R.id.on_login_bt);
        type(R.id.loginUser, email);
        type(R.id.loginPassword, password);
        tap(R.id.on_login_btn);
    }

    /** From the choice page: the sign-up page filled in, the terms ticked, then sign up. */
    protected void signUp(String gamerName, String email, String password) {
        tap(R.id.on_sign_in_bt);
        type(R.id.signUpGamerName, gamerName);
        type(R.id.signUpEmail, email);
        type(R.id.signUpPassword, password);
        tap(R.id.checkboxAgreed);
        tap(R.id.on_sign_in_btn);
    }

    protected String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** A later start (onboarding seen): home, single player, the level's button; returns the wheel. */
    protected View toWheel(int levelButton) {
        // With this flag launch goes straight past onboarding to home.
        prefs().edit().putBoolean("OnboardShowed", true).commit();
        launch();
        click(R.id.start_single);
        click(levelButton);
        // The wheel is the container's first child.
        return ((FrameLayout) find(R.id.wheel_container)).getChildAt(0);
    }

    /** One finger moved slowly around the wheel's centre, from one angle (degrees, clockwise) to another. */
    protected static void drag(View wheel, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Steps of at most 10°: 0 to 10 is one step, 0 to 25 is ceil(2.5) = 3 steps.
        int steps = (int) Math.ceil(Math.abs(to - from) / 10f);
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, from);
        for (int i = 1; i <= steps; i++) {
            // Moves come 200 ms apart, each at an angle linearly between the two ends.
            touch(wheel, t, t + i * 200, MotionEvent.ACTION_MOVE, from + (to - from) * i / steps);
        }
        // The finger lifts 500 ms after the last move, exactly at the target angle.
        touch(wheel, t, t + steps * 200 + 500, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View wheel, long down, long at, int action, float degrees) {
        double a = Math.toRadians(degrees);
        // Points lie on a circle of a third of the height around the centre; 0° is to the right
        // and 90° below, since screen y grows downward, which makes the angles clockwise.
        float r = wheel.getHeight() / 3f;
        MotionEvent event = MotionEvent.obtain(down, at, action, wheel.getWidth() / 2f + r * (float) Math.cos(a),
                wheel.getHeight() / 2f + r * (float) Math.sin(a), 0);
        wheel.dispatchTouchEvent(event);
        // Recycled once dispatched, since obtain takes the event from a shared pool.
        event.recycle();
    }

    protected <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The value stored at a path of the database stand-in, read as the app reads it. */
    protected static Object stored(String path) {
        // A one-slot array lets the anonymous listener write a result this method can return.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Running the looper delivers the queued callback before the value is read; an absent path
        // or a callback that never ran yields null.
        idle(0);
        return value[0];
    }

    protected SharedPreferences prefs() {
        // The preferences file named after the package, in private mode.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }
}
