/*
 * Shows one achievement as a card the user can dismiss. onCreate takes the Achievement from the
 * arguments. onCreateView binds the views and, when an achievement was given, fills them through
 * setupViews. Tapping either the background or the button closes the card through the hosting
 * MainActivity's backButtonPressed.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.MyApplication;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.models.Achievement;

public class AchievementFragment extends Fragment {

    private View bg;
    private TextView txtTitle;
    private TextView txtMessage;
    private TextView txtButtom;
    private ImageView badgeImage;
    /**
     * Null when the fragment was created without arguments, in which case the views keep their
     * layout defaults.
     */
    private Achievement achievement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null){
            achievement = (Achievement) args.getSerializable("achievement");
        }else{
            achievement = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_achievement, container, false);
        bg = layout.findViewById(R.id.bg);
        txtTitle = layout.findViewById(R.id.txtTitle);
        txtMessage = layout.findViewById(R.id.txtMessage);
        // The button view is stored as txtButtom, and setupViews sets its label for the locked or
        // unlocked case.
        txtButtom = layout.findViewById(R.id.btn);
        badgeImage = layout.findViewById(R.id.badgeImage);
        if (achievement != null){
            setupViews();
        }

        bg.setOnClickListener(closeAchievement());
        txtButtom.setOnClickListener(closeAchievement());
        return layout;
    }

    public void setupViews(){
        // The badge name becomes a drawable name by swapping each "op_" for "ga_", and
        // getIdentifier returns 0 when no drawable has that name.
        String imageStr = achievement.getBadge().replace("op_", "ga_");
        badgeImage.setImageResource(getResources().getIdentifier(imageStr,"drawable", MyApplication.getContext().getPackageName()));
        if (achievement.isUnlocked()){
            // The "%i" placeholder is filled with the achievement's parameter, so "Answer %i
            // questions" with parameter 10 reads "Answer 10 questions". Locked achievements get
            // the same substitution in their locked description.
            txtMessage.setText(achievement.getDescription().replace("%i",String.valueOf(achievement.getParameter())));
            txtTitle.setText(R.string.achievements_reached_tittle);
            txtButtom.setText(R.string.achievements_reached_btn);
        }else{
            txtMessage.setText(achievement.getDescription_locked().replace("%i",String.valueOf(achievement.getParameter())));
            txtTitle.setText(R.string.achievements_locked_tittle);
            txtButtom.setText(R.string.achievements_locked_btn);
        }
    }

    public View.OnClickListener closeAchievement(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The back sound plays only when the clicked view is a TextView, such as the
                    // button. Any failure is caught and printed, including a host that is not a
                    // MainActivity.
                    if (v instanceof TextView) {
                        AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_back);
                    }
                    ((MainActivity) getActivity()).backButtonPressed();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }
}
