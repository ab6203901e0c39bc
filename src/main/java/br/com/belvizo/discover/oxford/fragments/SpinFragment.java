/*
 * Shows a topic wheel for one game level and launches a game with the topic the wheel stops on.
 * The topic list is loaded in onViewCreated and reordered so a slice index maps straight to a
 * topic. In onResume a wheel instance held statically by SplashActivity is attached and given a
 * touch handler. Dragging rotates it step by step, and a fling runs timed spins. Both paths turn
 * the wheel's rotation into a slice index, then update the panel title, the start/unlock buttons
 * and chosenTopic. The start button then opens a single or multiplayer game fragment, and the
 * unlock button opens the shop.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.activities.SplashActivity;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.helpers.PlayerManager;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscriptionManager;
import br.com.belvizo.discover.oxford.models.Topic;
import br.com.belvizo.discover.oxford.views.CustomWheelView;

import java.util.ArrayList;

public class SpinFragment extends Fragment
{
    /**
     * Keys read from this fragment's arguments in onCreateView; GAME_LEVEL and ROUND_MULTIPLAYER
     * are also reused as keys in the bundles handed to the game fragments.
     */
    public static final String GAME_LEVEL      = "GAME_LEVEL";
    public static final String NUMBER_OF_PLAYERS = "num_players";
    public static final String ROUND = "round";
    public static final String ROUND_MULTIPLAYER = "roundMultiplayer";

    /**
     * Fling limits checked by GestureListener: distance in pixels along one axis, and
     * GestureDetector velocity in pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Ordered by orderArrayToMatchWheel so that position i holds the topic painted on slice i; the
     * rotation-to-index math indexes it directly.
     */
    private ArrayList<Topic> topics;
    /**
     * Stays null until a drag step or a finished spin selects a slice, and both buttons ignore
     * clicks while it is null.
     */
    private Topic            chosenTopic;

    private int  gamelevel;
    private int  numPlayers;
    private TextView startButton;
    private TextView unlockButton;

    /**
     * Number of fling spins whose wheel timer has not finished; it rises in spinTheWheel and falls
     * in onFinish. Start is refused while it is above zero, and only the last spin to finish
     * selects the topic.
     */
    private int activeTimers;

    private TextView            painel;

    private CustomWheelView wheel;
    /**
     * Degrees per slice. With 36 there are 10 slices, matching the 10 easy and moderate titles;
     * with 40 there are 9, matching the 9 challenging titles.
     */
    private float wheelPieceAngle;
    private int multiplayerRound;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle bundle)
    {
        // Inflated without a parent, so the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_spin, null, false);

        getActivity().findViewById(R.id.back_button).setVisibility(View.VISIBLE);
        // Missing arguments fall back to level 0, one player and multiplayer round 1.
        gamelevel = getArguments().getInt(GAME_LEVEL, 0);
        numPlayers = getArguments().getInt(NUMBER_OF_PLAYERS, 1);
        ((MainActivity)getActivity()).setBackGroundAnimation(gamelevel);
        multiplayerRound = getArguments().getInt(ROUND_MULTIPLAYER,1);

        startButton = view.findViewById(R.id.spin_button);
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Blocks starting before any slice is chosen or while a fling is still spinning.
                if (chosenTopic != null && activeTimers == 0)
                {
                    AudioHelper.getInstance(getActivity()).playAudio(R.raw.bg_navmenu_finale1);
                    ((MainActivity) getActivity()).closeCurtain();

                    // The 600 ms delay gives closeCurtain time before the fragment is replaced.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(numPlayers > 1)
                            {
                                // On a first multiplayer game the tutorial opens 500 ms later
                                // instead of the game, and the static startGameAfterTutorial flag
                                // is raised; startMultiplayerGame lowers it again.
                                if(((MainActivity)getActivity()).checkIfIsFirstTime())
                                {
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ((MainActivity)getActivity()).openMultiplayerTutorial();
                                            AudioHelper.getInstance(getActivity()).stopAudioBg();
                                        }
                                    }, 500);
                                    MainActivity.startGameAfterTutorial = true;
                                } else
                                    startMultiplayerGame();
                            }
                            else
                            {
                                // Single player bundle uses the literal keys "topic" and
                                // "numPlayers" plus GAME_LEVEL, the same keys startMultiplayerGame
                                // uses.
                                Bundle bun = new Bundle();
                                bun.putSerializable("topic", chosenTopic);
                                bun.putSerializable("numPlayers", numPlayers);
                                bun.putSerializable(GAME_LEVEL, gamelevel);
                                Fragment frag = new GameFragment();
                                frag.setArguments(bun);
                                // commitAllowingStateLoss is used because this runs from a delayed
                                // callback, when the activity state may already be saved and a
                                // plain commit would throw IllegalStateException.
                                getActivity().getSupportFragmentManager().beginTransaction().replace
                                        (R.id.frag_container, frag, "single").commitAllowingStateLoss();
                            }
                        }
                    }, 600);
                }
            }
        });
        unlockButton = view.findViewById(R.id.unlock_button);
        unlockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only reachable once a locked slice has been selected, since checkIsUnlocked
                // shows this button only then.
                if(chosenTopic != null)
                {
                    AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_forward);
                    ((MainActivity) getActivity()).closeCurtain();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The shop is put on the back stack so Back returns to this wheel; 100
                            // ms later the back button is shown and the curtain reopened over the
                            // shop.
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("shop")
                                    .replace(R.id.frag_container,new ShopFragment(), "shop").commitAllowingStateLoss();
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    getActivity().findViewById(R.id.back_button).setVisibility(View.VISIBLE);
                                    ((MainActivity) getActivity()).openCurtain();
                                }
                            }, 100);
                        }
                    }, 1000);
                }
            }
        });

        final TextView levelCounter = view.findViewById(R.id.level_counter);
        // Sets the slice angle for the level; moderate and any unrecognised level share the 36
        // degree default.
        switch (gamelevel)
        {
            case QuestionManager.GAME_LEVEL_EASY:
                wheelPieceAngle = 36f;
                levelCounter.setText(getContext().getResources().getString(R.string.easy));
                break;
            case QuestionManager.GAME_LEVEL_CHALLENGING:
                wheelPieceAngle = 40f;
                levelCounter.setText(getContext().getResources().getString(R.string.challenging));
                break;
            case QuestionManager.GAME_LEVEL_MODERATE:
            default:
                wheelPieceAngle = 36f;
                levelCounter.setText(getContext().getResources().getString(R.string.moderate));
        }
        painel = view.findViewById(R.id.painel);
        final TextView roundCounter = view.findViewById(R.id.round_counter);

        // Multiplayer shows "New Game" and the tutorial button; single player shows the current
        // round taken from PlayerManager.
        if( numPlayers > 1)
        {
            roundCounter.setText("New Game");
            view.findViewById(br.com.belvizo.oxford.discover.R.id.btnTutorial).setVisibility(View.VISIBLE);
        }
        else {
            roundCounter.setText("ROUND " + PlayerManager.getInstance(getActivity()).getCurrentRound());
        }
        // The listener is attached in both modes, but the button is only made visible for more
        // than one player.
        view.findViewById(br.com.belvizo.oxford.discover.R.id.btnTutorial).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_forward);
                ((MainActivity)getActivity()).closeCurtain();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((MainActivity)getActivity()).openMultiplayerTutorial();
                    }
                }, 600);
            }
        });
        return view;
    }

    /**
     * Builds the same bundle as the single player path plus multiplayerRound and swaps in the
     * multiplayer game. chosenTopic is passed as it stands, even if still null.
     */
    public void startMultiplayerGame()
    {
        MainActivity.startGameAfterTutorial = false;
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic", chosenTopic);
        bundle.putSerializable("numPlayers", numPlayers);
        bundle.putSerializable(GAME_LEVEL, gamelevel);
        bundle.putSerializable(ROUND_MULTIPLAYER, multiplayerRound);
        final Fragment frag = new MultiplayerGameFragment();
        frag.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace
                (R.id.frag_container, frag, "multi").commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so gamelevel already holds the value from the arguments.
        topics = QuestionManager.getInstance(getActivity()).getTopicsWithGameLevel(gamelevel);
        orderArrayToMatchWheel();
    }

    public void orderArrayToMatchWheel()
    {
        // Reorders topics into the clockwise order of the titles painted on the wheel, so a slice
        // index picks the matching topic. Titles must match exactly; a title with no matching
        // topic is skipped, which shifts every later index.
        // An unknown level keeps this empty list, which leaves the topic list empty.
        String[] wheelTitles = new String[0];
        switch(gamelevel)
        {
            case QuestionManager.GAME_LEVEL_EASY:
                wheelTitles = new String[]
                        {
                                "Art", "Our Planet", "Our Neighborhood", "Math", "Science", "Needs And Wants", "Music", "History", "Animals And Plants", "Family And Friends"
                        };
                break;
            case QuestionManager.GAME_LEVEL_MODERATE:
                wheelTitles =  new String[]
                        {
                                "Machines And Technology", "History", "Our Planet", "Science", "Music And Poetry", "Art", "Space", "Our Neighborhood", "Living Things", "Culture"
                        };
                break;
            case QuestionManager.GAME_LEVEL_CHALLENGING:
                wheelTitles = new String[]
                        {
                                "Stories", "Animals", "Art And Music", "Culture", "Our Planet", "Language And Communication", "Technology", "Architecture", "Behavior And Emotions"
                        };
                break;
        }
        // For each title the first topic with that exact title is taken, so duplicate titles in
        // the loaded list contribute only one entry.
        final ArrayList orderedTopics = new ArrayList();
        for (int i = 0; i < wheelTitles.length; i++)
        {
            for(Topic topic : topics)
            {
                if(topic.getTitle().equals(wheelTitles[i]))
                {
                    orderedTopics.add(topic);
                    break;
                }
            }
        }
        // Replaces the contents of the list object returned by QuestionManager in place rather
        // than assigning a new list.
        topics.clear();
        topics.addAll(orderedTopics);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Posted to the view's queue, so the wheel is attached and wired up after onResume has
        // returned.
        getView().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Called before reading the static wheel fields below.
                SplashActivity.checkAndReloadMissingWhell();
                switch(gamelevel)
                {
                    case QuestionManager.GAME_LEVEL_EASY:
                        wheel = SplashActivity.wheelEasy;
                        break;
                    case QuestionManager.GAME_LEVEL_MODERATE:
                        wheel = SplashActivity.wheelModerate;
                        break;
                    case QuestionManager.GAME_LEVEL_CHALLENGING:
                        wheel = SplashActivity.wheelChallenging;
                        break;
                    default:
                        wheel = SplashActivity.wheelModerate;
                }
                ((FrameLayout) getView().findViewById(R.id.wheel_container)).addView(wheel);

                GestureDetector gdt = new GestureDetector(getContext(), new GestureListener());
                wheel.setOnTouchListener(new View.OnTouchListener()
                {
                    float x0 = 0f, y0 = 0f;
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Every event is fed to the gesture detector first; when it reports a
                        // handled fling, the drag logic is skipped for that event.
                        boolean handledByGesture = gdt.onTouchEvent(event);
                        switch(event.getAction())
                        {
                            // The down position becomes the anchor for measuring the first drag
                            // angle.
                            case MotionEvent.ACTION_DOWN :
                                x0 = event.getX();
                                y0 = event.getY();
                                break;
                            default:
                                if(handledByGesture)
                                    break;
                                // Angle swept from the anchor to the pointer, measured around the
                                // point taken as the wheel's centre.
                                float degree = angleBetweenTwoPointsWithFixedPoint(x0, y0, event.getX(), event.getY(), wheel.getX() + wheel.getWidth()/2, wheel.getY() + wheel.getHeight()/2);
                                // Moves under 0.05 degrees are ignored, and the anchor does not
                                // advance, so slow motion builds up until it passes the threshold.
                                if(degree < -0.05f || degree > 0.05f)
                                {
                                    x0 = event.getX();
                                    y0 = event.getY();

                                    wheel.dragWheel(degree);
                                    // Map the wheel rotation to the index of the piece under the pointer
                                    int selected_degrees;
                                    // With 36 degree slices and degrees 100: mod is 100, (int)377
                                    // - 100 = 277, and 277/36 gives index 7. With degrees 10,
                                    // which is not above 18: |10-18| = 8, giving index 0. With
                                    // degrees -50: |-68| = 68, giving index 1.
                                    if(wheel.degrees > wheelPieceAngle/2)
                                    {
                                        int mod = ((int) wheel.degrees) % 360;
                                        selected_degrees = ((int) (wheelPieceAngle/2+359f)-mod) % 360;
                                    }
                                    else
                                    {
                                        selected_degrees = ((int) Math.abs(wheel.degrees-wheelPieceAngle/2)) % 360;
                                    }
                                    int index = (int) (selected_degrees/wheelPieceAngle);
                                    String oldtitle = painel.getText().toString();
                                    // This happens when fewer topics matched than the wheel has
                                    // slices; the event is consumed without changing the panel.
                                    if(index >= topics.size())
                                    {
                                        return true;
                                    }
                                    painel.setText(topics.get(index).getTitle());
                                    checkIsUnlocked(index);
                                    // The tick sound plays only when the title changes and the
                                    // panel no longer shows the initial spin-to-start prompt.
                                    if( !(oldtitle.equals(painel.getText())) && !(oldtitle.equals(getString(R.string.spintostart))))
                                        AudioHelper.getInstance(getActivity()).playAudio(R.raw.wheel_sound);

                                    chosenTopic = topics.get(index);
                                }
                                break;
                        }
                        return true;
                    }
                });
                // Posted so the hint animation starts after the wheel has been attached and laid
                // out.
                wheel.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animateHand(0);
                    }
                });
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ((FrameLayout) getView().findViewById(R.id.wheel_container)).removeView(wheel);
        getActivity().findViewById(R.id.back_button).setVisibility(View.GONE);
    }

    public void spinTheWheel(final float signal, final float velocityX)
    {
        // Duration scales with fling speed: the dimension resolves to pixels, so 3000 px/s over a
        // 10 px value gives 300 ms.
        final long duration = (long) (Math.abs(velocityX) / getResources().getDimension(R.dimen.wheel_spin_durantion));
        // Counted before the timers start; only timerWheel's onFinish decrements it, so
        // timerPainel does not take part.
        activeTimers++;

        CountDownTimer timerWheel = new CountDownTimer(duration, 2)
        {
            float lastDegrees = 0;
            @Override
            public void onTick(final long millis)
            {
                // Remaining fraction of the spin, truncated to hundredths and raised to 2.4 to
                // ease out. At 500 ms left of 1000 the result is 0.5^2.4, about 0.19. The
                // direction flag and this scale are passed to rodaARoda on every tick.
                float scale = ((long)(100*millis / duration))/100f;
                scale = (float) Math.pow(scale,2.4);
                wheel.rodaARoda(signal < 0, scale);
                // Plays a tick each time the rotation has moved a full slice since the last tick,
                // offset by half a slice.
                if(Math.abs(wheel.degrees - wheelPieceAngle/2 - lastDegrees) >= wheelPieceAngle)
                {
                    AudioHelper.getInstance(getActivity()).playAudio(R.raw.wheel_sound);
                    lastDegrees = wheel.degrees;
                }
            }

            @Override
            public void onFinish()
            {
                activeTimers--;
                // When flings overlap, earlier finishes only decrement the counter; the last one
                // picks the slice using the same index math as the drag handler.
                if(activeTimers == 0)
                {
                    int selected_degrees;
                    if(wheel.degrees > wheelPieceAngle/2)
                    {
                        int mod = ((int) wheel.degrees) % 360;
                        selected_degrees = ((int) (wheelPieceAngle/2+359f)-mod) % 360;
                    }
                    else
                    {
                        selected_degrees = ((int) Math.abs(wheel.degrees-wheelPieceAngle/2)) % 360;
                    }
                    int index = (int) (selected_degrees/wheelPieceAngle);

                    if(index >= topics.size())
                    {
                        return;
                    }
                    painel.setText(topics.get(index).getTitle());
                    checkIsUnlocked(index);
                    chosenTopic = topics.get(index);
                }
            }
        };
        // Refreshes the panel and buttons every 48 ms during the spin but leaves chosenTopic alone
        // until timerWheel finishes.
        CountDownTimer timerPainel = new CountDownTimer(duration, 48)
        {
            @Override
            public void onTick(final long millis)
            {
                int selected_degrees = 0;
                if(wheel.degrees > wheelPieceAngle/2)
                {
                    int mod = ((int) wheel.degrees) % 360;
                    selected_degrees = ((int) (wheelPieceAngle/2+359f)-mod) % 360;
                }
                else
                {
                    selected_degrees = ((int) Math.abs(wheel.degrees-wheelPieceAngle/2)) % 360;
                }
                int index = (int) (selected_degrees/wheelPieceAngle);
                if(index >= topics.size())
                {
                    return;
                }
                painel.setText(topics.get(index).getTitle());
                checkIsUnlocked(index);
            }
            @Override
            public void onFinish()
            {

            }
        };
        timerWheel.start();
        timerPainel.start();
    }

    /**
     * Difference of the two atan2 angles in degrees, not normalised. A drag crossing the negative
     * x axis from the centre can jump by nearly 360: 179 minus -179 gives 358.
     */
    public float angleBetweenTwoPointsWithFixedPoint (final double point1X, final double point1Y,
                                                      final double point2X, final double point2Y,
                                                      final double fixedX, final double fixedY)
    {
        final double angle1 = Math.atan2(point1Y - fixedY, point1X - fixedX);
        final double angle2 = Math.atan2(point2Y - fixedY, point2X - fixedX);

        return (float) (Math.toDegrees(angle1) - Math.toDegrees(angle2));
    }
    /**
     * Fades the hint hand to 0.2 alpha and slides it two widths right over 1100 ms after a 400 ms
     * delay, then hides it and resets its position. Any exception, such as getView being null once
     * the view is gone, is swallowed and the hint is skipped.
     */
    private void animateHand(int state)
    {
        try{
            final View hand = getView().findViewById(R.id.spin_hand);
            final ViewPropertyAnimator anim = hand.animate().alpha(0.2f).translationX(2 * hand.getWidth()).setDuration(1100).setStartDelay(400);
            anim.withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    hand.setAlpha(0f);
                    hand.setTranslationX(0f);
                }
            });
        }catch (Exception ignore){}
    }

    /**
     * Horizontal swipes are tested before vertical ones. For horizontal swipes the sign is start x
     * minus end x, so a leftward fling passes a positive signal. For vertical swipes the sign
     * flips with the half of the wheel the fling began on: upward on the left half and downward on
     * the right half give a negative signal. Vertical flings use velocityY for the duration.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
        {
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
                spinTheWheel(e1.getX() -e2.getX(), velocityX);
                return true;
            }
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
                spinTheWheel(e1.getX() -e2.getX(), velocityX);
                return true;
            }
            else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
            {
                if(e1.getX() < wheel.getX() + wheel.getWidth()/2)
                    spinTheWheel(e2.getY() -e1.getY(), velocityY);
                else
                    spinTheWheel(e1.getY() -e2.getY(), velocityY);
                return true;
            }
            else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
            {
                if(e1.getX() < wheel.getX() + wheel.getWidth()/2)
                    spinTheWheel(e2.getY() -e1.getY(), velocityY);
                else
                    spinTheWheel(e1.getY() -e2.getY(), velocityY);
                return true;
            }
            // Returning false leaves the event to the drag code in the touch listener.
            return false;
        }
    }

    public void checkIsUnlocked(int index)
    {
        // Without a subscription only the first three topics can be played
        if(!ZUSubscriptionManager.getInstance().isSubscribed())
        {
            // Index 3 is the fourth slice in wheel order. This runs after every drag step, panel
            // tick and finished spin, so the buttons always follow the title in the panel.
            if(index >= 3)
            {
                startButton.setVisibility(View.INVISIBLE);
                unlockButton.setVisibility(View.VISIBLE);
            }
            else
            {
                startButton.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // Subscribers get the start button for every slice.
            startButton.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.INVISIBLE);
        }
    }
}
