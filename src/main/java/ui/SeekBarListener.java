package ui;

import android.widget.SeekBar;

import com.callevex.pandalink.SettingsActivity;

import java.util.function.IntConsumer;

/** 설정의 음량 막대: 값이 바뀔 때마다 저장하고, 손을 떼면 바뀐 음량으로 확인음을 낸다. */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsActivity activity;
    public final IntConsumer consumer;

    public SeekBarListener(SettingsActivity activity, IntConsumer consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) consumer.accept(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        SoundManager.getInstance(activity).play(20);
    }
}
