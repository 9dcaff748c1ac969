/*
 * The activity's isOnline flag picks the player: playerService when offline, streamPlayer when
 * online.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * Pauses or resumes the player of the current mode.
 */
class PlayButtonClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    PlayButtonClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isOnline) {
            // pausedByUser is true when this click pauses a playing player, and false when it
            // resumes one or no player exists.
            activity.pausedByUser = activity.playerService != null && activity.playerService.isPlaying();
            activity.togglePlayback();
        } else if (activity.streamPlayer != null) {
            activity.pausedByUser = activity.streamPlayer.isPlaying();
            activity.streamPlayer.togglePause();
        }
    }
}
