/*
 * Lazily created singleton for app sound: a SoundPool preloaded with short clips keyed by raw
 * resource id, plus a MediaPlayer for the looping navigation-menu music. Playback is gated by the
 * "playFx" and "playMusic" flags in the audios preference file, and both default to true. destroy
 * releases the pool and the player, but the singleton still holds them afterwards.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import br.com.belvizo.discover.R;

public class AudioHelper {

    /**
     * Built from the first context passed to getInstance; contexts passed in later calls are
     * ignored.
     */
    private static AudioHelper ourInstance;

    private SoundPool soundPool;

    private int currentSound;

    private MediaPlayer bgMusic;

    private SharedPreferences sharedPreferences;

    /**
     * Maps a raw resource id to the sample id that SoundPool.load returned, and playAudio and
     * playLoop look clips up by resource id. A resource not loaded here maps to 0.
     */
    private SparseIntArray audios;

    public static AudioHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new AudioHelper(context);
        }
        return ourInstance;
    }

    private AudioHelper(Context context) {
        sharedPreferences = context.getSharedPreferences("br.com.belvizo.discover.audios", Context.MODE_PRIVATE);

        // At most five clips can sound at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .build();

        bgMusic = MediaPlayer.create(context, R.raw.bg_navmenu);

        audios = new SparseIntArray();
        // SoundPool.load is asynchronous, so a clip played before its load completes does not
        // sound.
        audios.append(R.raw.achievement, soundPool.load(context, R.raw.achievement, 1));
        audios.append(R.raw.answer_right, soundPool.load(context, R.raw.answer_right, 1));
        audios.append(R.raw.answer_wrong, soundPool.load(context, R.raw.answer_wrong, 1));
        audios.append(R.raw.btn_back, soundPool.load(context, R.raw.btn_back, 1));
        audios.append(R.raw.btn_forward, soundPool.load(context, R.raw.btn_forward, 1));
        audios.append(R.raw.wheel_sound, soundPool.load(context, R.raw.wheel_sound, 1));
        audios.append(R.raw.question_intro, soundPool.load(context, R.raw.question_intro, 1));
        audios.append(R.raw.bg_navmenu_finale1, soundPool.load(context, R.raw.bg_navmenu_finale1, 1));
    }

    public void playAudio(int soundIn) {
        boolean playFX = sharedPreferences.getBoolean("playFx", true);

        if (playFX)
            soundPool.play(audios.get(soundIn), 1f, 1f, 1, 0, 1f);
    }

    public void playLoop(int soundIn) {

        boolean playMusic = sharedPreferences.getBoolean("playMusic", true);

        if (playMusic)
            currentSound = soundPool.play(audios.get(soundIn), 1f, 1f, 1, -1, 1f);
    }

    public void stopLoop() {
        soundPool.stop(currentSound);
    }

    public void playAudioBg() {
        boolean playMusic = sharedPreferences.getBoolean("playMusic", true);

        if (playMusic) {
            try {
                // The music restarts from the beginning on every call. Exceptions, for example
                // after release, are swallowed.
                bgMusic.seekTo(0);
                bgMusic.start();
                bgMusic.setLooping(true);
            } catch (Exception e) {

            }
        }
    }

    public void stopAudioBg() {
        try {
            bgMusic.pause();
        } catch (Exception e) {

        }
    }

    public void destroy() {
        soundPool.release();
        bgMusic.release();
    }

}
