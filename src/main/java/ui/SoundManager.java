/*
 * Loads the game's sound effects once into a SoundPool and plays them by numeric code, honoring
 * the saved sound switch and volume. The constructor maps each code from DirectionMode.values(21)
 * to a raw resource and stores the pool id at that code's DirectionMode.ordinal slot.
 * playWithVolume looks up the same slot, so loading and playing agree on the index. getInstance
 * keeps one shared instance built from the application context.
 */
package ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import app.tasks.DirectionMode;

import kr.mxs.pandalink.R;

// 싱글톤
public final class SoundManager {
    public static SoundManager instance;
    public final SaveStore prefs;
    public final SoundPool soundPool;
    public final int[] soundIds;

    public SoundManager(Context context) {
        prefs = new SaveStore(context);  // 사운드 설정 확인용
        // Holds one pool id per code; the array is sized from the same list the load loop walks.
        soundIds = new int[DirectionMode.values(21).length];

        // At most eight sounds play at once, tagged as game sonification audio.
        SoundPool.Builder builder = new SoundPool.Builder().setMaxStreams(8);
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = builder.setAudioAttributes(attrs).build();

        for (int k : DirectionMode.values(21)) {
            int slot = DirectionMode.ordinal(k);
            int res;
            switch (k) {
                case 1:
                    res = R.raw.sfx_select;
                    break;
                case 2:
                    res = R.raw.sfx_deselect;
                    break;
                case 3:
                    res = R.raw.sfx_fail;
                    break;
                case 4:
                    res = R.raw.sfx_sealed;
                    break;
                case 5:
                    res = R.raw.sfx_match;
                    break;
                case 6:
                    res = R.raw.sfx_long;
                    break;
                case 7:
                    res = R.raw.sfx_unlock;
                    break;
                case 8:
                    res = R.raw.sfx_reveal;
                    break;
                case 9:
                    res = R.raw.sfx_slide;
                    break;
                case 10:
                    res = R.raw.sfx_hint;
                    break;
                case 11:
                    res = R.raw.sfx_shuffle;
                    break;
                case 12:
                    res = R.raw.sfx_undo;
                    break;
                case 13:
                    res = R.raw.sfx_fever;
                    break;
                case 14:
                    res = R.raw.sfx_special;
                    break;
                case 15:
                    res = R.raw.sfx_coin;
                    break;
                case 16:
                    res = R.raw.sfx_star;
                    break;
                case 17:
                    res = R.raw.sfx_win;
                    break;
                case 18:
                    res = R.raw.sfx_lose;
                    break;
                case 19:
                    res = R.raw.sfx_levelup;
                    break;
                case 20:
                    res = R.raw.sfx_tap;
                    break;
                case 21:
                    res = R.raw.sfx_nextboard;
                    break;
                default:
                    // A code without a resource ends construction with the NullPointerException
                    // raised by throw null.
                    throw null;
            }
            // load() is asynchronous, so a play right after construction may be silent until
            // loading finishes.
            soundIds[slot] = soundPool.load(context, res, 1);
        }
    }

    public static synchronized SoundManager getInstance(Context context) {
        // Holding the application context keeps the singleton from retaining an activity. The
        // synchronized method stops two callers from building two instances.
        if (instance == null) instance = new SoundManager(context.getApplicationContext());
        return instance;
    }

    public void play(int code) {
        playWithVolume(code, 1f);
    }

    // 사운드 설정과 볼륨을 반영해 재생. multiplier는 재생 속도 배율
    public void playWithVolume(int code, float multiplier) {
        // Returns before any lookup when sound is off (the default is on), so with sound off even
        // an unknown code returns quietly.
        if (!prefs.prefs.getBoolean("sound", true)) return;
        // Volume is stored as a percent with a default of 80; for example, code 20 plays at 0.5 ×
        // 0.8 = 0.4.
        float base = prefs.prefs.getInt("volume", 80) / 100f;
        float vol;
        switch (code) {
            case 1:
                vol = 0.8f;
                break;
            case 2:
                vol = 0.7f;
                break;
            case 3:
                vol = 0.75f;
                break;
            case 4:
                vol = 0.7f;
                break;
            case 5:
                vol = 1.0f;
                break;
            case 6:
                vol = 0.8f;
                break;
            case 7:
                vol = 0.8f;
                break;
            case 8:
                vol = 0.7f;
                break;
            case 9:
                vol = 0.6f;
                break;   // 미끌 연출은 낮게
            case 10:
                vol = 0.7f;
                break;
            case 11:
                vol = 0.8f;
                break;
            case 12:
                vol = 0.7f;
                break;
            case 13:
                vol = 0.8f;
                break;
            case 14:
                vol = 0.8f;
                break;
            case 15:
                vol = 0.7f;
                break;
            case 16:
                vol = 0.8f;
                break;
            case 17:
                vol = 0.8f;
                break;
            case 18:
                vol = 0.7f;
                break;
            case 19:
                vol = 0.8f;
                break;
            case 20:
                vol = 0.5f;
                break;  // 버튼 클릭은 조용하게
            case 21:
                vol = 0.8f;
                break;
            default:
                throw null;   // 알 수 없는 코드
        }
        vol *= base;
        int id = soundIds[DirectionMode.ordinal(code)];
        // Plays at the same volume on both channels, with priority 1 and no loop.
        soundPool.play(id, vol, vol, 1, 0, multiplier);
    }
}
