/*
 * Builds three CustomWheelView instances, one per difficulty, and keeps them in static fields so
 * that other screens can reuse them, then starts MainActivity. The wheels are created with the
 * application context rather than with this activity. hasStarted is set before startActivity, so
 * the onResume that follows onCreate finishes this activity right away.
 */
package br.com.belvizo.discover.oxford.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.belvizo.discover.oxford.MyApplication;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.views.CustomWheelView;

public class SplashActivity extends AppCompatActivity {

    /**
     * Shared static wheels; checkAndReloadMissingWhell rebuilds any of them that is null.
     */
    public static CustomWheelView wheelEasy, wheelModerate, wheelChallenging;
    private static boolean hasStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wheelEasy = new CustomWheelView(MyApplication.getContext(), QuestionManager.GAME_LEVEL_EASY);
        // Resource id 0 removes any background drawable from the wheel.
        wheelEasy.setBackgroundResource(0);

        wheelModerate = new CustomWheelView(MyApplication.getContext(), QuestionManager.GAME_LEVEL_MODERATE);
        wheelModerate.setBackgroundResource(0);

        wheelChallenging = new CustomWheelView(MyApplication.getContext(), QuestionManager.GAME_LEVEL_CHALLENGING);
        wheelChallenging.setBackgroundResource(0);

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        hasStarted = true;
        SplashActivity.this.startActivity(intent);

    }

    /**
     * Recreates only the wheels that are null, each the same way as in onCreate, for cases where
     * the statics are empty because the process started without this activity.
     */
    public static void checkAndReloadMissingWhell() {
        if (wheelEasy == null) {
            wheelEasy = new CustomWheelView(MyApplication.getContext(), QuestionManager.GAME_LEVEL_EASY);
            wheelEasy.setBackgroundResource(0);
        }
        if (wheelModerate == null) {

            wheelModerate = new CustomWheelView(MyApplication.getContext(), QuestionManager.GAME_LEVEL_MODERATE);
            wheelModerate.setBackgroundResource(0);
        }
        if (wheelChallenging == null) {
            wheelChallenging = new CustomWheelView(MyApplication.getContext(), QuestionManager.GAME_LEVEL_CHALLENGING);
            wheelChallenging.setBackgroundResource(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // hasStarted is static and set in onCreate, so this is already true on the first resume
        // and the activity closes itself after MainActivity has been launched.
        if (hasStarted) {
            finish();
        }
    }
}
