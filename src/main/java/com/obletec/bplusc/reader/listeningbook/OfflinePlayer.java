package com.obletec.bplusc.reader.listeningbook;

import android.content.Intent;
import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

import java.io.File;

/**
 * Plays a downloaded chapter file and reports through the listeningbook broadcasts: metachanged
 * and preparedcomplete once it plays, playstatechanged on pause and play, palyedcomplete at its end and
 * EXCEPTION when the file cannot be played.
 */
public class OfflinePlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static OfflinePlayer instance;

    private final ListeningBookActivity activity;
    private MediaPlayer player;
    private String path;
    private int startPosition;
    private boolean prepared;
    private boolean preparing;
    /**
     * Set when the file could not be played; the screen clears it before opening another.
     */
    public boolean hasError;

    public OfflinePlayer(ListeningBookActivity activity) {
        this.activity = activity;
    }

    public static OfflinePlayer getInstance(ListeningBookActivity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new OfflinePlayer(activity);
        }
        return instance;
    }

    /**
     * Starts playing the file at path from ms milliseconds once it is prepared.
     */
    public void open(String path, int ms) {
        this.path = path;
        startPosition = ms;
        prepared = false;
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            player.reset();
        }
        try {
            player.setDataSource(path);
            preparing = true;
            player.prepareAsync();
        } catch (Exception e) {
            Logger.warn("ListeningBook", "OfflinePlayer cannot open " + path + ": " + e);
            preparing = false;
            hasError = true;
            notifyChange("EXCEPTION");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        TimeFormatter.bufferPercent = 100;
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        AudioFocusHelper.getInstance(activity).requestFocus();
        mp.start();
        // metachanged resets the screen for the new track, preparedcomplete then starts its display.
        notifyChange("metachanged");
        notifyChange("preparedcomplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyChange("palyedcomplete");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        preparing = false;
        prepared = false;
        hasError = true;
        notifyChange("EXCEPTION");
        return true;
    }

    public void play() {
        if (prepared) {
            AudioFocusHelper.getInstance(activity).requestFocus();
            player.start();
            notifyChange("playstatechanged");
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            notifyChange("playstatechanged");
        }
    }

    public void seek(long ms) {
        if (prepared) {
            player.seekTo((int) ms);
        }
    }

    public void stop() {
        if (player != null && prepared) {
            player.stop();
        }
        prepared = false;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        preparing = false;
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Milliseconds played, or -1 before the file is prepared.
     */
    public long getPosition() {
        return prepared ? player.getCurrentPosition() : -1L;
    }

    /**
     * Length in milliseconds, or -1 before the file is prepared.
     */
    public long getDuration() {
        return prepared ? player.getDuration() : -1L;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public String getTrackName() {
        return path == null ? null : new File(path).getName();
    }

    private void notifyChange(String what) {
        activity.sendBroadcast(new Intent("com.norsavio.client.listeningbook." + what));
    }
}
