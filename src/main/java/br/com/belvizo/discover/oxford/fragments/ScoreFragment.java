/*
 * Builds the end-of-round screen from the fragment's arguments: the round score, level, right
 * answers and time left, the best score for that level, and that level's ranking list with the
 * current player's row. The views are filled in onCreateView. onViewCreated then counts the score
 * up from zero. When the count ends, a one-second delay leads to scrollToEnd, which calls
 * setupPlayerLevel; half a second later that animates the level progress bar and a weighted
 * spacer. Button listeners move to the spin or home screen, share a screenshot, or swap between
 * the score panel and the ranking panel.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.helpers.PlayerManager;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;
import br.com.belvizo.discover.oxford.helpers.RankingManager;
import br.com.belvizo.discover.oxford.helpers.RankingManager.RankItem;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.UUID;

public class ScoreFragment extends Fragment {

    /**
     * Argument keys shared with the screen that opens this fragment. GAME_LEVEL is also passed on
     * to SpinFragment so the next round keeps the same level.
     */
    public static final String GAME_LEVEL = "GAME_LEVEL";
    public static final String GAME_SCORE = "GAME_SCORE";

    /**
     * header switches between "RANKING" and "GAME OVER" as the two panels are toggled. The three
     * *InRanking views form the player's own row under the ranking list.
     */
    private TextView header, score, highscore, nameInRanking, positionInRanking, scoreInRanking, txtRightAnswers, txtTimeLeft;

    private RecyclerView rankingRecycler;

    private int thisGameLevel;
    /**
     * Stored as a long but filled from an int argument. It is narrowed back to int only for the
     * count-up animation.
     */
    private long thisScore;
    private int rightAnswers;
    /**
     * Only the whole seconds are shown, so 7.9 is displayed as "7".
     */
    private float timeLeft;

    public ScoreFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_score, null, false);

        thisScore = getArguments().getInt(GAME_SCORE, 0);
        thisGameLevel = getArguments().getInt(GAME_LEVEL, 0);
        thisScore = getArguments().getInt(GAME_SCORE, 0);
        rightAnswers = getArguments().getInt("RIGHTANSWERS", 0);
        timeLeft = getArguments().getFloat("TIMELEFT", 0);


        header = layout.findViewById(R.id.header);
        setClickListeners(layout);

        score = layout.findViewById(R.id.round_score);

        highscore = layout.findViewById(R.id.highscore);
        // Needs thisScore, which is set above, because the shown high score is the larger of this
        // round and the stored best.
        highscore.setText(getHighscore(thisGameLevel));

        txtRightAnswers = layout.findViewById(R.id.rightAnswers);
        txtRightAnswers.setText(String.valueOf(rightAnswers));

        txtTimeLeft = layout.findViewById(R.id.timeLeft);
        txtTimeLeft.setText(String.valueOf((int) timeLeft));

        rankingRecycler = layout.findViewById(R.id.ranking_recycler);
        nameInRanking = layout.findViewById(R.id.nameInRanking);

        nameInRanking = layout.findViewById(R.id.nameInRanking);
        scoreInRanking = layout.findViewById(R.id.scoreInRanking);
        positionInRanking = layout.findViewById(R.id.positionInRanking);

        // Runs after the three ranking-row views are looked up, because setUpRanking writes
        // default text into all of them.
        setUpRanking(thisGameLevel);

        ((MainActivity)getActivity()).openCurtain();
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The count-up starts here rather than in onCreateView so the view tree exists when the
        // later scroll calls getView().
        animateScoreText(score, (int)thisScore);
    }

    /**
     * Animates the integer from 0 to value over 2000 ms and writes each frame's value into
     * textView. When the animation ends, it waits another 1000 ms and then calls scrollToEnd,
     * which is the only way the player-level section gets filled.
     */
    public void animateScoreText(final TextView textView, int value) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToEnd();
                    }
                }, 1000);
            }
        });
        animator.start();
    }

    public void scrollToEnd(){
        try {
            // Scrolling to the measured height moves the score panel to its bottom, where the
            // level section is laid out.
            NestedScrollView scrollView = getView().findViewById(R.id.your_score);
            scrollView.smoothScrollTo(0, scrollView.getMeasuredHeight());
            // Any exception here, such as a null getView() when the fragment's view is gone before
            // the delayed call runs, is printed and swallowed. The level section then stays unset.
            setupPlayerLevel(getView());

        }catch(Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Without a signed-in user, the level block is hidden and nothing else runs. Otherwise it
     * reads the PlayerManager bundle keys currentLevel, nextLevel, roundsForNextLevel and value,
     * using 0 for any key that is missing.
     */
    public void setupPlayerLevel(final View view) {

        if (FirebaseAuth.getInstance().getCurrentUser() == null)
        {
            view.findViewById(R.id.levelLayout).setVisibility(View.GONE);
            return;
        }
        // setup player level information
        view.findViewById(R.id.levelLayout).setVisibility(View.VISIBLE);
        final Bundle bundle = PlayerManager.getInstance(getContext()).getPlayerLevelInformation();

        ((TextView) view.findViewById(R.id.currentLevel)).setText(String.valueOf(bundle.getInt("currentLevel", 0)));
        ((TextView) view.findViewById(R.id.nextLevel)).setText(String.valueOf(bundle.getInt("nextLevel", 0)));

        ((LinearLayout.LayoutParams) view.findViewById(R.id.progressWeight).getLayoutParams()).weight = 0;
        // Any count greater than 1 uses the plural string. A count of 1 or 0 uses the singular
        // string.
        if(bundle.getInt("roundsForNextLevel", 0)>1)
        ((TextView) view.findViewById(R.id.numberToNextlevel))
                .setText(String.format(getString(R.string.roundsToNextLevel), String.valueOf(bundle.getInt("roundsForNextLevel", 0))));
        else
            ((TextView) view.findViewById(R.id.numberToNextlevel))
                    .setText(String.format(getString(R.string.roundsToNextLevel_one), String.valueOf(bundle.getInt("roundsForNextLevel", 0))));

        // The 500 ms delay and the animations both start from zero, because the spacer weight was
        // just set to 0 above and the progress bar animates from 0.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ObjectAnimator sets the "progress" property by name, which reaches the view's
                // setProgress. The double is truncated, so a value of 42.7 animates the bar to 42.
                ObjectAnimator animation = ObjectAnimator.ofInt(view.findViewById(R.id.levelProgress), "progress", 0, (int) bundle.getDouble("value", 0));
                animation.setDuration(1080);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.start();

                View progressWeightView = view.findViewById(R.id.progressWeight);
                ViewWeightAnimationWrapper wrapper = new ViewWeightAnimationWrapper(progressWeightView);
                // Animates the spacer's layout weight from its current weight (0, as reset above)
                // to the untruncated value, for example 42.7, through the wrapper's getWeight and
                // setWeight.
                ObjectAnimator animationAll = ObjectAnimator.ofFloat(wrapper, "weight", wrapper.getWeight(), (float) bundle.getDouble("value", 0));
                animationAll.setDuration(1200);
                animationAll.setInterpolator(new AccelerateDecelerateInterpolator());
                animationAll.start();

            }
        }, 500);

    }


    /**
     * Wires the five buttons. Next and home change the fragment in the container. Share goes
     * through the storage-permission check. sc_ranking and sc_score are a pair of toggles where
     * each one hides itself and shows the other.
     */
    private void setClickListeners(View layout) {
        layout.findViewById(R.id.over_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinFragment spinFragment = new SpinFragment();

                Bundle bundle = new Bundle();
                bundle.putInt(GAME_LEVEL, thisGameLevel);
                spinFragment.setArguments(bundle);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The removal is committed as its own transaction before the replace. The replace
                // is then added to the back stack under "spin", with fade animations for both
                // entering and popping.
                fragmentManager.beginTransaction().remove(ScoreFragment.this).commit(); // remove this score screen
                fragmentManager.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.frag_container, spinFragment, "spin")
                        .addToBackStack("spin")
                        .commitAllowingStateLoss();
            }
        });

        layout.findViewById(R.id.over_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The activity is captured before the delay so the delayed runnable does not need
                // to call getActivity() again.
                final MainActivity activity = ((MainActivity)getActivity());
                activity.closeCurtain();
                // Waits one second after closing the curtain. It then swaps in the home fragment
                // without adding it to the back stack, resets the background animation with -1,
                // and reopens the curtain.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.frag_container, new HomeStartFragment(), "home")
                                .commitAllowingStateLoss();
                        activity.setBackGroundAnimation(-1);
                        activity.openCurtain();
                    }
                }, 1000);

            }
        });

        layout.findViewById(R.id.over_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission checks apply only from API 23. Below that, the share goes
                // straight to sendImage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getActivity(), "App required access to gallery", Toast.LENGTH_SHORT).show();
                        }
                        // Request code 4242 must match the check in onRequestPermissionsResult,
                        // which calls sendImage if the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4242);
                    } else {
                        sendImage();
                    }
                } else {
                    sendImage();
                }

            }
        });

        layout.findViewById(R.id.sc_ranking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The global ranking panel is shown only to a signed-in user. Anyone else gets a
                // dialog whose positive button opens the onboarding flow through MainActivity.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {


                    view.setVisibility(View.GONE);
                    // Shows the sc_score toggle in place of sc_ranking and swaps the score panel
                    // for the ranking panel. The sc_score listener below undoes exactly these
                    // steps.
                    getView().findViewById(R.id.sc_score).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.your_score).setVisibility(View.GONE);
                    getView().findViewById(R.id.global_ranking).setVisibility(View.VISIBLE);

                    header.setText("RANKING");
                } else {

                    new AlertDialog.Builder(getActivity())
                            .setMessage(getContext().getResources().getString(R.string.info_message))
                            .setNeutralButton(getContext().getResources().getString(android.R.string.ok), null)
                            .setPositiveButton(R.string.info_message_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) getActivity()).openOnboardFromHome();
                                }
                            }).show();

                }

            }
        });

        layout.findViewById(R.id.sc_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                getView().findViewById(R.id.sc_ranking).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.global_ranking).setVisibility(View.GONE);
                getView().findViewById(R.id.your_score).setVisibility(View.VISIBLE);

                header.setText("GAME OVER");
            }
        });

    }

    /**
     * Returns the larger of this round's score and the stored best score for the level, as text.
     * For example, a stored 300 and a round of 450 give "450". A tie returns the stored value. An
     * unknown level returns the round score.
     */
    private String getHighscore(int gameLevel) {
        switch (gameLevel) {
            case QuestionManager.GAME_LEVEL_EASY: {
                if (thisScore > PlayerManager.getInstance(getContext()).getScore().get("easy"))
                    return String.valueOf(thisScore);
                else
                    return String.valueOf(PlayerManager.getInstance(getContext()).getScore().get("easy"));
            }
            case QuestionManager.GAME_LEVEL_MODERATE: {
                if (thisScore > PlayerManager.getInstance(getContext()).getScore().get("moderate"))
                    return String.valueOf(thisScore);
                else
                    return String.valueOf(PlayerManager.getInstance(getContext()).getScore().get("moderate"));
            }
            case QuestionManager.GAME_LEVEL_CHALLENGING: {
                if (thisScore > PlayerManager.getInstance(getContext()).getScore().get("challenging"))
                    return String.valueOf(thisScore);
                else
                    return String.valueOf(PlayerManager.getInstance(getContext()).getScore().get("challenging"));
            }
            default:
                return String.valueOf(thisScore);
        }

    }


    /**
     * Picks the ranking list for the level, falling back to the easy list for any other value. It
     * first fills the player's row with "-" and the round score, then overwrites that row if the
     * signed-in player's id appears in the list.
     */
    private void setUpRanking(int gameLevel) {
        ArrayList<RankItem> ranking;
        switch (gameLevel) {
            case QuestionManager.GAME_LEVEL_EASY: {
                ranking = RankingManager.getInstance().getRankingEasy();

                break;
            }
            case QuestionManager.GAME_LEVEL_MODERATE: {
                ranking = RankingManager.getInstance().getRankingModerate();

                break;
            }
            case QuestionManager.GAME_LEVEL_CHALLENGING: {
                ranking = RankingManager.getInstance().getRankingChallenging();

                break;
            }
            default: {
                ranking = RankingManager.getInstance().getRankingEasy();
            }

        }

        // defaults shown when the player is not in the ranking
        positionInRanking.setText("-");
        scoreInRanking.setText(String.valueOf(thisScore));

        // With no signed-in user the id is null, so the loop below changes nothing and the
        // defaults stay.
        String playerId = FirebaseAuth.getInstance().getUid();
        for (RankItem item : ranking) {

            // check for current user information
            if (playerId != null) {
                if (item.getPlayerId().equals(playerId)) {
                    // The position comes from indexOf, which finds the first equal item. An item
                    // at index 2 gives 3 and then "3rd". If the id matches several items, the last
                    // match's text remains.
                    positionInRanking.setText(String.valueOf(ranking.indexOf(item) + 1 + getOrdinalFor(ranking.indexOf(item) + 1)));
                    nameInRanking.setText("You");
                    // A player found in the ranking is shown with the best score for the level,
                    // not just this round's score.
                    scoreInRanking.setText(getHighscore(thisGameLevel));
                }
            }

        }

        rankingRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        rankingRecycler.setAdapter(new RankingAdapter(getContext(), this, ranking));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4242) {
            // An empty results array, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                sendImage();
            else {
                Toast.makeText(getActivity(), "Application requires access to gallery", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Captures the fragment's current view from its drawing cache and copies it into a new bitmap.
     * The bitmap is saved to the gallery under a random name so repeated shares do not collide. It
     * is then offered to a share chooser as the JPEG the gallery stores.
     */
    private void sendImage() {
        View v = getView();
        // The drawing cache has to be enabled before getDrawingCache can return the rendered view.
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        // insertImage returns the stored image's content URI as a string, which is parsed below
        // and attached as the share stream.
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, UUID.randomUUID().toString() + ".png", "ranking");
        Uri myUri = Uri.parse(path);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Returns only the English suffix, and callers put the number in front of it. A tens digit of
     * 1 always gives "th": for 112, 12 - 2 = 10, so the result is "th". Otherwise the last digit
     * decides: for 22, 22 - 2 = 20, which is not 10, and the digit 2 gives "nd". For 101, 1 - 1 =
     * 0, which is not 10, and the digit 1 gives "st".
     */
    public static String getOrdinalFor(int value) {
        int hundredRemainder = value % 100;
        int tenRemainder = value % 10;
        // 11, 12 and 13 (and 111, 112, ...) always take "th"
        if (hundredRemainder - tenRemainder == 10) {
            return "th";
        }
        switch (tenRemainder) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Binds each RankItem to an itemlist_ranking row. The row's place is taken from the adapter
     * position, so the list order is the displayed rank.
     */
    class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {
        ArrayList<RankItem> list;
        Context context;
        ScoreFragment fragment;

        public RankingAdapter(Context context, ScoreFragment fragment, ArrayList<RankItem> list) {
            this.context = context;
            this.fragment = fragment;
            this.list = list;
        }


        @Override
        public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemlist_ranking, parent, false);
            return new RankingViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(RankingViewHolder holder, int position) {
            // Position 0 is shown as "1st", and position 10 as "11th".
            holder.position.setText(String.valueOf(position + 1 + getOrdinalFor(position + 1)));
            holder.userName.setText(list.get(position).getGamername());
            holder.score.setText(String.valueOf(list.get(position).getScore()));

        }

        @Override
        public int getItemCount() {
            // The count follows the list passed in, so an empty ranking shows no rows.
            return list.size();
        }


        /**
         * Holds the three text views of a row, looked up once so that binding does not search the
         * layout again.
         */
        class RankingViewHolder extends RecyclerView.ViewHolder {


            TextView position, userName, score;


            public RankingViewHolder(View item) {
                super(item);
                position = item.findViewById(R.id.txtPosition);
                userName = item.findViewById(R.id.txtName);
                score = item.findViewById(R.id.txtScore);
            }


        }


    }

    /**
     * Exposes a view's LinearLayout weight as a float property named "weight", so ObjectAnimator
     * can drive it through setWeight and getWeight.
     */
    public class ViewWeightAnimationWrapper {

        private View view;

        public void setWeight(float weight) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
            // Changing the layout params alone does not re-measure anything. Requesting layout on
            // the parent makes the LinearLayout redistribute space by the new weight on each
            // animation frame.
            view.getParent().requestLayout();
        }

        public float getWeight() {
            return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
        }

        public ViewWeightAnimationWrapper(View view) {
            // Rejecting any other layout params here means the casts in getWeight and setWeight
            // always succeed for a wrapper that was built.
            if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                throw new IllegalArgumentException("The view should have LinearLayout as parent");
            }
            this.view = view;
        }
    }
}
