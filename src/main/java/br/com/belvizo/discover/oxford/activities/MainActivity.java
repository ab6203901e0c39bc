/*
 * Single activity that hosts the game's screens as fragments tagged "home", "onboard", "single",
 * "multi", "spin" and "achievement", plus the shared overlays around them: the curtain, the
 * question counter, the multiplayer tutorial pager and the animated background. Most screen
 * changes follow the same order: closeCurtain, then a delayed Handler post that swaps the fragment
 * in frag_container, then openCurtain. The back key and the close button both go through
 * backButtonPressed, which picks the screen to handle by checking fragment tags in a fixed order.
 * On create it binds the in-app billing service, and each time that connects, restore reads the
 * database before it checks subscriptions. The public static fields hold state that the back logic
 * and the tutorial depend on.
 */
package br.com.belvizo.discover.oxford.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.MyApplication;
import br.com.belvizo.discover.oxford.fragments.AchievementFragment;
import br.com.belvizo.discover.oxford.fragments.GameFragment;
import br.com.belvizo.discover.oxford.fragments.HomeStartFragment;
import br.com.belvizo.discover.oxford.fragments.MultiplayerGameFragment;
import br.com.belvizo.discover.oxford.fragments.MultiplayerTutorialPage;
import br.com.belvizo.discover.oxford.fragments.OnboardFragment;
import br.com.belvizo.discover.oxford.fragments.SpinFragment;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.helpers.FirebaseDatabaseManager;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscriptionManager;
import br.com.belvizo.discover.oxford.models.Achievement;

import com.airbnb.lottie.LottieAnimationView;
import com.android.vending.billing.IInAppBillingService;

public class MainActivity extends AppCompatActivity {

    /**
     * Number of achievement popups on the back stack. openAchievementFragment increments it and
     * each back press that pops one decrements it; a waiting single game goes on only once it
     * drops below 1.
     */
    public static int qtdAchievementsOpen;
    /**
     * When true, closing the tutorial starts the multiplayer game in the spin fragment instead of
     * reopening the curtain.
     */
    public static boolean startGameAfterTutorial;

    public View leftCurtain;
    public View rightCurtain;
    public View curtainContainer;
    public View questionIndicatorLayout;
    public TextView txtQuestionIndex;

    public LottieAnimationView bgAnimationView;

    /**
     * Billing interface; null until the connection below reports connected and null again after a
     * disconnect, so restore and onDestroy check it first.
     */
    public IInAppBillingService mService;

