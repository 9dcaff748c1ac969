/*
 * Builds a vertical column with an icon above a seek bar. The bar is scaled to the music stream's
 * maximum volume, and the current volume is read once, at construction. The seek bar reports to a
 * VoiceBarSeekListener that is given this bar. scheduleHide starts a three-second timer that runs
 * this object, and run either hides the bar or, while the user is dragging, waits another three
 * seconds.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.norsavio.client.R;

/**
 * The player's volume bar for the music stream: an icon over a seek bar, shown by the volume keys
 * and hidden again three seconds later.
 */
public class ListeningBookVoiceBar extends LinearLayout implements Runnable {
    /**
     * Cached music-stream volume. The icon follows this field, not the system value, so code that
     * changes the volume must update it and call updateVolumeIcon.
     */
    int currentVolume;
    int maxVolume;
    SeekBar volumeSeekBar;
    AudioManager audioManager;
    /**
     * True while the user drags the bar; it is then not hidden.
     */
    boolean isTracking;
    private final ImageView volumeIcon;

    public ListeningBookVoiceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeIcon = new ImageView(context);
        addView(volumeIcon);
        volumeSeekBar = new SeekBar(context);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new VoiceBarSeekListener(this));
        // A height of 0 with weight 1 gives the seek bar the column's remaining height below the
        // icon.
        addView(volumeSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        updateVolumeIcon();
    }

    public void updateVolumeIcon() {
        volumeIcon.setImageResource(currentVolume == 0 ? R.drawable.reader_volume_off : R.drawable.reader_volume_on);
    }

    public void hide() {
        removeCallbacks(this);
        setVisibility(View.GONE);
    }

    public void scheduleHide() {
        // Removing before posting keeps a single pending hide, so each new call restarts the full
        // three seconds.
        removeCallbacks(this);
        postDelayed(this, 3000L);
    }

    @Override
    public void run() {
        if (isTracking) {
            scheduleHide();
        } else {
            hide();
        }
    }
}
