/*
 * Receives a volume value and, by kind, either applies it to the game activity or saves it as the
 * volume preference, which SoundManager divides by 100 at play time.
 */
package ui;

import com.callevex.pandalink.GameActivity;

import java.util.function.IntConsumer;

// 볼륨 변경 콜백 — kind에 따라 볼륨 저장/실제 볼륨 적용
public final class VolumeConsumer implements IntConsumer {
    public final Object target;
    public final int kind;

    public VolumeConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(int value) {
        switch (kind) {
            case 0:
                ((GameActivity) target).applyVolume(value);
                return;
            default:
                ((SaveStore) target).prefs.edit().putInt("volume", value).apply();
                return;
        }
    }
}