    /**
     * Passed to bindService in onCreate; its callbacks keep mService in step with the binding.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // Restore runs on every connection, so subscriptions are checked again each time the
            // binding comes up.
            restore();
        }
    };

    /**
     * Does nothing without a bound service. Otherwise it hands a Runnable to
     * FirebaseDatabaseManager.readFromDb. That Runnable validates the stored subscriptions first
     * and, only if the user is still not subscribed, restores purchases through the billing
     * service. Both outcomes of the restore are ignored.
     */
    public void restore() {

        if (mService != null) {
            Runnable successAction = new Runnable() {
                @Override
                public void run() {
                    ZUSubscriptionManager.getInstance().validateSubscriptions();

                    if (!ZUSubscriptionManager.getInstance().isSubscribed()) {
                        ZUSubscriptionManager.getInstance().restorePurchases(mService, new ZUSubscriptionManager.OnRestorePurchasesListener() {
                            @Override
                            public void onSuccess() {
                                //Do nothing
                            }

                            @Override
                            public void onFail() {
                                //Do nothing
                            }
                        });
                    }
                }
            };

            FirebaseDatabaseManager.getInstance().readFromDb(successAction);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The billing action is bound to the store package explicitly; setPackage makes the intent
        // explicit, which bindService requires on Android 5.0 and later.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        leftCurtain = findViewById(R.id.left_curtain);
        rightCurtain = findViewById(R.id.right_curtain);
        curtainContainer = findViewById(R.id.curtain_container);
        questionIndicatorLayout = findViewById(R.id.questionIndicatorLayout);
        txtQuestionIndex = findViewById(R.id.questionNumber);

        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // On first launch onboarding is added to achievementContainer and no home is created; once
        // the flag is stored, home goes straight into frag_container.
        final boolean showedOnboard = preferences.getBoolean("OnboardShowed", false);
        if (!showedOnboard) {
            // commitAllowingStateLoss lets this and the later transactions run even after the
            // state has been saved, for example when a delayed post fires while the activity is in
            // the background.
            getSupportFragmentManager().beginTransaction().add(R.id.achievementContainer, new OnboardFragment(), "onboard").commitAllowingStateLoss();

        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new HomeStartFragment(), "home").commitAllowingStateLoss();
        }
        // Applied here and again in onResume, because the system can clear the flags while the
        // activity is away.
        enableImmersiveMode(this.getWindow().getDecorView());

        bgAnimationView = findViewById(R.id.lottieBg);
        // The background animation plays at half speed.
        bgAnimationView.setSpeed(0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();

        enableImmersiveMode(this.getWindow().getDecorView());
        // Background music starts again only outside a single or multiplayer game; onPause always
        // stops it.
        if (getSupportFragmentManager().findFragmentByTag("single") != null || getSupportFragmentManager().findFragmentByTag("multi") != null) {
            //It is in some game mode, so do not re-start audio
        } else {
            AudioHelper.getInstance(this).playAudioBg();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AudioHelper.getInstance(this).stopAudioBg();
    }

    @Override
    public void onDestroy() {
        if (mService != null) {
            unbindService(mServiceConn);
        }

        // AudioHelper is released before super.onDestroy, after the billing service is unbound.
        AudioHelper.getInstance(this).destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backButtonPressed();
    }

    public void onClickClose(View v) {
        AudioHelper.getInstance(this).playAudio(R.raw.btn_back);
        backButtonPressed();
    }

    /**
     * The order of the checks sets priority: an open achievement popup first, then home, single
     * game, multiplayer game, spin and onboarding, and any other screen falls back to home behind
     * the curtain. Each check skips a fragment that is already being removed, so a screen on its
     * way out is not handled twice.
     */
    public void backButtonPressed() {
        //if the achievement fragm is open, need to close and open the other
        if (getSupportFragmentManager().findFragmentByTag("achievement") != null && !getSupportFragmentManager().findFragmentByTag("achievement").isRemoving()) {
            // Popping the back stack removes the achievement fragment that openAchievementFragment
            // added with addToBackStack.
            getSupportFragmentManager().popBackStack();
            qtdAchievementsOpen--;
            if (getSupportFragmentManager().findFragmentByTag("single") != null && !getSupportFragmentManager().findFragmentByTag("single").isRemoving()) {

                // When the last popup closes, a waiting single game either goes on through
                // continueAfterQuestionAnswered(100) or ends. To end it, the curtain starts
                // closing at 200 ms and the score is shown at 1200 ms, by which time the 600 ms
                // close has finished (200 + 600 = 800).
                if (GameFragment.waitingForAchievementsToContinue && qtdAchievementsOpen < 1) {
                    GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("single");
                    gameFragment.continueAfterQuestionAnswered(100);
                } else if (GameFragment.waitingForAchievementsToGameOver && qtdAchievementsOpen < 1) {
                    //close curtain
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeCurtain();

                        }
                    }, 200);
                    //show score after quest anim
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("single");
                            gameFragment.showScoreFragment();

                        }
                    }, 1200);

                }
            }
        } else if (getSupportFragmentManager().findFragmentByTag("home") != null && !getSupportFragmentManager().findFragmentByTag("home").isRemoving()) {
            // Home has nested layers, and back closes them one at a time: first the tutorial, then
            // the multiplayer panel, then the level menu. Closing the level menu also restores the
            // footer and start buttons and hides the back and tutorial buttons. The app exits only
            // when none of these layers is showing.
            View rootViewHome = getSupportFragmentManager().findFragmentByTag("home").getView();
            if (findViewById(R.id.tutorialLayout).getVisibility() == View.VISIBLE) {
                closeMultiplayerTutorial();
            } else if (rootViewHome.findViewById(br.com.belvizo.oxford.discover.R.id.ga_multiplayer_container).getVisibility() == View.VISIBLE) {
                rootViewHome.findViewById(br.com.belvizo.oxford.discover.R.id.ga_multiplayer_container).setVisibility(View.GONE);
            } else if (rootViewHome.findViewById(br.com.belvizo.oxford.discover.R.id.ga_level_menu).getVisibility() == View.VISIBLE) {
                rootViewHome.findViewById(br.com.belvizo.oxford.discover.R.id.ga_level_menu).setVisibility(View.GONE);
                rootViewHome.findViewById(br.com.belvizo.oxford.discover.R.id.ga_footer).setVisibility(View.VISIBLE);
                rootViewHome.findViewById(br.com.belvizo.oxford.discover.R.id.start_buttons).setVisibility(View.VISIBLE);
                findViewById(R.id.back_button).setVisibility(View.GONE);
                findViewById(br.com.belvizo.oxford.discover.R.id.btnTutorial).setVisibility(View.GONE);
            } else {
                finish();
            }
        } else if (getSupportFragmentManager().findFragmentByTag("single") != null && !getSupportFragmentManager().findFragmentByTag("single").isRemoving()) {
            // In a single game, back only pauses, and only while canPause allows it; otherwise the
            // press is ignored.
            if (GameFragment.canPause) {
                GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("single");
                gameFragment.onPauseGame();
            }

        } else if (getSupportFragmentManager().findFragmentByTag("multi") != null && !getSupportFragmentManager().findFragmentByTag("multi").isRemoving()) {
            // Back pauses the multiplayer game while its clock runs; otherwise the user is asked
            // whether to quit.
            if (MultiplayerGameFragment.canPause) {
                MultiplayerGameFragment multiFragment = (MultiplayerGameFragment) getSupportFragmentManager().findFragmentByTag("multi");
                multiFragment.onPauseGame();
            } else {
                // The quit dialog is shown when the multiplayer game cannot be paused. On "yes"
                // the curtain closes, and 1000 ms later, after the 600 ms close, the loop audio
                // stops, home replaces the game, the background is reset and the curtain opens.
                // "No" or cancelling leaves the game as it is.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.quit_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AudioHelper.getInstance(MyApplication.getContext()).playAudio(R.raw.btn_back);
                                closeCurtain();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AudioHelper.getInstance(MainActivity.this).stopLoop();
                                        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new HomeStartFragment(), "home").commitAllowingStateLoss();
                                        setBackGroundAnimation(-1);
                                        openCurtain();
                                    }
                                }, 1000);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setCancelable(true)
                        .show();
            }
        } else if (getSupportFragmentManager().findFragmentByTag("spin") != null && !getSupportFragmentManager().findFragmentByTag("spin").isRemoving()) {
            // The background is reset with -1 whether this back press closes the tutorial or
            // leaves the spin screen.
            setBackGroundAnimation(-1);
            if (findViewById(R.id.tutorialLayout).getVisibility() == View.VISIBLE) {
                closeMultiplayerTutorial();
            } else {
                findViewById(R.id.back_button).setVisibility(View.GONE);
                closeCurtain();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new HomeStartFragment(), "home").commitAllowingStateLoss();
                        openCurtain();
                    }
                }, 1000);
            }
        } else if (getSupportFragmentManager().findFragmentByTag("onboard") != null && !getSupportFragmentManager().findFragmentByTag("onboard").isRemoving()) {
            // Back during onboarding exits the app instead of going to home.
            finish();
        } else {

            // Fallback for every other screen: hide the back button, close the curtain, and after
            // 1000 ms put a new home in frag_container and open the curtain.
            findViewById(R.id.back_button).setVisibility(View.GONE);
            closeCurtain();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new HomeStartFragment(), "home").commitAllowingStateLoss();
                    openCurtain();
                }
            }, 1000);
        }
    }

    /**
     * Closes the curtain and, 2200 ms later, shows onboarding with arguments that send it to login
     * and mark it as opened from home. If home is present and not being removed, one transaction
     * removes it and puts onboarding into achievementContainer. Otherwise onboarding is added only
     * when none exists yet, so repeated calls do not stack copies. Either way the curtain opens
     * afterwards.
     */
    public void openOnboardFromHome() {

        closeCurtain();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OnboardFragment fragment = new OnboardFragment();
                Bundle args = new Bundle();
                args.putBoolean("goToLogin", true);
                args.putBoolean("isComingFromHome", true);
                fragment.setArguments(args);
                if (getSupportFragmentManager().findFragmentByTag("home") != null && !getSupportFragmentManager().findFragmentByTag("home").isRemoving()) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("home")).replace(R.id.achievementContainer, fragment, "onboard").commitAllowingStateLoss();
                } else {
                    if (getSupportFragmentManager().findFragmentByTag("onboard") == null) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.achievementContainer, fragment, "onboard");
                        // Home may be gone already; only a fragment that is there can be removed.
                        if (getSupportFragmentManager().findFragmentByTag("home") != null) transaction.remove(getSupportFragmentManager().findFragmentByTag("home"));
                        transaction.commitAllowingStateLoss();
                    }
                }

                openCurtain();
            }
        }, 2200);


    }


    /**
     * Moves both curtains fully off-screen, the left by minus its width and the right by plus its
     * width, shows the container, then slides each one back by its width over 600 ms until they
     * meet. For example, with 540 px curtains the left goes from -540 to 0 and the right from 540
     * to 0. setListener(null) clears the listener set by openCurtain, so its end callback cannot
     * hide the container when this close ends.
     */
    public void closeCurtain() {
        leftCurtain.setTranslationX(-leftCurtain.getWidth());
        rightCurtain.setTranslationX(rightCurtain.getWidth());

        curtainContainer.setAlpha(1.0f);

        leftCurtain.animate().xBy(leftCurtain.getWidth()).setListener(null).setDuration(600).setInterpolator(new AccelerateDecelerateInterpolator());
        rightCurtain.animate().xBy(-rightCurtain.getWidth()).setListener(null).setDuration(600).setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Slides each curtain outward by its own width over 700 ms from where it stands, without
     * resetting its translation first, so it expects the curtains to be closed. When the right
     * curtain's animation ends, the container becomes transparent and no longer covers the screen.
     */
    public void openCurtain() {

        curtainContainer.setAlpha(1.0f);

        leftCurtain.animate().xBy(-leftCurtain.getWidth()).setDuration(700).setListener(null).setInterpolator(new AccelerateDecelerateInterpolator());
        rightCurtain.animate().xBy(rightCurtain.getWidth()).setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (curtainContainer != null) {
                    curtainContainer.setAlpha(0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Shows the position over the total, so 3 and 10 give "3/10". It fades in after an 800 ms
     * delay and hides itself 1200 ms after the fade-in ends.
     */
    public void showQuestionIndicator(int questionPosition, int qtSize) {
        String curQuestion = questionPosition + "/" + qtSize;
        txtQuestionIndex.setText(curQuestion);
        questionIndicatorLayout.animate().setStartDelay(800).alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                questionIndicatorLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideQuestionIndicator();
                    }
                }, 1200);
            }
        });
    }

    public void hideQuestionIndicator() {
        // The start delay is reset to 0 because the animator keeps the 800 ms set by
        // showQuestionIndicator, and the listener is cleared so this fade-out does not schedule
        // another hide.
        questionIndicatorLayout.animate().setStartDelay(0).alpha(0f).setListener(null);
    }

    /**
     * Builds the tutorial pager again on every call, with one page for each entry of PAGES, and
     * keeps up to two pages on each side of the current one alive. The page dots are found by
     * their resource names "indicator_1", "indicator_2" and so on, so the layout needs one dot per
     * page. Opening the tutorial also stores the flag that checkIfIsFirstTime reads.
     */
    public void openMultiplayerTutorial() {
        ViewPager tutorialVP = findViewById(R.id.tutorialViewPager);
        tutorialVP.setOffscreenPageLimit(2);
        tutorialVP.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MultiplayerTutorialPage.Companion.newInstance(position);
            }

            @Override
            public int getCount() {
                return MultiplayerTutorialPage.Companion.getPAGES().size();
            }
        });
        tutorialVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < MultiplayerTutorialPage.Companion.getPAGES().size(); i++) {
                    // Only the dot whose index matches the selected page is marked selected; all
                    // the others are cleared.
                    findViewById(getResources().getIdentifier("indicator_" + (i + 1), "id", getPackageName())).setSelected(position == i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selects the first dot by hand, because onPageSelected does not fire for the first page
        // shown.
        for (int i = 0; i < MultiplayerTutorialPage.Companion.getPAGES().size(); i++) {
            findViewById(getResources().getIdentifier("indicator_" + (i + 1), "id", getPackageName())).setSelected(i == 0);
        }

        findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("multiplayerTutorialViewed", true);
        // apply() writes asynchronously; the flag is already visible to later reads in this
        // process.
        editor.apply();
    }

    public void closeMultiplayerTutorial() {
        findViewById(R.id.tutorialLayout).setVisibility(View.GONE);
        findViewById(R.id.tutorialViewPager).invalidate();

        // When the tutorial was opened just before a multiplayer game, closing it starts that game
        // in the spin fragment if spin is present. Otherwise the curtain opens after 600 ms.
        if (startGameAfterTutorial) {
            if (getSupportFragmentManager().findFragmentByTag("spin") != null && !getSupportFragmentManager().findFragmentByTag("spin").isRemoving()) {
                ((SpinFragment) getSupportFragmentManager().findFragmentByTag("spin")).startMultiplayerGame();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCurtain();
                }
            }, 600);
        }
    }

    /**
     * Returns true until openMultiplayerTutorial has stored the flag;
     * resetMultiplayerTutorialPreferences removes the flag so the tutorial counts as unseen again.
     */
    public boolean checkIfIsFirstTime() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return !prefs.getBoolean("multiplayerTutorialViewed", false);
    }

    public void resetMultiplayerTutorialPreferences() {
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("multiplayerTutorialViewed").apply();
    }

    /**
     * Applies the full-screen flags, then applies them again whenever the system reports that the
     * fullscreen flag was cleared, for example after the user swipes the bars in.
     */
    public void enableImmersiveMode(final View decorView) {
        decorView.setSystemUiVisibility(getImmersiveUiFlags());
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(getImmersiveUiFlags());
                }
            }
        });
    }

    /**
     * Sticky immersive mode: hides the status and navigation bars and lays content out behind them
     * with stable insets, so swiped-in bars only overlay the content and hide again by themselves.
     */
    public int getImmersiveUiFlags() {
        return android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Puts the achievement into achievementContainer on the back stack, with fade animations both
     * in and out, then opens the curtain and counts the popup so backButtonPressed knows when the
     * last one has closed.
     */
    public void openAchievementFragment(Achievement achievementAcquired) {

        AchievementFragment achievementFragment = new AchievementFragment();

        Bundle args = new Bundle();
        args.putSerializable("achievement", achievementAcquired);
        achievementFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().addToBackStack("achievement").setCustomAnimations(R.anim.fade_up, R.anim.fade_close, R.anim.fade_up, R.anim.fade_close).replace(R.id.achievementContainer, achievementFragment, "achievement").commitAllowingStateLoss();
        openCurtain();
        qtdAchievementsOpen++;
    }

    /**
     * Maps a level to a Lottie raw resource and a background color; any value other than the three
     * level constants gets the default animation and color. The view's color is set before the
     * animation is loaded and played.
     */
    public void setBackGroundAnimation(int lvNumber) {
        int animationRes;
        int colorBG;
        switch (lvNumber) {
            case QuestionManager.GAME_LEVEL_EASY:
                animationRes = R.raw.bg_lv1_2;
                colorBG = Color.parseColor("#EC6354");
                break;
            case QuestionManager.GAME_LEVEL_MODERATE:
                animationRes = R.raw.bg_lv3_4;
                colorBG = Color.parseColor("#F28E00");
                break;
            case QuestionManager.GAME_LEVEL_CHALLENGING:
                animationRes = R.raw.bg_lv5_6;
                colorBG = Color.parseColor("#943999");
                break;
            default:
                animationRes = R.raw.bg;
                colorBG = Color.parseColor("#00b0b1");
                break;
        }

        bgAnimationView.setBackgroundColor(colorBG);
        bgAnimationView.setAnimation(animationRes);
        bgAnimationView.playAnimation();
    }
}
