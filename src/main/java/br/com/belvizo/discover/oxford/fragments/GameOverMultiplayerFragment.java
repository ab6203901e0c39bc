/*
 * Shows the end-of-round screen for a multiplayer match and offers next round, home, share and
 * restart actions. onCreateView copies the match settings from the arguments into fields, picks
 * the layout variant by how many players are left, wires the buttons and opens the activity's
 * curtain. Next and restart both clear the whole back stack and start a SpinFragment with the
 * stored player count and level, and differ only in the round number they pass. Share captures the
 * fragment's view as an image, first asking for storage permission on API 23 and later, with
 * request code 4242 linking the request to onRequestPermissionsResult.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;

import java.util.UUID;

public class GameOverMultiplayerFragment extends Fragment {

    /**
     * The same key reads this screen's level and passes it on to SpinFragment.
     */
    public static final String GAME_LEVEL = "GAME_LEVEL";
    private int gamelevelForRestart;
    /**
     * Defaults to 1 when its argument is missing, but stays 0 when there are no arguments at all,
     * which also selects the one-player layout.
     */
    public int playersLeft;
    private int numPlayersForRestart;
    private int multiplayerRound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_game_over, null, false);


        // Each getInt falls back to its default when its key is missing, e.g. no roundMultiplayer
        // means round 1.
        if (getArguments() != null){
            playersLeft = getArguments().getInt("playersLeft", 1);
            numPlayersForRestart = getArguments().getInt("numPlayersForRestart", 2);
            gamelevelForRestart = getArguments().getInt(GAME_LEVEL, 1);
            multiplayerRound = getArguments().getInt("roundMultiplayer", 1);
        }

        // Two or more players left shows lastPlayersLayout; one or fewer shows onePlayerLayout.
        if (playersLeft > 1){
            view.findViewById(R.id.lastPlayersLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.onePlayerLayout).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.lastPlayersLayout).setVisibility(View.GONE);
            view.findViewById(R.id.onePlayerLayout).setVisibility(View.VISIBLE);
        }


        setClickListeners(view);

        ((MainActivity) getActivity()).openCurtain();

        return view;
    }

    public void setClickListeners(View view){
        view.findViewById(R.id.over_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_forward);

                SpinFragment spinFragment = new SpinFragment();

                Bundle args = new Bundle();
                args.putInt("num_players", numPlayersForRestart);
                args.putInt(GAME_LEVEL, gamelevelForRestart);
                // The pre-increment also advances the stored round, e.g. round 1 sends 2 and the
                // field becomes 2.
                args.putInt("roundMultiplayer", ++multiplayerRound);
                spinFragment.setArguments(args);

                // Pops every back stack entry before the replace, so the new SpinFragment becomes
                // the only entry, under the tag spin.
                getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.frag_container, spinFragment, "spin")
                        .addToBackStack("spin")
                        .commitAllowingStateLoss();
            }
        });

        view.findViewById(R.id.over_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_forward);


                final MainActivity activity = (MainActivity) getActivity();

                // The home screen is swapped in 1000 ms after the curtain starts closing, then the
                // curtain opens again; this replace is not added to the back stack.
                activity.closeCurtain();

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frag_container, new HomeStartFragment(), "home")
                                .commitAllowingStateLoss();

                        activity.setBackGroundAnimation(-1);
                        activity.openCurtain();

                    }
                }, 1000);



            }
        });

        view.findViewById(R.id.over_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_forward);


                // Below API 23 permissions are granted at install, so the image is shared at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        GameOverMultiplayerFragment.this.sendImage();
                    }else{
                        // The rationale toast only adds a message; the permission request is made
                        // either way.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            Toast.makeText(getActivity(), "App required access to gallery", Toast.LENGTH_SHORT).show();

                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4242);
                    }

                }else{
                    GameOverMultiplayerFragment.this.sendImage();
                }

            }
        });


        view.findViewById(R.id.over_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_forward);

                SpinFragment spinFragment = new SpinFragment();

                Bundle args = new Bundle();
                args.putInt("num_players", numPlayersForRestart);
                args.putInt(GAME_LEVEL, gamelevelForRestart);
                // Restart starts the same match over from its first round.
                args.putInt("roundMultiplayer", 1);
                spinFragment.setArguments(args);

                getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.frag_container, spinFragment, "spin")
                        .addToBackStack("spin")
                        .commitAllowingStateLoss();

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the 4242 request is handled; an empty result, as when the dialog is cancelled,
        // counts as denied.
        if (requestCode == 4242){

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                sendImage();
            else
                Toast.makeText(getActivity(), "Application requires access to gallery", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Captures this fragment's root view as a bitmap, stores it in the media store as a JPEG and
     * opens a share chooser.
     */
    private void sendImage() {

        View root = getView();
        // Enabling the drawing cache lets getDrawingCache return the view's current rendering,
        // which createBitmap then copies.
        root.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(root.getDrawingCache());

        // insertImage stores the bitmap and returns its content URI as a string, which is parsed
        // and attached as EXTRA_STREAM for the chooser.
        Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, UUID.randomUUID().toString() + ".png", "ranking"));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(shareIntent, "Share"));

    }

}
