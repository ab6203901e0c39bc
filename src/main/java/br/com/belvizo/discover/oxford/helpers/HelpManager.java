/*
 * Loads help entries from the help.json asset once and hands them out paired with a randomly
 * chosen character drawable that depends on the level. A lazily created single instance holds the
 * parsed Help objects plus three drawable pools, filled from the resource names listed in the
 * fields. getHelp finds the first entry of the requested HelpType and sets a fresh random image on
 * it before returning it, so callers share the same Help objects.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import br.com.belvizo.discover.oxford.models.Help;
import br.com.belvizo.discover.oxford.models.HelpType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpManager {

    /**
     * Created by the first getInstance call, using that call's Context; later contexts are
     * ignored.
     */
    private static HelpManager instance;
    /**
     * Parsed from help.json in file order; each Help starts with a null image until getHelp
     * assigns one.
     */
    private ArrayList<Help> helps;
    private Random random = new Random();

    /**
     * Filled in setupHelp in the same order as the name list below; getHelpDrawable picks from it
     * at random.
     */
    private ArrayList<Drawable> range1to2Drawables = new ArrayList<>();
    private ArrayList<String> range1to2Characters = new ArrayList<>(Arrays.asList(
            "ga_help_lv1_2_blue",
            "ga_help_lv1_2_orange",
            "ga_help_lv1_2_red",
            "ga_help_lv1_2_yellow"
    ));
    private ArrayList<Drawable> range3to4Drawables = new ArrayList<>();
    private ArrayList<String> range3to4Characters = new ArrayList<>(Arrays.asList(
            "ga_help_lv3_4_blue",
            "ga_help_lv3_4_green",
            "ga_help_lv3_4_orange",
            "ga_help_lv3_4_purple"
    ));
    private ArrayList<Drawable> range5to6Drawables = new ArrayList<>();
    private ArrayList<String> range5to6Characters = new ArrayList<>(Arrays.asList(
            "ga_help_lv5_6_green",
            "ga_help_lv5_6_purple",
            "ga_help_lv5_6_red",
            "ga_help_lv5_6_yellow"
    ));


    /**
     * Any exception while loading is printed and swallowed, so construction always completes even
     * if the help list or pools were only partly filled.
     */
    private HelpManager(Context context) {
        try {
            setupHelp(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HelpManager getInstance(Context context){
        if(instance == null){
            instance = new HelpManager(context);
        }

        return instance;
    }

    /**
     * The drawable pools are filled before the JSON entries are parsed. An entry whose "helpType"
     * does not exactly match a HelpType constant name makes valueOf throw
     * IllegalArgumentException, which stops parsing at that entry.
     */
    private void setupHelp(Context context) throws IOException, JSONException {
        InputStream is = context.getAssets().open("help.json");
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String json = new String(buffer);

        JSONArray jsonArray = new JSONArray(json);
        helps = new ArrayList<>();

        for (String assetName : range1to2Characters) {
            // Resolves each name to a drawable resource id in this app's package at runtime.
            int resId = context.getResources().getIdentifier(assetName, "drawable", context.getPackageName());
            range1to2Drawables.add(context.getDrawable(resId));
        }
        for (String assetName : range3to4Characters) {
            int resId = context.getResources().getIdentifier(assetName, "drawable", context.getPackageName());
            range3to4Drawables.add(context.getDrawable(resId));
        }
        for (String assetName : range5to6Characters) {
            int resId = context.getResources().getIdentifier(assetName, "drawable", context.getPackageName());
            range5to6Drawables.add(context.getDrawable(resId));
        }

        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            HelpType type = HelpType.valueOf(jsonObject.getString("helpType"));
            String text = jsonObject.getString("text");
            Help help = new Help(type, null, text);
            helps.add(help);
        }
    }

    /**
     * Level 0 uses the first pool, level 1 the second, and any other value (2, 5, even -1) the
     * third; each call picks one of the pool's drawables at random.
     */
    public Drawable getHelpDrawable (int level){
        switch (level){
            case 0:
                return range1to2Drawables.get(random.nextInt(range1to2Drawables.size()));
            case 1:
                return range3to4Drawables.get(random.nextInt(range3to4Drawables.size()));
            default:
                return range5to6Drawables.get(random.nextInt(range5to6Drawables.size()));
        }
    }

    /**
     * The image is drawn before the search, so a random draw happens even when no entry matches
     * and null is returned. The matching Help is the shared instance from the list, and its image
     * is overwritten on every call.
     */
    public Help getHelp(HelpType type, int level){
        Drawable image = getHelpDrawable(level);
        for (Help help : helps) {
            if(help.getHelpType().equals(type)){
                help.setImage(image);
                return help;
            }
        }

        return null;
    }

}
