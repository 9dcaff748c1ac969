/*
 * Only onStopTrackingTouch acts, so dragging moves the thumb without seeking until the user lets
 * go.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

/**
 * Moves playback to where the user lets go of the progress bar, on its 0-1000 scale.
 */
class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ListeningBookActivity activity;

    ProgressSeekBarListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!activity.isOnline && activity.playerService != null) {
            // Scales the 0-1000 progress by the file's length: at 250 in a 200000 ms file it seeks
            // to 50000 ms.
            activity.playerService.seek(activity.playerService.getDuration() * seekBar.getProgress() / 1000L);
            activity.updateProgressUi();
        } else if (activity.streamPlayer != null && activity.streamPlayer.duration > 0L) {
            activity.streamPlayer.play(activity.localPath,
                    (int) (activity.streamPlayer.duration * seekBar.getProgress() / 1000L), activity.chapterInfo);
        }
    }
}
